/*
 * Plain holder pairing a user photo URI string with raw JSON content.
 */
package com.ixrerix.model;

import org.json.JSONObject;

/**
 * Home Fragment 第二个标签按钮页面(互码圈)数据结构实体类
 */
public class HuMaQuanEntity {
    public String preUserPhotoUri;
    public JSONObject jsonContent;
}
