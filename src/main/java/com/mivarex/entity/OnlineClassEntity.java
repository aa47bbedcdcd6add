/*
 * Holds one online class video's addresses, labels, counters and ids, through plain getters and
 * setters that store and return each value unchanged, with no checks or conversion. String fields
 * stay null and number fields stay 0 until their setters run, so readers of a half-filled object
 * must handle both.
 */
package com.mivarex.entity;

public class OnlineClassEntity {
	/**
	 * videoImg and videoWImg are separate image fields with their own accessors, and setting one
	 * leaves the other unchanged.
	 */
	private String videoUri, videoImg, artName, teacherName, vtag, title, subArtName, levelName, videoWImg;
	/**
	 * Kept as a long, unlike the int counters and ids below, so any value that does not fit an int
	 * still round-trips.
	 */
	private long videoTime;
	/**
	 * likeNum and clickNum are plain ints with no lower bound, so a setter accepts any value,
	 * including negatives.
	 */
	private int artType, likeNum, clickNum, videoId, teacherId;

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getSubArtName() {
		return subArtName;
	}

	public void setSubArtName(String subArtName) {
		this.subArtName = subArtName;
	}

	public String getArtName() {
		return artName;
	}

	public void setArtName(String artName) {
		this.artName = artName;
	}

	public long getVideoTime() {
		return videoTime;
	}

	public void setVideoTime(long videoTime) {
		this.videoTime = videoTime;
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

	public int getArtType() {
		return artType;
	}

	public void setArtType(int artType) {
		this.artType = artType;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getVtag() {
		return vtag;
	}

	public void setVtag(String vtag) {
		this.vtag = vtag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public String getVideoWImg() {
		return videoWImg;
	}

	public void setVideoWImg(String videoWImg) {
		this.videoWImg = videoWImg;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public int getClickNum() {
		return clickNum;
	}

	public void setClickNum(int clickNum) {
		this.clickNum = clickNum;
	}

	public int getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}
}
