/*
 * Shared helpers for the dice screens: a grid size for laying out rolled dice, queries that list
 * dice sets by name, by type or by recent use, an update of a set's last-used time, and a
 * background flash animation built from user preferences. The queries and the update go through
 * the dice set DAO of the DaoManager singleton.
 */
package org.fenbelia.studios.customimagedice.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;
import java.util.Random;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.dao.DiceSetDao;
import org.fenbelia.studios.customimagedice.db.DaoManager;

public class Utils {

    public static final String MY_PREFS = "customImageDice_prefs";
    public static final String MY_PREFS_ORDERBY = "diceSetListOrderBy";

    /**
     * The two request codes differ, so permission results can be told apart.
     */
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    public static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 101;

    /**
     * A single generator is shared rather than created for each use.
     */
    public static final Random RANDOM = new Random();

    /**
     * @param size Number of dice to lay out
     * @param screenOrientation Screen orientation in which the columns/rows will be used as orientation configured
     * @return Column and row count for the given dice count
     */
    public static int[] getRollColumnAndRowCount(int size, int screenOrientation){
        // The grid is near square: the column count is the rounded square root and the row count
        // is just enough for the rest. 5 dice give 2 columns and 3 rows, and 7 dice give 3 and 3.
        int columnCount = (int)(Math.round(Math.sqrt((double)size)));
        int rowCount = (int)(Math.ceil((float)size / (float)columnCount));

        // In landscape the counts swap, so 5 dice become 3 columns and 2 rows, wider than tall.
        if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE){
            int temp = columnCount;
            columnCount = rowCount;
            rowCount= temp;
        }
        return new int[] {
            columnCount,
            rowCount
        };
    }

    public static List<DiceSet> getDiceSetsOrderedByName() {
        QueryBuilder<DiceSet> diceSetQueryBuilder = DaoManager.INSTANCE.diceSetDao.queryBuilder();
        diceSetQueryBuilder.orderAsc(DiceSetDao.Properties.Name);
        return diceSetQueryBuilder.list();
    }

    public static List<DiceSet> getDiceSetsByTypeOrderedByName(int diceSetType) {
        QueryBuilder<DiceSet> diceSetQueryBuilder = DaoManager.INSTANCE.diceSetDao.queryBuilder();
        // Restricts the name-ordered list to sets whose type equals the given value.
        diceSetQueryBuilder.where(DiceSetDao.Properties.Type.eq(diceSetType));
        diceSetQueryBuilder.orderAsc(DiceSetDao.Properties.Name);
        return diceSetQueryBuilder.list();
    }

    public static List<DiceSet> getDiceSetsOrderedByDate() {
        QueryBuilder<DiceSet> diceSetQueryBuilder = DaoManager.INSTANCE.diceSetDao.queryBuilder();
        // Descending order puts the most recently used set first; updateDiceSetLastUsed and
        // importDiceSet both set this field.
        diceSetQueryBuilder.orderDesc(DiceSetDao.Properties.LastUsed);
        return diceSetQueryBuilder.list();
    }

    /**
     * Updates the dice set to date now
     * @param diceSet
     */
    public static void updateDiceSetLastUsed(DiceSet diceSet) {
        diceSet.setLastUsed(new Date());
        // Writes the changed row at once, so the date order reflects this use without a further
        // save.
        DaoManager.INSTANCE.diceSetDao.update(diceSet);
    }

    public static ValueAnimator getBackgroundFlashAnimation(Context context, boolean pressed) {
        Integer colorFrom = context.getResources().getColor(R.color.dieRollHolder_bg_rolled);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A color saved in preferences overrides the resource color as the start of the flash.
        colorFrom = sharedPref.getInt("pref_rollAnimationColor", colorFrom);
        Integer colorTo;
        if(pressed){
            colorTo = context.getResources().getColor(R.color.dieRollHolder_bg_pressed);
        }else{
            colorTo = context.getResources().getColor(R.color.dieRollHolder_bg);
        }
        // The animator fades from the flash color to the pressed or normal background. It is
        // returned without being started, so the caller must start it.
        ValueAnimator backgroundColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        // The duration is in milliseconds, kept as a string preference, and is 500 when unset.
        int duration = Integer.parseInt(sharedPref.getString("pref_rollAnimationDuration", "500"));
        backgroundColorAnimator.setDuration(duration);

        return backgroundColorAnimator;
    }

}
