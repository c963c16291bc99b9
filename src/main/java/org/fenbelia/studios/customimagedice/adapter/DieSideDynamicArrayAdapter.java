/*
 * Abstract grid adapter that shows each die side's stored image bytes on an image button and
 * passes taps to onDieSideClick, which subclasses implement. Each cell's height is the grid's
 * current height divided by rowCount, which callers can change through setRowCount before the grid
 * redraws.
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
import android.widget.GridView;
import android.widget.ImageButton;

import java.util.List;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.dao.DieSide;

public abstract class DieSideDynamicArrayAdapter extends ArrayAdapter<DieSide> {
    private GridView gridView;
    /**
     * Number of rows the grid height is split into; it must not be zero once the grid has a
     * height, or the integer division in getView throws.
     */
    private int rowCount;

    public DieSideDynamicArrayAdapter(Context context, int textViewResourceId, List<DieSide> objects, GridView gridView, int rowCount) {
        super(context, textViewResourceId, objects);
        this.gridView = gridView;
        this.rowCount = rowCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DieSide dieSide = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_dierollholder, parent, false);
        }

        // Before layout the grid reports height 0, so the inflated height is kept; e.g. a 600 px
        // grid with rowCount 3 gives each cell 200 px.
        if (gridView.getHeight() > 0) {
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.height = gridView.getHeight() / rowCount;
            convertView.setLayoutParams(layoutParams);
        }

        final ImageButton imageButton = convertView.findViewById(R.id.dieRollHolderImageButton);

        // The side's bytes are decoded again on every bind, so a recycled cell always shows the
        // current side's picture.
        Drawable drawable = new BitmapDrawable(getContext().getResources(), BitmapFactory.decodeByteArray(dieSide.getData(), 0, dieSide.getData().length));
        imageButton.setImageDrawable(drawable);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDieSideClick(dieSide);
            }
        });

        return convertView;
    }

    public abstract void onDieSideClick(DieSide dieSide);

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

}
