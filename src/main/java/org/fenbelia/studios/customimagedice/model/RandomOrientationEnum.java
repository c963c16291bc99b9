/*
 * Each constant's number is how many leading entries of DEGREES it may pick from. For example,
 * UP_DOWN_RIGHT (3) returns 0, 180 or 90, each equally likely. fromInt maps null and any value
 * other than 2 to 4 to ONLY_UP, whose only choice is 0.
 */
package org.fenbelia.studios.customimagedice.model;

import java.util.Random;

public enum RandomOrientationEnum {
    ONLY_UP(1),
    UP_DOWN(2),
    UP_DOWN_RIGHT(3),
    UP_DOWN_RIGHT_LEFT(4);

    private static final Random RANDOM = new Random();
    private static final int[] DEGREES = {0, 180, 90, 270};
    private int orientation;

    private RandomOrientationEnum(int orientation) {
        this.orientation = orientation;
    }

    public static RandomOrientationEnum fromInt(Integer orientation) {
        if (orientation == null)
            return ONLY_UP;
        switch (orientation) {
            case 2:
                return UP_DOWN;
            case 3:
                return UP_DOWN_RIGHT;
            case 4:
                return UP_DOWN_RIGHT_LEFT;
            default:
                return ONLY_UP;
        }
    }

    public int getRandomOrientationDegrees() {
        return DEGREES[RANDOM.nextInt(orientation)];
    }

    public int getOrientation() {
        return orientation;
    }
}
