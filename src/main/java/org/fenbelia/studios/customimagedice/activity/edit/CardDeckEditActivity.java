/*
 * Edits one die shown as a card deck. onCreate loads the die named by the intent extra and its
 * dice set, shows the die's sides in a three-column grid and registers a photo picker. Images
 * picked through onClickAddCardButton reach importImages, which stores each one as a new DieSide
 * in the database and appends it to die.getDieSides(); a long press deletes a side from both
 * places. That side list is the state every handler shares: after each change the adapter is
 * notified and toggleNoDieSidesInfo updates the empty-deck hint. Menu actions rename, remove or
 * export the whole dice set, and the export finishes in onActivityResult.
 */
package org.fenbelia.studios.customimagedice.activity.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.adapter.DieSideEditArrayAdapter;
import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.dao.DieSide;
import org.fenbelia.studios.customimagedice.db.DaoManager;
import org.fenbelia.studios.customimagedice.fragment.edit.RenameDiceSetDialogFragment;
import org.fenbelia.studios.customimagedice.fragment.edit.SetRandomOrientationDialogFragment;
import org.fenbelia.studios.customimagedice.helper.ImageUtils;
import org.fenbelia.studios.customimagedice.helper.ImportExportUtils;
import org.json.JSONException;

/**
 * Implements the rename dialog's listener so that onRenameDiceSetDialog can rebuild the title
 * after a rename.
 */
public class CardDeckEditActivity extends AppCompatActivity implements RenameDiceSetDialogFragment.RenameDiceSetDialogListener {

    /**
     * Intent extra holding the id of the die to edit; onCreate reads it with a default of 0.
     */
    public static final String EXTRA_DIE_ID = "extra_die_id";

    /**
     * Request code for the create-document export; onActivityResult acts only on this value.
     */
    private static final int CREATE_EXPORT_FILE = 4;

    /**
     * Loaded once in onCreate; its side list is what the grid shows, and every add or remove
     * updates it.
     */
    private Die die;
    private DiceSet diceSet;
    private DieSideEditArrayAdapter adapter;

    private TextView noCardsText;

    /**
     * Registered in onCreate and launched by onClickAddCardButton; its result is passed to
     * importImages.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickImagesRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_deck_edit);

        // get id of die from intent
        Intent intent = this.getIntent();
        // A missing extra falls back to id 0.
        Long dieId = intent.getLongExtra(EXTRA_DIE_ID, 0);

        // load die
        die = DaoManager.INSTANCE.dieDao.load(dieId);
        // The owning set supplies the title and is what rename, remove and export work on.
        diceSet = die.getDiceSet();

        setTitle(getString(R.string.cardDeckEdit_title, diceSet.getName()));

        GridView cardDeckEditGridView = findViewById(R.id.cardDeckEditGridView);
        cardDeckEditGridView.setNumColumns(3);
        // The adapter is handed die.getDieSides(); later code changes that same list and then
        // calls notifyDataSetChanged.
        adapter = new DieSideEditArrayAdapter(CardDeckEditActivity.this, R.layout.list_item_die_side, die.getDieSides());
        cardDeckEditGridView.setAdapter(adapter);
        cardDeckEditGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                // position indexes the same list the adapter was built from.
                final DieSide dieSide = die.getDieSides().get(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(CardDeckEditActivity.this);
                builder.setMessage(R.string.cardDeckEdit_removeCard_dialog_title)
                        .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The row is deleted from the database before it leaves the
                                // in-memory list, then the grid and the hint are refreshed.
                                DaoManager.INSTANCE.dieSideDao.delete(dieSide);
                                die.getDieSides().remove(dieSide);

                                adapter.notifyDataSetChanged();
                                toggleNoDieSidesInfo();

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();

                // Returning true consumes the long press.
                return true;
            }
        });

        noCardsText = findViewById(R.id.noCardsText);
        // Sets the hint once for the initial list.
        toggleNoDieSidesInfo();

        // Registers a photo picker activity launcher in multi-select mode.
        pickImagesRequest =
                registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(100), uris -> {
                    // The contract caps a selection at 100 images; a cancelled picker delivers an
                    // empty list, which importImages reports as nothing selected. Registration has
                    // to happen during onCreate, before the activity starts.
                    importImages(uris);
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_card_deck_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_rename_diceset) {
            // Only the set id is passed; the activity implements the dialog's listener and
            // refreshes the title in onRenameDiceSetDialog.
            RenameDiceSetDialogFragment renameDiceSetDialogFragment = RenameDiceSetDialogFragment.newInstance(diceSet.getId());
            renameDiceSetDialogFragment.show(getSupportFragmentManager(), RenameDiceSetDialogFragment.class.getSimpleName());
            return true;
        }
        if (id == R.id.action_remove_diceset) {
            createRemoveConfirmDialog();
            return true;
        }
        if (id == R.id.action_export_diceset) {
            exportCardDeck();
            return true;
        }
        if (id == R.id.action_set_randomized_orientation) {
            SetRandomOrientationDialogFragment setRandomOrientationDialogFragment = SetRandomOrientationDialogFragment.newInstance(diceSet.getId());
            setRandomOrientationDialogFragment.show(getSupportFragmentManager(), SetRandomOrientationDialogFragment.class.getSimpleName());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the system to create a zip document with a suggested name; the chosen uri arrives in
     * onActivityResult under CREATE_EXPORT_FILE. The name is lowercased and each run of non-word
     * characters becomes one underscore, so a set named "My Deck!" is offered as
     * customImageDice_c_my_deck_.zip.
     */
    private void exportCardDeck() {
        String filename = "customImageDice_c_"
                + diceSet.getName().toLowerCase().replaceAll("\\W+", "_")
                + ".zip";

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("application/zip");

        intent.putExtra(Intent.EXTRA_TITLE, filename);

        startActivityForResult(intent, CREATE_EXPORT_FILE);
    }

