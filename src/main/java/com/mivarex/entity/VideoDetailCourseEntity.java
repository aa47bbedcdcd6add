package com.mivarex.entity;

/** A homework pair of a course video: the fields of VideoDetailInterviewEntity and the text. */
public class VideoDetailCourseEntity extends VideoDetailInterviewEntity {
    /**
     * This is the only field added to the parent's fields, and it is null until set.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
