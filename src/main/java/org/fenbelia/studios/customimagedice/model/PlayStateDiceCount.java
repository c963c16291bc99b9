/*
 * Tracks how many of one die type are in play. The count starts from the Die's own count or is
 * restored from JSON. toJson writes only the id and the count, so the name and hasSides are always
 * recomputed from the Die on restore. hasSides is true when the die has at least one side.
 */
package org.fenbelia.studios.customimagedice.model;

import java.io.Serializable;

import org.fenbelia.studios.customimagedice.dao.Die;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayStateDiceCount implements Serializable {

    public static final String JSON_FIELD_ID = "id";
    public static final String JSON_FIELD_COUNT = "count";

    private Long id;
    private String name;
    private int count;
    private boolean hasSides;

    public PlayStateDiceCount() {
        super();
    }

    public PlayStateDiceCount(Die die) {
        this.id = die.getId();
        this.name = die.getName();
        this.count = die.getCount();
        this.hasSides = die.getDieSides().size() > 0;
    }

    /**
     * Falls back to the die's stored count when the JSON has no readable count.
     */
    public PlayStateDiceCount(Die die, JSONObject json) {
        this.id = die.getId();
        this.name = die.getName();
        this.hasSides = die.getDieSides().size() > 0;
        if (!initFromJson(json))
            count = die.getCount();
    }

    private boolean initFromJson(JSONObject json) {
        try {
            this.count = json.getInt(JSON_FIELD_COUNT);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Neither method checks bounds, so repeated decrements can take the count below zero.
     */
    public void incrementCount() {
        this.count++;
    }

    public void decrementCount() {
        this.count--;
    }

    public boolean isHasSides() {
        return hasSides;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put(JSON_FIELD_ID, id)
                .put(JSON_FIELD_COUNT, count);
    }
}
