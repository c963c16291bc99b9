/*
 * Models one die in play: its sides as PlayStateDieSide objects, the side last rolled, a roll
 * state and an animation flag. The roll state decides whether roll() changes the side. In JSON the
 * last roll is stored as a side id and resolved against this die's own sides. Every constructor
 * except the empty one ends with lastRoll set, by roll() or from JSON. roll() needs at least one
 * side, because Random.nextInt rejects a bound of 0.
 */
package org.fenbelia.studios.customimagedice.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.fenbelia.studios.customimagedice.dao.Die;
import org.fenbelia.studios.customimagedice.dao.DieSide;
import org.fenbelia.studios.customimagedice.helper.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayStateDie implements Serializable {

    public static final String JSON_FIELD_ID = "id";
    public static final String JSON_FIELD_LAST_ROLL = "lastRoll";
    public static final String JSON_FIELD_ROLL_STATE = "rollState";
    public static final String JSON_FIELD_SHOW_ROLL_ANIMATION = "showRollAnimation";

    private Long id;
    private String name;
    private PlayStateDieSide lastRoll;
    /**
     * Starting in ROLL is what lets the constructors' roll() call pick a side.
     */
    private RollStateEnum rollState = RollStateEnum.ROLL;
    private boolean showRollAnimation = true;
    private List<PlayStateDieSide> dieSides;

    public PlayStateDie() {
    }

    public PlayStateDie(Die die) {
        this.id = die.getId();
        this.name = die.getName();
        this.dieSides = new ArrayList<>();
        for (DieSide dieSide : die.getDieSides())
            dieSides.add(new PlayStateDieSide(dieSide));
        this.roll();
    }

    /**
     * If the restore fails partway, fields already read stay set. For example, a missing
     * showRollAnimation keeps the restored lastRoll and rollState, and roll() then changes
     * lastRoll only if that state is ROLL.
     */
    public PlayStateDie(Die die, JSONObject json) {
        this.id = die.getId();
        this.name = die.getName();
        this.dieSides = new ArrayList<>();
        for (DieSide dieSide : die.getDieSides())
            dieSides.add(new PlayStateDieSide(dieSide));
        if (!initFromJson(json))
            this.roll();
    }

    /**
     * Makes new side objects, so their orientation starts at 0. It does not copy lastRoll,
     * rollState or the animation flag; the copy starts in ROLL and is rolled fresh.
     */
    public PlayStateDie(PlayStateDie die) {
        this.id = die.getId();
        this.name = die.getName();
        this.dieSides = new ArrayList<>();
        for (PlayStateDieSide playStateDieSide : die.getDieSides())
            dieSides.add(new PlayStateDieSide(playStateDieSide));
        this.roll();
    }

    private boolean initFromJson(JSONObject json) {
        try {
            Long lastRollId = json.getLong(JSON_FIELD_LAST_ROLL);
            PlayStateDieSide theLastRoll = findPlayStateDieSide(lastRollId);
            if (theLastRoll == null)
                return false;
            this.lastRoll = theLastRoll;
            // valueOf throws IllegalArgumentException for an unknown state name, and the catch
            // below handles it.
            this.rollState = RollStateEnum.valueOf(json.getString(JSON_FIELD_ROLL_STATE));
            this.showRollAnimation = json.getBoolean(JSON_FIELD_SHOW_ROLL_ANIMATION);
        } catch (JSONException | IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    private PlayStateDieSide findPlayStateDieSide(Long lastRollId) {
        if (lastRollId == null)
            return null;
        for (PlayStateDieSide playStateDieSide : dieSides) {
            if (lastRollId.equals(playStateDieSide.getId()))
                return playStateDieSide;
        }
        return null;
    }

    public void roll() {
        roll(false);
    }

    /**
     * forceRoll rolls even a locked die. With 6 sides, nextInt(6) returns 0 to 5, and each side is
     * equally likely.
     */
    public void roll(boolean forceRoll) {
        if (RollStateEnum.ROLL.equals(rollState) || forceRoll) {
            int randomDieSide = Utils.RANDOM.nextInt(dieSides.size());
            lastRoll = dieSides.get(randomDieSide);
        }
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<PlayStateDieSide> getDieSides() {
        return dieSides;
    }

    public PlayStateDieSide getLastRoll() {
        return lastRoll;
    }

    public void setLastRoll(PlayStateDieSide lastRoll) {
        this.lastRoll = lastRoll;
    }

    public RollStateEnum getRollState() {
        return rollState;
    }

    public void setRollState(RollStateEnum rollState) {
        this.rollState = rollState;
    }

    /**
     * Both lock states switch back to ROLL, while ROLL switches to LOCK. PERMANENT_LOCK is
     * therefore reached only through setRollState.
     */
    public void switchRollState() {
        switch (rollState) {
            case ROLL:
                this.rollState = RollStateEnum.LOCK;
                break;
            case LOCK:
            case PERMANENT_LOCK:
                this.rollState = RollStateEnum.ROLL;
                break;
        }
    }

    public boolean isInRollState() {
        return RollStateEnum.ROLL.equals(rollState);
    }

    public boolean isInLockState() {
        return RollStateEnum.LOCK.equals(rollState);
    }

    public boolean isInPermanentLockState() {
        return RollStateEnum.PERMANENT_LOCK.equals(rollState);
    }

    public boolean isShowRollAnimation() {
        return showRollAnimation;
    }

    public void setShowRollAnimation(boolean showRollAnimation) {
        this.showRollAnimation = showRollAnimation;
    }

    /**
     * Needs lastRoll to be non-null, which the no-argument constructor does not provide.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put(JSON_FIELD_ID, id)
                .put(JSON_FIELD_LAST_ROLL, lastRoll.getId())
                .put(JSON_FIELD_ROLL_STATE, rollState.name())
                .put(JSON_FIELD_SHOW_ROLL_ANIMATION, showRollAnimation);
    }
}
