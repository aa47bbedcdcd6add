/*
 * Holds one teacher listing's photo address, name, art field, tag text, level name and id, through
 * plain getters and setters that store and return values unchanged without checks.
 */
package com.mivarex.entity;

public class MoreTeacherEntity {
	private String photoUri, teacherName, artField, vtag, levelName;
	/**
	 * The id is 0 until setTeacherId is called.
	 */
	private int teacherId;

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getVtag() {
		return vtag;
	}

	public void setVtag(String vtag) {
		this.vtag = vtag;
	}

	public String getArtField() {
		return artField;
	}

	public void setArtField(String artField) {
		this.artField = artField;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public int getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}
}
