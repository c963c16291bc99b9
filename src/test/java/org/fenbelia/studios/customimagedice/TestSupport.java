/*
 * Drives app screens under Robolectric from the host's side. It seeds the database through
 * DaoManager, runs queued main-looper work, reads which activity was started last and builds it,
 * and clicks dialog items and buttons. Picked images flow through contentUri, which registers
 * ImageProvider and stores the bytes in its shared FILES map, and then through pickImages, which
 * returns those URIs to the activity as ClipData. DaoManager.INSTANCE must be initialised before
 * insertDiceSet is called, since that method writes through its DAOs.
 */
package org.fenbelia.studios.customimagedice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.fenbelia.studios.customimagedice.activity.DiceSetListActivity;
import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.dao.DieSide;
import org.fenbelia.studios.customimagedice.db.DaoManager;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test data and the host's part: started activities, dialogs, menus and picked images.
 */
public final class TestSupport {

    /**
     * Every URI that contentUri returns carries this authority, so the app's content resolver
     * reaches ImageProvider.
     */
    public static final String IMAGE_AUTHORITY = "org.fenbelia.studios.customimagedice.test.images";

    private TestSupport() {
    }

    /** A PNG of one colour. */
    public static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect on these bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Stores a set with one die a number; each die gets that many sides, side j being 10 + j px wide. */
    public static DiceSet insertDiceSet(String name, int type, int... sidesPerDie) {
        // A null id lets the DAO assign one on insert, and the dice below need that id as their
        // set id.
        DiceSet diceSet = new DiceSet(null, name, type, new Date(), 1);
        DaoManager.INSTANCE.diceSetDao.insert(diceSet);
        for (int i = 0; i < sidesPerDie.length; i++) {
            // Dice are named die0, die1 and so on by index, and getId is read after insert so that
            // each side can point at its die.
            Die die = new Die(null, "die" + i, 1, diceSet.getId());
            DaoManager.INSTANCE.dieDao.insert(die);
            for (int j = 0; j < sidesPerDie[i]; j++) {
                // Side widths grow by one pixel each, so sidesPerDie {2, 3} gives two dice: one
                // with sides 10 and 11 px wide, and one with sides 10, 11 and 12 px wide.
                DaoManager.INSTANCE.dieSideDao.insert(new DieSide(null, png(10 + j, 10, 0xFF0000FF), "png", die.getId()));
            }
        }
        return diceSet;
    }

    /**
     * Runs every task posted to the main looper, so the work posted by clicks and fragment
     * transactions finishes before the test asserts.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity that the given one started last, with the intent it used. */
    public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> expected) {
        // Once read, the recorded intent is gone, so each started activity can be taken only once;
        // the assertion fails when a different screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Starts the app and taps the set's row in the list. */
    public static <T extends Activity> ActivityController<T> tapInList(DiceSet diceSet, Class<T> expected) {
        DiceSetListActivity list = Robolectric.buildActivity(DiceSetListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.diceSetListView);
        // Rows are matched by id rather than by object, since the adapter holds entities that the
        // activity loaded itself.
        for (int i = 0; i < listView.getCount(); i++) {
            if (diceSet.getId().equals(((DiceSet) listView.getItemAtPosition(i)).getId())) {
                listView.performItemClick(listView.getChildAt(i), i, 0);
            }
        }
        return startNext(list, expected);
    }

    /** The dialog of the dialog fragment shown under the tag. */
    public static AlertDialog dialogOf(FragmentActivity activity, String tag) {
        // Idling first commits any pending fragment transaction so the fragment's dialog exists; a
        // tag with no fragment ends in a NullPointerException.
        idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    public static void clickItem(AlertDialog dialog, int index) {
        ((ShadowAlertDialog) shadowOf(dialog)).clickOnItem(index);
        idle();
    }

    public static void clickButton(AlertDialog dialog, int whichButton) {
        // whichButton takes a value such as AlertDialog.BUTTON_POSITIVE.
        dialog.getButton(whichButton).performClick();
        idle();
    }

    /** Clicks the button that shows the string, as a tap on it would. */
    public static void clickButtonWithText(Activity activity, int textId) {
        // Only the activity's own window is searched, not dialogs; if no button matches, the click
        // ends in a NullPointerException.
        findButton(activity.getWindow().getDecorView(), activity.getString(textId)).performClick();
        idle();
    }

    /**
     * Searches depth first in child order; the first Button whose text equals the string wins, and
     * null means this subtree has none.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i), text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /** The options menu as the action bar shows it, after onPrepareOptionsMenu. */
    public static Menu optionsMenu(Activity activity) {
        // Calls both hooks in order on a RoboMenu, so titles that the activity sets while
        // preparing the menu are already in place.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** A content URI whose provider serves the bytes, typed by the name's extension as a picker would. */
    public static Uri contentUri(String name, byte[] data) {
        // Registers a new provider instance on each call, while the bytes stay in the static FILES
        // map that all calls share.
        Robolectric.setupContentProvider(ImageProvider.class, IMAGE_AUTHORITY);
        Uri uri = new Uri.Builder().scheme("content").authority(IMAGE_AUTHORITY).appendPath(name).build();
        // Bytes are keyed by the full URI, which openFile looks up; storing the same name twice
        // overwrites the earlier bytes.
        ImageProvider.FILES.put(uri, data);
        return uri;
    }

    /** Answers the photo picker that the activity opened with the given picks; none is a cancel. */
    public static void pickImages(Activity activity, Uri... uris) {
        // Takes the last startActivityForResult intent, which must be the picker's, so the answer
        // reaches the request that opened it.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (uris.length == 0) {
            shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
            return;
        }
        // The first URI seeds the ClipData and the rest are added as items, so three picks give a
        // clip of three items in the given order.
        ClipData clipData = ClipData.newRawUri(null, uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clipData.addItem(new ClipData.Item(uris[i]));
        }
        Intent result = new Intent();
        result.setClipData(clipData);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /**
     * Serves the entries of FILES under IMAGE_AUTHORITY; only getType and openFile do real work.
     */
    public static class ImageProvider extends ContentProvider {
        static final Map<Uri, byte[]> FILES = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Only names ending in .png get a MIME type; any other name yields null.
            return uri.getLastPathSegment().endsWith(".png") ? "image/png" : null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Each open writes the bytes to a new temp file and hands out a read-only
                // descriptor; a URI missing from FILES makes write throw a NullPointerException.
                File file = File.createTempFile("picked", null);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(FILES.get(uri));
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // Wrapped because this openFile declares no IOException.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returns no cursor, so the picked bytes can only be reached by opening the file.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
