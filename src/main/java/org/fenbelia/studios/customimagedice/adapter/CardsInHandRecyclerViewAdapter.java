/*
 * Shows the cards in the player's hand for the card deck draw screen and lets the player act on
 * each one. swap copies the hand of a PlayStateCardDeckDraw into the adapter's own list and keeps
 * that state for later. Binding decodes each card's image bytes, rotates the bitmap by the card's
 * orientation and sets it on the row. Tapping a card opens a dialog with the image and three
 * choices: close, discard, or return the card to the draw deck. Discarding or returning re-reads
 * the hand through swap.
 */
package org.fenbelia.studios.customimagedice.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.activity.roll.CardDeckDrawActivity;
import org.fenbelia.studios.customimagedice.model.PlayStateCardDeckDraw;
import org.fenbelia.studios.customimagedice.model.PlayStateDieSide;

public class CardsInHandRecyclerViewAdapter
        extends RecyclerView.Adapter<CardsInHandRecyclerViewAdapter.ViewHolder> {

    private List<PlayStateDieSide> data;
    private CardDeckDrawActivity context;

    public CardsInHandRecyclerViewAdapter(CardDeckDrawActivity context) {
        this.context = context;
        // Starts empty, so no rows or click handlers exist until swap is first called, which also
        // sets playState.
        data = new ArrayList<>();
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_card_deck_view, parent, false);

        return new ViewHolder(view);
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) {
        final PlayStateDieSide dieSide = data.get(position);
        Bitmap image = BitmapFactory
                .decodeByteArray(dieSide.getData(), 0, dieSide.getData().length);

        // Rotating by 90 or 270 degrees swaps width and height in the new bitmap; the true
        // argument turns on filtering.
        Matrix matrix = new Matrix();
        matrix.postRotate(dieSide.getOrientationDegrees ());
        Bitmap rotatedImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);

        // Kept final so the dialog shows the same rotated image as the row.
        final Drawable theImage = new BitmapDrawable(context.getResources(), rotatedImage);
        holder.imageView.setImageDrawable(theImage);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                LayoutInflater inflater = context.getLayoutInflater(); //GET LAYOUT INflater

                // The row layout is reused as the dialog body and its root is cast to ImageView,
                // so that layout's root must be an ImageView.
                View dialogView = inflater.inflate(R.layout.list_item_card_deck_view, null);
                ((ImageView)dialogView).setImageDrawable(theImage);

                View titleLayout = inflater
                        .inflate(R.layout.custom_dialog_title, null);
                TextView titleText = titleLayout.findViewById(R.id.customDialogTitleText);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCustomTitle(titleLayout).setView(dialogView);

                titleText.setText(R.string.cardInHand_title);

                // Close has no action of its own; the dialog's default dismissal is enough.
                builder.setPositiveButton(R.string.cardInHand_close, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setNegativeButton(R.string.cardInHand_discard, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Discard and return-to-deck both change playState and then call swap to
                        // rebuild the list from the new hand; only return-to-deck also refreshes
                        // the activity's options menu.
                        playState.discardFromHand(dieSide);
                        swap(playState);
                    }
                });

                builder.setNeutralButton(R.string.cardInHand_toDrawDeck, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        playState.addCardInHandToDrawDeck(dieSide);
                        swap(playState);
                        context.invalidateOptionsMenu();
                    }
                });

                builder.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Clears and refills data instead of keeping the state's list, so later changes to the hand
     * appear only after another swap.
     */
    public void swap(PlayStateCardDeckDraw playState) {
        this.playState = playState;
        data.clear();
        data.addAll(playState.getCardsInHand());
        notifyDataSetChanged();
    }


    /**
     * Set by swap; the dialog handlers read it when a button is pressed, not when the row is
     * bound.
     */
    private PlayStateCardDeckDraw playState;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected ImageView imageView;


        public ViewHolder(View v) {
            super(v);

            imageView = v.findViewById(R.id.itemImage);

        }

    }

}
