/*
 * Carries one coupon-list row: an id, a title, a comment, a count, and creation and end times.
 * Each setter stores its argument unchanged.
 */
package com.mivarex.entity;

public class CouponListEntity {
    private String comment;
    private String createTime;
    /**
     * endTime and createTime are plain Strings, so any comparison of dates is left to the caller.
     */
    private String endTime;
    private int id;
    /**
     * num is an int and is not bounded here, so a negative count is kept as given.
     */
    private int num;
    private String title;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
