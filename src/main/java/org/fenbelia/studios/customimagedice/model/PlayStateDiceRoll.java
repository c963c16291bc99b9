/*
 * Holds one roll of a dice set. It keeps the roll counter, one PlayStateDie per physical die (a
 * Die's count expands into that many entries) and one PlayStateDiceCount per die type. Dice with
 * no sides are left out of both lists. Restoring from JSON is all or nothing: a JSON error or an
 * id not in the set rebuilds both lists from the dice set, with rollCount set back to 1.
 */
package org.fenbelia.studios.customimagedice.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.fenbelia.studios.customimagedice.dao.DiceSet;
import org.fenbelia.studios.customimagedice.dao.Die;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayStateDiceRoll implements Serializable {

    public static final String JSON_FIELD_ROLL_COUNT = "rollCount";
    public static final String JSON_FIELD_DICE = "dice";
    public static final String JSON_FIELD_DICE_COUNTS = "diceCounts";

    private int rollCount;
    private List<PlayStateDie> dice;
    private List<PlayStateDiceCount> diceCounts;

    public PlayStateDiceRoll() {
        super();
    }

    /**
     * A fresh roll counts as roll number 1.
     */
    public PlayStateDiceRoll(DiceSet diceSet) {
        this.rollCount = 1;
        initDice(diceSet);
        initDiceCounts(diceSet);
    }

    public PlayStateDiceRoll(DiceSet diceSet, JSONObject json) {
        if (!initFromJson(diceSet, json)) {
            this.rollCount = 1;
            initDice(diceSet);
            initDiceCounts(diceSet);
        }
    }

    private boolean initFromJson(DiceSet diceSet, JSONObject json) {
        try {
            // read roll count
            rollCount = json.getInt(JSON_FIELD_ROLL_COUNT);
            // read dice
            this.dice = new ArrayList<>();
            JSONArray diceJsonArray = json.getJSONArray(JSON_FIELD_DICE);
            for (int i = 0; i < diceJsonArray.length(); i++) {
                JSONObject dieJson = diceJsonArray.getJSONObject(i);
                // A stored die id missing from the set aborts the restore, and the constructor
                // then rebuilds everything.
                Die die = findDieInDiceSet(diceSet, dieJson.getLong(PlayStateDie.JSON_FIELD_ID));
                if (die == null)
                    return false;
                // Dice without sides are skipped rather than treated as errors, which matches
                // initDice.
                if (die.getDieSides().size() > 0)
                    this.dice.add(new PlayStateDie(die, dieJson));
            }
            // read dice counts
            this.diceCounts = new ArrayList<>();
            JSONArray diceCountsJsonArray = json.getJSONArray(JSON_FIELD_DICE_COUNTS);
            for (int i = 0; i < diceCountsJsonArray.length(); i++) {
                JSONObject dieCountJson = diceCountsJsonArray.getJSONObject(i);
                Die die = findDieInDiceSet(diceSet, dieCountJson.getLong(PlayStateDiceCount.JSON_FIELD_ID));
                if (die == null)
                    return false;
                if (die.getDieSides().size() > 0)
                    this.diceCounts.add(new PlayStateDiceCount(die, dieCountJson));
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Linear search by id. Returns null for a null id or when nothing matches.
     */
    private Die findDieInDiceSet(DiceSet diceSet, Long dieId) {
        if (dieId == null)
            return null;
        for (Die die : diceSet.getDice()) {
            if (dieId.equals(die.getId()))
                return die;
        }
        return null;
    }

    /**
     * For example, a die with count 3 adds three PlayStateDie entries, each rolled as it is built.
     * A count of 0 adds none.
     */
    private void initDice(DiceSet diceSet) {
        this.dice = new ArrayList<>();
        for (Die die : diceSet.getDice()) {
            if (die.getDieSides().size() > 0)
                for (int i = 0; i < die.getCount(); i++)
                    this.dice.add(new PlayStateDie(die));
        }
    }

    private void initDiceCounts(DiceSet diceSet) {
        this.diceCounts = new ArrayList<>();
        for (Die die : diceSet.getDice()) {
            if (die.getDieSides().size() > 0)
                this.diceCounts.add(new PlayStateDiceCount(die));
        }
    }

    /**
     * Dice that are not in ROLL state keep their last side, because roll() without force only
     * changes ROLL dice.
     */
    public void randomizeDice() {
        for (PlayStateDie die : dice)
            die.roll();
    }

    public int getRollCount() {
        return rollCount;
    }

    public void incrementRollCount() {
        this.rollCount++;
    }

    public void setRollCount(int rollCount) {
        this.rollCount = rollCount;
    }

    public List<PlayStateDie> getDice() {
        return dice;
    }

    public List<PlayStateDiceCount> getDiceCounts() {
        return diceCounts;
    }
}
