/*
 * Holds nine values that combine a teacherId and a vtag with video and image URIs, a nickName, a
 * userPhoto, an artField and a score, all through getters and setters that store and return values
 * unchanged. It keeps two ids, teacherId and tvideoId, and no code links them, so each must be set
 * on its own. Without a declared constructor the ints start at 0 and the Strings at null.
 */
package com.mivarex.entity;

public class VideoDetailTeaEntity {

    private int teacherId;
    private String vtag;
    private String videoUri;
    private String videoImg;
    private String nickName;
    /**
     * score is an int, and its setter accepts any value without a range check.
     */
    private int score;
    private String userPhoto;
    private String artField;
    private int tvideoId;

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public String getVtag() {
        return vtag;
    }

    public void setVtag(String vtag) {
        this.vtag = vtag;
    }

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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getArtField() {
        return artField;
    }

    public void setArtField(String artField) {
        this.artField = artField;
    }

    public int getTvideoId() {
        return tvideoId;
    }

    public void setTvideoId(int tvideoId) {
        this.tvideoId = tvideoId;
    }
}
