/*
 * Carries one comment: its id, title and like count, the commenter's id, name and photo URI, and a
 * creation time. Setters store values as given.
 */
package com.mivarex.entity;

public class KnowDetialCommentEntity {
    /**
     * createTime is a long, not a String as in most other entities here, so it can be compared
     * numerically. Its unit is not set in this class.
     */
    private long createTime;
    private String userName;
    private int commentId;
    private int likeNum;
    private String photoUri;
    private String title;
    private int userId;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
