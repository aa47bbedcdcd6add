/*
 * Holds one record that mixes teacher, user and video values as private fields, each reached
 * through a matching public getter and setter pair. No constructor is declared, so Java's implicit
 * no-argument one leaves the ints at 0 and the Strings at null until a setter runs. Setters store
 * whatever they receive without checks, and getters return that same value, so nothing here
 * enforces an order of calls or ties one field to another.
 */
package com.mivarex.entity;

public class HomeTeacherEntity {

    private int score;
    private int teacherId;
    private String uimg;
    private String title;
    private int videoId;
    private String subArtName;
    /**
     * tvideoId and videoId are separate ints with no link kept between them, and either stays 0 if
     * its setter is never called.
     */
    private int tvideoId;
    /**
     * The field is spelled vTag with a lowercase first letter, so its accessors read getvTag and
     * setvTag rather than getVTag.
     */
    private String vTag;
    private String levelName;
    private int userId;
    private String teacherPhoto;
    private String teacherName;
    private String userName;
    /**
     * Kept as a String, unlike the long createTime in ListenFragmentEntity and MoreCourseEntity,
     * so no numeric comparison or arithmetic can be done on it here.
     */
    private String createTime;
    private String artName;
    private int artType;//艺术分类id
    private String timg;

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getvTag() {
        return vTag;
    }

    public void setvTag(String vTag) {
        this.vTag = vTag;
    }

    public String getSubArtName() {
        return subArtName;
    }

    public void setSubArtName(String subArtName) {
        this.subArtName = subArtName;
    }


    public int getTvideoId() {
        return tvideoId;
    }

    public void setTvideoId(int tvideoId) {
        this.tvideoId = tvideoId;
    }

    public String getTimg() {
        return timg;
    }

    public void setTimg(String timg) {
        this.timg = timg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUimg() {
        return uimg;
    }

    public void setUimg(String uimg) {
        this.uimg = uimg;
    }

    public String getArtName() {
        return artName;
    }

    public void setArtName(String artName) {
        this.artName = artName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getArtType() {
        return artType;
    }

    public void setArtType(int artType) {
        this.artType = artType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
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

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
