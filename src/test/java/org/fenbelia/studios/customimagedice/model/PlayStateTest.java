/*
 * Checks the play-state model: restoring saved dice rolls and card draws from JSON, rolling and
 * locking dice, drawing through a deck and reshuffling it, and picking random orientations. Each
 * test builds its dice set or deck through insertDiceSet, wraps it in a play-state object and then
 * drives that object's methods. JSON that names sides or cards the set does not hold must still
 * restore cleanly. Where results are random, the tests repeat a draw often enough that every
 * allowed outcome is expected to appear.
 */
package org.fenbelia.studios.customimagedice.model;

import static org.fenbelia.studios.customimagedice.TestSupport.insertDiceSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * the Robolectric runner runs these tests on the plain JVM instead of a device
 */
@RunWith(RobolectricTestRunner.class)
public class PlayStateTest {

    @Test
    public void aSavedRollComesBackAndAStaleOneStartsAfresh() throws JSONException, IOException {
        DiceSet diceSet = insertDiceSet("Set", 0, 3, 2, 0);
        PlayStateDiceRoll roll = new PlayStateDiceRoll(diceSet);
        // the die without sides is left out
        assertEquals(2, roll.getDice().size());
        assertEquals(2, roll.getDiceCounts().size());
        // a roll with its dice serializes
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(roll);
        PlayStateDie die = roll.getDice().get(0);
        die.switchRollState();

        // the first die is saved locked, the first count is raised to 5, and the second count
        // entry holds only an id
        JSONObject json = new JSONObject().put("rollCount", 4)
                .put("dice", new JSONArray().put(die.toJson()).put(roll.getDice().get(1).toJson()))
                .put("diceCounts", new JSONArray().put(roll.getDiceCounts().get(0).toJson().put("count", 5))
                        .put(new JSONObject().put("id", 2L)));
        PlayStateDiceRoll restored = new PlayStateDiceRoll(diceSet, json);
        assertEquals(4, restored.getRollCount());
        assertEquals(die.getLastRoll().getId(), restored.getDice().get(0).getLastRoll().getId());
        assertEquals(RollStateEnum.LOCK, restored.getDice().get(0).getRollState());
        assertEquals(5, restored.getDiceCounts().get(0).getCount());
        // a count that was not saved is the die's own
        assertEquals(1, restored.getDiceCounts().get(1).getCount());

        // a die id the set does not hold makes the whole saved roll stale
        json.getJSONArray("dice").getJSONObject(1).put("id", 99);
        PlayStateDiceRoll fresh = new PlayStateDiceRoll(diceSet, json);
        // a stale roll is dropped whole, so the count goes back to 1 and the locked die rolls
        // again
        assertEquals(1, fresh.getRollCount());
        assertEquals(RollStateEnum.ROLL, fresh.getDice().get(0).getRollState());
    }

    @Test
    public void aDieWithAnUnknownFaceOrStateRollsAgain() throws JSONException {
        Die die = insertDiceSet("Set", 0, 2).getDice().get(0);

        PlayStateDie unknownFace = new PlayStateDie(die, new JSONObject().put("lastRoll", 99)
                .put("rollState", "LOCK").put("showRollAnimation", false));
        // a face id the die does not have is replaced by one of its own sides
        assertTrue(unknownFace.getDieSides().contains(unknownFace.getLastRoll()));
        assertEquals(RollStateEnum.ROLL, unknownFace.getRollState());

        PlayStateDie unknownState = new PlayStateDie(die, new JSONObject().put("lastRoll", die.getDieSides().get(1).getId())
                .put("rollState", "STUCK").put("showRollAnimation", false));
        assertEquals(RollStateEnum.ROLL, unknownState.getRollState());
        // an unknown state also brings back the roll animation, although false was saved
        assertTrue(unknownState.isShowRollAnimation());
    }

    @Test
    public void onlyDiceInRollStateRollUnlessForced() {
        PlayStateDiceRoll roll = new PlayStateDiceRoll(insertDiceSet("Set", 0, 3, 3, 3));
        PlayStateDie locked = roll.getDice().get(0);
        PlayStateDie lockedForGood = roll.getDice().get(1);
        locked.switchRollState();
        lockedForGood.setRollState(RollStateEnum.PERMANENT_LOCK);
        PlayStateDieSide lockedFace = locked.getLastRoll();
        PlayStateDieSide lockedForGoodFace = lockedForGood.getLastRoll();

        Set<Long> freeFaces = new HashSet<>();
        Set<Long> forcedFaces = new HashSet<>();
        // if faces are equally likely, 60 rolls miss one of three faces with a chance of about one
        // in ten billion
        for (int i = 0; i < 60; i++) {
            roll.randomizeDice();
            freeFaces.add(roll.getDice().get(2).getLastRoll().getId());
            assertSame(lockedFace, locked.getLastRoll());
            assertSame(lockedForGoodFace, lockedForGood.getLastRoll());
            // a forced roll moves a die even while it is locked
            locked.roll(true);
            forcedFaces.add(locked.getLastRoll().getId());
            // the forced roll changed the face, so the next pass must compare against the new one
            lockedFace = locked.getLastRoll();
        }
        assertEquals(3, freeFaces.size());
        assertEquals(3, forcedFaces.size());

        // a tap locks and unlocks; either lock unlocks to ROLL
        lockedForGood.switchRollState();
        assertEquals(RollStateEnum.ROLL, lockedForGood.getRollState());
        locked.switchRollState();
        assertEquals(RollStateEnum.ROLL, locked.getRollState());

        // another of a die starts unlocked with sides of its own
        PlayStateDie copy = new PlayStateDie(lockedForGood);
        assertEquals(lockedForGood.getId(), copy.getId());
        // the copy keeps the die id but gets side objects of its own
        assertNotSame(lockedForGood.getDieSides().get(0), copy.getDieSides().get(0));
    }

