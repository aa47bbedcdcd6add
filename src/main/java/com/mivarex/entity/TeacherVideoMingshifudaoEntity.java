/*
 * Holds a course summary of id, name, courseNum and price, with pass-through accessors.
 */
package com.mivarex.entity;

public class TeacherVideoMingshifudaoEntity {
    private int courseId;
    private String courseName;
    private int courseNum;
    /**
     * price is an int here, unlike the double prices of SelectTeacherEntity, so it carries no
     * fractional part.
     */
    private int price;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public int getCourseNum() {
        return courseNum;
    }

    public void setCourseNum(int courseNum) {
        this.courseNum = courseNum;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
