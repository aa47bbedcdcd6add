/*
 * Holds one row of a video's comment list: the comment's id, content, time, type and score, the
 * video id, the user's id, name and photo, plus fromName and nickName as separate texts. All
 * accessors are direct field reads and writes.
 */
package com.mivarex.entity;

public class UserVideoCommentListEntity {
    private String content;
    private int id;
    private String createTime;
    private int userId;
    private int videoId;
    private String userName;
    private String userPhoto;
    /**
     * fromName, userName and nickName are three independent Strings; none is filled from another,
     * so each must be set on its own.
     */
    private String fromName;
    /**
     * type and score are unchecked ints that default to 0, which cannot be told apart from an
     * explicit 0.
     */
    private int type;
    private String nickName;
    private int score;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
}