    /**
     * cards are compared by id because restored or reshuffled decks can hold different objects for
     * the same card
     */
    private static Set<Long> ids(List<PlayStateDieSide> cards) {
        Set<Long> ids = new HashSet<>();
        for (PlayStateDieSide card : cards) {
            ids.add(card.getId());
        }
        return ids;
    }

    @Test
    public void theDeckIsDrawnThroughThenReshuffledWithoutTheHand() {
        PlayStateCardDeckDraw draw = new PlayStateCardDeckDraw(insertDiceSet("Deck", 1, 4));
        Set<Long> seen = new HashSet<>();
        // a new draw already shows a current card
        seen.add(draw.getCurrentCard().getId());
        draw.addCurrentCardToHand();
        assertNull(draw.getCurrentCard());
        // each selection moves the shown card to the drawn pile, so after three selections two are
        // drawn and the third is shown
        for (int i = 0; i < 3; i++) {
            draw.selectCurrentCard();
            seen.add(draw.getCurrentCard().getId());
        }
        assertEquals(4, seen.size());
        assertEquals(2, draw.getCardsDrawn().size());

        // the deck is empty: the next draw reshuffles all but the hand
        draw.selectCurrentCard();
        assertEquals(0, draw.getCardsDrawn().size());
        assertEquals(2, draw.getCardsLeft().size());
        assertTrue(!draw.getCardsLeft().contains(draw.getCurrentCard()));
        assertTrue(!ids(draw.getCardsLeft()).contains(draw.getCardsInHand().get(0).getId()));

        PlayStateDieSide handCard = draw.getCardsInHand().get(0);
        // a card sent back from the hand goes to the cards left as the same object
        draw.addCardInHandToDrawDeck(handCard);
        assertTrue(draw.getCardsLeft().contains(handCard));
        draw.addCurrentCardToHand();
        draw.discardFromHand(null);
        // whatever the null discard does, the one card in hand ends on the drawn pile
        draw.discardAllFromHand();
        assertEquals(0, draw.getCardsInHand().size());
        assertEquals(1, draw.getCardsDrawn().size());
    }

    @Test
    public void aSavedDrawComesBackWithoutStaleCards() throws JSONException {
        DiceSet deck = insertDiceSet("Deck", 1, 3);
        // these ids are taken to be the ones the three inserted cards receive
        List<Long> cardIds = List.of(1L, 2L, 3L);
        // card 99 is not in the deck, and the 270 sets the orientation of the one card in hand
        JSONObject json = new JSONObject()
                .put("cardsLeft", new JSONArray().put(cardIds.get(0)).put(99))
                .put("cardsDrawn", new JSONArray().put(cardIds.get(1)))
                .put("cardsInHand", new JSONArray().put(cardIds.get(2)))
                .put("cardsInHandOrientation", new JSONArray().put(270));
        PlayStateCardDeckDraw draw = new PlayStateCardDeckDraw(deck, json);
        // the unknown card 99 is dropped from the cards left
        assertEquals(Set.of(1L), ids(draw.getCardsLeft()));
        assertEquals(Set.of(2L), ids(draw.getCardsDrawn()));
        assertEquals(270, draw.getCardsInHand().get(0).getOrientationDegrees());
        // the saved JSON has no current card, so none is shown
        assertNull(draw.getCurrentCard());

        // a current card that is gone is replaced by a fresh draw
        draw = new PlayStateCardDeckDraw(deck, json.put("currentCard", 99));
        // only card 1 is left to draw, so it becomes the current card
        assertEquals(Long.valueOf(1L), draw.getCurrentCard().getId());

        // without a hand the saved draw is dropped and the deck reshuffled
        json.remove("cardsInHand");
        // the unknown current card 99 is still in the JSON at this point
        draw = new PlayStateCardDeckDraw(deck, json);
        assertEquals(0, draw.getCardsDrawn().size());
        // all three cards are reshuffled: one is shown and two are left
        assertEquals(2, draw.getCardsLeft().size());
    }

    @Test
    public void randomOrientationsUseTheFirstDegreesOfTheirKind() {
        assertEquals(RandomOrientationEnum.ONLY_UP, RandomOrientationEnum.fromInt(null));
        // null and values out of range fall back to ONLY_UP
        assertEquals(RandomOrientationEnum.ONLY_UP, RandomOrientationEnum.fromInt(7));
        assertEquals(RandomOrientationEnum.UP_DOWN, RandomOrientationEnum.fromInt(2));
        assertEquals(RandomOrientationEnum.UP_DOWN_RIGHT, RandomOrientationEnum.fromInt(3));
        assertEquals(RandomOrientationEnum.UP_DOWN_RIGHT_LEFT, RandomOrientationEnum.fromInt(4));

        // each kind adds one more angle to the previous kind's set, indexed by its orientation
        // number minus one
        List<Set<Integer>> expected = List.of(Set.of(0), Set.of(0, 180), Set.of(0, 180, 90), Set.of(0, 180, 90, 270));
        for (RandomOrientationEnum orientation : RandomOrientationEnum.values()) {
            Set<Integer> degrees = new HashSet<>();
            // with 200 draws, missing one of four equally likely angles has a chance of about four
            // times three quarters to the 200th power
            for (int i = 0; i < 200; i++) {
                degrees.add(orientation.getRandomOrientationDegrees());
            }
            assertEquals(expected.get(orientation.getOrientation() - 1), degrees);
        }
    }
}
