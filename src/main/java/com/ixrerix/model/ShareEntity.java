/*
 * Plain mutable share data: target URLs, an optional image file, thumbnail URI, title and text.
 */
package com.ixrerix.model;

import java.io.File;

/**
 * 分享数据实体类
 */

public class ShareEntity {
    public String targetUrl;//跳转url必须要有
    public String tuyaUrl;
    public String showUrl;
    public String showType;
    public String shareUri;//显示的缩略图不能太大
    public File shareFile;//图片文件
    public String title;//标题
    public String content;//文本内容
}
