package org.fenbelia.studios.customimagedice.fragment.edit;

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

/**
 * First step of copying a die: pick a dice set, then a second dialog lists its dice. This fragment
 * holds no listener; the chosen die reaches the activity from CopyDieSelectDieFragment.
 */
public class CopyDieSelectDiceSetFragment extends DialogFragment {

    public CopyDieSelectDiceSetFragment() {
        // Required empty constructor
    }

    /**
     * Create a new instance of this fragment
     * @return A new instance of fragment CopyDieSelectDiceSetFragment.
     */
    public static CopyDieSelectDiceSetFragment newInstance() {
        return new CopyDieSelectDiceSetFragment();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstances){
        // only dice sets (type 0), no card decks
        final List<DiceSet> list = Utils.getDiceSetsByTypeOrderedByName(0);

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
                    // Only the set id is passed on, through arguments, so the next dialog loads
                    // the dice itself. Shown on the same fragment manager. This dialog closes by
                    // itself once an item is tapped.
                    CopyDieSelectDieFragment.newInstance(list.get(which).getId()).show(getFragmentManager(), "CopyDieSelectDieFragment");
                }
            });

        return builder.create();
    }

}
