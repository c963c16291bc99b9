/*
 * Binds each Die to a row showing its name and a horizontal number picker for its count. A picker
 * change writes the new count to the Die, saves it through the shared die DAO and recolours the
 * name, so the row shows whether the die is active without reloading the list.
 */
package org.fenbelia.studios.customimagedice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.component.HorizontalNumberPicker;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.db.DaoManager;

public class DieEditArrayAdapter extends ArrayAdapter<Die> {
    private int textViewResourceId;

    public DieEditArrayAdapter(Context context, int textViewResourceId, List<Die> objects) {
        super(context, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Die die = getItem(position);

        // check if the view already exists, if so no need to inflate it again
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(textViewResourceId, parent, false);
        }

        final TextView text1 = convertView.findViewById(R.id.textView);
        text1.setText(die.getName());
        setTextColor(die, text1);

        final HorizontalNumberPicker dieCountPicker = convertView.findViewById(R.id.dieCountPicker);
        dieCountPicker.setValue(die.getCount());
        // A listener is attached on every bind and captures this position's die and text view, so
        // a recycled row acts on the die it now shows.
        dieCountPicker.setChangeListener(new HorizontalNumberPicker.OnChangeListener() {
            @Override
            public void onChange(int newValue) {
                die.setCount(newValue);
                DaoManager.INSTANCE.dieDao.update(die);
                setTextColor(die, text1);
            }
        });

        return convertView;
    }

    /**
     * Active colour only when the die has at least one side and a count above zero; e.g. 6 sides
     * with count 0, or count 2 with no sides, both show inactive.
     */
    private void setTextColor(Die die, TextView text1) {
        if (die.getDieSides().size() > 0 && die.getCount() > 0) {
            text1.setTextColor(getContext().getResources().getColor(R.color.text_active));
        } else {
            text1.setTextColor(getContext().getResources().getColor(R.color.text_inactive));
        }
    }
}
