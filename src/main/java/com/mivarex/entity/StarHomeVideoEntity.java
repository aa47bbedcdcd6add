package com.mivarex.entity;

public class StarHomeVideoEntity {
    private String vodeoImg;
    private String createTime;
    private String nickName;
    private int score;
    private int teacherId;
    private String title;
    private String tvideoImg;
    private String tvideoUri;
    private int userId;
    private String videoUri;
    private int videoId;
    private int tvideoId;

    public String getVodeoImg() {
        return vodeoImg;
    }

    public void setVodeoImg(String vodeoImg) {
        this.vodeoImg = vodeoImg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public String getTvideoImg() {
        return tvideoImg;
    }

    public void setTvideoImg(String tvideoImg) {
        this.tvideoImg = tvideoImg;
    }

    public String getTvideoUri() {
        return tvideoUri;
    }

    public void setTvideoUri(String tvideoUri) {
        this.tvideoUri = tvideoUri;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getTvideoId() {
        return tvideoId;
    }

    public void setTvideoId(int tvideoId) {
        this.tvideoId = tvideoId;
    }
}
