/*
 * Lets the user change how many of each die in a set take part in a roll. The list rows edit the
 * host activity's PlayStateDiceCount objects directly as the pickers move, and diceChanges keeps
 * the net change per die id. Change passes that map to the host, while Cancel or back subtracts
 * the changes again to restore the counts. The neutral button asks the host to reset to defaults.
 * The host must be a DiceSetRollActivity that implements DiceRollChangeListener.
 */
package org.fenbelia.studios.customimagedice.fragment.roll;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.activity.roll.DiceSetRollActivity;
import org.fenbelia.studios.customimagedice.component.HorizontalNumberPicker;
import org.fenbelia.studios.customimagedice.db.DaoManager;
import org.fenbelia.studios.customimagedice.model.PlayStateDiceCount;

public class DiceRollChangeFragment extends DialogFragment {

    private static final String ARG_DICESET_ID = "diceset_id";

    /**
     * Set id read from the arguments. It stays 0 if no arguments were supplied.
     */
    private long diceSetId;

    private DiceRollChangeListener mListener;

    /**
     * Helper map to track changes.
     */
    private Map<Long, Integer> diceChanges = new HashMap<>();

    public interface DiceRollChangeListener {
        void onDiceRollChange(Map<Long, Integer> dieChangeHelperList);

        public void diceRollChangeResetToDefault();
    }

    public static DiceRollChangeFragment newInstance(long diceSetId) {
        DiceRollChangeFragment fragment = new DiceRollChangeFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_DICESET_ID, diceSetId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            diceSetId = getArguments().getLong(ARG_DICESET_ID);
        }

        DaoManager.INSTANCE.dieDao._queryDiceSet_Dice(diceSetId);

        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View titleView = inflater.inflate(R.layout.custom_dialog_title, null); //set custom title
        TextView title = titleView.findViewById(R.id.customDialogTitleText);
        title.setText(R.string.fragment_dialog_diceRollChange_title);
        final View content = inflater.inflate(R.layout.fragment_dice_roll_change, null);
        final ListView contentView = content.findViewById(R.id.diceSetEditDiceListView);

        // The adapter wraps the activity's own list, so picker moves change the host's counts at
        // once, before any button is pressed.
        DieArrayAdapter dieArrayAdapter = new DieArrayAdapter(getActivity(), R.layout.list_item_dice_list, ((DiceSetRollActivity) getActivity()).getPlayStateDiceCountList());
        contentView.setAdapter(dieArrayAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(titleView)
                .setView(content)
                .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The counts are already applied at this point, so the map only tells the
                        // host what changed.
                        mListener.onDiceRollChange(diceChanges);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel, undo the changes
                        revertDieChangeHelperList();
                        dismiss();
                    }
                })
                .setNeutralButton(R.string.diceRollChange_resetToDefault, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This button does not undo the edited counts itself and relies on the
                        // host's reset to set every count.
                        mListener.diceRollChangeResetToDefault();
                        dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Disable change button for no changes
     */
    @Override
    public void onStart() {
        // Runs after the dialog is shown, so getButton returns the button. With no changes
        // recorded yet, Change starts disabled.
        super.onStart();
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isChange());
    }

    /**
     * Undo changes on cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Called for back or an outside touch. The same revert as the Cancel button is applied so
        // the host's counts match those before the dialog opened.
        revertDieChangeHelperList();
    }

    /**
     * Undo changes.
     */
    private void revertDieChangeHelperList() {
        // Example: a count of 2 raised to 4 and then lowered to 3 records +2 and -1, a net of +1,
        // so the revert sets it to 3 - 1 = 2.
        for (PlayStateDiceCount playStateDiceCount : ((DiceSetRollActivity) getActivity()).getPlayStateDiceCountList()) {
            Integer change = diceChanges.get(playStateDiceCount.getId());
            if (change != null) {
                playStateDiceCount.setCount(playStateDiceCount.getCount() - change);
            }
        }
    }

    /**
     * Set new change amount of a given die in the helper list or add if not yet present. Also enable or disable change button depending on existing changes.
     */
    private void updateDiceChanges(Long id, int change) {
        // Changes add up per die id instead of replacing the old value, so the entry always holds
        // the net change since the dialog opened.
        Integer existingChange = diceChanges.get(id);
        if (existingChange == null) {
            diceChanges.put(id, change);
        } else {
            diceChanges.put(id, existingChange + change);
        }

        // Called after every picker move, so the button tracks whether the net changes still add
        // up to something.
        if (isChange()) {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        } else {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    /**
     * Check for any diceChanges in the map.
     */
    private boolean isChange() {
        // An empty map means nothing has changed. An entry whose net is 0, such as +1 followed by
        // -1, stays in the map but does not count as a change.
        if (diceChanges.size() == 0) {
            return false;
        }
        for (Integer value : diceChanges.values()) {
            // The null check comes first because comparing with 0 unboxes the Integer.
            if (value != null && value != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (DiceRollChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DiceRollChangeListener");
        }
    }

    /**
     * Inner class for array adapter of die set.
     */
    private class DieArrayAdapter extends ArrayAdapter<PlayStateDiceCount> {
        /**
         * Holds the row layout resource inflated for each list item.
         */
        private int textViewResourceId;

        public DieArrayAdapter(Context context, int textViewResourceId, List<PlayStateDiceCount> objects) {
            super(context, textViewResourceId, objects);
            this.textViewResourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PlayStateDiceCount playStateDiceCount = getItem(position);
            // Views are reused, so text, colour, value and listener are bound on every call, not
            // only when a row is inflated.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(textViewResourceId, parent, false);
            }

            final TextView text1 = convertView.findViewById(R.id.textView);
            text1.setText(playStateDiceCount.getName());
            setTextColor(playStateDiceCount, text1);

            HorizontalNumberPicker diceCountPicker = convertView.findViewById(R.id.dieCountPicker);
            diceCountPicker.setValue(playStateDiceCount.getCount());
            diceCountPicker.setChangeListener(new HorizontalNumberPicker.OnChangeListener() {
                @Override
                public void onChange(int value) {
                    // The change is measured before setCount runs. For example, a count of 3 moved
                    // to 5 records +2, whereas updating the count first would record 0.
                    int change = value - playStateDiceCount.getCount();
                    updateDiceChanges(playStateDiceCount.getId(), change);
                    playStateDiceCount.setCount(value);
                    setTextColor(playStateDiceCount, text1);
                }
            });

            return convertView;
        }

        /**
         * Set text color to active if the die has sides and a positive count, otherwise to inactive.
         */
        private void setTextColor(PlayStateDiceCount playStateDiceCount, TextView text1) {
            // A die shows as active only when it has sides and at least one copy. A count of 0, or
            // a die without sides, shows as inactive.
            if (playStateDiceCount.isHasSides() && playStateDiceCount.getCount() > 0) {
                text1.setTextColor(getContext().getResources().getColor(R.color.text_active));
            } else {
                text1.setTextColor(getContext().getResources().getColor(R.color.text_inactive));
            }
        }
    }

}
