/*
 * Holds one video entry of a user's page: id, title, cover image and a type code, with plain
 * accessors.
 */
package com.mivarex.entity;

public class UserHomeEntity {
    private String videoImg;
    private int videoId;
    private String title;
    /**
     * type is an unchecked int that reads 0 until set.
     */
    private int type;

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
