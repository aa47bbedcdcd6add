/*
 * One comment on an event video, read by ActivityVideoCommentAdapter. userPhoto is appended to the
 * image prefix, and userName and content are shown as they are; id and userId are kept but not
 * read there.
 */
package com.mivarex.entity;

public class ActivityVideoCommentEntity {
    private String content;
    /**
     * Kept as text; the adapter turns it into a relative time only when it matches "yyyy-MM-dd
     * HH:mm:ss".
     */
    private String createTime;
    private int id;
    private int userId;
    private String userName;
    private String userPhoto;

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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
}
