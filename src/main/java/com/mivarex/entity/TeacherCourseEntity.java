/*
 * Holds one course together with a user's position in it: course id, image, name and courseNum,
 * the current number, status and video id, the userCourseId, and the user's id, name and photo.
 * Accessors are direct reads and writes, so nothing here relates currentNum to courseNum.
 */
package com.mivarex.entity;

public class TeacherCourseEntity {
    private int courseId;
    private String courseImg;
    private String courseName;
    /**
     * courseNum and currentNum are independent ints; progress computed as currentNum / courseNum
     * truncates (3 / 10 is 0, while 3 * 100 / 10 is 30) and throws ArithmeticException when
     * courseNum is still its default 0.
     */
    private int courseNum;
    private int currentNum;
    private int currStatus;
    private int currVideoId;
    /**
     * userCourseId is an id separate from courseId and userId; nothing here derives it from them.
     */
    private int userCourseId;
    private int userId;
    private String userName;
    private String userPhoto;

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

    public int getCourseNum() {
        return courseNum;
    }

    public void setCourseNum(int courseNum) {
        this.courseNum = courseNum;
    }

    public int getCurrentNum() {
        return currentNum;
    }

    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
    }

    public int getCurrStatus() {
        return currStatus;
    }

    public void setCurrStatus(int currStatus) {
        this.currStatus = currStatus;
    }

    public int getCurrVideoId() {
        return currVideoId;
    }

    public void setCurrVideoId(int currVideoId) {
        this.currVideoId = currVideoId;
    }

    public int getUserCourseId() {
        return userCourseId;
    }

    public void setUserCourseId(int userCourseId) {
        this.userCourseId = userCourseId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }
}
