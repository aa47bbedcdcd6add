/*
 * Plain mutable record with nineteen fields: ids, names and image paths for a user, a teacher and
 * two videos, a kaoChang id and name, kaoName, kaoType, a title, an int price and score, and two
 * art type numbers. Each field has one getter and one setter. The setters store what they are
 * given without checks, so any range rules are left to whoever fills or reads the record.
 */
package com.mivarex.entity;

public class AnalogyExamEntity {
    /**
     * teacherPhoto, tvideoImg and videoImg hold strings as received; nothing here joins them to an
     * image prefix.
     */
    private String teacherPhoto;
    private int kaoChangId;
    private String kaoChangName;
    private String kaoName;
    private int kaoType;
    /**
     * price and score are ints, so neither can carry a fraction, and both read 0 until set.
     */
    private int price;
    private int score;
    private int teacherId;
    private String title;
    /**
     * tvideoId and tvideoImg are a second id and image pair beside videoId and videoImg; the two
     * pairs are set and read separately.
     */
    private int tvideoId;
    private String tvideoImg;
    private int userId;
    private int videoId;
    private String videoImg;
    private String teacherLevel;
    private String teacherName;
    private String userName;
    /**
     * artType and subArtType are stored as bare numbers, with no link kept to any category object.
     */
    private int artType;
    private int subArtType;

    public String getTeacherPhoto() {
        return teacherPhoto;
    }

    public void setTeacherPhoto(String teacherPhoto) {
        this.teacherPhoto = teacherPhoto;
    }

    public int getKaoChangId() {
        return kaoChangId;
    }

    public void setKaoChangId(int kaoChangId) {
        this.kaoChangId = kaoChangId;
    }

    public String getKaoChangName() {
        return kaoChangName;
    }

    public void setKaoChangName(String kaoChangName) {
        this.kaoChangName = kaoChangName;
    }

    public String getKaoName() {
        return kaoName;
    }

    public void setKaoName(String kaoName) {
        this.kaoName = kaoName;
    }

    public int getKaoType() {
        return kaoType;
    }

    public void setKaoType(int kaoType) {
        this.kaoType = kaoType;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTvideoId() {
        return tvideoId;
    }

    public void setTvideoId(int tvideoId) {
        this.tvideoId = tvideoId;
    }

    public String getTvideoImg() {
        return tvideoImg;
    }

    public void setTvideoImg(String tvideoImg) {
        this.tvideoImg = tvideoImg;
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

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public String getTeacherLevel() {
        return teacherLevel;
    }

    public void setTeacherLevel(String teacherLevel) {
        this.teacherLevel = teacherLevel;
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

    public int getArtType() {
        return artType;
    }

    public void setArtType(int artType) {
        this.artType = artType;
    }

    public int getSubArtType() {
        return subArtType;
    }

    public void setSubArtType(int subArtType) {
        this.subArtType = subArtType;
    }
}
