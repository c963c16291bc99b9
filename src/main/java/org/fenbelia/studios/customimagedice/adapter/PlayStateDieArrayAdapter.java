/*
 * Shows each die of the current roll as an image button in a grid, with its last rolled side as
 * the picture and a lock icon for permanently locked dice. It must run inside DiceSetRollActivity,
 * because getView casts its context to that type and calls the activity to reroll, add or remove
 * the die at a position. A tap switches the die's roll state; a long press opens a menu to reroll,
 * pick a side, add another, remove, or toggle the permanent lock. Dice flagged for animation flash
 * their background once when bound, if the roll animation setting is on.
 */
package org.fenbelia.studios.customimagedice.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.activity.roll.DiceSetRollActivity;
import org.fenbelia.studios.customimagedice.fragment.roll.DiceRollChangeDieSideFragment;
import org.fenbelia.studios.customimagedice.helper.Utils;
import org.fenbelia.studios.customimagedice.model.PlayStateDie;
import org.fenbelia.studios.customimagedice.model.PlayStateDieSide;
import org.fenbelia.studios.customimagedice.model.RollStateEnum;

public class PlayStateDieArrayAdapter extends ArrayAdapter<PlayStateDie> {
    private GridView gridView;
    /**
     * Rows the grid height is split into; changed through setRowCount and must be non-zero once
     * the grid has a height.
     */
    private int rowCount;

    public PlayStateDieArrayAdapter(Context context, int textViewResourceId, List<PlayStateDie> objects, GridView gridView, int rowCount) {
        super(context, textViewResourceId, objects);
        this.gridView = gridView;
        this.rowCount = rowCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast throws ClassCastException if the adapter was built with any other context.
        final DiceSetRollActivity context = (DiceSetRollActivity) getContext();
        final PlayStateDie playStateDie = getItem(position);
        // The picture comes from the die's last roll, so the die must have a last roll before it
        // is shown.
        final PlayStateDieSide dieSide = playStateDie.getLastRoll();

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_dierollholder, parent, false);
        }

        // Same sizing rule as the side grid: skipped until the grid has a height, then each cell
        // gets an equal share, e.g. 900 px over 3 rows is 300 px.
        if (gridView.getHeight() > 0) {
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.height = gridView.getHeight() / rowCount;
            convertView.setLayoutParams(layoutParams);
        }

        final ImageButton imageButton = convertView.findViewById(R.id.dieRollHolderImageButton);

        Drawable drawable = new BitmapDrawable(getContext().getResources(), BitmapFactory.decodeByteArray(dieSide.getData(), 0, dieSide.getData().length));
        imageButton.setImageDrawable(drawable);
        // Background marks the state: transparent in ROLL, the pressed colour for any other state.
        setImageButtonBg(playStateDie, imageButton);

        //Set lock icon indicator
        final ImageView imageLock = convertView.findViewById(R.id.dieRollHolderLockIcon);
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        imageLock.setVisibility(RollStateEnum.PERMANENT_LOCK.equals(playStateDie.getRollState()) ? View.VISIBLE : View.INVISIBLE);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // switchRollState picks the next state; background and lock icon are then
                // refreshed from whatever state it chose, without rebuilding the row.
                playStateDie.switchRollState();
                setImageButtonBg(playStateDie, imageButton);
                imageLock.setVisibility(RollStateEnum.PERMANENT_LOCK.equals(playStateDie.getRollState()) ? View.VISIBLE : View.INVISIBLE);
            }
        });


        imageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A fresh dialog is built on each long press, and every menu action closes it
                // after its work. The handlers capture position, so they act on the row this view
                // was bound for.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                View dialogView = context.getLayoutInflater().inflate(R.layout.fragment_dierollholder_longclick_menu, null);
                dialogBuilder.setView(dialogView);

                final Dialog dialog = dialogBuilder.create();

                Button rerollButton = dialogView.findViewById(R.id.button1);
                rerollButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After the activity rerolls the die at this position, the flash is
                        // started with isLocked true whenever the die is not in the ROLL state.
                        context.rerollPlayStateDie(position);
                        if (RollStateEnum.ROLL.equals(playStateDie.getRollState())) {
                            rollAnimation(context, imageButton);
                        } else {
                            rollAnimation(context, imageButton, true);
                        }
                        dialog.dismiss();
                    }
                });

                Button chooseSideButton = dialogView.findViewById(R.id.button2);
                chooseSideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The side picker is given both the list position and the die's id.
                        DiceRollChangeDieSideFragment.newInstance(position, playStateDie.getId()).show(context.getSupportFragmentManager(), "DiceRollChangeDieSideFragment");
                        dialog.dismiss();
                    }
                });

                Button addAnotherButton = dialogView.findViewById(R.id.button3);
                addAnotherButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adding and removing are handed to the activity with this row's position.
                        context.addAnotherPlayStateDie(position);
                        dialog.dismiss();
                    }
                });

                Button removeButton = dialogView.findViewById(R.id.button4);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.removePlayStateDie(position);
                        dialog.dismiss();
                    }
                });

                Button permanentLockButton = dialogView.findViewById(R.id.button5);
                permanentLockButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles only between PERMANENT_LOCK and ROLL, so any other state becomes
                        // PERMANENT_LOCK; the visuals are refreshed as in the tap handler.
                        if (RollStateEnum.PERMANENT_LOCK.equals(playStateDie.getRollState())) {
                            playStateDie.setRollState(RollStateEnum.ROLL);
                        } else {
                            playStateDie.setRollState(RollStateEnum.PERMANENT_LOCK);
                        }
                        setImageButtonBg(playStateDie, imageButton);
                        imageLock.setVisibility(RollStateEnum.PERMANENT_LOCK.equals(playStateDie.getRollState()) ? View.VISIBLE : View.INVISIBLE);
                        dialog.dismiss();
                    }
                });

                dialog.show();
                // Returning true consumes the long press so the ordinary click listener does not
                // also fire.
                return true;
            }
        });


        // Clearing the flag before animating makes the flash play once per roll, not each time the
        // grid rebinds this row.
        if (playStateDie.isShowRollAnimation()) {
            playStateDie.setShowRollAnimation(false);
            rollAnimation(context, imageButton);
        }

        return convertView;
    }

    private void setImageButtonBg(PlayStateDie playStateDie, ImageButton imageButton) {
        if (RollStateEnum.ROLL.equals(playStateDie.getRollState())) {
            imageButton.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        } else {
            imageButton.setBackgroundColor(getContext().getResources().getColor(R.color.dieRollHolder_bg_pressed));
        }
    }


    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    private void rollAnimation(Activity activity, ImageButton imageButton) {
        rollAnimation(activity, imageButton, false);
    }

    /**
     * Does nothing unless the pref_rollAnimation setting is on, which defaults to off. Each
     * animation frame sets the button background to the animated colour value; the colours come
     * from Utils.
     */
    private void rollAnimation(Activity activity, final ImageButton imageButton, boolean isLocked) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        if (sharedPref.getBoolean("pref_rollAnimation", false)) {
            ValueAnimator colorAnimation = Utils.getBackgroundFlashAnimation(activity, isLocked);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    imageButton.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });

            colorAnimation.start();
        }
    }
}
