package org.fenbelia.studios.customimagedice.fragment.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.activity.DiceSetListActivity;

/**
 * Entry menu for adding a set: create a dice set, create a card deck, import a zip, or copy an
 * existing set.
 */
public class CreateDiceSetMenuFragment extends DialogFragment {

    public CreateDiceSetMenuFragment() {
        // Required empty public constructor
    }

    /**
     * Create a new instance of this fragment
     * @return A new instance of fragment CreateDiceSetMenuFragment.
     */
    public static CreateDiceSetMenuFragment newInstance() {
        return new CreateDiceSetMenuFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstances){
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_create_dice_set_menu,null);

        //set up button 1: Create new DiceSet
        Button createDiceSetButton = dialogView.findViewById(R.id.buttonCreateDicesetMenu1);
        createDiceSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 makes a dice set, 1 a card deck. The next dialog is shown before
                // dismiss(), while this fragment is still attached and getFragmentManager() still
                // returns its manager.
                CreateDiceSetDialogFragment.newInstance(0).show(getFragmentManager(), "CreateDiceSetDialogFragment");
                dismiss();
            }
        });

        //set up button 1b: Create new CardDeck
        Button createCardDeckButton = dialogView.findViewById(R.id.buttonCreateDicesetMenu1b);
        createCardDeckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateDiceSetDialogFragment.newInstance(1).show(getFragmentManager(), "CreateDiceSetDialogFragment");
                dismiss();
            }
        });

        //set up button 2: Import existing DiceSet
        Button importButton = dialogView.findViewById(R.id.buttonCreateDicesetMenu2);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user pick a single zip file that can be opened as a stream, through the
                // system document picker.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/zip");

                // result is handled by the hosting activity
                getActivity().startActivityForResult(intent, DiceSetListActivity.ACTIVITY_CHOOSE_FILE);
                // Dismissing right away is possible because the result goes to the activity, not
                // to this fragment.
                dismiss();
            }
        });

        //set up button 3: Copy existing DiceSet
        Button copyButton = dialogView.findViewById(R.id.buttonCreateDicesetMenu3);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying a set starts from the name-ordered list of all sets and card decks.
                CopyDiceSetFragment.newInstance().show(getFragmentManager(), "CopyDiceSetFragment");
                dismiss();
            }
        });

        //set up alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        return builder.create();
    }
}
