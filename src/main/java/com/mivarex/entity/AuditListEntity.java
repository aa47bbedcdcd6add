/*
 * Carries one entry of an audit list: a nick name, a title, a creation time and a video's id,
 * image, URI and type. Setters store values as given with no checks. An entry built without
 * calling a setter keeps Java defaults: null for the strings and 0 for the ints.
 */
package com.mivarex.entity;

public class AuditListEntity {
    /**
     * The creation time is kept as a String, so no date parsing or ordering happens here.
     */
    private String createTime;
    private int ID;
    private String nickName;
    private String title;
    private int videoId;
    private String videoImg;
    private String videoUri;
    private int videoType;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }
}
