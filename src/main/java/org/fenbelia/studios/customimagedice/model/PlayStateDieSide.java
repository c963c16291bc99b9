/*
 * Holds one image side of a die: its id, image bytes, file type and an orientation in degrees for
 * the current play. Both copying constructors take the id, data and file type but leave
 * orientation at 0. Copying from another PlayStateDieSide shares the same byte array.
 */
package org.fenbelia.studios.customimagedice.model;

import java.io.Serializable;

import org.fenbelia.studios.customimagedice.dao.DieSide;

public class PlayStateDieSide implements Serializable {

    private Long id;
    private byte[] data;
    private String fileType;
    private int orientationDegrees = 0;

    public PlayStateDieSide() {
    }

    public PlayStateDieSide(DieSide dieSide) {
        this.id = dieSide.getId();
        this.data = dieSide.getData();
        this.fileType = dieSide.getFileType();
    }

    public PlayStateDieSide(PlayStateDieSide dieSide) {
        this.id = dieSide.getId();
        this.data = dieSide.getData();
        this.fileType = dieSide.getFileType();
    }

    public Long getId() {
        return id;
    }

    public byte[] getData() {
        return data;
    }

    public String getFileType() {
        return fileType;
    }

    public int getOrientationDegrees() {
        return orientationDegrees;
    }

    public void setOrientationDegrees(int orientationDegrees) {
        this.orientationDegrees = orientationDegrees;
    }
}
