/*
 * Holds one video in an activity: the video's id, title, image and URI, the activityId, the
 * owner's id, name and photo, and a like count. Accessors pass values through with no checks.
 */
package com.mivarex.entity;

public class VideoDetailHuoDongEntity {
    private String videoImg;
    private int videoId;
    private String title;
    /**
     * activityId links the row to an activity; nothing here checks it against any other field.
     */
    private int activityId;
    private int userId;
    private String userName;
    private String userPhoto;
    private String videoUri;
    /**
     * likeNum is an int counter with no bound; adding to it past Integer.MAX_VALUE wraps to a
     * negative number.
     */
    private int likeNum;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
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

    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }
}
