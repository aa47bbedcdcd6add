/*
 * Carries the same eighteen fields as ListenFragmentEntity, name for name: a title, image and
 * video URIs, teacher and art-category names, ids, and click, like and comment counters. The only
 * type difference is videoTime, which is an int here rather than a long, so copying a value from
 * that class into this one needs an explicit cast. Each accessor pair reads or writes its field
 * directly, and with no declared constructor the ints start at 0, createTime at 0L and the Strings
 * at null.
 */
package com.mivarex.entity;

public class MoreCourseEntity {

    private String photoUri;
    private String levelName;
    private int clickNum;
    private String videoWImg;
    private String title;
    private int videoId;
    private int likeNum;
    private String artName;
    /**
     * createTime, unlike videoTime, is a long, so it has exactly the same type as the
     * ListenFragmentEntity field.
     */
    private long createTime;
    private String vtag;
    private String videoUri;
    private String subArtName;
    /**
     * An int caps videoTime at 2,147,483,647, and a long cast down to fit keeps only its low 32
     * bits, so 2,147,483,648 becomes -2,147,483,648.
     */
    private int videoTime;
    private int teacherId;
    private String teacherName;
    private String videoImg;
    private int commentNum;
    /**
     * artType is an int, so an instance whose setter was never called reports 0, which cannot be
     * told apart from an explicitly set 0.
     */
    private int artType;


    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getArtName() {
        return artName;
    }

    public void setArtName(String artName) {
        this.artName = artName;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(int videoTime) {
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

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getSubArtName() {
        return subArtName;
    }

    public void setSubArtName(String subArtName) {
        this.subArtName = subArtName;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }
}
