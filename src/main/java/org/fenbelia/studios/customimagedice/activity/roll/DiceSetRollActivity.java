/*
 * Rolls the dice of one stored dice set, which is loaded from the database using the id in the
 * intent extra. The current roll lives in playState, which is built fresh, restored from the
 * instance bundle, or replaced in onResume by the JSON that onPause wrote to private preferences
 * under a key for each set id. Button handlers and callbacks from the change dialogs and the grid
 * adapter change playState. They then refresh the adapter, the grid's column count and the
 * roll-count menu item. The grid layout comes from Utils.getRollColumnAndRowCount, whose result is
 * read as columns first, then rows.
 */
package org.fenbelia.studios.customimagedice.activity.roll;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.adapter.PlayStateDieArrayAdapter;
import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.db.DaoManager;
import org.fenbelia.studios.customimagedice.fragment.roll.DiceRollChangeDieSideFragment;
import org.fenbelia.studios.customimagedice.fragment.roll.DiceRollChangeFragment;
import org.fenbelia.studios.customimagedice.helper.Utils;
import org.fenbelia.studios.customimagedice.model.PlayStateDiceCount;
import org.fenbelia.studios.customimagedice.model.PlayStateDiceRoll;
import org.fenbelia.studios.customimagedice.model.PlayStateDie;
import org.fenbelia.studios.customimagedice.model.PlayStateDieSide;
import org.fenbelia.studios.customimagedice.model.RollStateEnum;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both dialog listener interfaces so the change dialogs can call back into this
 * activity.
 */
