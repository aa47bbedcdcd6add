/*
 * One entry video in ActivityListAdapter's grid: videoImg is joined after the image prefix,
 * likeNum is shown as text and videoId goes out as the "videoId" extra.
 */
package com.mivarex.entity;

public class ActivityListEntity {
    private int likeNum;
    private int videoId;
    private String videoImg;

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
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
