package com.mivarex.entity;

/** A course video found by the older search, with how often it was played. */
public class SearchTingkeEntity extends SearchOnlineClassEntity {
    private int clickNum;
    /**
     * artType is an int code held on this subclass, not on SearchOnlineClassEntity.
     */
    private int artType;

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public int getArtType() {
        return artType;
    }

    public void setArtType(int artType) {
        this.artType = artType;
    }
}
