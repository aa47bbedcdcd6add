/*
 * Holds a course search result: an id, a title and a video image, a level name, and the teacher's
 * id, name and photo. SearchTingkeEntity extends it, adding a click count and an artType.
 */
package com.mivarex.entity;

public class SearchOnlineClassEntity {
    /**
     * videoImg is stored as given, and no URI check is done here.
     */
    private String videoImg;
    private String title;
    /**
     * id is the result's own id, separate from teacherId; both default to 0 when unset.
     */
    private int id;
    private String levelName;
    private int teacherId;
    private String teacherName;
    private String teacherPhoto;

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherPhoto() {
        return teacherPhoto;
    }

    public void setTeacherPhoto(String teacherPhoto) {
        this.teacherPhoto = teacherPhoto;
    }
}
