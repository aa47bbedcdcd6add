/*
 * Holds one entry of a user's study history: the video's id, title and cover, its course name,
 * issue and content text, and a status code, all stored and returned unchanged.
 */
package com.mivarex.entity;

public class StudyHistoryEntity {
    private String content;
    private String courseName;
    private String issue;
    /**
     * Plain int status with no range check; it defaults to 0, the same value as a status
     * explicitly set to 0.
     */
    private int status;
    private String title;
    /**
     * userId and videoId are ints here, so values beyond Integer.MAX_VALUE cannot be stored.
     */
    private int userId;
    private int videoId;
    private String videoImg;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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
