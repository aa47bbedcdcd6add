/*
 * Carries one item of a user list with a video: the user's id, nick name and photo, fans and like
 * counts, and one video's id, image and URI. Setters store values unchanged, so unset strings are
 * null and unset counts are 0.
 */
package com.mivarex.entity;

public class RedEntity {
    private String userPhoto;
    private int userId;
    private String nickName;
    /**
     * fansNum and likeNum are separate ints set from outside; nothing here adds to them or keeps
     * them from going negative.
     */
    private int fansNum;
    private int likeNum;
    private int videoId;
    private String videoImg;
    private String videoUri;

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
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

    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }
}
