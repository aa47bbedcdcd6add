/*
 * Carries a flat set of values: a title, image and video URIs, teacher and art-category names,
 * ids, and counters for clicks, likes and comments. Every field is private, with a public getter
 * and setter that store and return the value unchanged. The class declares no constructor, so a
 * new instance starts with 0, 0L or null in each field. Its fields match MoreCourseEntity name for
 * name, differing only in videoTime being a long here instead of an int.
 */
package com.mivarex.entity;

public class ListenFragmentEntity {

    private String photoUri;
    private String levelName;
    /**
     * The click, like and comment counters are ints with no lower bound enforced, so a setter
     * accepts a negative number as readily as a positive one.
     */
    private int clickNum;
    private String videoWImg;
    private String title;
    private int videoId;
    private int likeNum;
    private String artName;
    /**
     * createTime is a long here, while HomeTeacherEntity and RecommendEntity keep a field of the
     * same name as a String.
     */
    private long createTime;
    /**
     * This class spells the field vtag in all lowercase, so its accessors are getVtag and setVtag,
     * unlike getvTag in HomeTeacherEntity.
     */
    private String vtag;
    private String videoUri;
    private String subArtName;
    /**
     * As a long, videoTime can hold values beyond 2,147,483,647, the int limit that the same-named
     * field in MoreCourseEntity is bound by.
     */
    private long videoTime;
    private int teacherId;
    private String teacherName;
    private String videoImg;
    private int commentNum;
    private int artType;


    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getSubArtName() {
        return subArtName;
    }

    public void setSubArtName(String subArtName) {
        this.subArtName = subArtName;
    }

    public String getArtName() {
        return artName;
    }

    public void setArtName(String artName) {
        this.artName = artName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(long videoTime) {
        this.videoTime = videoTime;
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

    public int getArtType() {
        return artType;
    }

    public void setArtType(int artType) {
        this.artType = artType;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getVtag() {
        return vtag;
    }

    public void setVtag(String vtag) {
        this.vtag = vtag;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public String getVideoWImg() {
        return videoWImg;
    }

    public void setVideoWImg(String videoWImg) {
        this.videoWImg = videoWImg;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }
}
