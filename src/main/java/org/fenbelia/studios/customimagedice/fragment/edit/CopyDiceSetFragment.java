/*
 * Shows a picker listing the dice sets returned by Utils.getDiceSetsOrderedByName and hands the
 * tapped DiceSet to the hosting activity. onAttach casts the activity to CopyDiceSetDialogListener
 * and keeps it in mListener. onCreateDialog then builds the adapter and the custom title, and a
 * row tap calls mListener with the entry at the tapped position. The activity must implement the
 * interface, or attaching fails.
 */
package org.fenbelia.studios.customimagedice.fragment.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.adapter.CopyDieDiceSetArrayAdapter;
import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.helper.Utils;

public class CopyDiceSetFragment extends DialogFragment {

    /**
     * Set in onAttach, which runs before onCreateDialog, so the click handler can call it without
     * a null check.
     */
    private CopyDiceSetDialogListener mListener;

    public CopyDiceSetFragment() {
        // Required empty public constructor
    }

    /**
     * Create a new instance of this fragment
     * @return A new instance of fragment CopyDiceSetFragment.
     */
    public static CopyDiceSetFragment newInstance() {
        return new CopyDiceSetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstances){
        final List<DiceSet> list = Utils.getDiceSetsOrderedByName();

        // create adapter
        CopyDieDiceSetArrayAdapter adapter = new CopyDieDiceSetArrayAdapter(getActivity(), R.layout.list_item_diceset_list_simple, list);

        //create title
        View titleView = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_title,null);
        TextView titleText = titleView.findViewById(R.id.customDialogTitleText);
        titleText.setText(R.string.copyDieSelectDiceSet_title);

        // create AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(titleView)
            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The adapter was built from this same list, so which is used directly as an
                    // index into it; an AlertDialog with an adapter closes itself after the tap.
                    mListener.onCopyDiceSetDialog(list.get(which));
                }
            });

        return builder.create();
    }

    // interface to listener
    public interface CopyDiceSetDialogListener {
        void onCopyDiceSetDialog(DiceSet diceSet);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        //make sure listener of previous activity implemented interface
        try {
            // A failed cast is rethrown with the activity named, so a host that lacks the
            // interface fails at attach time rather than on the first tap.
            mListener = (CopyDiceSetDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CopyDiceSetDialogListener");
        }
    }
}
