package org.fenbelia.studios.customimagedice.fragment.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import org.fenbelia.studios.customimagedice.R;

/**
 * Menu for adding a die to one dice set: create a new die, or copy one from another set.
 */
public class CreateDieMenuFragment extends DialogFragment {

    private static final String ARG_ID = "id";

    private long diceSetId;

    public CreateDieMenuFragment() {
        // Required empty public constructor
    }

    /**
     * Create a new instance of this fragment
     * @return A new instance of fragment CreateDieMenuFragment.
     */
    public static CreateDieMenuFragment newInstance(Long id) {
        // A null id throws NullPointerException when unboxed for putLong.
        CreateDieMenuFragment fragment = new CreateDieMenuFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstances){
        if (getArguments() != null) {
            diceSetId = getArguments().getLong(ARG_ID);
        }

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_create_die_menu,null);

        //set up button 1
        Button createDieButton = dialogView.findViewById(R.id.buttonCreateDieMenu1);
        createDieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the create path needs the set id. Shown before dismiss(), while this
                // fragment is still attached to its manager.
                CreateDieDialogFragment.newInstance(diceSetId).show(getFragmentManager(), "CreateDieDialogFragment");
                dismiss();
            }
        });

        //set up button 2
        Button copyDieButton = dialogView.findViewById(R.id.buttonCreateDieMenu2);
        copyDieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy path carries no set id; the chosen die goes to the hosting activity
                // through CopyDieSelectDieDialogListener.
                CopyDieSelectDiceSetFragment.newInstance().show(getFragmentManager(), "CopyDieSelectDiceSetFragment");
                dismiss();
            }
        });

        //set up alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        return builder.create();
    }

}
