/*
 * Roll states of a die: only ROLL lets roll() without force change the side.
 */
package org.fenbelia.studios.customimagedice.model;

public enum RollStateEnum {
    ROLL,
    LOCK,
    PERMANENT_LOCK;
}
