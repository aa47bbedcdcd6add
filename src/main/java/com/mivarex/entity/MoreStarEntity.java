/*
 * Holds teacher display values (teacherId, imgUri, teacherName, artField, vtag and teacherPhoto)
 * plus an int levelId, each through a getter and setter that store and return the value as given.
 * Its fields are those of TeacherEntity with levelId added. No constructor is declared, so
 * teacherId and levelId start at 0 and the Strings at null until set.
 */
package com.mivarex.entity;

public class MoreStarEntity {
    private int teacherId;
    private String imgUri;
    private String teacherName;
    private String artField;
    private String vtag;
    private String teacherPhoto;
    private int levelId;

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public String getTeacherPhoto() {
        return teacherPhoto;
    }

    public void setTeacherPhoto(String teacherPhoto) {
        this.teacherPhoto = teacherPhoto;
    }

    public String getVtag() {
        return vtag;
    }

    public void setVtag(String vtag) {
        this.vtag = vtag;
    }

    public String getArtField() {
        return artField;
    }

    public void setArtField(String artField) {
        this.artField = artField;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getImgUri() {
        return imgUri;
    }

    public void setImgUri(String imgUri) {
        this.imgUri = imgUri;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }
}
