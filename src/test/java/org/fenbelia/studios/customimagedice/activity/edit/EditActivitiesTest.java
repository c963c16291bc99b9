/*
 * Drives the dice-set, die and card-deck editors through Robolectric the way a user would. Each
 * test seeds the database with insertDiceSet, opens the first set shown by DiceSetListActivity,
 * and then taps buttons, menu items and dialogs, finding dialogs by their fragment tag. Results
 * are checked both on screen (titles, adapter counts, visibility, toasts) and straight from the
 * DaoManager daos, so every edit must reach storage at once rather than when the editor is left.
 * The private helpers share one pattern: they trigger a UI action and then answer the dialog or
 * activity result it opened. Loads by id such as 1L rely on the first inserted set, die and side
 * being numbered 1.
 */
package org.fenbelia.studios.customimagedice.activity.edit;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.fenbelia.studios.customimagedice.TestSupport.clickButton;
import static org.fenbelia.studios.customimagedice.TestSupport.clickButtonWithText;
import static org.fenbelia.studios.customimagedice.TestSupport.clickItem;
import static org.fenbelia.studios.customimagedice.TestSupport.contentUri;
import static org.fenbelia.studios.customimagedice.TestSupport.dialogOf;
import static org.fenbelia.studios.customimagedice.TestSupport.idle;
import static org.fenbelia.studios.customimagedice.TestSupport.insertDiceSet;
import static org.fenbelia.studios.customimagedice.TestSupport.pickImages;
import static org.fenbelia.studios.customimagedice.TestSupport.png;
import static org.fenbelia.studios.customimagedice.TestSupport.startNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.activity.DiceSetListActivity;
import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.dao.DieSide;
import org.fenbelia.studios.customimagedice.db.DaoManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditActivitiesTest {

    /** Starts the app and taps the edit icon of the first set in the list. */
    private static <T extends Activity> T openEditor(Class<T> editor) {
        // setup() carries the list activity through its start-up lifecycle, so its rows are laid
        // out and row 0 has a view to click.
        DiceSetListActivity list = Robolectric.buildActivity(DiceSetListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.diceSetListView);
        // Row 0 is whichever set the list shows first; the copy test checks the editor's title to
        // confirm which set that is.
        listView.getChildAt(0).findViewById(R.id.imageView).performClick();
        // Under Robolectric the tap only records the started intent, so the editor of the
        // requested class is built from it here.
        return startNext(list, editor).get();
    }

    private static void longPress(AbsListView view, int position) {
        // The listener is called directly with the row's view and position. It opens a
        // confirmation dialog, and only pressing that dialog's positive button removes the item,
        // so callers check the removal after this returns.
        view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(position), position, 0);
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    private static void rename(FragmentActivity activity, int menuId, String tag, String name) {
        shadowOf(activity).clickMenuItem(menuId);
        // The tag must match the one the activity shows the dialog with, or no dialog is found.
        AlertDialog dialog = dialogOf(activity, tag);
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** Chooses a file in the save dialog that the export opened; returns the saved zip's entries. */
    private static List<String> export(Activity activity, String expectedName) throws IOException {
        shadowOf(activity).clickMenuItem(R.id.action_export_diceset);
        // The export first asks for a save location with ACTION_CREATE_DOCUMENT; its EXTRA_TITLE
        // is the suggested file name, which is checked against expectedName.
        IntentForResult saveDialog = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, saveDialog.intent.getAction());
        assertEquals(expectedName, saveDialog.intent.getStringExtra(Intent.EXTRA_TITLE));
        // A real temp file receives the export so the zip can be reopened and its entries read.
        File file = File.createTempFile("export", ".zip");
        // Answering the pending request with RESULT_OK and the file's Uri is what makes the
        // activity write the zip.
        shadowOf(activity).receiveResult(saveDialog.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(file)) {
            // Entries are collected in zip order, so callers compare ordered lists: the json comes
            // first, then one png per side, named die index underscore side index.
            zip.stream().forEach(entry -> names.add(entry.getName()));
        }
        return names;
    }

    private static void removeThroughMenu(Activity activity, int menuId) {
        shadowOf(activity).clickMenuItem(menuId);
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Confirming must finish the editor, and the side table must end up empty; in every caller
        // all sides belong to the removed set or die.
        assertTrue(activity.isFinishing());
        assertEquals(0, DaoManager.INSTANCE.dieSideDao.count());
    }

    @Test
    public void dieCountsAreSavedAtOnceAndADieOpensAndCanBeRemoved() {
        // Two dice, the first with two sides and the second with one, as the side count of 1 left
        // after removing the first die shows.
        insertDiceSet("Set", 0, 2, 1);
        DiceSetEditActivity activity = openEditor(DiceSetEditActivity.class);
        ListView dice = activity.findViewById(R.id.diceSetEditDiceListView);
        // The picker's children are used by index: child 2 raises the count and child 0 lowers it.
        ViewGroup picker = dice.getChildAt(0).findViewById(R.id.dieCountPicker);

        picker.getChildAt(2).performClick();
        // The die starts at count 1, so one tap on child 2 gives 2, read straight back from the
        // dao with no save step in between.
        assertEquals(2, DaoManager.INSTANCE.dieDao.load(1L).getCount());
        // counts go down to 0, not below
        picker.getChildAt(0).performClick();
        picker.getChildAt(0).performClick();
        picker.getChildAt(0).performClick();
        // Three taps from 2 give 1, then 0, then stay at 0.
        assertEquals(0, DaoManager.INSTANCE.dieDao.load(1L).getCount());

        // Tapping row 1 opens the die editor for the second die; its title joins the set and die
        // names with a colon.
        dice.performItemClick(dice.getChildAt(1), 1, 0);
        assertEquals("Set: die1", startNext(activity, DieEditActivity.class).get().getTitle().toString());

        // Removing die 0 (id 1) also drops its two sides, leaving only the other die's single
        // side.
        longPress(dice, 0);
        assertEquals(1, dice.getAdapter().getCount());
        assertNull(DaoManager.INSTANCE.dieDao.load(1L));
        assertEquals(1, DaoManager.INSTANCE.dieSideDao.count());
    }

    @Test
    public void theDiceListKeepsItsPlaceWhenTheEditorResumes() {
        // Forty dice, each with no sides, make the list long enough to scroll by 1000 px.
        insertDiceSet("Set", 0, new int[40]);
        DiceSetEditActivity activity = openEditor(DiceSetEditActivity.class);
        ListView dice = activity.findViewById(R.id.diceSetEditDiceListView);
        dice.scrollListBy(1000);
        // Pending work is run before the position is read, so the scroll is reflected.
        idle();
        int first = dice.getFirstVisiblePosition();
        // as on return from editing a die
        getInstrumentation().callActivityOnPause(activity);
        getInstrumentation().callActivityOnResume(activity);
        idle();
        // The position recorded before the pause must still be the first visible one after the
        // resume.
        assertEquals(first, dice.getFirstVisiblePosition());
    }

    @Test
    public void aDiceSetIsRenamedExportedAndRemovedFromItsMenu() throws IOException {
        insertDiceSet("Set", 0, 2, 1);
        DiceSetEditActivity activity = openEditor(DiceSetEditActivity.class);

        rename(activity, R.id.action_rename_diceset, "RenameDiceSetDialogFragment", "Dice Set 1");
        // Renaming updates the title, prefixed with Edit, and the stored name at once.
        assertEquals("Edit Dice Set 1", activity.getTitle().toString());
        assertEquals("Dice Set 1", DaoManager.INSTANCE.diceSetDao.load(1L).getName());

        // The suggested file name comes from the new name: "Dice Set 1" is lower-cased, its spaces
        // become underscores, and it follows the fixed prefix. Die 0 has sides 0_0 and 0_1, die 1
        // has 1_0.
        assertEquals(List.of("diceset.json", "0_0.png", "0_1.png", "1_0.png"),
                export(activity, "customImageDice_dice_set_1.zip"));
        assertEquals(activity.getString(R.string.diceSetEdit_export_success), ShadowToast.getTextOfLatestToast());

        removeThroughMenu(activity, R.id.action_remove_diceset);
        // The sum checks that both the set row and its die rows are gone; the sides are checked
        // inside removeThroughMenu.
        assertEquals(0, DaoManager.INSTANCE.diceSetDao.count() + DaoManager.INSTANCE.dieDao.count());
    }

    @Test
    public void addsANewDieByName() {
        // A set with no dice, so the created die is the only one returned for set 1.
        insertDiceSet("Set", 0);
        DiceSetEditActivity activity = openEditor(DiceSetEditActivity.class);

        clickButtonWithText(activity, R.string.diceSetEdit_createDie);
        // Creating a die goes through a menu dialog: button 1 leads to naming a new die, button 2
        // (used in the next test) to copying one.
        dialogOf(activity, "CreateDieMenuFragment").findViewById(R.id.buttonCreateDieMenu1).performClick();
        AlertDialog dialog = dialogOf(activity, "CreateDieDialogFragment");
        ((EditText) dialog.findViewById(R.id.editText)).setText("d6");
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);

        Die die = DaoManager.INSTANCE.dieDao._queryDiceSet_Dice(1L).get(0);
        assertEquals("d6", die.getName());
        // A new die starts with a count of 1, and the editor for it opens right after creation.
        assertEquals(1, die.getCount());
        assertEquals("Set: d6", startNext(activity, DieEditActivity.class).get().getTitle().toString());
    }

    @Test
    public void copiesADieWithItsSidesFromAnotherDiceSet() {
        // Source holds two dice, of one and three sides; the deck below is type 1 with one die of
        // two sides.
        DiceSet source = insertDiceSet("Source", 0, 1, 3);
        source.setLastUsed(new Date(1000));
        // lastUsed is set on Source and on the deck but not on Target, and each change is written
        // back through the dao before the list opens.
        DaoManager.INSTANCE.diceSetDao.update(source);
        insertDiceSet("Target", 0);
        DiceSet deck = insertDiceSet("A deck", 1, 2);
        deck.setLastUsed(new Date(2000));
        DaoManager.INSTANCE.diceSetDao.update(deck);
        DiceSetEditActivity activity = openEditor(DiceSetEditActivity.class);
        assertEquals("Edit Target", activity.getTitle().toString());

        clickButtonWithText(activity, R.string.diceSetEdit_createDie);
        dialogOf(activity, "CreateDieMenuFragment").findViewById(R.id.buttonCreateDieMenu2).performClick();
        // card decks are not offered: Source, Target
        AlertDialog sets = dialogOf(activity, "CopyDieSelectDiceSetFragment");
        assertEquals(2, sets.getListView().getAdapter().getCount());
        // Item 0 is Source, as the copied die's three sides confirm.
        clickItem(sets, 0);
        // Die item 1 is Source's second die, named die1, with three sides.
        clickItem(dialogOf(activity, "CopyDieSelectDieFragment"), 1);

        // Target was inserted second, so its id is 2; the copy is its only die and brings all
        // three sides with it.
        Die copy = DaoManager.INSTANCE.dieDao._queryDiceSet_Dice(2L).get(0);
        assertEquals("die1", copy.getName());
        assertEquals(3, copy.getDieSides().size());
        assertEquals("Target: die1", startNext(activity, DieEditActivity.class).get().getTitle().toString());
    }

    private static DieEditActivity openDieEditor() {
        // Returns the editor for the set's first die, which is die id 1 in every caller.
        DiceSetEditActivity setEditor = openEditor(DiceSetEditActivity.class);
        ListView dice = setEditor.findViewById(R.id.diceSetEditDiceListView);
        dice.performItemClick(dice.getChildAt(0), 0, 0);
        return startNext(setEditor, DieEditActivity.class).get();
    }

    private static int[] size(DieSide dieSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeByteArray reads only the header and fills outWidth and
        // outHeight, so the stored image's size is checked without building a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(dieSide.getData(), 0, dieSide.getData().length, options);
        return new int[] {options.outWidth, options.outHeight};
    }

    @Test
    public void addsPickedImagesAsSidesScaledTo300AndRemovesOne() {
        // One die with no sides yet.
        insertDiceSet("Set", 0, 0);
        DieEditActivity activity = openDieEditor();

        clickButtonWithText(activity, R.string.dieEdit_addDieSide);
        // The limit here is 300 px: 600×400 is scaled by 300/600 to 300×200, while 20×30 already
        // fits and is kept as is.
        pickImages(activity, contentUri("big.png", png(600, 400, 0xFFFF0000)), contentUri("small.png", png(20, 30, 0xFF00FF00)));

        assertEquals(activity.getString(R.string.dieEdit_adddieSide_success), ShadowToast.getTextOfLatestToast());
        List<DieSide> sides = DaoManager.INSTANCE.dieSideDao._queryDie_DieSides(1L);
        assertArrayEquals(new int[] {300, 200}, size(sides.get(0)));
        assertArrayEquals(new int[] {20, 30}, size(sides.get(1)));
        // The file type is recorded from the picked image, here png.
        assertEquals("png", sides.get(0).getFileType());
        GridView grid = activity.findViewById(R.id.dieEditSidesGridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.dieEditNoDieSidesText).getVisibility());

        longPress(grid, 0);
        // Long-pressing side 0 and confirming leaves only the second side; ids are compared
        // because the removed side's row no longer exists.
        assertEquals(List.of(sides.get(1).getId()), List.of(DaoManager.INSTANCE.dieSideDao.loadAll().get(0).getId()));
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void picksThatHoldNoImageOrNothingShowTheirToast() {
        insertDiceSet("Set", 0, 0);
        DieEditActivity activity = openDieEditor();

        clickButtonWithText(activity, R.string.dieEdit_addDieSide);
        // Finishing the picker with no Uris gives the nothing-selected toast.
        pickImages(activity);
        assertEquals(activity.getString(R.string.dieEdit_addDieSide_error_nothingSelected), ShadowToast.getTextOfLatestToast());

        clickButtonWithText(activity, R.string.dieEdit_addDieSide);
        // A text file picked together with a png shows the no-image toast, yet the png is still
        // stored, so the table holds one side.
        pickImages(activity, contentUri("notes.txt", "text".getBytes()), contentUri("fine.png", png(5, 5, 0xFF0000FF)));
        assertEquals(activity.getString(R.string.dieEdit_adddieSide_error_noimage), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DaoManager.INSTANCE.dieSideDao.count());
    }

    @Test
    public void aDieIsRenamedAndRemovedFromItsMenu() {
        // One die with two sides, both of which go with the die on removal.
        insertDiceSet("Set", 0, 2);
        DieEditActivity activity = openDieEditor();

        rename(activity, R.id.action_rename_die, "RenameDieDialogFragment", "d2");
        // The title keeps the set name and shows the new die name after the colon.
        assertEquals("Set: d2", activity.getTitle().toString());
        assertEquals("d2", DaoManager.INSTANCE.dieDao.load(1L).getName());

        removeThroughMenu(activity, R.id.action_remove_die);
        assertEquals(0, DaoManager.INSTANCE.dieDao.count());
    }

    @Test
    public void addsPickedImagesAsCardsScaledTo2000AndRemovesOne() {
        // A deck is type 1 with one die that holds the cards, here none yet, so the empty hint is
        // visible.
        insertDiceSet("Deck", 1, 0);
        CardDeckEditActivity activity = openEditor(CardDeckEditActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noCardsText).getVisibility());

        clickButtonWithText(activity, R.string.cardDeckEdit_addCard);
        // Cards use a 2000 px limit: 2500×100 is scaled by 2000/2500 = 0.8 to 2000×80, while 50×70
        // fits and is kept.
        pickImages(activity, contentUri("wide.png", png(2500, 100, 0xFFFF0000)), contentUri("card.png", png(50, 70, 0xFF00FF00)));

        assertEquals(activity.getString(R.string.cardDeckEdit_addCard_success), ShadowToast.getTextOfLatestToast());
        List<DieSide> cards = DaoManager.INSTANCE.dieSideDao._queryDie_DieSides(1L);
        assertArrayEquals(new int[] {2000, 80}, size(cards.get(0)));
        assertArrayEquals(new int[] {50, 70}, size(cards.get(1)));
        assertEquals(View.GONE, activity.findViewById(R.id.noCardsText).getVisibility());

        // Long-pressing position 1 removes the second card and leaves the first.
        longPress(activity.findViewById(R.id.cardDeckEditGridView), 1);
        assertEquals(cards.get(0).getId(), DaoManager.INSTANCE.dieSideDao.loadAll().get(0).getId());
        assertEquals(1, DaoManager.INSTANCE.dieSideDao.count());
    }

    @Test
    public void aCardDeckIsExportedRenamedOrientedAndRemovedFromItsMenu() throws IOException {
        insertDiceSet("My Deck!", 1, 2);
        CardDeckEditActivity activity = openEditor(CardDeckEditActivity.class);

        // For a deck the name gets c_ after the prefix, and the "!" becomes an underscore: "My
        // Deck!" becomes customImageDice_c_my_deck_.zip.
        assertEquals(List.of("diceset.json", "0_0.png", "0_1.png"), export(activity, "customImageDice_c_my_deck_.zip"));
        assertEquals(activity.getString(R.string.cardDeckEdit_export_success), ShadowToast.getTextOfLatestToast());

        rename(activity, R.id.action_rename_diceset, "RenameDiceSetDialogFragment", "Cards");
        assertEquals("Edit Cards", activity.getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_set_randomized_orientation);
        AlertDialog dialog = dialogOf(activity, "SetRandomOrientationDialogFragment");
        ((RadioGroup) dialog.findViewById(R.id.randomOrientation_radioGroup)).check(R.id.randomOrientation_upDownRight);
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(3), DaoManager.INSTANCE.diceSetDao.load(1L).getRandomOrientation());

        removeThroughMenu(activity, R.id.action_remove_diceset);
        // Removing a deck clears the set and its die the same way a dice set is cleared.
        assertEquals(0, DaoManager.INSTANCE.diceSetDao.count() + DaoManager.INSTANCE.dieDao.count());
    }
}
