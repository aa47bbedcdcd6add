/*
 * Holds one teacher entry's level name, nickname, image address, teacher id and art type, with
 * plain getters and setters that do no checking.
 */
package com.mivarex.entity;

public class HotTeachersEntity {
	private String levelName, nickName, imgUri;
	/**
	 * The int fields stay 0 until set.
	 */
	private int teacherId, artType;

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImgUri() {
		return imgUri;
	}

	public void setImgUri(String imgUri) {
		this.imgUri = imgUri;
	}

	public int getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	public int getArtType() {
		return artType;
	}

	public void setArtType(int artType) {
		this.artType = artType;
	}

}
