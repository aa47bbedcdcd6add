/*
 * Carries one teacher entry: name, photo, level name, a vtag text, a status code and two prices,
 * and its accessors pass values through unchanged, so nothing here relates price to basePrice or
 * preferential.
 */
package com.mivarex.entity;

public class SelectTeacherEntity {
    private String levelName;
    /**
     * An int with no range check; it reads 0 until set.
     */
    private int preferential;
    /**
     * price and basePrice are doubles, so sums of them can show binary rounding (0.1 + 0.2 is not
     * exactly 0.3); neither is derived from the other here.
     */
    private double price;
    private int teacherId;
    private String teacherName;
    private String teacherPhoto;
    private double basePrice;
    private String vtag;
    /**
     * Status code read and written as is; 0 is both the default and a possible value, so an unset
     * entry cannot be told from one set to 0.
     */
    private int status;

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getPreferential() {
        return preferential;
    }

    public void setPreferential(int preferential) {
        this.preferential = preferential;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherPhoto() {
        return teacherPhoto;
    }

    public void setTeacherPhoto(String teacherPhoto) {
        this.teacherPhoto = teacherPhoto;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public String getVtag() {
        return vtag;
    }

    public void setVtag(String vtag) {
        this.vtag = vtag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
