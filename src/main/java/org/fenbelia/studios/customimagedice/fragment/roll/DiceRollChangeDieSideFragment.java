/*
 * Shows a grid of every side of one die and lets the user pick which side the rolled die should
 * show. The arguments carry the die's position in the play state and the die's id. onCreateDialog
 * loads the sides by die id, sizes the grid from their count and the screen orientation, and wires
 * each tap to the host listener set in onAttach. The dialog has no buttons, so it closes after a
 * pick or when the user cancels it.
 */
package org.fenbelia.studios.customimagedice.fragment.roll;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.adapter.DieSideDynamicArrayAdapter;
import org.fenbelia.studios.customimagedice.dao.DieSide;
import org.fenbelia.studios.customimagedice.db.DaoManager;
import org.fenbelia.studios.customimagedice.helper.Utils;

public class DiceRollChangeDieSideFragment extends DialogFragment {

    private static final String ARG_PLAYSTATE_DIE_POSITION = "playState_die_position";
    private static final String ARG_DIE_ID = "die_id";

    private DiceRollChangeDieSideListener mListener;

    /**
     * Index of the die in the current play state. It is passed back unchanged so the host knows
     * which rolled die to change.
     */
    private int playStateDiePosition;
    private long dieId;


    public interface DiceRollChangeDieSideListener {
        void onChangeDieSide(int playStateDiePosition, Long dieSideId);
    }

    public static DiceRollChangeDieSideFragment newInstance(int playStateDiePosition, long dieId) {
        DiceRollChangeDieSideFragment fragment = new DiceRollChangeDieSideFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PLAYSTATE_DIE_POSITION, playStateDiePosition);
        args.putLong(ARG_DIE_ID, dieId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments, both values keep their defaults of 0.
        if (getArguments() != null) {
            playStateDiePosition = getArguments().getInt(ARG_PLAYSTATE_DIE_POSITION);
            dieId = getArguments().getLong(ARG_DIE_ID);
        }

        List<DieSide> dieSides = DaoManager.INSTANCE.dieSideDao._queryDie_DieSides(dieId);

        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View titleView = inflater.inflate(R.layout.custom_dialog_title, null); //set custom title
        TextView title = titleView.findViewById(R.id.customDialogTitleText);
        title.setText(R.string.fragment_dialog_diceRollChangeDieSide_title);
        final View content = inflater.inflate(R.layout.fragment_dice_roll_change_side, null);

        // Index 0 of the result becomes the grid's column count, and index 1 is passed to the
        // adapter.
        int[] numColumnsRows = Utils.getRollColumnAndRowCount(dieSides.size(), getResources().getConfiguration().orientation);
        GridView dieSidesGridView = content.findViewById(R.id.gridView);
        dieSidesGridView.setNumColumns(numColumnsRows[0]);

        DieSideDynamicArrayAdapter dieSideDynamicArrayAdapter = new DieSideDynamicArrayAdapter(getActivity(), R.layout.list_item_dierollholder, dieSides, dieSidesGridView, numColumnsRows[1]) {

            @Override
            public void onDieSideClick(DieSide dieSide) {
                // The host is called before dismiss so the chosen side id is delivered while the
                // fragment is still attached.
                mListener.onChangeDieSide(playStateDiePosition, dieSide.getId());
                dismiss();
            }
        };
        dieSidesGridView.setAdapter(dieSideDynamicArrayAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(titleView)
                .setView(content);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host without the listener fail on attach, with the activity
            // named in the message.
            mListener = (DiceRollChangeDieSideListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DiceRollChangeDieSideListener");
        }
    }
}
