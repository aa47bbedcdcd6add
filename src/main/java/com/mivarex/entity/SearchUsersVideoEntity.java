/*
 * Holds one search result row that pairs a video (id, title, cover image) with the user it belongs
 * to; every accessor only reads or writes its field, with no checks or conversion.
 */
package com.mivarex.entity;

public class SearchUsersVideoEntity {
    private String title;
    /**
     * A plain int code; nothing here limits its values, and an unset row reads 0.
     */
    private int type;
    /**
     * Kept as a long while videoId is an int, so the two ids cannot share one variable type
     * without widening or a cast.
     */
    private long userId;
    private String userName;
    private String userPhoto;
    private int videoId;
    private String videoImg;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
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
}
