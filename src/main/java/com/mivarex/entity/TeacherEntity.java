/*
 * Holds six teacher display values (an int teacherId and five Strings: imgUri, teacherName,
 * artField, vtag and teacherPhoto), each read and written directly through a getter and setter.
 * Its fields are those of MoreStarEntity without levelId. With no declared constructor, a new
 * instance has teacherId 0 and every String null.
 */
package com.mivarex.entity;

public class TeacherEntity {
    private int teacherId;
    private String imgUri;
    private String teacherName;
    private String artField;
    private String vtag;
    private String teacherPhoto;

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
