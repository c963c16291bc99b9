/*
 * Packs a dice set into a zip archive, rebuilds one from such an archive into the database, and
 * tells an image type from a Uri. Export writes diceset.json with the set's fields and each die's
 * index, name and count, then one entry per side named dieIndex_sideIndex.fileType. Import groups
 * side entries by the text before the first underscore and joins them to dice through the JSON id.
 * Import holds everything in memory until the whole archive is read, then inserts it inside one
 * database transaction.
 */
package org.fenbelia.studios.customimagedice.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.dao.DieSide;
import org.fenbelia.studios.customimagedice.db.DaoManager;
import org.fenbelia.studios.customimagedice.exception.DiceSetImportException;
import org.fenbelia.studios.customimagedice.model.RandomOrientationEnum;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportExportUtils {

    /**
     * Export and import share these keys; renaming one breaks the reading of archives written with
     * the old key.
     */
    private static final String JSON_NAME = "name";
    private static final String JSON_TYPE = "type";
    private static final String JSON_RANDOM_ORIENTATION = "random_orientation";
    private static final String JSON_DICE = "dice";
    private static final String JSON_ID = "id";
    private static final String JSON_COUNT = "count";

    /**
     * isImage checks these against the lowercased path, so every entry must be lowercase.
     */
    private static final String[] EXTENSIONS_IMAGE = {".jpg", ".png", ".gif", ".jpeg"};

    public static void exportDiceSet(Activity activity, DiceSet diceSet, Uri outputUri) throws JSONException, IOException {
        JSONObject diceSetJson = new JSONObject();

        diceSetJson.put(JSON_NAME, diceSet.getName());
        diceSetJson.put(JSON_TYPE, diceSet.getType());
        diceSetJson.put(JSON_RANDOM_ORIENTATION, diceSet.getRandomOrientation());

        JSONArray jsonDice = new JSONArray();
        for(int i = 0; i < diceSet.getDice().size(); i++){
            Die die = diceSet.getDice().get(i);
            JSONObject jsonDie = new JSONObject();
            // The id is the die's list position, which is also the first part of each of its side
            // entry names, so import can match the sides to this die.
            jsonDie.put(JSON_ID, i);
            jsonDie.put(JSON_NAME, die.getName());
            jsonDie.put(JSON_COUNT, die.getCount());

            jsonDice.put(jsonDie);
        }
        diceSetJson.put(JSON_DICE, jsonDice);


        ParcelFileDescriptor parcelFileDescriptor = null;
        FileOutputStream fileOutputStream = null;
        ZipOutputStream zipOutputStream = null;

        try {
            // The Uri is opened through the content resolver in write mode rather than as a file
            // path.
            parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(outputUri, "w");
            fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            zipOutputStream = new ZipOutputStream(fileOutputStream);
            zipOutputStream.putNextEntry(new ZipEntry("diceset.json"));
            zipOutputStream.write(diceSetJson.toString(2).getBytes());
            zipOutputStream.closeEntry();

            for(int i = 0; i < diceSet.getDice().size(); i++){
                Die die = diceSet.getDice().get(i);
                for(int j = 0; j < die.getDieSides().size(); j++){
                    DieSide dieSide = die.getDieSides().get(j);

                    // For example, side 2 of die 0 stored as png becomes 0_2.png; looping j in
                    // order keeps the entry order equal to the side order.
                    String filename = i + "_" + j + "." + dieSide.getFileType();
                    zipOutputStream.putNextEntry(new ZipEntry(filename));
                    zipOutputStream.write(dieSide.getData());
                    zipOutputStream.closeEntry();
                }
            }
            // Writes the archive's end here, so that a failure reaches the caller.
            zipOutputStream.finish();
        }finally {
            // Streams close outermost first, and close errors are only printed, so they never
            // replace an exception thrown from the try block.
            if(zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(parcelFileDescriptor != null){
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void importDiceSet(InputStream diceSetZipInputStream) throws JSONException, IOException, DiceSetImportException {
        DiceSet diceSet = new DiceSet();

        // One 1024-byte buffer is reused for every entry; read returns -1 at the end of an entry,
        // which ends each copy loop.
        byte[] buffer = new byte[1024];
        ZipInputStream zis = new ZipInputStream(diceSetZipInputStream);
        ZipEntry zipEntry;

        Map<String, List<DieSide>> dieSideMap = new HashMap<>();
        JSONObject diceSetJsonObject = null;
        boolean zipHasEntries = false;
        // Entries can come in any order, so sides are collected in the map before the JSON is
        // known and matched to dice afterwards.
        while ((zipEntry = zis.getNextEntry()) != null) {
            String filename = zipEntry.getName();
            zipHasEntries = true;
            if("diceset.json".equals(filename)){
                ByteArrayOutputStream json = new ByteArrayOutputStream();
                int len;
                while((len = zis.read(buffer)) > 0){
                    json.write(buffer, 0, len);
                }
                // Decoded with the platform default charset, the same one getBytes uses on export.
                diceSetJsonObject = new JSONObject(json.toString());
            } else {
                // If the filename has an _ it is a dieside file
                // Note: All other files can be ignored
                int fileNameIndex = filename.indexOf("_");
                if(fileNameIndex >= 0) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int len;
                    while((len = zis.read(buffer)) > 0){
                        baos.write(buffer, 0, len);
                    }

                    // The key is the text before the first underscore, e.g. "0" for 0_2.png. Sides
                    // of one die keep the archive's entry order, not the number after the
                    // underscore.
                    String dieIdStr = filename.substring(0, filename.indexOf("_"));
                    List<DieSide> dieSidesForDie = dieSideMap.get(dieIdStr);
                    if(dieSidesForDie == null){
                        dieSidesForDie = new ArrayList<>();
                        dieSideMap.put(dieIdStr, dieSidesForDie);
                    }
                    DieSide dieSide = new DieSide();
                    dieSide.setData(baos.toByteArray());
                    String fileType;
                    int typeIndex = filename.lastIndexOf(".");
                    // The file type is whatever follows the last dot: "0_2.png" gives "png", and a
                    // name with no dot gives an empty string.
                    if(typeIndex != -1 && typeIndex+1 <= filename.length()){
                        fileType = filename.substring(typeIndex+1, filename.length());
                    }else{
                        fileType = "";
                    }
                    dieSide.setFileType(fileType);
                    dieSidesForDie.add(dieSide);
                }
            }
        }

        // Code 0 means the stream yielded no entries and code 1 means no diceset.json was found;
        // both are thrown before anything is written to the database.
        if(!zipHasEntries){
            throw new DiceSetImportException(0);
        }

        if(diceSetJsonObject == null){
            throw new DiceSetImportException(1);
        }

        // The name is required, and a missing one throws JSONException. Type defaults to 0 and
        // random orientation to ONLY_UP, so archives without these keys still import.
        diceSet.setName(diceSetJsonObject.getString(JSON_NAME));
        diceSet.setType(diceSetJsonObject.optInt(JSON_TYPE, 0));
        diceSet.setRandomOrientation(diceSetJsonObject.optInt(JSON_RANDOM_ORIENTATION,
                RandomOrientationEnum.ONLY_UP.getOrientation()));
        // Setting last used to now puts the imported set first in the by-date list.
        diceSet.setLastUsed(new Date());

        // One transaction, so that a bad entry in the dice leaves no part of the set behind.
        SQLiteDatabase database = DaoManager.INSTANCE.diceSetDao.getDatabase();
        database.beginTransaction();
        try {
            // The set is inserted before the dice so each die can reference it.
            DaoManager.INSTANCE.diceSetDao.insert(diceSet);

            JSONArray jsonDice = diceSetJsonObject.getJSONArray(JSON_DICE);
            for(int i = 0; i < jsonDice.length(); i++){
                Die die = new Die();
                die.setDiceSet(diceSet);

                JSONObject jsonObject = jsonDice.getJSONObject(i);
                die.setName(jsonObject.getString(JSON_NAME));
                die.setCount(jsonObject.getInt(JSON_COUNT));

                DaoManager.INSTANCE.dieDao.insert(die);

                // getString turns the numeric id written on export into text, e.g. 0 into "0",
                // matching the map key. A die with no side entries is still inserted, just without
                // sides.
                List<DieSide> dieSidesForDie = dieSideMap.get(jsonObject.getString(JSON_ID));
                if(dieSidesForDie == null){
                    continue;
                }
                for(DieSide dieSide : dieSidesForDie){
                    dieSide.setDie(die);
                    DaoManager.INSTANCE.dieSideDao.insert(dieSide);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * @param uri
     * @return Whether the path of the given uri ends with an image extension
     */
    public static boolean isImage(Uri uri){
        // The match is case-insensitive and checks only the path, e.g. /pics/IMG.JPEG matches
        // ".jpeg".
        for(int i = 0; i < EXTENSIONS_IMAGE.length; i++){
            if(uri.getPath().toLowerCase().endsWith(EXTENSIONS_IMAGE[i])){
                return true;
            }
        }
        return false;
    }

    /**
     * The method tries to determine the image type.
     *
     * @param contentResolver
     * @param uri
     * @return Image type or <code>null</code> if it could not be determined
     */
    public static String getImageFileType(ContentResolver contentResolver, Uri uri) {
        // Try to retrieve type from content type
        String contentType = contentResolver.getType(uri);
        // When the resolver reports no type, the type is guessed from the path's extension
        // instead.
        if (contentType == null) {
            // Use MimeTypeMap
            contentType = getMimeType(uri.getPath());
        }

        // Determine filetype from content type string
        if (contentType != null) {
            // Only PNG, JPEG (including image/pjpeg) and GIF map to a file type; any other content
            // type falls through to null.
            if ("image/png".equals(contentType)) {
                return "png";
            } else if ("image/jpeg".equals(contentType) || "image/pjpeg".equals(contentType)) {
                return "jpg";
            } else if ("image/gif".equals(contentType)) {
                return "gif";
            }
        }

        return null;
    }

    /**
     * Looks up the MIME type for the URL's extension in the platform MimeTypeMap, giving null when
     * the map knows no type for it.
     */
    private static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
