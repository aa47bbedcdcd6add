/*
 * Mutable static defaults for video recording, including generated output file names.
 */
package com.teltaro.comment;

import com.teltaro.utils.FileUtils;

public class Contant {
	public static int DEFAULT_DURATION_LIMIT = 180;// 拍摄的最长时间
	public static int DEFAULT_BITRATE = 650000;// 视频码率
	/**
	 * Evaluated once at class initialization, so reads return the same name unless it is
	 * reassigned.
	 */
	public static String VIDEOPATH = FileUtils.newOutgoingFilePath();// 视频文件名
	public static String THUMBPATH = FileUtils.newOutgoingPicFilePath();// 缩略图文件名
	public static String WATER_MARK_PATH = "assets://Teltaro/watermark/haixuan-logo.png";// 设置水印地址

}
