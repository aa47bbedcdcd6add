/*
 * Describes a user's sign-up for a course. It has the same course and teacher fields as
 * CourseEntity plus a userCourseId, two status codes, two counts, and creation and end times. It
 * repeats those fields rather than extending CourseEntity, so a change to one class is not seen in
 * the other. Setters store values unchanged, and nothing keeps the counts or statuses consistent
 * with each other.
 */
package com.mivarex.entity;

public class CourseSignEntity {
    private String vtag;
    private int teacherId;
    private int courseId;
    private String courseImg;
    private String courseName;
    /**
     * courseStatus and currStatus are two separate int codes; their values are not defined or
     * checked here.
     */
    private int courseStatus;
    private String createTime;
    /**
     * currentNum and courseNum are independent ints, and nothing here keeps currentNum at or below
     * courseNum.
     */
    private int currentNum;
    /**
     * userCourseId is held apart from courseId, and the getters return whichever value was set,
     * with no link between the two.
     */
    private int userCourseId;
    private String teacherPhoto;
    private String teacherName;
    private String levelName;
    /**
     * endTime, like createTime, is a String, so it is not compared with the current time here.
     */
    private String endTime;
    private int currStatus;
    private int courseNum;

    public String getVtag() {
        return vtag;
    }

    public void setVtag(String vtag) {
        this.vtag = vtag;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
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

    public int getCourseStatus() {
        return courseStatus;
    }

    public void setCourseStatus(int courseStatus) {
        this.courseStatus = courseStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getCurrentNum() {
        return currentNum;
    }

    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
    }

    public int getUserCourseId() {
        return userCourseId;
    }

    public void setUserCourseId(int userCourseId) {
        this.userCourseId = userCourseId;
    }

    public String getTeacherPhoto() {
        return teacherPhoto;
    }

    public void setTeacherPhoto(String teacherPhoto) {
        this.teacherPhoto = teacherPhoto;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getCurrStatus() {
        return currStatus;
    }

    public void setCurrStatus(int currStatus) {
        this.currStatus = currStatus;
    }

    public int getCourseNum() {
        return courseNum;
    }

    public void setCourseNum(int courseNum) {
        this.courseNum = courseNum;
    }
}
