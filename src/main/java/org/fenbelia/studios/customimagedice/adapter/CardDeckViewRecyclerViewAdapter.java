/*
 * RecyclerView adapter that shows each PlayStateDieSide in a list as an image. Each bind decodes
 * the side's raw bytes with BitmapFactory, without rotation, and puts the result in the row's
 * itemImage view. The item count follows the list reference given to the constructor, so changes
 * to that list show after a notify call.
 */
package org.fenbelia.studios.customimagedice.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.model.PlayStateDieSide;

public class CardDeckViewRecyclerViewAdapter
        extends RecyclerView.Adapter<CardDeckViewRecyclerViewAdapter.ViewHolder> {

    private List<PlayStateDieSide> data;
    private Context context;

    public CardDeckViewRecyclerViewAdapter(Context context, List<PlayStateDieSide> data) {
        this.context = context;
        this.data = data;
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_card_deck_view, parent, false);

        // Each holder receives the list, this adapter and the context along with its view.
        return new ViewHolder(view, data, this, context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlayStateDieSide dieSide = data.get(position);
        // Decoding runs on every bind with no caching, so scrolling back to a row decodes its
        // bytes again.
        Drawable image = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(dieSide.getData(), 0, dieSide.getData().length));
        holder.imageView.setImageDrawable(image);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected ImageView imageView;

        private List<PlayStateDieSide> data;
        private CardDeckViewRecyclerViewAdapter parentAdapter;
        private Context context;

        public ViewHolder(View v, List<PlayStateDieSide> data,
                CardDeckViewRecyclerViewAdapter parentAdapter, Context context) {
            super(v);

            this.data = data;
            this.parentAdapter = parentAdapter;
            this.context = context;
            imageView = v.findViewById(R.id.itemImage);

        }

    }
}
