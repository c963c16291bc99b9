/*
 * Lists dice sets by name, with an icon for each set's type, reusing recycled row views. The
 * layout id given to the constructor is inflated for new rows and must contain the textView and
 * imageView ids.
 */
package org.fenbelia.studios.customimagedice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.dao.DiceSet;

public class CopyDieDiceSetArrayAdapter extends ArrayAdapter<DiceSet> {

    private int textViewResourceId;

    public CopyDieDiceSetArrayAdapter(Context context, int textViewResourceId,
            List<DiceSet> objects) {

        super(context, textViewResourceId, objects);

        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiceSet diceSet = getItem(position);

        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(textViewResourceId, parent, false);
        } else {
            view = convertView;
        }

        ((TextView) view.findViewById(R.id.textView)).setText(diceSet.getName());

        ImageView iv = view.findViewById(R.id.imageView);
        // The icon is tinted with the diceSetTypeIcon color on every bind.
        iv.setColorFilter(getContext().getResources().getColor(R.color.diceSetTypeIcon));
        // type 0 is a dice set, type 1 a card deck
        switch (diceSet.getType()) {
        case 0:
            iv.setImageResource(R.drawable.icon_die);
            break;
        case 1:
            iv.setImageResource(R.drawable.icon_card);
            break;
        }

        return view;
    }

}
