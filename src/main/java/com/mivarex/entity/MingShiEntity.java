/*
 * Holds five teacher-related values (an int teacherId and four Strings), each behind a getter and
 * setter that pass the value through unchanged. With no declared constructor, a new instance has
 * teacherId 0 and null Strings. It stores a photoUri where TeacherEntity and MoreStarEntity use
 * imgUri and teacherPhoto.
 */
package com.mivarex.entity;

public class MingShiEntity {
    private int teacherId;
    private String photoUri;
    private String teacherName;
    private String artField;
    private String vtag;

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

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }
}
