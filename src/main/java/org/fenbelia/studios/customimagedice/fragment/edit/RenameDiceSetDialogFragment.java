/*
 * Lets the user rename an existing dice set or card deck and tells the hosting activity once the
 * new name is stored. newInstance puts the set id in the arguments. onCreateDialog loads the
 * DiceSet, fills in its name and picks the title from its type. On Rename the loaded object gets
 * the typed name and is written back with update, and then mListener is notified. A text watcher
 * disables Rename while the field is empty, and the host activity must implement
 * RenameDiceSetDialogListener.
 */
package org.fenbelia.studios.customimagedice.fragment.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.db.DaoManager;

public class RenameDiceSetDialogFragment extends DialogFragment {

    private static final String ARG_ID = "id";

    /**
     * Loaded once in onCreateDialog and reused by the Rename handler, so only the name changes on
     * the object before update.
     */
    private DiceSet diceSet;
    /**
     * Assigned in onAttach, which runs before onCreateDialog.
     */
    private RenameDiceSetDialogListener mListener;

    public RenameDiceSetDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Create a new instance of this fragment
     * @return A new instance of fragment RenameDiceSetDialogFragment.
     */
    public static RenameDiceSetDialogFragment newInstance(Long id) {
        RenameDiceSetDialogFragment fragment = new RenameDiceSetDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstances){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.fragment_dialog_diceset_name, null);
        final EditText input = dialogView.findViewById(R.id.editText);

        if (getArguments() != null) {
            diceSet = DaoManager.INSTANCE.diceSetDao.load(getArguments().getLong(ARG_ID));
            // The name is filled in before the watcher is added further down, so this prefill does
            // not run afterTextChanged.
            input.setText(diceSet.getName());
        }

        View titleView = inflater.inflate(R.layout.custom_dialog_title,null);
        TextView titleText = titleView.findViewById(R.id.customDialogTitleText);
        // Type 0 is a dice set; any other type gets the card deck title.
        if(diceSet.getType() == 0){
            titleText.setText(R.string.fragment_dialog_diceset_rename_title);
        } else {
            titleText.setText(R.string.fragment_dialog_diceset_rename_title_cardDeck);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(titleView)
            .setView(dialogView)
            .setPositiveButton(getString(R.string.rename), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The whole loaded object is passed to update, so its other fields keep the
                    // values read when the dialog opened.
                    diceSet.setName(input.getText().toString());
                    DaoManager.INSTANCE.diceSetDao.update(diceSet);
                    // Called only after update returns, so the listener runs once the new name has
                    // been handed to the DAO.
                    mListener.onRenameDiceSetDialog();
                }
            })
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {}
            })
            .setInverseBackgroundForced(true);
        final Dialog dialog = builder.create();

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, erasing the whole name disables Rename, and typing any character
                // enables it again.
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

    // interface to listener
    public interface RenameDiceSetDialogListener {
        void onRenameDiceSetDialog();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        //make sure listener of previous activity implemented interface
        try {
            // A host without the interface fails here with a ClassCastException that names it.
            mListener = (RenameDiceSetDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement RenameDiceSetDialogListener");
        }
    }

}
