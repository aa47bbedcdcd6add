/*
 * Carries one question item: who asked it, its title, art type and art names, read and comment
 * counts, a creation time, and the title and user name of a reply. Each setter stores its argument
 * unchanged. Nothing here computes the counts or fills the reply fields.
 */
package com.mivarex.entity;

public class KnowEntity {
    /**
     * artType is an int code, while artName and subArtName hold names as Strings; nothing here
     * keeps the code and the names in step.
     */
    private int artType;
    private String photoUri;
    private int problemId;
    private int userId;
    private String title;
    /**
     * replyTitle and replyUserName stay null until set, which is also how an item without a reply
     * would read.
     */
    private String replyTitle;
    private String replyUserName;
    private String userName;
    private int commentNum;
    private int readNum;
    /**
     * createTime is a long, as in KnowDetialCommentEntity, unlike the String times in most other
     * entities.
     */
    private long createTime;
    private String subArtName;
    private String artName;

    public int getArtType() {
        return artType;
    }

    public void setArtType(int artType) {
        this.artType = artType;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public int getProblemId() {
        return problemId;
    }

    public void setProblemId(int problemId) {
        this.problemId = problemId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReplyTitle() {
        return replyTitle;
    }

    public void setReplyTitle(String replyTitle) {
        this.replyTitle = replyTitle;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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
}
