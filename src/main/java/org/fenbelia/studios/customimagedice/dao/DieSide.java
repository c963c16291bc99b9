package org.fenbelia.studios.customimagedice.dao;

/**
 * Entity mapped to table "DIE_SIDE": the image bytes of one die side or card, and their file
 * type ("png", "jpg" or "gif").
 */
public class DieSide {

    private Long id;
    private byte[] data;
    private String fileType;
    private Long dieId;

    public DieSide() {
    }

    public DieSide(Long id, byte[] data, String fileType, Long dieId) {
        this.id = id;
        this.data = data;
        this.fileType = fileType;
        this.dieId = dieId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public Long getDieId() {
        return dieId;
    }

    public void setDieId(Long dieId) {
        this.dieId = dieId;
    }

    /** To-one relationship to the die, stored as its id. */
    public void setDie(Die die) {
        dieId = die == null ? null : die.getId();
    }

    /**
     * A new, unsaved side with the same image bytes and file type, on no die.
     */
    public DieSide newInstanceClone() {
        return new DieSide(null, data, fileType, null);
    }

}
