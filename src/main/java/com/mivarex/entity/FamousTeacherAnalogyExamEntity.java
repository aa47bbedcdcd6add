package com.mivarex.entity;

public class FamousTeacherAnalogyExamEntity {
    private int score;
    private String title;
    private int tvideoId;
    private String tvideoImg;
    private int userId;
    private String userName;
    private int videoId;
    private String videoImg;
    private String kaoChangName;
    private int price;
    private int artType;
    private int kaoChangId;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getKaoChangName() {
        return kaoChangName;
    }

    public void setKaoChangName(String kaoChangName) {
        this.kaoChangName = kaoChangName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getArtType() {
        return artType;
    }

    public void setArtType(int artType) {
        this.artType = artType;
    }

    public int getKaoChangId() {
        return kaoChangId;
    }

    public void setKaoChangId(int kaoChangId) {
        this.kaoChangId = kaoChangId;
    }
}
