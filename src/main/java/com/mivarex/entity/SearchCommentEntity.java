/*
 * Holds a score, a title, a userName, and two id and image field groups named with tvideo and
 * video, each behind a getter and setter that pass values through unchanged. No constructor is
 * declared, so the ids and the score start at 0 and the Strings at null.
 */
package com.mivarex.entity;

public class SearchCommentEntity {

    /**
     * score is a plain int, and its setter enforces no range.
     */
    private int score;
    private String tvideoImg;
    private String title;
    private int tvideoId;
    private String videoImg;
    private int videoId;
    private String userName;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getTvideoImg() {
        return tvideoImg;
    }

    public void setTvideoImg(String tvideoImg) {
        this.tvideoImg = tvideoImg;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
