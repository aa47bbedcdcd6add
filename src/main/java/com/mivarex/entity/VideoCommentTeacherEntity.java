/*
 * Holds one comment with its text, commentId, a creation time, and the user's id, nickname and
 * photo URI, stored as given.
 */
package com.mivarex.entity;

public class VideoCommentTeacherEntity {
    private String content;
    /**
     * createTime is a long here, unlike the String times of the other comment holders, so any
     * display text must be produced from the number by the caller.
     */
    private long createTime;
    private int userId;
    private String nickName;
    private String photoUri;
    private int commentId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }
}
