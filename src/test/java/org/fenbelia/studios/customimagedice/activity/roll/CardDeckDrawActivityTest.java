/*
 * Exercises the card-deck draw screen. A deck is seeded and opened from the list, and the tests
 * drive draw, add-to-hand, shuffle, the hand-card dialog and the pile dialogs. Results are read
 * from the first options-menu item, the hand RecyclerView and the current card image. The menu
 * title counts cards left in the draw pile against the deck size, and a card is already shown when
 * the screen opens, so a three-card deck starts at 2 of 3. The draw state must survive both
 * recreation and a fresh activity built from the same intent.
 */
package org.fenbelia.studios.customimagedice.activity.roll;

import static org.fenbelia.studios.customimagedice.TestSupport.clickButton;
import static org.fenbelia.studios.customimagedice.TestSupport.clickButtonWithText;
import static org.fenbelia.studios.customimagedice.TestSupport.idle;
import static org.fenbelia.studios.customimagedice.TestSupport.insertDiceSet;
import static org.fenbelia.studios.customimagedice.TestSupport.optionsMenu;
import static org.fenbelia.studios.customimagedice.TestSupport.tapInList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.db.DaoManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CardDeckDrawActivityTest {

    /** Starts the app with a deck of three cards, 10, 11 and 12 px wide, and taps it. */
    public static ActivityController<CardDeckDrawActivity> startDraw(int randomOrientation) {
        // Type 1 makes the set a card deck.
        DiceSet deck = insertDiceSet("Deck", 1, 3);
        deck.setRandomOrientation(randomOrientation);
        // The orientation is written back through the dao before the deck is tapped, so the screen
        // opens with it.
        DaoManager.INSTANCE.diceSetDao.update(deck);
        return tapInList(deck, CardDeckDrawActivity.class);
    }

    private static String cardsLeft(CardDeckDrawActivity activity) {
        return optionsMenu(activity).getItem(0).getTitle().toString();
    }

    static RecyclerView hand(CardDeckDrawActivity activity) {
        RecyclerView hand = activity.findViewById(R.id.cardsInHandView);
        // Pending work is run so the RecyclerView has bound its items before callers read its
        // adapter or view holders.
        idle();
        return hand;
    }

    private static Drawable currentCard(CardDeckDrawActivity activity) {
        return ((ImageView) activity.findViewById(R.id.currentCardView)).getDrawable();
    }

    @Test
    public void drawsShufflesAndTakesCardsIntoTheHand() {
        CardDeckDrawActivity activity = startDraw(1).get();
        // One card is shown at once, so 3 − 1 = 2 are left.
        assertEquals("Cards left: 2 of 3", cardsLeft(activity));

        clickButtonWithText(activity, R.string.cardDeckDraw_draw);
        assertEquals("Cards left: 1 of 3", cardsLeft(activity));

        clickButtonWithText(activity, R.string.cardDeckDraw_addToHand);
        assertEquals(1, hand(activity).getAdapter().getItemCount());
        // Adding the shown card to the hand draws the next one, so the count drops to 0 and a card
        // is still displayed.
        assertEquals("Cards left: 0 of 3", cardsLeft(activity));
        assertTrue(currentCard(activity) != null);

        // the card in the hand stays out of the shuffled deck
        clickButtonWithText(activity, R.string.cardDeckDraw_shuffle);
        // Shuffling returns every card but the one in hand and then shows one: 3 − 1 − 1 = 1.
        assertEquals("Cards left: 1 of 3", cardsLeft(activity));
        assertEquals(1, hand(activity).getAdapter().getItemCount());
    }

    @Test
    public void turnsCardsAtRandomWhenTheDeckSaysSo() {
        // Orientation 4 turns cards at random.
        CardDeckDrawActivity activity = startDraw(4).get();
        boolean turned = false;
        for (int i = 0; i < 60 && !turned; i++) {
            clickButtonWithText(activity, R.string.cardDeckDraw_draw);
            // A drawn card taller than 10 px counts as turned; up to 60 draws give the random turn
            // room to happen.
            turned = currentCard(activity).getIntrinsicHeight() > 10;
        }
        assertTrue(turned);
    }

    private static AlertDialog tapHandCard(CardDeckDrawActivity activity, int position) {
        hand(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // The dialog's buttons decide where the tapped hand card goes.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static int pileSize(CardDeckDrawActivity activity, int menuId) {
        shadowOf(activity).clickMenuItem(menuId);
        idle();
        RecyclerView pile = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        // Opens a pile dialog from the menu and returns how many cards it lists.
        return pile.getAdapter().getItemCount();
    }

    @Test
    public void handCardsGoToTheDiscardOrDrawPileAndTheHandIsDiscarded() {
        CardDeckDrawActivity activity = startDraw(1).get();
        clickButtonWithText(activity, R.string.cardDeckDraw_addToHand);
        clickButtonWithText(activity, R.string.cardDeckDraw_addToHand);
        assertEquals(2, hand(activity).getAdapter().getItemCount());
        // The two cards not yet in the hand were both taken into it, so the draw pile is empty.
        assertEquals(0, pileSize(activity, R.id.action_cardDeckDraw_showLeft));

        // The negative button moves the card to the discard pile.
        clickButton(tapHandCard(activity, 0), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, hand(activity).getAdapter().getItemCount());
        assertEquals(1, pileSize(activity, R.id.action_cardDeckDraw_showDiscard));

        // The neutral button puts the card back into the draw pile, raising the left count to 1.
        clickButton(tapHandCard(activity, 0), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, hand(activity).getAdapter().getItemCount());
        assertEquals(1, pileSize(activity, R.id.action_cardDeckDraw_showLeft));
        assertEquals("Cards left: 1 of 3", cardsLeft(activity));

        clickButtonWithText(activity, R.string.cardDeckDraw_addToHand);
        shadowOf(activity).clickMenuItem(R.id.action_cardDeckDraw_discardHand);
        assertEquals(0, hand(activity).getAdapter().getItemCount());
        // Discarding the hand moves its one card onto the discard pile, which then holds 2.
        assertEquals(2, pileSize(activity, R.id.action_cardDeckDraw_showDiscard));
    }

    @Test
    public void theDrawIsKeptAcrossLeavingAndRotation() {
        ActivityController<CardDeckDrawActivity> controller = startDraw(1);
        CardDeckDrawActivity activity = controller.get();
        clickButtonWithText(activity, R.string.cardDeckDraw_addToHand);
        int currentWidth = currentCard(activity).getIntrinsicWidth();

        // recreate() stands for a rotation; the shown card is matched by width, since each card
        // has a different width.
        activity = controller.recreate().get();
        assertEquals(1, hand(activity).getAdapter().getItemCount());
        assertEquals(currentWidth, currentCard(activity).getIntrinsicWidth());

        controller.pause().stop().destroy();
        // After a full destroy, a new activity from the same intent must still find the hand, the
        // counts and the shown card.
        activity = Robolectric.buildActivity(CardDeckDrawActivity.class, activity.getIntent()).setup().get();
        assertEquals("Cards left: 1 of 3", cardsLeft(activity));
        assertEquals(1, hand(activity).getAdapter().getItemCount());
        assertEquals(currentWidth, currentCard(activity).getIntrinsicWidth());
    }

    @Test
    public void anEmptyDeckSaysSoAndDrawsNothing() {
        // A deck of type 1 with no cards.
        CardDeckDrawActivity activity = tapInList(insertDiceSet("Empty", 1, 0), CardDeckDrawActivity.class).get();

        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.noCardsText).getVisibility());
        clickButtonWithText(activity, R.string.cardDeckDraw_draw);
        assertNull(currentCard(activity));
        // With no cards both counts are 0, and drawing leaves no image.
        assertEquals("Cards left: 0 of 0", cardsLeft(activity));
    }
}
