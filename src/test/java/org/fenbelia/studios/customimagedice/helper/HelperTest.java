/*
 * Tests three helpers on their own: the roll grid's column and row counts, image scaling to a
 * limit on the longer side, and a full export followed by an import of a dice set through a zip
 * file.
 */
package org.fenbelia.studios.customimagedice.helper;

import static org.fenbelia.studios.customimagedice.TestSupport.insertDiceSet;
import static org.fenbelia.studios.customimagedice.TestSupport.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.db.DaoManager;
import org.fenbelia.studios.customimagedice.exception.DiceSetImportException;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void theRollGridIsAboutSquareAndTurnsWithTheScreen() {
        int portrait = Configuration.ORIENTATION_PORTRAIT;
        // The result is {columns, rows} with at least as many cells as dice: 3 dice need 2×2, 5
        // need 2×3 in portrait but 3×2 in landscape, and 7 need 3×3.
        assertArrayEquals(new int[] {1, 1}, Utils.getRollColumnAndRowCount(1, portrait));
        assertArrayEquals(new int[] {2, 2}, Utils.getRollColumnAndRowCount(3, portrait));
        assertArrayEquals(new int[] {2, 3}, Utils.getRollColumnAndRowCount(5, portrait));
        assertArrayEquals(new int[] {3, 2}, Utils.getRollColumnAndRowCount(5, Configuration.ORIENTATION_LANDSCAPE));
        assertArrayEquals(new int[] {3, 3}, Utils.getRollColumnAndRowCount(7, portrait));
    }

    private static int[] size(byte[] image) {
        // This decodes the whole image, not just its bounds, to read its size.
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        return new int[] {bitmap.getWidth(), bitmap.getHeight()};
    }

    @Test
    public void imagesAreScaledDownToTheirLongerSideOnly() {
        // An image already within the limit gives null rather than a copy; 300×120 has its longer
        // side at exactly 300.
        assertNull(ImageUtils.scaleImage(png(300, 120, 0xFF00FF00), 300));
        assertArrayEquals(new int[] {300, 200}, size(ImageUtils.scaleImage(png(600, 400, 0xFF00FF00), 300)));
        // Only the longer side is fitted to the limit and the ratio is kept: 1000×250 is scaled by
        // 0.3 to 300×75.
        assertArrayEquals(new int[] {300, 75}, size(ImageUtils.scaleImage(png(1000, 250, 0xFF00FF00), 300)));
        // 100×900 is scaled by 1/3, and 33.3 rounds down to 33.
        assertArrayEquals(new int[] {33, 300}, size(ImageUtils.scaleImage(png(100, 900, 0xFF00FF00), 300)));
    }

    @Test
    public void anExportedSetImportsAsACopy() throws IOException, JSONException, DiceSetImportException {
        // A type-1 set of three dice with 0, 2 and 1 sides; the empty die checks that a die with
        // no sides survives the round trip.
        DiceSet diceSet = insertDiceSet("Set", 1, 0, 2, 1);
        diceSet.setRandomOrientation(3);
        // The file type is changed only on the object, not saved through a dao, so the check below
        // holds only if the export reads the object passed to it.
        diceSet.getDice().get(1).getDieSides().get(0).setFileType("jpg");
        File file = File.createTempFile("set", ".zip");

        // The export is given a bare Activity as its context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImportExportUtils.exportDiceSet(activity, diceSet, Uri.fromFile(file));
        try (FileInputStream in = new FileInputStream(file)) {
            ImportExportUtils.importDiceSet(in);
        }

        // The original set is id 1, so the imported copy is id 2.
        DiceSet copy = DaoManager.INSTANCE.diceSetDao.load(2L);
        assertEquals("Set", copy.getName());
        assertEquals(1, copy.getType());
        assertEquals(Integer.valueOf(3), copy.getRandomOrientation());
        // Dice and their sides must come back in the same order, with equal bytes and file types.
        for (int i = 0; i < 3; i++) {
            Die die = diceSet.getDice().get(i);
            Die copiedDie = copy.getDice().get(i);
            assertEquals(die.getName(), copiedDie.getName());
            assertEquals(die.getDieSides().size(), copiedDie.getDieSides().size());
            for (int j = 0; j < die.getDieSides().size(); j++) {
                assertArrayEquals(die.getDieSides().get(j).getData(), copiedDie.getDieSides().get(j).getData());
                assertEquals(die.getDieSides().get(j).getFileType(), copiedDie.getDieSides().get(j).getFileType());
            }
        }
    }
}
