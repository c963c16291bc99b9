/*
 * Shows a dialog for renaming one die: it loads the die whose id arrives in the fragment arguments
 * and puts its current name in an edit field. On confirm it writes the edited name back through
 * the die DAO and then calls the hosting activity. onAttach casts the host to the listener before
 * onCreateDialog runs, so the positive button can reach it. A text watcher turns the rename button
 * off while the field is empty, but only once the text has been edited.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.db.DaoManager;

public class RenameDieDialogFragment extends DialogFragment {

    /**
     * Bundle key that newInstance writes and onCreateDialog reads back for the die id.
     */
    private static final String ARG_ID = "id";

    private RenameDieDialogListener mListener;
    private Die die;

    public interface RenameDieDialogListener {
        void onRenameDieDialog();
    }

    /**
     * The boxed id is unboxed by putLong, so passing null throws a NullPointerException here
     * instead of later.
     */
    public static RenameDieDialogFragment newInstance(Long id) {
        RenameDieDialogFragment fragment = new RenameDieDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.fragment_dialog_die_name, null);
        final EditText input = view.findViewById(R.id.editText);
        if (getArguments() != null) {
            // The die is kept in a field so the positive-button listener updates the same entity
            // that filled the field.
            die = DaoManager.INSTANCE.dieDao.load(getArguments().getLong(ARG_ID));
            input.setText(die.getName());
        }

        View titleView = inflater.inflate(R.layout.custom_dialog_title, null); //set custom title
        TextView title = titleView.findViewById(R.id.customDialogTitleText);
        title.setText(R.string.fragment_dialog_die_rename_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(titleView)
                .setView(view)
                .setPositiveButton(getString(R.string.rename), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The text is stored exactly as typed, without trimming, so a name made
                        // only of spaces passes the empty check.
                        die.setName(input.getText().toString());
                        DaoManager.INSTANCE.dieDao.update(die);
                        // The host is told only after the update has been written, so it can
                        // reload and see the new name.
                        mListener.onRenameDieDialog();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Cancel, do nothing
                    }
                })
                .setInverseBackgroundForced(true);
        // The dialog is created before the watcher is added because the watcher needs it to look
        // up the positive button, which exists once the dialog is shown.
        final Dialog dialog = builder.create();

        // disable the rename button while the name is empty
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // TextUtils.isEmpty counts null and zero length as empty; deleting the last
                // character disables the button, and typing "a" enables it again.
                if (TextUtils.isEmpty(s)) {
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time, with the activity
            // named in the message.
            mListener = (RenameDieDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement RenameDieDialogListener");
        }
    }
}
