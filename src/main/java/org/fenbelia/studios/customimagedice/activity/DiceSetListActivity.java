/*
 * Shows the stored dice sets and card decks in a list ordered by name or by date, and lets the
 * user open, delete, copy and import them. onCreate binds the list view, loads the sets through
 * Utils and attaches the adapter; onResume and each change call refreshDiceSetList, which reloads
 * the sets and refills that same adapter. The ordering is an int stored under "diceSetListOrderBy"
 * in the "customImageDice_prefs" preferences; the loader and the menu read it, and the order menu
 * item flips it. Row taps open the roll or draw screen according to the set's type, and long
 * presses ask to delete the set.
 */
package org.fenbelia.studios.customimagedice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.activity.edit.CardDeckEditActivity;
import org.fenbelia.studios.customimagedice.activity.edit.DiceSetEditActivity;
import org.fenbelia.studios.customimagedice.activity.roll.CardDeckDrawActivity;
import org.fenbelia.studios.customimagedice.activity.roll.DiceSetRollActivity;
import org.fenbelia.studios.customimagedice.adapter.DiceSetArrayAdapter;
import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.dao.DieSide;
import org.fenbelia.studios.customimagedice.db.DaoManager;
import org.fenbelia.studios.customimagedice.exception.DiceSetImportException;
import org.fenbelia.studios.customimagedice.fragment.edit.CopyDiceSetFragment;
import org.fenbelia.studios.customimagedice.fragment.edit.CreateDiceSetMenuFragment;
import org.fenbelia.studios.customimagedice.helper.ImportExportUtils;
import org.fenbelia.studios.customimagedice.helper.Utils;
import org.json.JSONException;

public class DiceSetListActivity extends AppCompatActivity implements CopyDiceSetFragment.CopyDiceSetDialogListener {

    /**
     * Request code that onActivityResult matches to treat the returned file as a dice set to
     * import.
     */
    public static final int ACTIVITY_CHOOSE_FILE = 3;

    // Bound by DiceSetListActivity$$ViewBinder
    protected ListView diceSetListView;

