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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.adapter.DieEditArrayAdapter;
import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.dao.DieSide;
import org.fenbelia.studios.customimagedice.db.DaoManager;
import org.fenbelia.studios.customimagedice.fragment.edit.CopyDieSelectDieFragment;
import org.fenbelia.studios.customimagedice.fragment.edit.CreateDieMenuFragment;
import org.fenbelia.studios.customimagedice.fragment.edit.RenameDiceSetDialogFragment;
import org.fenbelia.studios.customimagedice.helper.ImportExportUtils;
import org.fenbelia.studios.customimagedice.helper.Utils;
import org.json.JSONException;

/**
 * Implements both dialog listeners so the rename and copy-die dialogs can call back into this
 * activity.
 */
public class DiceSetEditActivity extends AppCompatActivity
        implements RenameDiceSetDialogFragment.RenameDiceSetDialogListener, CopyDieSelectDieFragment.CopyDieSelectDieDialogListener {

    public static final String EXTRA_DICESET_ID = "extra_diceset_id";

    /**
     * Request code for the export document; it is matched in onActivityResult.
     */
    private static final int CREATE_EXPORT_FILE = 4;

    private DiceSet diceSet;
    /**
     * Filled from diceSet.getDice() and rebuilt after each removal and in onResume.
     */
    private ArrayAdapter adapter;

    private TextView noDiceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dice_set_edit);

        // get id of diceset from intent
        Intent intent = this.getIntent();
        // Falls back to 0 when the extra is missing.
        Long diceSetId = intent.getLongExtra(EXTRA_DICESET_ID, 0);

        // load diceset and mark it as last used
        diceSet = DaoManager.INSTANCE.diceSetDao.load(diceSetId);
        // Opening the set for editing counts as using it.
        Utils.updateDiceSetLastUsed(diceSet);

        setTitle(getString(R.string.diceSetEdit_title, diceSet.getName()));

        ListView diceListView = findViewById(R.id.diceSetEditDiceListView);
        adapter = new DieEditArrayAdapter(DiceSetEditActivity.this, R.layout.list_item_dice_list, diceSet.getDice());
        diceListView.setAdapter(adapter);
        diceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position indexes diceSet.getDice(), the list the adapter was built from.
                Die die = diceSet.getDice().get(position);

                Intent intent = new Intent(DiceSetEditActivity.this, DieEditActivity.class);
                // The key literal has the same value as CardDeckEditActivity.EXTRA_DIE_ID.
                intent.putExtra("extra_die_id", die.getId());
                startActivity(intent);
            }
        });
        diceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                final Die die = diceSet.getDice().get(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(DiceSetEditActivity.this);
                builder.setMessage(getString(R.string.dieEdit_removeConfirmDialog_title, die.getName()))
                        .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Sides are deleted before the die, and then the die leaves the
                                // set's list.
                                for(DieSide dieSide : die.getDieSides()) {
                                    DaoManager.INSTANCE.dieSideDao.delete(dieSide);
                                }
                                DaoManager.INSTANCE.dieDao.delete(die);

                                diceSet.getDice().remove(die);
                                // The adapter is cleared and refilled from the set's list so it
                                // shows exactly the remaining dice.
                                adapter.clear();
                                for(Die newDie : diceSet.getDice()) {
                                    adapter.add(newDie);
                                }
                                adapter.notifyDataSetChanged();
                                toggleNoDiceInfo();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();

                // Returning true consumes the long press so the tap handler does not also open the
                // die.
                return true;
            }
        });

        noDiceText = findViewById(R.id.diceSetEditNoDiceText);

        // Sets the initial hint state; onResume sets it again.
        toggleNoDiceInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_dice_set_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_rename_diceset) {
            RenameDiceSetDialogFragment renameDiceSetDialogFragment = RenameDiceSetDialogFragment.newInstance(diceSet.getId());
            renameDiceSetDialogFragment.show(getSupportFragmentManager(), RenameDiceSetDialogFragment.class.getSimpleName());
            return true;
        }
        if (id == R.id.action_remove_diceset) {
            createRemoveConfirmDialog();
            return true;
        }
        if (id == R.id.action_export_diceset) {
            exportDiceSet();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the same naming as the card deck export but without the "c_" marker, so "Two Dice"
     * becomes customImageDice_two_dice.zip. The result is handled in onActivityResult.
     */
    private void exportDiceSet() {
        String filename = "customImageDice_"
                + diceSet.getName().toLowerCase().replaceAll("\\W+", "_")
                + ".zip";

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("application/zip");

        intent.putExtra(Intent.EXTRA_TITLE, filename);

        startActivityForResult(intent, CREATE_EXPORT_FILE);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        diceSet.resetDice();
        adapter.clear();
        for(Die die : diceSet.getDice()) {
            adapter.add(die);
        }
        adapter.notifyDataSetChanged();
        toggleNoDiceInfo();
    }
    
    @Override
    public void onRenameDiceSetDialog() {
        // The set is refreshed through its dao before its name is read again for the title.
        DaoManager.INSTANCE.diceSetDao.refresh(diceSet);
        setTitle(getString(R.string.diceSetEdit_title, diceSet.getName()));
    }

    @Override
    public void onCopyDieSelectDieDialog(Die dieToDuplicate) {
        Die copyDie = dieToDuplicate.newInstanceClone();
        copyDie.setDiceSet(diceSet);
        copyDie.setCount(1);      // reset the count of repetitions
        // The copy is inserted before its sides are cloned onto it.
        long dieId = DaoManager.INSTANCE.dieDao.insert(copyDie);

        for(DieSide dieSideToDuplicate : dieToDuplicate.getDieSides()) {
            DieSide dieSideCopy = dieSideToDuplicate.newInstanceClone();
            dieSideCopy.setDie(copyDie);
            DaoManager.INSTANCE.dieSideDao.insert(dieSideCopy);
        }

        Intent intent = new Intent(DiceSetEditActivity.this, DieEditActivity.class);
        intent.putExtra("extra_die_id", dieId);
        startActivity(intent);
    }

    /**
     * After confirmation, deletes the sides of every die, then each die, then the set, and closes
     * the screen because the set is gone.
     */
    private void createRemoveConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.diceSetEdit_removeConfirmDialog_title, diceSet.getName()))
                .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        for(Die die : diceSet.getDice()) {
                            for(DieSide dieSide : die.getDieSides()) {
                                DaoManager.INSTANCE.dieSideDao.delete(dieSide);
                            }
                            DaoManager.INSTANCE.dieDao.delete(die);
                        }
                        DaoManager.INSTANCE.diceSetDao.delete(diceSet);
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

    public void onClickCreateDieButton(View view) {
        // Only the set id is passed to the menu fragment.
        CreateDieMenuFragment createDieMenuFragment = CreateDieMenuFragment.newInstance(diceSet.getId());
        createDieMenuFragment.show(getSupportFragmentManager(), CreateDieMenuFragment.class.getSimpleName());
    }

    private void toggleNoDiceInfo() {
        // Shows the no-dice hint when the set is empty; it is called after every change to the
        // list.
        if(diceSet.getDice().size() == 0) {
            noDiceText.setVisibility(View.VISIBLE);
        } else {
            noDiceText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Non-OK results are ignored.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case CREATE_EXPORT_FILE:
                // No result data means nothing is exported.
                if(resultData != null) {
                    Uri uri = resultData.getData();
                    try {
                        ImportExportUtils.exportDiceSet(DiceSetEditActivity.this, diceSet, uri);
                        Toast.makeText(DiceSetEditActivity.this, R.string.diceSetEdit_export_success, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        Toast.makeText(DiceSetEditActivity.this, R.string.diceSetEdit_export_error_unknown, Toast.LENGTH_LONG).show();
                        Log.e(DiceSetEditActivity.class.getSimpleName(), e.getMessage(), e);
                    } catch (IOException e) {
                        Toast.makeText(DiceSetEditActivity.this, R.string.diceSetEdit_export_error_unknown, Toast.LENGTH_LONG).show();
                        Log.e(DiceSetEditActivity.class.getSimpleName(), e.getMessage(), e);
                    }
                }
                break;
        }
    }

}
