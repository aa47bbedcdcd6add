/*
 * Plain mutable record of one video in an activity's list: the activity's id and name, and the
 * video's id, title, cover path and creation time. Each field has a getter and a setter that store
 * any value given.
 */
package com.mivarex.entity;

public class ActivityVideoListEntity {
    /**
     * activityId and videoId default to 0, and createTime, title and the other texts to null, when
     * a field is never set.
     */
    private int activityId;
    private String activityName;
    private String createTime;
    private String title;
    private int videoId;
    private String videoImg;

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }
}
