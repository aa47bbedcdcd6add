/*
 * Holds one order's type and status codes, ids of the linked course, exam, target and teacher, a
 * course count, price, name, creation time, content text, teacher name and image. Each accessor
 * only stores or returns its field, so no rule ties the fields together; for example nothing
 * enforces that status matches type or that the price is positive. Fields left unset read back as
 * 0, 0.0 or null.
 */
package com.mivarex.entity;

public class OrderManagerEntity {
	/**
	 * All ten ids, codes and counts are plain ints that default to 0, so an unset id can't be told
	 * apart from an id of 0.
	 */
	private int type, status, orderId, courseId, kaoVideoId, kaoType,
			kaoChangId, kaoTargetId, teacherId,courseNum;
	/**
	 * A double uses binary floating point, so some decimal prices such as 0.1 are not stored
	 * exactly.
	 */
	private double orderPrice;
	/**
	 * createTime is kept as text, so any parsing or formatting is left to the code that reads it.
	 */
	private String orderName, createTime, kaoContent,teacherName,orderImg;


	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	
	public String getOrderImg() {
		return orderImg;
	}

	public void setOrderImg(String orderImg) {
		this.orderImg = orderImg;
	}

	public int getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getKaoVideoId() {
		return kaoVideoId;
	}

	public void setKaoVideoId(int kaoVideoId) {
		this.kaoVideoId = kaoVideoId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getKaoType() {
		return kaoType;
	}

	public void setKaoType(int kaoType) {
		this.kaoType = kaoType;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getKaoContent() {
		return kaoContent;
	}

	public void setKaoContent(String kaoContent) {
		this.kaoContent = kaoContent;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getKaoChangId() {
		return kaoChangId;
	}

	public void setKaoChangId(int kaoChangId) {
		this.kaoChangId = kaoChangId;
	}

	public int getKaoTargetId() {
		return kaoTargetId;
	}

	public void setKaoTargetId(int kaoTargetId) {
		this.kaoTargetId = kaoTargetId;
	}

	public double getOrderPrice() {
		return orderPrice;
	}

	/**
	 * Stores the price as given, with no rounding.
	 */
	public void setOrderPrice(double orderPrice) {
		this.orderPrice = orderPrice;
	}

	public int getCourseNum() {
		return courseNum;
	}

	public void setCourseNum(int courseNum) {
		this.courseNum = courseNum;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

}
