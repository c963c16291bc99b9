/*
 * Shows a dialog for choosing a dice set's random orientation. It loads the set by the id in its
 * arguments, checks the radio button that matches the stored orientation value, and on confirm
 * maps the checked button back to a value and saves the set. Both directions go through
 * RandomOrientationEnum.getOrientation, so stored values and radio ids map the same way each time.
 * No host callback is made, and the only effect is the DAO update.
 */
package org.fenbelia.studios.customimagedice.fragment.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.db.DaoManager;
import org.fenbelia.studios.customimagedice.model.RandomOrientationEnum;

public class SetRandomOrientationDialogFragment extends DialogFragment {

    private static final String ARG_ID = "id";

    /**
     * Holds the set loaded in onCreateDialog so the positive-button listener can change and save
     * that same entity.
     */
    private DiceSet diceSet;

    public static SetRandomOrientationDialogFragment newInstance(Long id) {
        SetRandomOrientationDialogFragment fragment = new SetRandomOrientationDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.fragment_dialog_set_random_orientation, null);
        final RadioGroup radioGroup = view.findViewById(R.id.randomOrientation_radioGroup);

        if (getArguments() != null) {
            diceSet = DaoManager.INSTANCE.diceSetDao.load(getArguments().getLong(ARG_ID));
            // Stored values are compared as ints against three of the enum values. Any other
            // value, including ONLY_UP or an unknown number, falls to the last branch and checks
            // the only-up button.
            if (diceSet.getRandomOrientation() == RandomOrientationEnum.UP_DOWN.getOrientation()) {
                radioGroup.check(R.id.randomOrientation_upDown);
            } else if (diceSet.getRandomOrientation() == RandomOrientationEnum.UP_DOWN_RIGHT.getOrientation()) {
                radioGroup.check(R.id.randomOrientation_upDownRight);
            } else if (diceSet.getRandomOrientation() == RandomOrientationEnum.UP_DOWN_RIGHT_LEFT.getOrientation()) {
                radioGroup.check(R.id.randomOrientation_upDownRightLeft);
            } else {
                radioGroup.check(R.id.randomOrientation_onlyUp);
            }
        }

        View titleView = inflater.inflate(R.layout.custom_dialog_title, null); //set custom title
        TextView title = titleView.findViewById(R.id.customDialogTitleText);
        title.setText(R.string.fragment_dialog_set_random_orientation_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(titleView)
                .setView(view)
                .setPositiveButton(getString(R.string.change), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // getCheckedRadioButtonId returns -1 when nothing is checked, and that
                        // case falls through to ONLY_UP as well.
                        int selectedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                        if (selectedRadioButtonId == R.id.randomOrientation_upDown) {
                            diceSet.setRandomOrientation(RandomOrientationEnum.UP_DOWN.getOrientation());
                        } else if (selectedRadioButtonId == R.id.randomOrientation_upDownRight) {
                            diceSet.setRandomOrientation(RandomOrientationEnum.UP_DOWN_RIGHT.getOrientation());
                        } else if (selectedRadioButtonId == R.id.randomOrientation_upDownRightLeft) {
                            diceSet.setRandomOrientation(RandomOrientationEnum.UP_DOWN_RIGHT_LEFT.getOrientation());
                        } else {
                            diceSet.setRandomOrientation(RandomOrientationEnum.ONLY_UP.getOrientation());
                        }
                        // The set is written only here, so cancelling leaves the stored
                        // orientation unchanged because no setter has run.
                        DaoManager.INSTANCE.diceSetDao.update(diceSet);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // AlertDialog buttons close the dialog on their own, so an empty handler is
                    // enough to cancel.
                    public void onClick(DialogInterface dialog, int id) {
                        //Cancel, do nothing
                    }
                })
                .setInverseBackgroundForced(true);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
