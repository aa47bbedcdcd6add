/*
 * Carries one order row: an order id and status, a creation time, the teacher's id and name, and
 * an art name. It also holds a video's id, title, image and URI, and two double amounts, num and
 * basePrice. Setters store values as given, and nothing here derives one amount from the other.
 */
package com.mivarex.entity;

public class OrderListEntity {
    private String artName;
    private String createTime;
    private int orderId;
    /**
     * orderStatus is an int code whose values are not defined here; an unset status reads as 0.
     */
    private int orderStatus;
    private String teacherName;
    private String title;
    private int videoId;
    private String videoImg;
    private String videoUri;
    /**
     * num and basePrice are kept apart with no relation enforced. For example, num 80.0 with
     * basePrice 100.0 is held just as num 120.0 would be.
     */
    private double num;
    /**
     * teacherId sits beside teacherName without any check that they agree.
     */
    private int teacherId;
    private double basePrice;

    public String getArtName() {
        return artName;
    }

    public void setArtName(String artName) {
        this.artName = artName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public double getNum() {
        return num;
    }

    public void setNum(double num) {
        this.num = num;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }
}
