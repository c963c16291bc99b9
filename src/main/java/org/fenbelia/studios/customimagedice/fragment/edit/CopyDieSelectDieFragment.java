/*
 * Shows the dice of one dice set as a pick list and reports the chosen Die to the hosting
 * activity. newInstance stores the set id in the arguments bundle. onCreateDialog reads it back,
 * queries the dice through DaoManager and binds them to a DieNameArrayAdapter. onAttach keeps the
 * activity as the listener, so the activity must implement CopyDieSelectDieDialogListener.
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
import org.fenbelia.studios.customimagedice.adapter.DieNameArrayAdapter;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.db.DaoManager;

public class CopyDieSelectDieFragment extends DialogFragment {

    /**
     * Bundle key shared by newInstance and onCreateDialog; both must use it for the id to arrive.
     */
    private static final String ARG_DICESET_ID = "diceset_id";

    /**
     * Stays 0 when the fragment has no arguments, so the query then looks up set id 0.
     */
    private long diceSetId;
    private CopyDieSelectDieDialogListener mListener;

    public CopyDieSelectDieFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param diceSetId the id of the diceSet
     * @return A new instance of fragment CopyDieSelectDieFragment.
     */
    public static CopyDieSelectDieFragment newInstance(long diceSetId) {
        CopyDieSelectDieFragment fragment = new CopyDieSelectDieFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_DICESET_ID, diceSetId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstances){

        if (getArguments() != null) {
            // Read here from the arguments bundle, which the fragment manager restores when it
            // re-creates the fragment, unlike plain fields.
            diceSetId = getArguments().getLong(ARG_DICESET_ID);
        }

        final List<Die> list = DaoManager.INSTANCE.dieDao._queryDiceSet_Dice(diceSetId);

        // create adapter
        DieNameArrayAdapter adapter = new DieNameArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, list);

        //create title
        View titleView = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_title,null);
        TextView titleText = titleView.findViewById(R.id.customDialogTitleText);
        titleText.setText(R.string.copyDieSelectDie_title);

        // create AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(titleView)
            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The tapped position indexes the same list the adapter shows; the Die object
                    // itself is passed on, not its id.
                    mListener.onCopyDieSelectDieDialog(list.get(which));
                }
            });

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        //make sure listener of previous activity implemented interface
        try {
            // The cast ties this dialog to hosts that implement the interface; any other activity
            // gets a ClassCastException naming it.
            mListener = (CopyDieSelectDieDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CopyDieSelectDieDialogListener");
        }
    }

    // interface to listener
    public interface CopyDieSelectDieDialogListener {
        void onCopyDieSelectDieDialog(Die die);
    }
}
