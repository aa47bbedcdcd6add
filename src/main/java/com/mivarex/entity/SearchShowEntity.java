package com.mivarex.entity;

/** A work found by the older search, with how often it was played. */
public class SearchShowEntity extends SearchUsersVideoEntity {
    /**
     * clickNum is an int that reads 0 until set.
     */
    private int clickNum;

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }
}
