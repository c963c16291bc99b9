/*
 * Plays a dice set as a card deck: the set's sides are drawn as cards, shown as the current card,
 * collected in a hand, or discarded. All game data lives in a PlayStateCardDeckDraw. It is written
 * as JSON side ids to the instance Bundle in onSaveInstanceState and to shared preferences under a
 * per-set key in onPause. onCreate builds the state from the Bundle or fresh; onResume then
 * replaces it with the stored preference copy when one exists, so the preference copy wins. The
 * draw, shuffle and add-to-hand buttons change the state and redraw through showCurrentCard, which
 * also refreshes the menu's card counts.
 */
package org.fenbelia.studios.customimagedice.activity.roll;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.adapter.CardDeckViewRecyclerViewAdapter;
import org.fenbelia.studios.customimagedice.adapter.CardsInHandRecyclerViewAdapter;
import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.db.DaoManager;
import org.fenbelia.studios.customimagedice.helper.Utils;
import org.fenbelia.studios.customimagedice.model.PlayStateCardDeckDraw;
import org.fenbelia.studios.customimagedice.model.PlayStateDieSide;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardDeckDrawActivity extends AppCompatActivity {

    public static final String EXTRA_DICESET_ID = "extra_diceset_id";
    private static final String BUNDLE_PLAYSTATE = "play_state";
    private DiceSet diceSet;

    /**
     * These four fields are assigned by the view binder when ButterKnife.bind runs in onCreate.
     * They are not private so the binder can set them.
     */
    protected ImageView currentCardView;
    protected TextView noCurrentCardTextView;
    protected TextView noCardsText;
    protected RecyclerView cardsInHandView;

    private PlayStateCardDeckDraw playState;
    private CardsInHandRecyclerViewAdapter viewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The left-handed preference picks a mirrored layout. Both layouts must hold the same view
        // ids for binding to succeed.
        boolean leftHanded = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_leftHanded", false);
        if (leftHanded){
            setContentView(R.layout.activity_card_deck_draw_left);
        } else {
            setContentView(R.layout.activity_card_deck_draw);
        }

        boolean preventPhoneFromSleeping = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("pref_preventPhoneFromSleeping", true);
        // Keeping the screen on is the default, because the preference falls back to true.
        if(preventPhoneFromSleeping) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Must run after setContentView, since the views are looked up in the content just set.
        ButterKnife.bind(this);

        Long dicesetId = getIntent().getLongExtra(EXTRA_DICESET_ID, 0);
        diceSet = DaoManager.INSTANCE.diceSetDao.load(dicesetId);
        Utils.updateDiceSetLastUsed(diceSet);
        setTitle(getString(R.string.cardDeckDraw_title, diceSet.getName()));

        // Uses the saved Bundle only when it holds a non-null state string; otherwise a fresh
        // state is built from the set.
        if (savedInstanceState != null && savedInstanceState.getString(BUNDLE_PLAYSTATE) != null) {
            // retrieve from savedInstanceState
            deserializePlayState(savedInstanceState.getString(BUNDLE_PLAYSTATE));
        } else {
            playState = new PlayStateCardDeckDraw(diceSet);
        }

        // cards in hand view need to be adjusted to the screen orientation
        int orientation = getResources().getConfiguration().orientation;
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // Landscape stacks the hand vertically, while portrait lays it out horizontally.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        } else {
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        cardsInHandView.setLayoutManager(layoutManager);

        viewAdapter = new CardsInHandRecyclerViewAdapter(this);
        cardsInHandView.setAdapter(viewAdapter);

        // Only the first die's sides are checked here, along with whether the set has any dice at
        // all.
        if (diceSet.getDice().size() == 0 || diceSet.getDice().get(0).getDieSides().size() == 0) {
            noCardsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (playState != null) {
            getMenuInflater().inflate(R.menu.menu_card_deck_draw, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem showLeftItem = menu.getItem(0);
        // The title shows the left and total counts; for example, 3 cards left of 10 formats the
        // string with 3 and 10.
        showLeftItem.setTitle(getString(R.string.cardDeckDraw_cardsLeft, playState.getCardsLeft().size(), playState.getCardsAll().size()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_cardDeckDraw_showDiscard) {
            showCardDeckDialog(playState.getCardsDrawn(), true);
            return true;
        } else if (id == R.id.action_cardDeckDraw_showLeft) {
            // The draw pile is shown with the option to reshuffle it; the discard pile above only
            // offers close.
            showCardDeckDialog(playState.getCardsLeft(), false);
            return true;
        } else if (id == R.id.action_cardDeckDraw_discardHand) {
            // After discarding, the hand list is swapped in and the menu is invalidated so the
            // counts refresh.
            playState.discardAllFromHand();
            viewAdapter.swap(playState);
            invalidateOptionsMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_PLAYSTATE, serializePlayState());
    }

    @Override
    protected void onPause() {
        // store current playstate
        SharedPreferences prefs = getSharedPreferences("customImageDice_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The key is built per dice set, for example "diceset_7" for id 7. commit writes
        // synchronously, before the pause completes.
        String jsonString = serializePlayState();
        editor.putString("diceset_" + diceSet.getId(), jsonString);
        editor.commit();

        super.onPause();
    }

    @Override
    protected void onResume() {
        // retrieve stored playstate if present
        SharedPreferences prefs = getSharedPreferences("customImageDice_prefs", MODE_PRIVATE);
        // A stored preference state overrides whatever onCreate restored from the Bundle.
        String jsonString = prefs.getString("diceset_" + diceSet.getId(), null);
        if (jsonString != null) {
            deserializePlayState(jsonString);
            viewAdapter.swap(playState);
        }
        // Runs whether or not a state was found, so the current card and the no-card text always
        // match the state.
        showCurrentCard();

        super.onResume();
    }

    /**
     * Builds a JSON object of side-id arrays for the left, drawn and hand piles, plus the current
     * card id. cardsInHandOrientation runs parallel to cardsInHand by index; for example, a hand
     * of ids 4 and 9 at 0 and 90 degrees gives [4,9] and [0,90]. When there is no current card,
     * put with a null value leaves currentCard out. Returns null if JSON building throws.
     */
    private String serializePlayState() {
        String rv = null;
        try {
            JSONArray jsonCardsLeft = new JSONArray();
            for (PlayStateDieSide dieSide : playState.getCardsLeft()) {
                jsonCardsLeft.put(dieSide.getId());
            }

            JSONArray jsonCardsDrawn = new JSONArray();
            for (PlayStateDieSide dieSide : playState.getCardsDrawn()) {
                jsonCardsDrawn.put(dieSide.getId());
            }

            Long currentCardId = null;
            if (playState.getCurrentCard() != null) {
                currentCardId = playState.getCurrentCard().getId();
            }

            JSONArray jsonCardsInHand = new JSONArray();
            for (PlayStateDieSide dieSide : playState.getCardsInHand()) {
                jsonCardsInHand.put(dieSide.getId());
            }

            JSONArray jsonCardsInHandOrientation = new JSONArray();
            for (PlayStateDieSide dieSide : playState.getCardsInHand()) {
                jsonCardsInHandOrientation.put(dieSide.getOrientationDegrees());
            }

            JSONObject jsonObject = new JSONObject()
                    .put("cardsLeft", jsonCardsLeft)
                    .put("cardsDrawn", jsonCardsDrawn)
                    .put("currentCard", currentCardId)
                    .put("cardsInHand", jsonCardsInHand)
                    .put("cardsInHandOrientation", jsonCardsInHandOrientation);
            rv = jsonObject.toString();
        }  catch (JSONException e) {
        }
        return rv;
    }

    /**
     * Tries JSON first. If the string is not JSON, it is Base64-decoded and read with Kryo. If
     * that throws anything too, a fresh state replaces it, which loses the stored progress.
     */
    private void deserializePlayState(String playStateString) {
        try {
            // try json de-serialization
            JSONObject jsonObject = new JSONObject(playStateString);

            // replace old state with de-serialized state
            playState = new PlayStateCardDeckDraw(diceSet, jsonObject);
        } catch (JSONException e) {
            // old method: de-serialize with kryo
            try {
                byte[] base64 = Base64.decodeBase64(playStateString.getBytes());
                ByteArrayInputStream bais = new ByteArrayInputStream(base64);
                Input input = new Input(bais);

                Kryo kryo = new Kryo();
                playState = kryo.readObject(input, PlayStateCardDeckDraw.class);
            } catch (Throwable t) {
                // in error case create a new PlayState
                playState = new PlayStateCardDeckDraw(diceSet);
            }
        }
    }


    /**
     * Shows the given pile in a horizontal list inside a dialog. For the draw pile, the positive
     * button shuffles the list passed in, in place, while the neutral button only closes.
     */
    private void showCardDeckDialog(List<PlayStateDieSide> cards, boolean isDiscard) {

        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.fragment_dialog_card_deck_view, null);
        RecyclerView recyclerView = view.findViewById(R.id.listView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(CardDeckDrawActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new CardDeckViewRecyclerViewAdapter(CardDeckDrawActivity.this, cards));

        View titleView = inflater.inflate(R.layout.custom_dialog_title, null);
        TextView titleTextView = titleView.findViewById(R.id.customDialogTitleText);

        // inflate and create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(CardDeckDrawActivity.this);
        builder.setCustomTitle(titleView)
                .setView(view);

        if (isDiscard) {
            titleTextView.setText(R.string.cardDeckEdit_viewDiscardDeck_title);
            builder.setPositiveButton(R.string.cardDeckEdit_viewDiscardDeck_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        } else {
            titleTextView.setText(R.string.cardDeckEdit_viewDrawDeck_title);
            builder.setPositiveButton(R.string.cardDeckEdit_viewDiscardDeck_closeAndReshuffle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Collections.shuffle(cards);
                }
            });
            builder.setNeutralButton(R.string.cardDeckEdit_viewDiscardDeck_closeOnly, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        }

        builder.show();
    }

    /**
     * With no current card, the image is cleared by setting null. The no-card text is shown only
     * when the set has cards at all; otherwise its visibility is left unchanged.
     */
    private void showCurrentCard() {
        Drawable image = null;

        if (playState.getCurrentCard() == null) {
            // if there are cards at all
            if (playState.getCardsAll().size() != 0) {
                noCurrentCardTextView.setVisibility(View.VISIBLE); // show no card found text
            }
        } else {
            // The card image is decoded from its stored bytes and then rotated by its orientation,
            // with filtering on, before display.
            Bitmap b = BitmapFactory.decodeByteArray(playState.getCurrentCard().getData(), 0, playState.getCurrentCard().getData().length);

            Matrix matrix = new Matrix();
            matrix.postRotate(playState.getCurrentCard().getOrientationDegrees());
            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            image = new BitmapDrawable(getResources(), b);

            noCurrentCardTextView.setVisibility(View.GONE); // hide no card found text
        }

        currentCardView.setImageDrawable(image);
        // Refreshes the menu so the cards-left count follows each draw.
        invalidateOptionsMenu();
    }

    /**
     * Does nothing when no card is current. When the preference (default true) is on, the next
     * card is drawn right after the current one moves to the hand.
     */
    public void onClickAddToHandButton(View view) {
        if (playState.getCurrentCard() != null) { // only if there is a currently selected card
            playState.addCurrentCardToHand();

            // if draw after add to hand -> draw new currentcard
            boolean drawAfterAddingCardToHand = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_drawAfterAddingCardToHand", true);
            if(drawAfterAddingCardToHand) {
                playState.selectCurrentCard();
            }
            showCurrentCard();
            viewAdapter.swap(playState);
            invalidateOptionsMenu();
        }
    }

    public void onClickDrawButton(View view) {
        drawAnimation();
        // The next card is selected and shown immediately; the animation only flashes the
        // background.
        playState.selectCurrentCard();
        showCurrentCard();
    }

    public void onClickShuffleButton(View view) {
        drawAnimation();
        // Shuffles before drawing, so the new current card comes from the reordered pile.
        playState.shuffle();
        playState.selectCurrentCard();
        showCurrentCard();
    }

    private void drawAnimation() {
        // The flash runs only when the roll animation preference is on, which defaults to off.
        // Each frame sets the card view's background to the animated color value.
        boolean rollAnimation = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_rollAnimation", false);
        if (rollAnimation) {
            ValueAnimator colorAnimation = Utils.getBackgroundFlashAnimation(this, false);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    currentCardView.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();
        }
    }
}
