/*
 * Lists dice sets by name with a type icon and an edit button that opens the matching editor. Rows
 * are recycled when possible, and the layout given to the constructor must contain textView,
 * imageView and imageView2. A click on the edit icon starts the set editor with the set id, or the
 * card deck editor with the deck's first die id.
 */
package org.fenbelia.studios.customimagedice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.activity.edit.CardDeckEditActivity;
import org.fenbelia.studios.customimagedice.activity.edit.DiceSetEditActivity;
import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.dao.Die;

public class DiceSetArrayAdapter extends ArrayAdapter<DiceSet> {

    private int textViewResourceId;

    public DiceSetArrayAdapter(Context context, int textViewResourceId, List<DiceSet> objects) {

        super(context, textViewResourceId, objects);

        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DiceSet diceSet = getItem(position);

        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(textViewResourceId, parent, false);
        } else {
            view = convertView;
        }

        ((TextView) view.findViewById(R.id.textView)).setText(diceSet.getName());

        // The listener is set again on every getView so a recycled row opens the set it now shows,
        // not the one it was first built for.
        final ImageView ivEdit = view.findViewById(R.id.imageView);
        ivEdit.setColorFilter(getContext().getResources().getColor(R.color.colorButtonNormal));
        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // type 0 is a dice set, anything else a card deck
                if (diceSet.getType() == 0) {
                    intent = new Intent(getContext(), DiceSetEditActivity.class);
                    // Uses the same key string as DiceSetRollActivity.EXTRA_DICESET_ID.
                    intent.putExtra("extra_diceset_id", diceSet.getId());
                    getContext().startActivity(intent);
                } else {
                    intent = new Intent(getContext(), CardDeckEditActivity.class);
                    // A card deck is edited through its first die, so the set must hold at least
                    // one die here.
                    Die die = diceSet.getDice().get(0);
                    intent.putExtra("extra_die_id", die.getId());
                    getContext().startActivity(intent);
                }
            }
        });

        ImageView iv = view.findViewById(R.id.imageView2);
        iv.setColorFilter(getContext().getResources().getColor(R.color.diceSetTypeIcon));
        // The edit choice treats any nonzero type as a card deck, but this sets an icon only for
        // types 0 and 1.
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
