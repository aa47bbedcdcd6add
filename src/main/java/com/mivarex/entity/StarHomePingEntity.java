/*
 * Holds one rated comment (the author's id, nickname and photo, the text, its creation time,
 * commentId and a score) as a plain mutable holder with pass-through accessors.
 */
package com.mivarex.entity;

public class StarHomePingEntity {
    private int userId;
    private int commentId;
    private String content;
    /**
     * createTime is text rather than a number, so ordering rows by it depends on whatever format
     * the string carries.
     */
    private String createTime;
    private String nickName;
    /**
     * score is an int with no bounds enforced here; an unset one reads 0.
     */
    private int score;
    private String userPhoto;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }
}
