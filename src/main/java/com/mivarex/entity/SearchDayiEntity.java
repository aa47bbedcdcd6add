package com.mivarex.entity;

/** A question found by the older search, with how often it was read. */
public class SearchDayiEntity extends SearchKnowEntity {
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
