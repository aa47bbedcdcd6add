package com.mivarex.entity;

public class SearchFamousteachersClassEntity {
    private int score;
    private String title;
    private int tvideoId;
    private String tvideoImg;
    private String videoImg;
    private int videoId;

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

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}
