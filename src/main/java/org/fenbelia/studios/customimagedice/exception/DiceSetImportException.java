package org.fenbelia.studios.customimagedice.exception;

/**
 * A dice set zip that can't be imported. Type 0: the file holds no zip entries; type 1: it holds
 * no diceset.json.
 */
public class DiceSetImportException extends Exception {

    private final int type;

    public DiceSetImportException(int type) {
        super("Dice set import failed, type " + type);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