    /**
     * Holds the same items as diceSetList, and the click handlers index diceSetList by row
     * position, so both must be refilled together and in the same order.
     */
    private ArrayAdapter diceSetAdapter;
    private List<DiceSet> diceSetList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dice_set_list);

        // Runs after setContentView, so diceSetListView is bound before setAdapter is called
        // below.
        ButterKnife.bind(this);

        initSettings();

        diceSetList = getDiceSetList();

        diceSetAdapter = new DiceSetArrayAdapter(this, R.layout.list_item_diceset_list, diceSetList);
        diceSetListView.setAdapter(diceSetAdapter);
    }

    /**
     * Type 0 opens the dice roll screen and any other type opens the card deck draw screen; both
     * get the set's id as "extra_diceset_id".
     */
    protected void diceSetListOnItemClick(int position) {
        DiceSet diceSet = diceSetList.get(position);
        if (diceSet.getType() == 0) {
            Intent intent = new Intent(this, DiceSetRollActivity.class);
            intent.putExtra("extra_diceset_id", diceSet.getId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CardDeckDrawActivity.class);
            intent.putExtra("extra_diceset_id", diceSet.getId());
            startActivity(intent);
        }
    }

    /**
     * Asks for confirmation before deleting; returning true marks the long press as handled, so no
     * item click follows it.
     */
    protected boolean diceSetListOnItemLongClick(int position) {
        final DiceSet diceSet = diceSetList.get(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.diceSetEdit_removeConfirmDialog_title, diceSet.getName()))
                .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Each side is deleted before its die and each die before the set, so no
                        // side or die row is left referring to a removed parent.
                        for (Die die : diceSet.getDice()) {
                            for (DieSide dieSide : die.getDieSides()) {
                                DaoManager.INSTANCE.dieSideDao.delete(dieSide);
                            }
                            DaoManager.INSTANCE.dieDao.delete(die);
                        }
                        DaoManager.INSTANCE.diceSetDao.delete(diceSet);
                        // Reloads the list so the removed set disappears from both diceSetList and
                        // the adapter.
                        refreshDiceSetList();

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();

        return true;
    }

    private void initSettings() {
        // Because readAgain is false, the defaults from the preferences XML are written only the
        // first time, and values the user has changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dice_set_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SharedPreferences settings = getSharedPreferences("customImageDice_prefs", Context.MODE_PRIVATE);
        int orderBy = settings.getInt("diceSetListOrderBy", 1);

        // The first menu item is the order toggle: it shows the lastUsed title while ordering by
        // name (0) and the name title otherwise.
        MenuItem item = menu.getItem(0);
        if (orderBy == 0) {
            item.setTitle(R.string.action_order_list_lastUsed);
        } else {
            item.setTitle(R.string.action_order_list_name);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_order_list) {
            SharedPreferences settings = getSharedPreferences("customImageDice_prefs", Context.MODE_PRIVATE);
            int orderBy = settings.getInt("diceSetListOrderBy", 1);
            SharedPreferences.Editor editor = settings.edit();

            // Flips 0 to 1 and any other value to 0; commit writes the change before
            // refreshDiceSetList reloads the list in the new order.
            if (orderBy == 0) {
                editor.putInt("diceSetListOrderBy", 1);
            } else {
                editor.putInt("diceSetListOrderBy", 0);
            }
            editor.commit();
            refreshDiceSetList();

            return true;
        }

        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);

            return true;
        }

        if (id == R.id.action_supportus) {
            Intent intent = new Intent(this, SupportUsActivity.class);
            startActivity(intent);

            return true;
        }

        if (id == R.id.action_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time this screen returns, so sets changed, imported or copied in other
        // activities show up; on first start this repeats the load done in onCreate.
        refreshDiceSetList();
    }

    private void refreshDiceSetList() {
        diceSetList = getDiceSetList();
        // Refills the adapter in place instead of creating a new one, so the adapter attached to
        // the list view in onCreate stays in use.
        diceSetAdapter.clear();
        for (DiceSet diceSet : diceSetList) {
            diceSetAdapter.add(diceSet);
        }
        diceSetAdapter.notifyDataSetInvalidated();
    }

    private List<DiceSet> getDiceSetList() {
        SharedPreferences settings = getSharedPreferences("customImageDice_prefs", Context.MODE_PRIVATE);

        // The default of 1 means date order is used until the user toggles it.
        int orderBy = settings.getInt("diceSetListOrderBy", 1);

        return getDiceSetList(orderBy);
    }

    private List<DiceSet> getDiceSetList(int orderBy) {
        // Only 0 gives name order; 1 and any other value give date order.
        if (orderBy == 0) {
            return Utils.getDiceSetsOrderedByName();
        }
        return Utils.getDiceSetsOrderedByDate();
    }

    /**
     * Handles the result of a started activity; a chosen file is imported as a dice set.
     *
     * @param requestCode The request code the activity was started with.
     * @param resultCode  The result code returned by the activity.
     * @param data        The data that is given back as a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only handle successful results.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_CHOOSE_FILE:
                    // The list is not refreshed here, because onResume runs after this result and
                    // reloads it.
                    Uri uri = data.getData();
                    try {
                        // openInputStream throws FileNotFoundException if the picked uri cannot be
                        // opened, and that case is caught below.
                        ImportExportUtils.importDiceSet(getContentResolver().openInputStream(uri));
                        Toast.makeText(this, R.string.diceSetList_import_success, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        Toast.makeText(this, getString(R.string.diceSetList_import_error_json, e.getMessage()), Toast.LENGTH_LONG).show();
                        Log.e("DiceSetListActivity", e.getMessage(), e);
                    } catch (FileNotFoundException e) {
                        Toast.makeText(this, R.string.diceSetList_import_error_unknown, Toast.LENGTH_LONG).show();
                        Log.e("DiceSetListActivity", e.getMessage(), e);
                    } catch (IOException e) {
                        Toast.makeText(this, R.string.diceSetList_import_error_unknown, Toast.LENGTH_LONG).show();
                        Log.e("DiceSetListActivity", e.getMessage(), e);
                    } catch (DiceSetImportException e) {
                        // Type 0 shows the nozip message and type 1 the nojson message; any other
                        // type shows no message.
                        if (e.getType() == 0) {
                            Toast.makeText(this, R.string.diceSetList_import_error_nozip, Toast.LENGTH_LONG).show();
                        } else if (e.getType() == 1) {
                            Toast.makeText(this, R.string.diceSetList_import_error_nojson, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onCopyDiceSetDialog(DiceSet sourceDiceSet) {
        // Copies the set, then each die and its sides, and points each clone at its new parent
        // before inserting it, so the copy shares no rows with the source.
        DiceSet newdiceSet = sourceDiceSet.newInstanceClone();
        // The inserted set's id is kept for the dice set editor opened below.
        final long diceSetId = DaoManager.INSTANCE.diceSetDao.insert(newdiceSet);

        for (Die die : sourceDiceSet.getDice()) {
            Die newDie = die.newInstanceClone();
            newDie.setDiceSet(newdiceSet);
            DaoManager.INSTANCE.dieDao.insert(newDie);

            for (DieSide dieSide : die.getDieSides()) {
                DieSide newDieSide = dieSide.newInstanceClone();
                newDieSide.setDie(newDie);
                DaoManager.INSTANCE.dieSideDao.insert(newDieSide);
            }
        }

        // open new dice set in edit mode
        if (sourceDiceSet.getType() == 0) {
            // Dice sets open in the set editor by set id, while card decks open the first die of
            // the new set in the deck editor by die id.
            Intent intent = new Intent(this, DiceSetEditActivity.class);
            intent.putExtra("extra_diceset_id", diceSetId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CardDeckEditActivity.class);
            intent.putExtra("extra_die_id", newdiceSet.getDice().get(0).getId());
            startActivity(intent);
        }
    }

    public void onClickCreateDicesetButton(View view) {
        CreateDiceSetMenuFragment.newInstance()
                .show(getSupportFragmentManager(), "CreateDiceSetMenuFragment");
    }
}
