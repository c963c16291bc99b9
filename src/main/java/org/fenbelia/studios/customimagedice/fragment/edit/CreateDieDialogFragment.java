/*
 * Asks for a name, adds a new die to a given dice set and opens DieEditActivity on it. newInstance
 * puts the set id in the arguments, and onCreateDialog reads it. The Create handler inserts a Die
 * with that set id, the typed name and count 1, then passes the new die id to the editor. A show
 * listener and a text watcher keep Create enabled only while the name is non-empty.
 */
package org.fenbelia.studios.customimagedice.fragment.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.activity.edit.DieEditActivity;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.db.DaoManager;

public class CreateDieDialogFragment extends DialogFragment {

    private static final String ARG_ID = "id";

    /**
     * Stays 0 if the fragment has no arguments, so the die would then be inserted with set id 0.
     */
    private long diceSetId;

    public CreateDieDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Create a new instance of this fragment
     * @param id the id of the diceSet the die is added to
     * @return A new instance of fragment CreateDieDialogFragment.
     */
    public static CreateDieDialogFragment newInstance(Long id) {
        CreateDieDialogFragment fragment = new CreateDieDialogFragment();
        Bundle args = new Bundle();
        // id must not be null: putLong takes a primitive long, so a null Long throws when unboxed.
        args.putLong(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstances) {

        if (getArguments() != null) {
            // Read in onCreateDialog from the arguments bundle, which survives the fragment being
            // re-created while fields do not.
            diceSetId = getArguments().getLong(ARG_ID);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.fragment_dialog_die_name, null);
        final EditText input = dialogView.findViewById(R.id.editText);

        View titleView = inflater.inflate(R.layout.custom_dialog_title,null);
        TextView titleText = titleView.findViewById(R.id.customDialogTitleText);
        titleText.setText(R.string.fragment_dialog_die_create_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(titleView)
            .setView(dialogView)
            .setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    //SetupDie and start DieEditActivity
                    Die die = new Die();
                    die.setDiceSetId(diceSetId);
                    die.setName(input.getText().toString());
                    die.setCount(1);
                    // The row id returned by insert is what DieEditActivity receives as
                    // extra_die_id.
                    long dieId = DaoManager.INSTANCE.dieDao.insert(die);

                    //start DieEditActivity
                    Intent intent = new Intent(getActivity(), DieEditActivity.class);
                    intent.putExtra("extra_die_id", dieId);
                    startActivity(intent);
                }
            })
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            })
            .setInverseBackgroundForced(true);

        // Held in a final local, not returned straight from the builder, so both listeners below
        // can refer to it.
        final Dialog dialog = builder.create();

        // Create is disabled until a name is typed or restored. The button only exists after the
        // dialog is shown, hence the show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setEnabled(!TextUtils.isEmpty(input.getText()));
            }
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit; for example, clearing the field disables Create, and typing
                // one character enables it again.
                if(TextUtils.isEmpty(s)){
                    Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setEnabled(false);
                } else {
                    Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setEnabled(true);
                }
            }
        });

        return dialog;
    }
}
