/*
 * Holds one teacher class video's title, image path, counters, art type, ids and creation time,
 * through plain getters and setters with no checks or conversion. Unset string fields read back as
 * null and unset numbers as 0.
 */
package com.mivarex.entity;

public class TeacherMoreClassEntity {
	private String title, videoImg;
	private int commentNum, artType, videoId, teacherId, likeNum, clickNum;
	/**
	 * Kept as a long, unlike the string creation time in OrderManagerEntity, so callers convert it
	 * themselves if they need text.
	 */
	private long createTime;

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * Stores the value unchanged; no unit or range is checked here.
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideoImg() {
		return videoImg;
	}

	public void setVideoImg(String videoImg) {
		this.videoImg = videoImg;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getArtType() {
		return artType;
	}

	public void setArtType(int artType) {
		this.artType = artType;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getVideoId() {
		return videoId;
	}

	/**
	 * Any int is accepted, so an unset id reads back as 0.
	 */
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
