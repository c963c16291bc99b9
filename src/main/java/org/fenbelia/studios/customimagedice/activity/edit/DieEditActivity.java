/*
 * Lets the user edit one die, loaded by the id passed in the starting intent. Its sides are shown
 * in a three-column grid. The user can add sides as images from the photo picker, remove a side
 * with a long press, rename the die through a dialog fragment, or delete the die together with all
 * its sides. Every add or remove path changes die.getDieSides() first, then calls
 * notifyDataSetChanged and toggleNoDieSidesInfo so the grid and the empty-state text stay in step.
 * The picker launcher is registered in onCreate, and onClickAddDieSideButton depends on that.
 */
package org.fenbelia.studios.customimagedice.activity.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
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
import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.dao.DieSide;
import org.fenbelia.studios.customimagedice.db.DaoManager;
import org.fenbelia.studios.customimagedice.fragment.edit.RenameDieDialogFragment;
import org.fenbelia.studios.customimagedice.helper.ImageUtils;
import org.fenbelia.studios.customimagedice.helper.ImportExportUtils;

/**
 * Implements RenameDieDialogListener so the rename fragment can call back into onRenameDieDialog
 * once the new name is stored.
 */
public class DieEditActivity extends AppCompatActivity implements RenameDieDialogFragment.RenameDieDialogListener {

    public static final String EXTRA_DIE_ID = "extra_die_id";
    private Die die;
    private DieSideEditArrayAdapter adapter;
    private TextView noDieSidesText;

    // launcher for the photo picker (Activity Result API)
    private ActivityResultLauncher<PickVisualMediaRequest> pickImagesRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_die_edit);

        // When the extra is absent, getLongExtra falls back to 0, and that value is passed to load
        // unchanged.
        Long dieId = getIntent().getLongExtra(EXTRA_DIE_ID, 0);
        die = DaoManager.INSTANCE.dieDao.load(dieId);
        setTitle(getString(R.string.dieEdit_title, die.getDiceSet().getName(), die.getName()));

        GridView gridview = findViewById(R.id.dieEditSidesGridView);
        gridview.setNumColumns(3);
        // The grid is fed from die.getDieSides(). Later edits change that same list and then call
        // notifyDataSetChanged to redraw.
        adapter = new DieSideEditArrayAdapter(this, R.layout.list_item_die_side, die.getDieSides());
        gridview.setAdapter(adapter);

        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked grid position is used directly as an index into die.getDieSides(),
                // so grid order must match list order.
                final DieSide dieSide = die.getDieSides().get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(DieEditActivity.this);
                builder.setMessage(R.string.dieEdit_dieSide_remove_dialog_title)
                .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The side is deleted from the database and also removed from the
                        // in-memory list. Without the second step the grid would still show it
                        // until the die is reloaded.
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
                // Returning true consumes the long press, so no ordinary item click is delivered
                // as well.
                return true;
            }
        });

        noDieSidesText = findViewById(R.id.dieEditNoDieSidesText);
        toggleNoDieSidesInfo();

        // Registers a photo picker activity launcher in multi-select mode.
        pickImagesRequest =
                registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(100),
                        uris -> importImages(uris));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_die_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_rename_die) {
            // Only the die id is passed to the fragment. The renamed value is read back from the
            // database in onRenameDieDialog.
            RenameDieDialogFragment dialog = RenameDieDialogFragment.newInstance(die.getId());
            dialog.show(getSupportFragmentManager(), "RenameDieDialogFragment");
            return true;
        }

        if (id == R.id.action_remove_die) {
            // create confirmation dialog
            createRemoveConfirmDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the picker result; an empty list means nothing was selected or the picker was
     * cancelled. Each URI is handled on its own: an unknown type or an IO failure sets the error
     * flag and skips that image, while the rest are still saved. Only one toast appears at the
     * end, and it reports an error if any single image failed, even when others were added.
     */
    private void importImages(List<Uri> uris) {
        if (uris.isEmpty()) {
            Toast.makeText(this, R.string.dieEdit_addDieSide_error_nothingSelected, Toast.LENGTH_LONG).show();
        } else {
            boolean errorFileType = false;
            for(Uri uri : uris) {
                // A null type marks the URI as unreadable as an image, so no DieSide is created
                // for it.
                String type = ImportExportUtils.getImageFileType(getContentResolver(), uri);
                if (type != null) {
                    DieSide dieSide = new DieSide();
                    dieSide.setDie(die);
                    try {
                        byte[] imageBytes;
                        // The whole stream is read into memory, and try-with-resources closes it
                        // even when reading throws.
                        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                            imageBytes = IOUtils.toByteArray(inputStream);
                        }

                        int maxWH = 300;
                        // 300 is the size limit passed to scaleImage.
                        byte[] scaledBytes = ImageUtils.scaleImage(imageBytes, maxWH);
                        // A null result means no scaled copy was made, so the original bytes are
                        // stored with their detected type. Otherwise the scaled bytes are stored
                        // and tagged as png.
                        if (scaledBytes == null) { // not scaled, keep the original image
                            dieSide.setFileType(type);
                            dieSide.setData(imageBytes);
                        } else { // scaled image
                            dieSide.setFileType("png");
                            dieSide.setData(scaledBytes);
                        }

                        // The side is persisted before it is added to the list, so the grid only
                        // ever shows sides that were inserted.
                        DaoManager.INSTANCE.dieSideDao.insert(dieSide);
                        die.getDieSides().add(dieSide);
                        adapter.notifyDataSetChanged();
                        toggleNoDieSidesInfo();
                    } catch (FileNotFoundException e) {
                        Log.e(DieEditActivity.class.getSimpleName(), e.getMessage(), e);
                        errorFileType = true;
                    } catch (IOException e) {
                        Log.e(DieEditActivity.class.getSimpleName(), e.getMessage(), e);
                        errorFileType = true;
                    }
                } else { // if file type unknown
                    errorFileType = true;
                }
            }
            if (errorFileType) {
                Toast.makeText(this, R.string.dieEdit_adddieSide_error_noimage, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.dieEdit_adddieSide_success, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRenameDieDialog() {
        // The fragment stored the new name elsewhere, so the die is refreshed from the database
        // before the title is rebuilt.
        DaoManager.INSTANCE.dieDao.refresh(die); // to collect new name
        setTitle(getString(R.string.dieEdit_title, die.getDiceSet().getName(), die.getName())); // reset title
    }

    /**
     * Deletes every side row first and then the die row. The activity then finishes, because the
     * die it edits no longer exists.
     */
    private void createRemoveConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DieEditActivity.this);
        builder
            .setMessage(getString(R.string.dieEdit_removeConfirmDialog_title, die.getName()))
            .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // remove all die sides
                    for (DieSide dieSide : die.getDieSides()) {
                        DaoManager.INSTANCE.dieSideDao.delete(dieSide);
                    }
                    DaoManager.INSTANCE.dieDao.delete(die);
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
     * Opens the picker through the launcher registered in onCreate, limited to images; the
     * registered contract allows up to 100 selections. The chosen URIs arrive in importImages.
     */
    public void onClickAddDieSideButton(View view) {
        // Launch the photo picker and allow the user to choose images.
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build();
        pickImagesRequest.launch(request);
    }

    /**
     * Shows the empty-state text only while the die has zero sides.
     */
    private void toggleNoDieSidesInfo() {
        if (die.getDieSides().size() == 0) {
            noDieSidesText.setVisibility(View.VISIBLE);
        } else {
            noDieSidesText.setVisibility(View.GONE);
        }
    }
}
