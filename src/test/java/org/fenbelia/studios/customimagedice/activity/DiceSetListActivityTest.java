/*
 * Robolectric tests of the dice set list screen. They cover sort order and its menu toggle,
 * creating a set or a card deck from the create menu, importing a zip picked in a document
 * chooser, copying a set, and deleting one by long press. Tests seed rows through TestSupport,
 * build the list activity, and drive its dialogs by fragment tag. They then check both the stored
 * rows, read through DaoManager, and the activity that the action started.
 */
package org.fenbelia.studios.customimagedice.activity;

import static org.fenbelia.studios.customimagedice.TestSupport.clickButton;
import static org.fenbelia.studios.customimagedice.TestSupport.clickButtonWithText;
import static org.fenbelia.studios.customimagedice.TestSupport.clickItem;
import static org.fenbelia.studios.customimagedice.TestSupport.dialogOf;
import static org.fenbelia.studios.customimagedice.TestSupport.idle;
import static org.fenbelia.studios.customimagedice.TestSupport.insertDiceSet;
import static org.fenbelia.studios.customimagedice.TestSupport.optionsMenu;
import static org.fenbelia.studios.customimagedice.TestSupport.png;
import static org.fenbelia.studios.customimagedice.TestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.activity.edit.CardDeckEditActivity;
import org.fenbelia.studios.customimagedice.activity.edit.DiceSetEditActivity;
import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.db.DaoManager;
import org.fenbelia.studios.customimagedice.helper.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tests rely on an empty database at the start of each one, so ids count from 1: with two sets
 * inserted, the first copy gets id 3.
 */
@RunWith(RobolectricTestRunner.class)
public class DiceSetListActivityTest {

    /**
     * Builds the list screen and runs it through to resumed, showing the data stored at that
     * moment.
     */
    private static DiceSetListActivity startApp() {
        return Robolectric.buildActivity(DiceSetListActivity.class).setup().get();
    }