    /**
     * Handles the picker result. Each uri whose type getImageFileType recognises becomes a new
     * DieSide: its bytes are read, scaled with a limit of 2000, inserted into the database and
     * added to the die's list, and the grid is refreshed after each image. A failure on one uri
     * does not stop the others; it only sets noImage, so any batch with a failed image ends with
     * the error toast even though the good images were saved.
     */
    private void importImages(List<Uri> uris) {
        if (uris.isEmpty()) {
            Toast.makeText(this, R.string.cardDeckEdit_addCard_error_nothingSelected, Toast.LENGTH_LONG).show();
        } else {
            boolean noImage = false;
            for (Uri uri : uris) {
                String fileType = ImportExportUtils.getImageFileType(getContentResolver(), uri);
                if (fileType != null) {
                    DieSide dieSide = new DieSide();
                    dieSide.setDie(die);
                    try {
                        byte[] imageBytes;
                        // try-with-resources closes the stream even when reading fails.
                        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                            imageBytes = IOUtils.toByteArray(inputStream);
                        }

                        byte[] scaledImageBytes = ImageUtils.scaleImage(imageBytes, 2000);
                        // A null result keeps the original bytes and their detected type;
                        // otherwise the scaled bytes are stored and typed as png.
                        if(scaledImageBytes == null) {
                            dieSide.setFileType(fileType);
                            dieSide.setData(imageBytes);
                        } else {
                            dieSide.setFileType("png");
                            dieSide.setData(scaledImageBytes);
                        }

                        // The side is inserted before the list gets it, so the grid shows only
                        // sides that are in the database.
                        DaoManager.INSTANCE.dieSideDao.insert(dieSide);

                        die.getDieSides().add(dieSide);
                        adapter.notifyDataSetChanged();
                        toggleNoDieSidesInfo();
                    } catch (FileNotFoundException e) {
                        Log.e("DieEditActivity", e.getMessage(), e);
                        noImage = true;
                    } catch (IOException e) {
                        Log.e("DieEditActivity", e.getMessage(), e);
                        noImage = true;
                    }
                } else {
                    // An unrecognised type is skipped without reading the file.
                    noImage = true;
                }
            }
            if(noImage) {
                Toast.makeText(this, R.string.cardDeckEdit_addCard_error_noimage, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.cardDeckEdit_addCard_success, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Cancelled or failed requests are ignored for every request code.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case CREATE_EXPORT_FILE:
                // Without result data no export is attempted.
                if(resultData != null) {
                    Uri uri = resultData.getData();
                    try {
                        // The export is given the dice set, not just this die.
                        ImportExportUtils.exportDiceSet(CardDeckEditActivity.this, diceSet, uri);
                        Toast.makeText(CardDeckEditActivity.this, R.string.cardDeckEdit_export_success, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        Toast.makeText(CardDeckEditActivity.this, R.string.cardDeckEdit_export_error_unknown, Toast.LENGTH_LONG).show();
                        Log.e(CardDeckEditActivity.class.getSimpleName(), e.getMessage(), e);
                    } catch (IOException e) {
                        Toast.makeText(CardDeckEditActivity.this, R.string.cardDeckEdit_export_error_unknown, Toast.LENGTH_LONG).show();
                        Log.e(CardDeckEditActivity.class.getSimpleName(), e.getMessage(), e);
                    }
                }
                break;
        }
    }
    
    @Override
    public void onRenameDiceSetDialog() {
        // The set is refreshed through its dao before its name is read again for the title.
        DaoManager.INSTANCE.diceSetDao.refresh(diceSet);
        setTitle(getString(R.string.cardDeckEdit_title, diceSet.getName()));
    }

    /**
     * After confirmation, deletes every side of every die in the set, then each die, then the set,
     * and closes the activity, since the die it edits is part of what was deleted.
     */
    private void createRemoveConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.cardDeckEdit_removeConfirmDialog_title, diceSet.getName()))
                .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Children go first: the sides, then their die, and the set last.
                        for(Die die : diceSet.getDice()) {
                            for(DieSide dieSide : die.getDieSides()) {
                                DaoManager.INSTANCE.dieSideDao.delete(dieSide);
                            }
                            DaoManager.INSTANCE.dieDao.delete(die);
                        }
                        DaoManager.INSTANCE.diceSetDao.delete(diceSet);
                        // The activity is finished because the die it edits no longer exists.
                        finish();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Builds an image-only request for the launcher registered in onCreate; the selected uris come
     * back through importImages.
     */
    public void onClickAddCardButton(View view) {
        // Launch the photo picker and let the user choose images.
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build();

        pickImagesRequest.launch(request);
    }

    /**
     * Shows the empty-deck hint when the die has no sides; it is called after every change to the
     * list.
     */
    private void toggleNoDieSidesInfo() {
        if(die.getDieSides().size() == 0) {
            noCardsText.setVisibility(View.VISIBLE);
        } else {
            noCardsText.setVisibility(View.GONE);
        }
    }

}
