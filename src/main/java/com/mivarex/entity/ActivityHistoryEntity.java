/*
 * Plain mutable record of one past activity: its id, two address strings, a status and a type.
 * Each field has a getter and a setter, with no checks.
 */
package com.mivarex.entity;

public class ActivityHistoryEntity {
    /**
     * int fields read 0 until set, so an unset id, status or type can't be told apart from a real
     * 0.
     */
    private int activityId;
    private String activityUri;
    private String imgUri;
    private int status;
    private int type;

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getActivityUri() {
        return activityUri;
    }

    public void setActivityUri(String activityUri) {
        this.activityUri = activityUri;
    }

    public String getImgUri() {
        return imgUri;
    }

    public void setImgUri(String imgUri) {
        this.imgUri = imgUri;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
