/*
 * Asks for a name, then creates either a dice set or a card deck and opens its editor. The type
 * passed to newInstance travels in the arguments bundle. onCreateDialog reads it and picks the
 * title, and on Create it inserts a DiceSet through DaoManager. A dice set (type 0) opens
 * DiceSetEditActivity with the new set id; any other type also inserts one Die for the deck and
 * opens CardDeckEditActivity with that die's id. A show listener and a text watcher keep Create
 * disabled while the name is empty.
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

import java.util.Date;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.activity.edit.CardDeckEditActivity;
import org.fenbelia.studios.customimagedice.activity.edit.DiceSetEditActivity;
import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.db.DaoManager;
import org.fenbelia.studios.customimagedice.model.RandomOrientationEnum;

public class CreateDiceSetDialogFragment extends DialogFragment {

    /**
     * Public key whose value is 0 for a dice set and any other int for a card deck.
     */
    public static final String ARG_TYPE = "type";

    public CreateDiceSetDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Create a new instance of this fragment
     * @param type 0 for a dice set, otherwise a card deck
     * @return A new instance of fragment CreateDiceSetDialogFragment.
     */
    public static CreateDiceSetDialogFragment newInstance(int type) {
        CreateDiceSetDialogFragment fragment = new CreateDiceSetDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstances) {
        // Defaults to a dice set when there are no arguments or the key is missing.
        int type = 0;
        if (getArguments() != null){
            type = getArguments().getInt(ARG_TYPE, 0);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.fragment_dialog_diceset_name, null);
        final EditText input = dialogView.findViewById(R.id.editText);

        View titleView = inflater.inflate(R.layout.custom_dialog_title,null);
        TextView titleText = titleView.findViewById(R.id.customDialogTitleText);
        // Only 0 means dice set; newInstance(1), or any other value, gets the card deck title.
        if(type == 0){
            titleText.setText(R.string.fragment_dialog_diceset_create_title);
        } else {
            titleText.setText(R.string.fragment_dialog_carddeck_create_title);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The anonymous listener needs an effectively final copy, since type is reassigned above.
        final int finalType = type;
        builder.setCustomTitle(titleView)
            .setView(dialogView)
            .setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    //create diceSet
                    DiceSet diceSet = new DiceSet();
                    diceSet.setName(input.getText().toString());
                    diceSet.setType(finalType);
                    // The new set is stamped with its creation time as its last use.
                    diceSet.setLastUsed(new Date());
                    diceSet.setRandomOrientation(RandomOrientationEnum.ONLY_UP.getOrientation());
                    // insert returns the new row id, which is used below as the parent of a deck's
                    // die or passed straight to the set editor.
                    long diceSetId = DaoManager.INSTANCE.diceSetDao.insert(diceSet);

                    //start DiceSetEditActivity, or CardDeckEditActivity with a single die for a card deck
                    if (diceSet.getType() == 0) {
                        Intent intent = new Intent(getActivity(), DiceSetEditActivity.class);
                        intent.putExtra("extra_diceset_id", diceSetId);
                        startActivity(intent);
                    } else {
                        // A card deck is held as a set with one die. For example, type 1 inserts
                        // the set, then a Die named "cd" with count 1 under diceSetId, and the
                        // editor is opened on that die rather than on the set.
                        Die die = new Die();
                        die.setDiceSetId(diceSetId);
                        die.setName("cd");
                        die.setCount(1);
                        long dieId = DaoManager.INSTANCE.dieDao.insert(die);

                        Intent intent = new Intent(getActivity(), CardDeckEditActivity.class);
                        intent.putExtra("extra_die_id", dieId);
                        startActivity(intent);
                    }

                }
            })
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            })
            .setInverseBackgroundForced(true);

        final Dialog dialog = builder.create();

        // The positive button exists only once the dialog is shown, so it is set here and not at
        // build time. Create starts off while the field is empty, and on for a restored name.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setEnabled(!TextUtils.isEmpty(input.getText()));
            }
        });

        // Typing only happens once the dialog is shown, so getButton already returns the button
        // here; for example, deleting the last character makes s empty and disables Create.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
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
