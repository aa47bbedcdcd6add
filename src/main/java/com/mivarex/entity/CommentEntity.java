/*
 * Carries one comment-list item that ties an order id to a video, with the video's title, image
 * and URI, an art name, a nick name and a creation time. Values pass through the setters
 * unchanged, so unset strings stay null and unset ints stay 0.
 */
package com.mivarex.entity;

public class CommentEntity {
    private String videoUri;
    private String videoImg;
    private String artName;
    /**
     * createTime is a String, not a number, unlike the long timestamps in KnowEntity.
     */
    private String createTime;
    private String nickName;
    /**
     * orderId is held beside videoId, and nothing here links or checks the two.
     */
    private int orderId;
    private String title;
    private int videoId;

    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public String getArtName() {
        return artName;
    }

    public void setArtName(String artName) {
        this.artName = artName;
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

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}
