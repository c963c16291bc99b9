/*
 * Robolectric tests of the screens that the list's options menu opens: settings, support and
 * about. The settings test changes several preference rows, then starts the roll and draw screens
 * through their own tests' helpers. It checks that those screens pick up the left-handed layout,
 * keep-screen-on, roll animation colour and duration, and draw-after-add settings. The support
 * tests cover rating with and without a market app, and a donation with no store behind it.
 */
package org.fenbelia.studios.customimagedice.activity;

import static org.fenbelia.studios.customimagedice.TestSupport.clickButtonWithText;
import static org.fenbelia.studios.customimagedice.TestSupport.clickItem;
import static org.fenbelia.studios.customimagedice.TestSupport.dialogOf;
import static org.fenbelia.studios.customimagedice.TestSupport.idle;
import static org.fenbelia.studios.customimagedice.TestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.activity.roll.CardDeckDrawActivity;
import org.fenbelia.studios.customimagedice.activity.roll.CardDeckDrawActivityTest;
import org.fenbelia.studios.customimagedice.activity.roll.DiceSetRollActivity;
import org.fenbelia.studios.customimagedice.activity.roll.DiceSetRollActivityTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListMenuScreensTest {

    /**
     * Clicks the menu item on a fresh list screen, then builds the activity that the click
     * started.
     */
    private static <T extends Activity> T openFromListMenu(int menuId, Class<T> screen) {
        DiceSetListActivity list = Robolectric.buildActivity(DiceSetListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(menuId);
        return startNext(list, screen).get();
    }

    /**
     * A tap toggles a checkbox row or opens its choice dialog, and idling lets the posted work
     * run.
     */
    private static void tapRow(ListView rows, int position) {
        rows.performItemClick(rows.getChildAt(position), position, 0);
        idle();
    }

    /** The first view of the screen's layout: the controls come first in a left-handed one. */
    private static ViewGroup firstOfLayout(Activity activity) {
        // The content frame's first child is the inflated layout, and that layout's first child is
        // the first block in layout order.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void changedSettingsAreReadByTheRollAndDrawScreens() {
        SettingsActivity settings = openFromListMenu(R.id.action_settings, SettingsActivity.class);
        ListView rows = settings.getListView();
        tapRow(rows, 0); // left-handed on
        tapRow(rows, 1); // keep the screen on: off
        tapRow(rows, 2); // roll animation on
        tapRow(rows, 3);
        clickItem(ShadowAlertDialog.getLatestAlertDialog(), 1); // red
        tapRow(rows, 4);
        clickItem(ShadowAlertDialog.getLatestAlertDialog(), 2); // 1000 ms
        tapRow(rows, 5); // no draw after adding a card to the hand
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals(0xFFF44336, preferences.getInt("pref_rollAnimationColor", 0));
        assertEquals("1000", preferences.getString("pref_rollAnimationDuration", null));

        DiceSetRollActivity roll = DiceSetRollActivityTest.startRoll().get();
        // With left-handed on, the controls come first, so the grid is missing from the first
        // block.
        assertNull(firstOfLayout(roll).findViewById(R.id.diceSetRollGridView));
        // Keep-screen-on was switched off, so the window flag is clear.
        assertEquals(0, roll.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        clickButtonWithText(roll, R.string.diceSetRoll_reroll);
        // 50 ms after the reroll, the grid background shows the chosen colour: strong red and
        // little green.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        ColorDrawable background = (ColorDrawable) roll.findViewById(R.id.diceSetRollGridView).getBackground();
        assertTrue(Color.red(background.getColor()) > 200 && Color.green(background.getColor()) < 100);
        // At 650 ms the fade has not yet reached the normal background colour; at 1150 ms, past
        // the 1000 ms duration, it has.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        int end = roll.getColor(R.color.dieRollHolder_bg);
        assertNotEquals(end, background.getColor());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(end, background.getColor());

        CardDeckDrawActivity draw = CardDeckDrawActivityTest.startDraw(1).get();
        assertNull(firstOfLayout(draw).findViewById(R.id.currentCardView));
        clickButtonWithText(draw, R.string.cardDeckDraw_addToHand);
        // With draw-after-add turned off, no new card is shown after a card is added to the hand.
        assertNull(((ImageView) draw.findViewById(R.id.currentCardView)).getDrawable());
    }

    @Test
    public void rateOpensTheMarketAppOrSaysThatThereIsNone() {
        SupportUsActivity activity = openFromListMenu(R.id.action_supportus, SupportUsActivity.class);
        // checkActivities(true) makes startActivity fail when no activity resolves the intent, so
        // the first rate tap finds no market app.
        shadowOf(activity.getApplication()).checkActivities(true);
        clickButtonWithText(activity, R.string.supportus_rate);
        assertEquals("Unable to find market app", ShadowToast.getTextOfLatestToast());

        // Registers an activity that handles market: VIEW intents, so the second tap starts it
        // with the app's details URI.
        ComponentName market = new ComponentName("com.example.market", "com.example.market.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(market, filter);
        clickButtonWithText(activity, R.string.supportus_rate);
        assertEquals("market://details?id=org.fenbelia.studios.customimagedice",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aDonationWithoutAStoreEndsInCouldNotStart() {
        SupportUsActivity activity = openFromListMenu(R.id.action_supportus, SupportUsActivity.class);
        clickButtonWithText(activity, R.string.supportus_donate);
        AlertDialog options = dialogOf(activity, "SupportUsFragment");
        // The dialog lists three donation options from the string array.
        assertEquals(3, options.getListView().getAdapter().getCount());

        // No store is set up in the test, so choosing an option ends in the could-not-start
        // dialog.
        clickItem(options, 1);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Could not start donation process.", ((ShadowAlertDialog) shadowOf(result)).getMessage().toString());
    }

    @Test
    public void aboutShowsTheNameAndVersion() {
        AboutActivity activity = openFromListMenu(R.id.action_about, AboutActivity.class);
        assertEquals("Custom Image Dice\nVersion 1.14", ((TextView) activity.findViewById(R.id.aboutText)).getText().toString());
    }
}
