/*
 * Shows each die side as an image decoded from its stored bytes, inflating the layout id given to
 * the constructor for rows that are not recycled. That layout must contain an ImageView with id
 * itemImage, which getView looks up to set the picture.
 */
package org.fenbelia.studios.customimagedice.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.dao.DieSide;

public class DieSideEditArrayAdapter extends ArrayAdapter<DieSide> {
    private int textViewResourceId;

    public DieSideEditArrayAdapter(Context context, int textViewResourceId, List<DieSide> objects) {
        super(context, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DieSide dieSide = getItem(position);

        // check if the view already exists, if so no need to inflate it again
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(textViewResourceId, parent, false);
        }

        ImageView itemImage = convertView.findViewById(R.id.itemImage);
        // The whole byte array is decoded each time a row is bound; no decoded bitmap is kept
        // between calls.
        Drawable drawable = new BitmapDrawable(getContext().getResources(), BitmapFactory.decodeByteArray(dieSide.getData(), 0, dieSide.getData().length));
        itemImage.setImageDrawable(drawable);

        return convertView;
    }
}
