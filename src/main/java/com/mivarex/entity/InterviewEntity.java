/*
 * Carries one interview record: a title, content, a score and status, a creation time, an order
 * id, and two video ids with their images. It also holds three ints named kaoType, kaoChangId and
 * kaoTargetId. It is a flat holder: each setter stores its value unchanged, and nothing checks one
 * field against another.
 */
package com.mivarex.entity;

public class InterviewEntity {
    private String createTime;
    /**
     * score and status are ints whose ranges are not set here. An unset score reads as 0, the same
     * as a real score of 0.
     */
    private int score;
    private int status;
    private String title;
    /**
     * tvideoId and tvideoImg are a second video kept apart from videoId and videoImg, the same
     * pairing as in FamousTeacherEntity.
     */
    private int tvideoId;
    private String tvideoImg;
    private int videoId;
    private String videoImg;
    private String content;
    private int kaoType;
    /**
     * kaoChangId has the same int type as the id of KaoChangEntity, but nothing here links the
     * two.
     */
    private int kaoChangId;
    private int kaoTargetId;
    private int orderId;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getKaoType() {
        return kaoType;
    }

    public void setKaoType(int kaoType) {
        this.kaoType = kaoType;
    }

    public int getKaoChangId() {
        return kaoChangId;
    }

    public void setKaoChangId(int kaoChangId) {
        this.kaoChangId = kaoChangId;
    }

    public int getKaoTargetId() {
        return kaoTargetId;
    }

    public void setKaoTargetId(int kaoTargetId) {
        this.kaoTargetId = kaoTargetId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}