public class DiceSetRollActivity extends AppCompatActivity
        implements DiceRollChangeFragment.DiceRollChangeListener, DiceRollChangeDieSideFragment.DiceRollChangeDieSideListener {

    // bound by DiceSetRollActivity$$ViewBinder
    protected GridView gridView;

    private DiceSet diceSet;
    /**
     * Replaced as a whole by deserializePlayState and diceRollChangeResetToDefault; onResume
     * builds the adapter after any such replacement, from the list this object returns.
     */
    private PlayStateDiceRoll playState;
    /**
     * Created in onResume, so it stays null until the first resume.
     */
    private PlayStateDieArrayAdapter adapter;

    public static final String EXTRA_DICESET_ID = "extra_diceset_id";

    private static final String BUNDLE_PLAYSTATE = "play_state";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The left-handed layout is chosen only when that preference is set; by default the normal
        // layout is used.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_leftHanded", false)) {
            setContentView(R.layout.activity_dice_set_roll_left);
        } else {
            setContentView(R.layout.activity_dice_set_roll);
        }

        // Unlike most preferences here, keeping the screen on defaults to true.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_preventPhoneFromSleeping", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        ButterKnife.bind(this);

        Intent intent = getIntent();
        // A missing extra gives id 0, which is passed to load as is.
        Long diceSetId = intent.getLongExtra(EXTRA_DICESET_ID, 0);
        diceSet = DaoManager.INSTANCE.diceSetDao.load(diceSetId);
        Utils.updateDiceSetLastUsed(diceSet);

        // A first launch builds a fresh state and shows the reroll hint; recreation restores the
        // JSON saved by onSaveInstanceState.
        if (savedInstanceState == null) {
            playState = new PlayStateDiceRoll(diceSet);
            Toast.makeText(this, R.string.diceSetRoll_rerollHint, Toast.LENGTH_SHORT).show();
        } else {
            String jsonString = savedInstanceState.getString(BUNDLE_PLAYSTATE);
            deserializePlayState(jsonString);
        }
        setTitle(getString(R.string.diceSetRoll_title, diceSet.getName()));

        // This checks the state as built here. onResume and changes to the dice update it again.
        if (playState.getDice().size() == 0) {
            TextView noDiceText = findViewById(R.id.diceSetRollNoDiceText);
            noDiceText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        // Saves the roll under diceset_ plus the set id so it survives leaving the screen; commit
        // writes synchronously before the pause completes.
        SharedPreferences prefs = getSharedPreferences("customImageDice_prefs", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        String jsonString = serializePlayState();
        prefsEditor.putString("diceset_" + diceSet.getId(), jsonString);
        prefsEditor.commit();

        super.onPause();
    }

    @Override
    protected void onResume() {
        SharedPreferences prefs = getSharedPreferences("customImageDice_prefs", MODE_PRIVATE);
        // When present, the preferences copy overrides whatever onCreate built, so a saved roll
        // for this set wins over both a fresh state and the bundle.
        String jsonString = prefs.getString("diceset_" + diceSet.getId(), null);
        if (jsonString != null) {
            deserializePlayState(jsonString);
        }

        // Index 0 is the column count and index 1 the row count that is handed to the adapter.
        int[] columnsAndRows = Utils.getRollColumnAndRowCount(playState.getDice().size(), getResources().getConfiguration().orientation);
        gridView.setNumColumns(columnsAndRows[0]);
        // The adapter is rebuilt on every resume because playState may have just been replaced.
        adapter = new PlayStateDieArrayAdapter(this, R.layout.list_item_die_side, playState.getDice(), gridView, columnsAndRows[1]);
        gridView.setAdapter(adapter);
        findViewById(R.id.diceSetRollNoDiceText).setVisibility(playState.getDice().size() == 0 ? View.VISIBLE : View.GONE);

        super.onResume();
    }

    /**
     * Writes rollCount plus arrays built from each die's and each dice count's own toJson. On a
     * JSONException it returns null, which leaves no usable saved state.
     */
    private String serializePlayState() {
        try {
            JSONArray dice = new JSONArray();
            for (PlayStateDie die: playState.getDice()) {
                dice.put(die.toJson());
            }

            JSONArray diceCounts = new JSONArray();
            for (PlayStateDiceCount diceCount: playState.getDiceCounts()) {
                diceCounts.put(diceCount.toJson());
            }

            JSONObject root = new JSONObject();
            root.put("rollCount", playState.getRollCount());
            root.put("dice", dice);
            root.put("diceCounts", diceCounts);

            return root.toString();
        } catch (JSONException e) {
            // ignore
        }
        return null;
    }

    /**
     * Tries the JSON format first. If parsing throws a JSONException, the string is read as Base64
     * Kryo data of a PlayStateDiceRoll. If that fails in any way, a fresh state for the set is
     * used.
     */
    private void deserializePlayState(String jsonString) {
        try {
            JSONObject object = new JSONObject(jsonString);
            playState = new PlayStateDiceRoll(diceSet, object);
        } catch (JSONException e) {
            // try old kryo way
            try {
                byte[] bytes = Base64.decodeBase64(jsonString.getBytes());
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                Input input = new Input(bais);
                Kryo kryo = new Kryo();
                // This path builds the state without diceSet, unlike the JSON path and the
                // fallback.
                playState = kryo.readObject(input, PlayStateDiceRoll.class);
            } catch (Throwable th) {
                playState = new PlayStateDiceRoll(diceSet);
            }
        }

    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dice_set_roll, menu);
        return true;
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        // Item 0 shows the roll count; calling invalidateOptionsMenu after a roll runs this again
        // to refresh it.
        menu.getItem(0).setTitle(getString(R.string.diceSetRoll_rollCount, playState.getRollCount()));
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the user's current game state
        super.onSaveInstanceState(outState);

        // Stored as JSON so onCreate can rebuild the state through deserializePlayState after
        // recreation.
        String jsonString = serializePlayState();
        outState.putString(BUNDLE_PLAYSTATE, jsonString);
    }

    /**
     * Rerolls only when at least one die is in roll state; with none, nothing changes and the roll
     * count stays as it is.
     */
    public void onClickRerollButton(View view) {

        boolean didReroll = false;
        // didReroll becomes true at the first die found in roll state and stays true for the rest
        // of the loop.
        for (PlayStateDie die: playState.getDice()) {
            if (!didReroll) {
                if (die.isInRollState()) {
                    didReroll = true;
                } else {
                    continue;
                }
            }
        }

        if (didReroll) {
            rollAnimation();
            playState.randomizeDice();
            playState.incrementRollCount();
            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }
    }

    /**
     * Starts a new round: every locked die goes back to roll state, all dice are randomized and
     * the count restarts, so a count of 5 shows 1 afterwards.
     */
    public void onClickNewRollButton(View view) {
        rollAnimation();

        for (PlayStateDie die: playState.getDice()) {
            if (die.isInLockState()) {
                die.setRollState(RollStateEnum.ROLL);
            }
        }

        playState.randomizeDice();
        playState.setRollCount(1);
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    public void onClickDiceChange(View view) {
        DiceRollChangeFragment dialog = DiceRollChangeFragment.newInstance(diceSet.getId());
        dialog.show(getSupportFragmentManager(), "DiceRollChangeFragment");
    }


    /**
     * Flashes the grid background only when pref_rollAnimation is on, which is off by default;
     * each animation frame sets the background to the animated color value.
     */
    private void rollAnimation() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_rollAnimation", false)) {
            ValueAnimator colorAnimation = Utils.getBackgroundFlashAnimation(this, false);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    gridView.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });

            colorAnimation.start();
        }
    }

    public List<PlayStateDiceCount> getPlayStateDiceCountList() {
        return playState.getDiceCounts();
    }

    @Override
    public void onDiceRollChange(Map<Long, Integer> newDiceMap) {
        List<Long> diceKeyList = new ArrayList<>(newDiceMap.keySet());
        Collections.sort(diceKeyList); // sort

        for (Long diceId: diceKeyList) {
            int diceCount = newDiceMap.get(diceId);
            if (diceCount > 0) {
                Die die = DaoManager.INSTANCE.dieDao.load(diceId);
                for (int i = 0; i < diceCount; i++) {
                    PlayStateDie playStateDie = new PlayStateDie(die);
                    playStateDie.roll();
                    playStateDie.setShowRollAnimation(true);
                    playState.getDice().add(playStateDie);
                }
            } else if (diceCount < 0) {
                // Walking backwards means removing index i does not shift the indexes still to be
                // visited.
                for (int i = playState.getDice().size() - 1; i >= 0; i--) {
                    if (playState.getDice().get(i).getId().equals(diceId)) {
                        playState.getDice().remove(i);
                        diceCount++;
                        if (diceCount >= 0) {
                            break;
                        }
                    }
                }
            }
        }
        updateAdapterAndGridView();
    }


    /**
     * Replacing playState before finishing lets this instance's onPause save the fresh state under
     * the set's key, which the restarted activity's onResume then loads instead of the old roll.
     */
    @Override
    public void diceRollChangeResetToDefault() {
        playState = new PlayStateDiceRoll(diceSet);
        startActivity(getIntent());
        finish();
    }

    /**
     * Rerolls the single die at a grid position and counts it as one more roll.
     */
    public void rerollPlayStateDie(int position) {
        PlayStateDie playStateDie = playState.getDice().get(position);
        playStateDie.roll(true);
        playState.incrementRollCount();
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    /**
     * Appends a rolled copy of the die at position and increments the first dice-count entry with
     * the same id; if no entry matches, the counts stay unchanged.
     */
    public void addAnotherPlayStateDie(int position) {
        PlayStateDie playStateDie = playState.getDice().get(position);
        PlayStateDie newPlayStateDie = new PlayStateDie(playStateDie);
        newPlayStateDie.roll();
        newPlayStateDie.setShowRollAnimation(true);
        playState.getDice().add(newPlayStateDie);

        for (PlayStateDiceCount playStateDiceCount: playState.getDiceCounts()) {
            if (playStateDiceCount.getId().equals(playStateDie.getId())) {
                playStateDiceCount.incrementCount();
                break;
            }
        }

        updateAdapterAndGridView();
    }

    /**
     * Removes the die at position and decrements the first dice-count entry with its id, if there
     * is one.
     */
    public void removePlayStateDie(int position) {
        PlayStateDie playStateDie = playState.getDice().get(position);
        playState.getDice().remove(position);

        for (PlayStateDiceCount playStateDiceCount: playState.getDiceCounts()) {
            if (playStateDiceCount.getId().equals(playStateDie.getId())) {
                playStateDiceCount.decrementCount();
                break;
            }
        }

        updateAdapterAndGridView();
    }

    /**
     * Used after the number of dice changes: it recomputes columns and rows for the new count,
     * passes the row count to the existing adapter and shows or hides the empty-set text.
     */
    private void updateAdapterAndGridView() {
        int[] columnsAndRows = Utils.getRollColumnAndRowCount(playState.getDice().size(), getResources().getConfiguration().orientation);
        gridView.setNumColumns(columnsAndRows[0]);
        adapter.setRowCount(columnsAndRows[1]);
        adapter.notifyDataSetChanged();
        findViewById(R.id.diceSetRollNoDiceText).setVisibility(playState.getDice().size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onChangeDieSide(int position, Long dieSideId) {
        PlayStateDie playStateDie = playState.getDice().get(position);
        for (PlayStateDieSide playStateDieSide: playStateDie.getDieSides()) {
            if (playStateDieSide.getId().equals(dieSideId)) {
                playStateDie.setLastRoll(playStateDieSide);
            }
        }
        adapter.notifyDataSetChanged();
    }

}
