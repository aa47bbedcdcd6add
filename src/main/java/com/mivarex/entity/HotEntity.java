/*
 * Carries one item of a hot list: a video's id, image and URI, its click count, and a user's id,
 * nick name and photo. Setters store values as given.
 */
package com.mivarex.entity;

public class HotEntity {
    private String videoUri;
    private String videoImg;
    private int videoId;
    /**
     * clickNum is an int set from outside; nothing here counts clicks or keeps the value from
     * going negative.
     */
    private int clickNum;
    private String nickName;
    private int userId;
    private String userPhoto;

    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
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

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }
}
