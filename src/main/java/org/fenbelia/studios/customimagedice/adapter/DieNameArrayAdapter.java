/*
 * Shows each Die as one line of text holding its name. The layout id passed to the constructor
 * goes only to the superclass; getView always inflates the platform's simple one-line item layout
 * and fills its text1 view, reusing a recycled row when one is given.
 */
package org.fenbelia.studios.customimagedice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.fenbelia.studios.customimagedice.dao.Die;

public class DieNameArrayAdapter extends ArrayAdapter<Die> {
    public DieNameArrayAdapter(Context context, int textViewResourceId, List<Die> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Die die = getItem(position);

        // check if the view already exists, if so no need to inflate it again
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    android.R.layout.simple_list_item_1, parent, false);
        }

        TextView text1 = convertView.findViewById(android.R.id.text1);
        text1.setText(die.getName());

        return convertView;
    }
}
