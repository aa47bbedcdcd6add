/*
 * Holds one comment tied to an order and a video: the text and time, order id and title, video id
 * and image, the user's id and name, and a type code, each kept exactly as set.
 */
package com.mivarex.entity;

public class TeacherCommentEntity {
    private String content;
    private String createTime;
    private String orderTitle;
    private int orderId;
    private String videoImg;
    /**
     * The only long here; orderId and videoId are ints, so the three ids cannot share one variable
     * type without widening or a cast.
     */
    private long userId;
    private int videoId;
    private String userName;
    /**
     * A bare int code, 0 when unset; no constants or checks here say which values are valid.
     */
    private int type;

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

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
