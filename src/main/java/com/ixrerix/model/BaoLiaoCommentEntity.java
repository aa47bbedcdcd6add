/*
 * Pairs a raw JSON payload with a user photo URI string.
 */
package com.ixrerix.model;

import org.json.JSONObject;

/**
 * 爆料评论消息页面数据结构实体类
 */
public class BaoLiaoCommentEntity {
	public JSONObject jsonContent;
    public String preUserPhotoUri;
}
