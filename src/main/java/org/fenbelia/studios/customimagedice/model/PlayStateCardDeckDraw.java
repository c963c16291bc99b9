/*
 * Runs a card deck built from the sides of the first die in a dice set, with one card per side.
 * Cards move between a shuffled draw pile (cardsLeft), a single current card, the hand and a
 * discard pile (cardsDrawn). cardsAll holds every card and is where cards are looked up by side
 * id. The lists share the same PlayStateDieSide objects, so an orientation set on a card follows
 * it from list to list. The JSON constructor rebuilds the piles from stored ids, and any JSON
 * error falls back to a fresh shuffle and draw.
 */
package org.fenbelia.studios.customimagedice.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.dao.DieSide;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayStateCardDeckDraw {

    public static final String JSON_FIELD_CARDS_LEFT = "cardsLeft";
    public static final String JSON_FIELD_CARDS_DRAWN = "cardsDrawn";
    public static final String JSON_FIELD_CURRENT_CARD = "currentCard";
    public static final String JSON_FIELD_CARDS_IN_HAND = "cardsInHand";
    public static final String JSON_FIELD_CARDS_IN_HAND_ORIENTATION = "cardsInHandOrientation";

    private PlayStateDieSide currentCard;
    private List<PlayStateDieSide> cardsAll;
    private List<PlayStateDieSide> cardsLeft;
    private List<PlayStateDieSide> cardsDrawn;
    private List<PlayStateDieSide> cardsInHand;
    private RandomOrientationEnum randomOrientationEnum;

    public PlayStateCardDeckDraw() {
    }

    /**
     * Needs at least one die in the set, because only get(0) is read. shuffle must run before
     * selectCurrentCard so the draw pile is filled when the first card is taken.
     */
    public PlayStateCardDeckDraw(DiceSet diceSet) {
        this.randomOrientationEnum = RandomOrientationEnum.fromInt(diceSet.getRandomOrientation());
        this.cardsAll = new ArrayList<>();
        for (DieSide dieSide : diceSet.getDice().get(0).getDieSides())
            cardsAll.add(new PlayStateDieSide(dieSide));
        this.cardsLeft = new ArrayList<>();
        this.cardsDrawn = new ArrayList<>();
        this.cardsInHand = new ArrayList<>();
        shuffle();
        selectCurrentCard();
    }

    public PlayStateCardDeckDraw(DiceSet diceSet, JSONObject json) {
        this.randomOrientationEnum = RandomOrientationEnum.fromInt(diceSet.getRandomOrientation());
        this.cardsAll = new ArrayList<>();
        List<Die> dice = diceSet.getDice();
        for (DieSide dieSide : dice.get(0).getDieSides())
            cardsAll.add(new PlayStateDieSide(dieSide));
        this.cardsLeft = new ArrayList<>();
        this.cardsDrawn = new ArrayList<>();
        this.cardsInHand = new ArrayList<>();
        try {
            // read cards left
            JSONArray jsonArray = json.getJSONArray(JSON_FIELD_CARDS_LEFT);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Ids that match no card in cardsAll are dropped without error.
                PlayStateDieSide card = findCardInDeck(jsonArray.getLong(i));
                if (card != null)
                    cardsLeft.add(card);
            }
            // read cards drawn
            jsonArray = json.getJSONArray(JSON_FIELD_CARDS_DRAWN);
            for (int i = 0; i < jsonArray.length(); i++) {
                PlayStateDieSide card = findCardInDeck(jsonArray.getLong(i));
                if (card != null)
                    cardsDrawn.add(card);
            }
            // read current card
            Long currentCardId = json.optLong(JSON_FIELD_CURRENT_CARD, -1);
            if (currentCardId != -1) {
                PlayStateDieSide currentCard = findCardInDeck(currentCardId);
                if (currentCard == null)
                    selectCurrentCard();
                else
                    this.currentCard = currentCard;
            }
            // read card in hand with orientation
            jsonArray = json.getJSONArray(JSON_FIELD_CARDS_IN_HAND);
            // The orientation array is optional. Entry i belongs to hand entry i, even when that
            // card id was skipped. Without the array, hand cards keep their current orientation.
            JSONArray jsonArrayOrientation = null;
            if (json.has(JSON_FIELD_CARDS_IN_HAND_ORIENTATION))
                jsonArrayOrientation = json.getJSONArray(JSON_FIELD_CARDS_IN_HAND_ORIENTATION);
            for (int i = 0; i < jsonArray.length(); i++) {
                PlayStateDieSide card = findCardInDeck(jsonArray.getLong(i));
                if (card != null) {
                    if (jsonArrayOrientation != null)
                        card.setOrientationDegrees(jsonArrayOrientation.getInt(i));
                    cardsInHand.add(card);
                }
            }
        } catch (JSONException e) {
            // randomize and select card
            shuffle();
            selectCurrentCard();
        }
    }

    /**
     * Linear search over cardsAll by side id. Returns null when no card matches.
     */
    private PlayStateDieSide findCardInDeck(long id) {
        for (PlayStateDieSide card : cardsAll)
            if (card.getId() == id)
                return card;
        return null;
    }

    /**
     * Resets the draw pile to all cards except those in hand, empties the discard pile and drops
     * the current card. For example, 10 cards with 3 in hand leave 7 in cardsLeft. The old current
     * card goes back into the pile, not onto the discards.
     */
    public void shuffle() {
        this.cardsLeft.clear();
        this.cardsLeft.addAll(this.cardsAll);
        // card from hand are removed
        this.cardsLeft.removeAll(this.cardsInHand);
        this.cardsDrawn.clear();
        this.currentCard = null;
        // mix them
        Collections.shuffle(this.cardsLeft);
    }

    public List<PlayStateDieSide> getCardsAll() {
        return cardsAll;
    }

    public List<PlayStateDieSide> getCardsLeft() {
        return cardsLeft;
    }

    public List<PlayStateDieSide> getCardsDrawn() {
        return cardsDrawn;
    }

    public PlayStateDieSide getCurrentCard() {
        return currentCard;
    }

    public List<PlayStateDieSide> getCardsInHand() {
        return cardsInHand;
    }

    /**
     * An empty deck does nothing. When the pile is empty, shuffle clears currentCard first, so the
     * previous card returns to the pile instead of being discarded. If every card is in hand, the
     * pile stays empty and currentCard stays null.
     */
    public void selectCurrentCard() {
        if (this.cardsAll.size() > 0) {
            // if no card left, shuffle again!
            if (this.cardsLeft.isEmpty())
                shuffle();
            // set current card to drawn
            if (this.currentCard != null)
                this.cardsDrawn.add(this.currentCard);
            // draw next card
            if (this.cardsLeft.size() > 0) {
                // Takes the top of the pile and gives it a fresh random orientation allowed by the
                // deck's orientation setting.
                this.currentCard = this.cardsLeft.get(0);
                this.currentCard.setOrientationDegrees(this.randomOrientationEnum.getRandomOrientationDegrees());
                this.cardsLeft.remove(0);
            }
        }
    }

    /**
     * Moves the current card into the hand. No card is current until selectCurrentCard runs again.
     */
    public void addCurrentCardToHand() {
        this.cardsInHand.add(this.currentCard);
        this.currentCard = null;
    }

    public void discardFromHand(PlayStateDieSide card) {
        if (card == null)
            return;
        this.cardsInHand.remove(card);
        this.cardsDrawn.add(card);
    }

    /**
     * Returns a hand card to the draw pile and reshuffles the whole pile, so the card's position
     * is random.
     */
    public void addCardInHandToDrawDeck(PlayStateDieSide card) {
        if (card == null)
            return;
        this.cardsInHand.remove(card);
        this.cardsLeft.add(card);
        Collections.shuffle(cardsLeft);
    }

    public void discardAllFromHand() {
        // Removing through the iterator lets the hand be emptied while it is being walked, without
        // a ConcurrentModificationException.
        Iterator<PlayStateDieSide> playStateDieSideIterator = this.cardsInHand.iterator();
        while (playStateDieSideIterator.hasNext()) {
            PlayStateDieSide card = playStateDieSideIterator.next();
            playStateDieSideIterator.remove();
            this.cardsDrawn.add(card);
        }
    }
}
