package org.fenbelia.studios.customimagedice.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.fenbelia.studios.customimagedice.R;

/**
 * Lists the donation options. The chosen option's product id goes to the hosting activity, which
 * must implement SupportUsDialogListener.
 */
public class SupportUsFragment extends DialogFragment {

    private SupportUsDialogListener mListener;

    public SupportUsFragment() {
        // Required empty public constructor
    }

    /**
     * Create a new instance of this fragment
     * @return A new instance of fragment SupportUsFragment.
     */
    public static SupportUsFragment newInstance() {
        return new SupportUsFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstances) {
        // entry i of the names belongs to entry i of the product ids
        final String[] skus = getResources().getStringArray(R.array.supportus_donation_skus);

        View titleView = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
        TextView titleText = titleView.findViewById(R.id.customDialogTitleText);
        titleText.setText(R.string.supportus_donate_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(titleView)
            .setItems(R.array.supportus_donation_names, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mListener.onSupportUsDialog(skus[which]);
                }
            });

        return builder.create();
    }

    // interface to listener
    public interface SupportUsDialogListener {
        void onSupportUsDialog(String supportType);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (SupportUsDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SupportUsDialogListener");
        }
    }
}
