/*
 * Describes one course as listed with its teacher. It holds the course's id, name and image, a
 * level name, the teacher's id, name and photo, and a vtag string. It is a plain holder whose
 * setters store each value as given.
 */
package com.mivarex.entity;

public class CourseEntity {
    /**
     * The teacher fields sit alongside the course fields, so one object carries both. teacherId is
     * not checked against teacherName.
     */
    private String teacherName;
    private int courseId;
    private String courseImg;
    private String courseName;
    private String levelName;
    private int teacherId;
    private String teacherPhoto;
    /**
     * vtag is kept as a raw String with no format applied.
     */
    private String vtag;

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseImg() {
        return courseImg;
    }

    public void setCourseImg(String courseImg) {
        this.courseImg = courseImg;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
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
}
