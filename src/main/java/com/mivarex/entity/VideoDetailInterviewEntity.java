/*
 * Holds one row pairing a user's video (videoId, videoImg) with a tvideo (tvideoId, tvideoImg),
 * plus teacherId, userId, userName, title, score and creation time. VideoDetailCourseEntity
 * extends it and adds a content text, so renaming or retyping a field here changes that subclass's
 * accessors too.
 */
package com.mivarex.entity;

public class VideoDetailInterviewEntity {
    /**
     * createTime is kept as text; nothing here parses it.
     */
    private String createTime;
    /**
     * score is an unchecked int, 0 until set.
     */
    private int score;
    private int teacherId;
    private String title;
    private int tvideoId;
    private String tvideoImg;
    private int userId;
    /**
     * Unlike TVideoDetailEntity, which carries nickName and URIs, this row holds userName and only
     * images.
     */
    private String userName;
    private int videoId;
    private String videoImg;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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
}