    /**
     * Names are read through the adapter rather than the child views, so rows off screen count
     * too, in the adapter's order.
     */
    private static List<String> shownNames(DiceSetListActivity activity) {
        ListView listView = activity.findViewById(R.id.diceSetListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            names.add(((DiceSet) listView.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Taps the list's create button, then a button inside the menu dialog found by its fragment
     * tag.
     */
    private static void openCreateMenuAndClick(DiceSetListActivity activity, int buttonId) {
        clickButtonWithText(activity, R.string.diceSetList_create);
        dialogOf(activity, "CreateDiceSetMenuFragment").findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void listsNewestUseFirstAndTheFirstMenuItemTogglesToNames() {
        // The deck's last use is set to 1000 ms after the epoch, far older than the other set's
        // insert time. The deck therefore shows second when sorted by last use and first when
        // sorted by name.
        DiceSet deck = insertDiceSet("Alpha deck", 1, 2);
        deck.setLastUsed(new Date(1000));
        DaoManager.INSTANCE.diceSetDao.update(deck);
        insertDiceSet("Zeta dice", 0, 2);

        DiceSetListActivity activity = startApp();
        assertEquals(List.of("Zeta dice", "Alpha deck"), shownNames(activity));
        // The first menu item names the order it switches to: while the list is sorted by last
        // use, it offers sorting by name.
        assertEquals(activity.getString(R.string.action_order_list_name), optionsMenu(activity).getItem(0).getTitle());

        shadowOf(activity).clickMenuItem(R.id.action_order_list);
        assertEquals(List.of("Alpha deck", "Zeta dice"), shownNames(activity));
        assertEquals(activity.getString(R.string.action_order_list_lastUsed), optionsMenu(activity).getItem(0).getTitle());
    }

    /**
     * The create button starts disabled because the name field is empty, and typing a name enables
     * it.
     */
    private static AlertDialog createDialog(DiceSetListActivity activity, int menuButtonId, String name) {
        openCreateMenuAndClick(activity, menuButtonId);
        AlertDialog dialog = dialogOf(activity, "CreateDiceSetDialogFragment");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        return dialog;
    }

    @Test
    public void createsADiceSetAndOpensItsEditor() {
        // The controller is kept so the screen can be paused and resumed, after which the new set
        // must be listed.
        ActivityController<DiceSetListActivity> list = Robolectric.buildActivity(DiceSetListActivity.class).setup();
        DiceSetListActivity activity = list.get();
        clickButton(createDialog(activity, R.id.buttonCreateDicesetMenu1, "My dice"), AlertDialog.BUTTON_POSITIVE);

        DiceSet diceSet = DaoManager.INSTANCE.diceSetDao.loadAll().get(0);
        assertEquals("My dice", diceSet.getName());
        // The first create-menu button makes type 0, a plain dice set; the 1b button further on
        // makes type 1, a card deck.
        assertEquals(0, diceSet.getType());
        assertEquals("Edit My dice", startNext(activity, DiceSetEditActivity.class).get().getTitle().toString());
        list.pause().resume();
        assertEquals(List.of("My dice"), shownNames(activity));
    }

    @Test
    public void anEmptyNameTurnsCreateOffAgain() {
        DiceSetListActivity activity = startApp();
        AlertDialog dialog = createDialog(activity, R.id.buttonCreateDicesetMenu1, "x");
        ((EditText) dialog.findViewById(R.id.editText)).setText("");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void createsACardDeckWithOneDieAndOpensTheDeckEditor() {
        DiceSetListActivity activity = startApp();
        clickButton(createDialog(activity, R.id.buttonCreateDicesetMenu1b, "My deck"), AlertDialog.BUTTON_POSITIVE);

        DiceSet deck = DaoManager.INSTANCE.diceSetDao.loadAll().get(0);
        assertEquals(1, deck.getType());
        assertEquals(1, deck.getDice().size());
        // A new deck gets exactly one die, named cd, which holds its cards.
        assertEquals("cd", deck.getDice().get(0).getName());
        assertEquals("Edit My deck", startNext(activity, CardDeckEditActivity.class).get().getTitle().toString());
    }

    /**
     * Each name is paired with the content at the same index and written as one zip entry, in
     * array order.
     */
    private static byte[] zip(String[] names, byte[][] contents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                zip.write(contents[i]);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Picks the file in the chooser that the create menu's import button opens. */
    private static void importFile(DiceSetListActivity activity, byte[] content) throws IOException {
        openCreateMenuAndClick(activity, R.id.buttonCreateDicesetMenu2);
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The import button must open the system document chooser; the test answers it with a file
        // URI that holds the bytes.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.intent.getAction());
        File file = File.createTempFile("import", ".zip");
        Files.write(file.toPath(), content);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void importsADiceSetFromAZip() throws IOException {
        // The JSON describes one die with id 0 and count 3, and the two PNG entries in the zip
        // become its two sides.
        String json = "{\"name\":\"Imported\",\"type\":0,\"random_orientation\":1,"
                + "\"dice\":[{\"id\":0,\"name\":\"d2\",\"count\":3}]}";
        DiceSetListActivity activity = startApp();
        importFile(activity, zip(new String[] {"diceset.json", "0_0.png", "0_1.png"},
                new byte[][] {json.getBytes(), png(1, 1, 0xFFFF0000), png(2, 1, 0xFF00FF00)}));

        assertEquals(activity.getString(R.string.diceSetList_import_success), ShadowToast.getTextOfLatestToast());
        Die die = DaoManager.INSTANCE.diceSetDao.loadAll().get(0).getDice().get(0);
        assertEquals("d2", die.getName());
        assertEquals(3, die.getCount());
        assertEquals(2, die.getDieSides().size());
        assertEquals("png", die.getDieSides().get(1).getFileType());
        // onResume is called so the list reloads before its names are read.
        activity.onResume();
        assertEquals(List.of("Imported"), shownNames(activity));
    }

    @Test
    public void aBrokenImportShowsItsErrorAndStoresNothing() throws IOException {
        DiceSetListActivity activity = startApp();

        importFile(activity, "not a zip".getBytes());
        assertEquals(activity.getString(R.string.diceSetList_import_error_nozip), ShadowToast.getTextOfLatestToast());

        importFile(activity, zip(new String[] {"0_0.png"}, new byte[][] {png(1, 1, 0xFFFF0000)}));
        assertEquals(activity.getString(R.string.diceSetList_import_error_nojson), ShadowToast.getTextOfLatestToast());

        // A cut-off JSON gives a message that starts with the fixed prefix, followed by the
        // parser's text.
        importFile(activity, zip(new String[] {"diceset.json"}, new byte[][] {"{\"name\":".getBytes()}));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The diceset.json of the file is broken: "));

        // None of the three failures leaves a set behind.
        assertEquals(0, DaoManager.INSTANCE.diceSetDao.count());
    }

    @Test
    public void copiesADiceSetOrDeckWithAllDiceAndSides() {
        // The originals get ids 1 and 2, so the copy of Set gets 3 and the copy of Deck gets 4.
        insertDiceSet("Set", 0, 2, 3);
        insertDiceSet("Deck", 1, 4);
        DiceSetListActivity activity = startApp();

        // the copy dialog lists by name: Deck, Set
        openCreateMenuAndClick(activity, R.id.buttonCreateDicesetMenu3);
        // Item 1 is Set, because the copy dialog sorts names alphabetically.
        clickItem(dialogOf(activity, "CopyDiceSetFragment"), 1);
        DiceSet copy = DaoManager.INSTANCE.diceSetDao.load(3L);
        assertEquals("Set", copy.getName());
        assertEquals(2, copy.getDice().size());
        assertEquals(3, copy.getDice().get(1).getDieSides().size());
        // A copied dice set opens its editor by the set's id, while a copied deck opens its editor
        // by its die's id, as checked below.
        assertEquals(3L, startNext(activity, DiceSetEditActivity.class).get().getIntent().getLongExtra("extra_diceset_id", 0));

        openCreateMenuAndClick(activity, R.id.buttonCreateDicesetMenu3);
        clickItem(dialogOf(activity, "CopyDiceSetFragment"), 0);
        Die copiedCards = DaoManager.INSTANCE.diceSetDao.load(4L).getDice().get(0);
        assertEquals(4, copiedCards.getDieSides().size());
        assertEquals(copiedCards.getId().longValue(),
                startNext(activity, CardDeckEditActivity.class).get().getIntent().getLongExtra("extra_die_id", 0));
        // The four sets are the two originals and their two copies.
        assertEquals(4, Utils.getDiceSetsOrderedByName().size());
    }

    @Test
    public void aConfirmedLongPressRemovesTheSetWithItsDiceAndSides() {
        insertDiceSet("Gone", 0, 2);
        DiceSetListActivity activity = startApp();
        ListView listView = activity.findViewById(R.id.diceSetListView);

        // Calls the list's long-press listener for row 0, then confirms the dialog that it shows.
        listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(0), 0, 0);
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals(List.of(), shownNames(activity));
        // A sum of zero shows that both the dice and their sides were removed along with the set.
        assertEquals(0, DaoManager.INSTANCE.dieDao.count() + DaoManager.INSTANCE.dieSideDao.count());
    }
}
