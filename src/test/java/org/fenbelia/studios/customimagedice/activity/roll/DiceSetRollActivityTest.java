/*
 * Drives the dice roll screen for a set of two three-sided dice. Each test opens the screen from
 * the list, then taps dice, the reroll and new-roll buttons, the per-die long-press menu and the
 * change-dice dialog. Results are read from the grid adapter's PlayStateDie items, whose roll
 * state and last rolled side show locks and faces, and from the first options-menu item, which
 * counts rolls. The roll must persist across recreation and across a new activity built from the
 * same intent.
 */
package org.fenbelia.studios.customimagedice.activity.roll;

import static org.fenbelia.studios.customimagedice.TestSupport.clickButton;
import static org.fenbelia.studios.customimagedice.TestSupport.clickButtonWithText;
import static org.fenbelia.studios.customimagedice.TestSupport.dialogOf;
import static org.fenbelia.studios.customimagedice.TestSupport.idle;
import static org.fenbelia.studios.customimagedice.TestSupport.insertDiceSet;
import static org.fenbelia.studios.customimagedice.TestSupport.optionsMenu;
import static org.fenbelia.studios.customimagedice.TestSupport.startNext;
import static org.fenbelia.studios.customimagedice.TestSupport.tapInList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.model.PlayStateDie;
import org.fenbelia.studios.customimagedice.model.PlayStateDieSide;
import org.fenbelia.studios.customimagedice.model.RollStateEnum;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DiceSetRollActivityTest {

    /** Starts the app with a set of two dice of three sides and taps it. */
    public static ActivityController<DiceSetRollActivity> startRoll() {
        // The dice are rolled when the screen opens, so the count starts at Roll 1.
        return tapInList(insertDiceSet("Set", 0, 3, 3), DiceSetRollActivity.class);
    }

    static GridView grid(DiceSetRollActivity activity) {
        GridView grid = activity.findViewById(R.id.diceSetRollGridView);
        // Pending work is run so the grid is laid out before callers read its children.
        idle();
        return grid;
    }

    static PlayStateDie die(DiceSetRollActivity activity, int position) {
        return (PlayStateDie) grid(activity).getAdapter().getItem(position);
    }

    private static View dieButton(DiceSetRollActivity activity, int position) {
        // The image button in each grid cell is what receives taps and long presses.
        return grid(activity).getChildAt(position).findViewById(R.id.dieRollHolderImageButton);
    }

    private static String rollCount(DiceSetRollActivity activity) {
        return optionsMenu(activity).getItem(0).getTitle().toString();
    }

    @Test
    public void rollsTheSetTapLocksAndRerollsKeepLockedFaces() {
        DiceSetRollActivity activity = startRoll().get();
        assertEquals(2, grid(activity).getAdapter().getCount());
        assertEquals("Roll 1", rollCount(activity));
        // The roll screen keeps the display on while it is shown.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // A tap locks the die, keeping its current face.
        dieButton(activity, 0).performClick();
        assertEquals(RollStateEnum.LOCK, die(activity, 0).getRollState());
        PlayStateDieSide lockedFace = die(activity, 0).getLastRoll();

        clickButtonWithText(activity, R.string.diceSetRoll_reroll);
        assertEquals("Roll 2", rollCount(activity));
        // assertSame requires that the locked die keeps the very same side object through the
        // reroll.
        assertSame(lockedFace, die(activity, 0).getLastRoll());

        clickButtonWithText(activity, R.string.diceSetRoll_newRoll);
        // A new roll resets the count to 1 and unlocks a die held by the plain lock.
        assertEquals("Roll 1", rollCount(activity));
        assertEquals(RollStateEnum.ROLL, die(activity, 0).getRollState());
    }

    @Test
    public void rerollDoesNothingWhileEveryDieIsLocked() {
        DiceSetRollActivity activity = startRoll().get();
        dieButton(activity, 0).performClick();
        dieButton(activity, 1).performClick();

        clickButtonWithText(activity, R.string.diceSetRoll_reroll);
        // With both dice locked there is nothing to roll, so the count stays at 1.
        assertEquals("Roll 1", rollCount(activity));
    }

    private static View longPressMenu(DiceSetRollActivity activity, int position) {
        dieButton(activity, position).performLongClick();
        idle();
        // Returns the decor view of the dialog the long press opens; its buttons 1 to 5 are the
        // menu entries.
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    @Test
    public void theDieMenuRerollsChoosesAddsRemovesAndLocksForGood() {
        DiceSetRollActivity activity = startRoll().get();

        // Button 1 rerolls only this die, which still counts as a roll.
        longPressMenu(activity, 0).findViewById(R.id.button1).performClick();
        assertEquals("Roll 2", rollCount(activity));

        longPressMenu(activity, 0).findViewById(R.id.button2).performClick();
        AlertDialog sides = dialogOf(activity, "DiceRollChangeDieSideFragment");
        GridView sideGrid = sides.findViewById(R.id.gridView);
        sideGrid.getChildAt(2).findViewById(R.id.dieRollHolderImageButton).performClick();
        // Button 2 lets a face be picked; choosing cell 2 sets the die's last roll to its third
        // side.
        assertEquals(die(activity, 0).getDieSides().get(2), die(activity, 0).getLastRoll());

        longPressMenu(activity, 1).findViewById(R.id.button3).performClick();
        assertEquals(3, grid(activity).getAdapter().getCount());
        assertEquals(die(activity, 1).getId(), die(activity, 2).getId());
        // Button 3 adds a copy of die 1 at the end, so two grid items share its id and that die's
        // count entry becomes 2.
        assertEquals(2, activity.getPlayStateDiceCountList().get(1).getCount());

        longPressMenu(activity, 2).findViewById(R.id.button4).performClick();
        assertEquals(2, grid(activity).getAdapter().getCount());
        // Button 4 on the copy removes it again, bringing the count back to 1.
        assertEquals(1, activity.getPlayStateDiceCountList().get(1).getCount());

        longPressMenu(activity, 0).findViewById(R.id.button5).performClick();
        assertEquals(RollStateEnum.PERMANENT_LOCK, die(activity, 0).getRollState());
        // Button 5 locks the die for good and shows the lock icon.
        assertEquals(View.VISIBLE, grid(activity).getChildAt(0).findViewById(R.id.dieRollHolderLockIcon).getVisibility());
        // a new roll unlocks only the plain lock
        clickButtonWithText(activity, R.string.diceSetRoll_newRoll);
        assertEquals(RollStateEnum.PERMANENT_LOCK, die(activity, 0).getRollState());
    }

    private static ViewGroup openChangeDice(DiceSetRollActivity activity) {
        clickButtonWithText(activity, R.string.diceSetRoll_changeDice);
        return dialogOf(activity, "DiceRollChangeFragment").findViewById(R.id.diceSetEditDiceListView);
    }

    private static void pressPlus(ViewGroup counts, int row) {
        ((ViewGroup) counts.getChildAt(row).findViewById(R.id.dieCountPicker)).getChildAt(2).performClick();
    }

    @Test
    public void diceCountsChangeCancelAndResetToDefault() {
        ActivityController<DiceSetRollActivity> controller = startRoll();
        DiceSetRollActivity activity = controller.get();

        ViewGroup counts = openChangeDice(activity);
        AlertDialog dialog = dialogOf(activity, "DiceRollChangeFragment");
        // The confirm button stays disabled until a count changes.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        pressPlus(counts, 0);
        pressPlus(counts, 0);
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        // Two plus taps take row 0 from 1 to 3, so the grid holds 3 + 1 = 4 dice.
        assertEquals(4, grid(activity).getAdapter().getCount());

        pressPlus(openChangeDice(activity), 1);
        clickButton(dialogOf(activity, "DiceRollChangeFragment"), AlertDialog.BUTTON_NEGATIVE);
        // Cancelling discards the plus on row 1: its count stays 1 and the grid keeps 4 dice.
        assertEquals(1, activity.getPlayStateDiceCountList().get(1).getCount());
        assertEquals(4, grid(activity).getAdapter().getCount());

        openChangeDice(activity);
        clickButton(dialogOf(activity, "DiceRollChangeFragment"), AlertDialog.BUTTON_NEUTRAL);
        // The neutral button resets to the set's own counts by finishing this screen.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // The screen that replaces it shows the set's 2 dice again.
        assertEquals(2, grid(startNext(activity, DiceSetRollActivity.class).get()).getAdapter().getCount());
    }

    @Test
    public void theRollIsKeptAcrossLeavingAndRotation() {
        ActivityController<DiceSetRollActivity> controller = startRoll();
        DiceSetRollActivity activity = controller.get();
        // Die 1 is locked before the reroll so its face is kept; the face ids are recorded to
        // compare after recreation.
        dieButton(activity, 1).performClick();
        clickButtonWithText(activity, R.string.diceSetRoll_reroll);
        Long face0 = die(activity, 0).getLastRoll().getId();
        Long face1 = die(activity, 1).getLastRoll().getId();

        activity = controller.recreate().get();
        // Recreation keeps the roll count, the locked face and the lock.
        assertEquals("Roll 2", rollCount(activity));
        assertEquals(face1, die(activity, 1).getLastRoll().getId());
        assertEquals(RollStateEnum.LOCK, die(activity, 1).getRollState());

        controller.pause().stop().destroy();
        // A new activity built from the same intent restores the count and both faces.
        activity = Robolectric.buildActivity(DiceSetRollActivity.class, activity.getIntent()).setup().get();
        assertEquals("Roll 2", rollCount(activity));
        assertEquals(face0, die(activity, 0).getLastRoll().getId());
        assertEquals(face1, die(activity, 1).getLastRoll().getId());
    }
}
