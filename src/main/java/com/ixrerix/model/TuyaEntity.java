/*
 * Mutable bean for one image post, holding its owner, counters, like and favorite flags, and draft
 * state. It is Serializable, so instances can be passed or stored whole. The accessors are plain
 * get/set pairs with no checks or conversion, so every value, including counts and times, stays
 * the raw string the caller gave. The public string constants are only key names, and no member
 * here reads them.
 */
package com.ixrerix.model;

import java.io.Serializable;

/**
 * Home Fragment 第一个标签按钮页面(图吧)原图,收藏(本地)列表数据结构实体类
 */
public class TuyaEntity implements Serializable {

	/**
	 * Fixed stream version id; changing it makes instances serialized earlier fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = -5258056855425643832L;
	
	/**
	 * Key names for passing an item's fields elsewhere; readers and writers must share these
	 * constants rather than retyped text.
	 */
	public static final String TUYA_PHOTO_PRE_URI = "tuya_photo_pre_uri";
	public static final String TUYA_PHOTO_URI = "tuya_photo_uri";
	public static final String TUYA_CREATE_TIME = "tuya_create_time";
	/**
	 * This literal ends in a capital I, so a retyped all-lowercase key would not match it.
	 */
	public static final String TUYA_OWNER_HEAD_PRE_URI = "tuya_owner_head_pre_urI";
	public static final String TUYA_OWNER_HEAD_URI = "tuya_owner_head_urI";
	public static final String TUYA_OWNER_NAME = "tuya_owner_name";
	public static final String TUYA_ID = "tuya_id";
	
	/**
	 * Like and favorite flags are strings, and nothing here fixes which values mean true.
	 */
	private String isLike;
	private String isFavorite;
	private String collectTime;
	/**
	 * Counters are strings too, so callers must parse them before arithmetic; null means unset.
	 */
	private String downNumber;
	private String upNumber;
	private String shareNumber;
	private String favoriteNumber;
	private String uri;
	private String ownerUserId;
	private String prePhotoUri;
	private String relatedStarName;

	private String createTime;
	
	private String newsId;
	private String deleteCardId;
	private String ownerName;// 本地收藏的数据会用到
	private String ownerLocation;
	
	private String ownerHeadPreUri;
	private String ownerHeadUri;
	private String tuyaId;
	
	//用于对草稿内容的保存
	private String draftPath;
	/**
	 * Stored as an unparsed string, like the other times.
	 */
	private String draftTime;
	/**
	 * Defaults to false, so a new instance is no resend until setTuyaDraftResend(true) is called.
	 */
	private boolean isDraftResend;

	/**
	 * Accessor names carry a Tuya prefix the fields lack, so trace use by accessor name.
	 */
	public String getTuyaOwnerHeadPreUri() {
		return ownerHeadPreUri;
	}
	public void setTuyaOwnerHeadPreUri(String ownerPreUri) {
		this.ownerHeadPreUri = ownerPreUri;
	}
	
	public String getTuyaOwnerHeadUri() {
		return ownerHeadUri;
	}
	public void setTuyaOwnerHeadUri(String ownerUri) {
		this.ownerHeadUri = ownerUri;
	}
	
	public String getTuyaOwnerUserId() {
		return ownerUserId;
	}
	public void setTuyaOwnerUserId(String uid) {
		this.ownerUserId = uid;
	}
	
	public String getTuyaRelatedStarName() {
		return relatedStarName;
	}
	public void setTuyaRelatedStarName(String name) {
		this.relatedStarName = name;
	}
	
	public String getTuyaOwnerName() {
		return ownerName;
	}
	
	public void setTuyaOwnerName(String owner) {
		this.ownerName = owner;
	}
	
	public String getTuyaOwnerLocation() {
		return ownerLocation;
	}
	
	public void setTuyaOwnerLocation(String location) {
		this.ownerLocation = location;
	}
	
	
	public String getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(String time) {
		this.collectTime = time;
	}

	public String getPrePhotoUri() {
		return prePhotoUri;
	}

	public void setPrePhotoUri(String uri) {
		this.prePhotoUri = uri;
	}
	public String getTuyaId() {
		return tuyaId;
	}

	public void setTuyaId(String tuyaId) {
		this.tuyaId = tuyaId;
	}
	public String getDeleteCardId() {
		return deleteCardId;
	}
	public void setDeleteCardId(String id) {
		this.deleteCardId = id;
	}
	
	public String getFavoriteNumber() {
		return favoriteNumber;
	}
	
	public void setFavoriteNumber(String num) {
		this.favoriteNumber = num;
	}
	
	public String getShareNumber() {
		return shareNumber;
	}
	
	public void setShareNumber(String num) {
		this.shareNumber = num;
	}

	public String getDownNumber() {
		return downNumber;
	}
	
	public void setDownNumber(String downNum) {
		this.downNumber = downNum;
	}
	
	public String getUpNumber() {
		return upNumber;
	}
	
	public void setUpNumber(String upNum) {
		this.upNumber = upNum;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(String time) {
		this.createTime = time;
	}
	
	public String getIsLike() {
		return isLike;
	}
	
	public void setIsLike(String like) {
		this.isLike = like;
	}
	
	public String getIsFavorite() {
		return isFavorite;
	}
	
	public void setIsFavorite(String fav) {
		isFavorite = fav;
	}
	
	public String getUri() {
		return uri;
	}
	
	/**
	 * The parameter shadows the field, so this. is needed; without it the parameter would be
	 * assigned to itself.
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}
	
	public String getNewsId() {
		return newsId;
	}
	
	public void setNewsId(String id) {
		this.newsId = id;
	}

	public String getTuyaDraftPath() {
		return draftPath;
	}
	public void setTuyaDraftPath(String path){
		this.draftPath =path;
	}
	public String getTuyaDraftTime() {
		return draftTime;
	}
	public void setTuyaDraftTime(String time){
		this.draftTime = time;
	}
	/**
	 * Primitive flag, so never null; false when unset.
	 */
	public boolean getTuyaDraftResend(){ return isDraftResend;}
	public void setTuyaDraftResend(boolean resend){ this.isDraftResend = resend;}
}
