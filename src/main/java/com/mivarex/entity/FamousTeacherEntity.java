/*
 * Carries one famous-teacher list item, mixing teacher, course, video, user and pricing data in
 * one flat object of twenty fields. It holds two video ids and two images: videoId goes with
 * videoImg, and tvideoId goes with tvideoImg, so code reading it must pick the pair it means. Each
 * setter stores its argument unchanged, and unset fields keep Java defaults.
 */
package com.mivarex.entity;

public class FamousTeacherEntity {
    /**
     * rateNum and score are separate ints, and no average or total is computed from them here.
     */
    private int rateNum;
    /**
     * createTime is a String here, not a long timestamp.
     */
    private String createTime;
    private String videoImg;
    private String teacherPhoto;
    private int score;
    /**
     * userId and userName describe a user held apart from the teacher fields teacherId and
     * teacherName.
     */
    private int userId;
    /**
     * price and preferential are both ints with no decimal part, and no figure is derived from the
     * two here. OrderListEntity, by contrast, keeps its amounts as doubles.
     */
    private int preferential;
    /**
     * tvideoId reads as 0 when no second video is set, so 0 cannot tell an unset value from a real
     * id of 0.
     */
    private int tvideoId;
    private int courseId;
    private String teacherName;
    /**
     * currentNum is stored as given, with no upper bound.
     */
    private int currentNum;
    /**
     * vtag is a raw String, copied as is like the vtag of CourseEntity.
     */
    private String vtag;
    private String title;
    private int price;
    private int videoId;
    private String levelName;
    private String tvideoImg;
    private String userName;
    private int teacherId;
    private String courseName;

    public int getRateNum() {
        return rateNum;
    }

    public void setRateNum(int rateNum) {
        this.rateNum = rateNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public String getTeacherPhoto() {
        return teacherPhoto;
    }

    public void setTeacherPhoto(String teacherPhoto) {
        this.teacherPhoto = teacherPhoto;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getPreferential() {
        return preferential;
    }

    public void setPreferential(int preferential) {
        this.preferential = preferential;
    }

    public int getTvideoId() {
        return tvideoId;
    }

    public void setTvideoId(int tvideoId) {
        this.tvideoId = tvideoId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public int getCurrentNum() {
        return currentNum;
    }

    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
    }

    public String getVtag() {
        return vtag;
    }

    public void setVtag(String vtag) {
        this.vtag = vtag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getTvideoImg() {
        return tvideoImg;
    }

    public void setTvideoImg(String tvideoImg) {
        this.tvideoImg = tvideoImg;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}
