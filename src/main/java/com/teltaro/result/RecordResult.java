/*
 * Wraps a result Intent and reads the recorded video's path and thumbnail paths from the bundle
 * stored under RESULT_KEY.
 */
package com.teltaro.result;

import android.content.Intent;
import android.os.Bundle;

public class RecordResult {

	/**
	 * 结果时的返回的值。是一个bundle
	 */
	public static final String RESULT_KEY = "teltaro.edit.result";
	private final Bundle _Bundle;

	public RecordResult(Intent data) {
		// If the Intent has no bundle under RESULT_KEY, _Bundle is null and both getters throw
		// NullPointerException.
		_Bundle = data.getBundleExtra(RESULT_KEY);
	}

	/** 获取到path路径,文件位置 **/
	public String getPath() {
		return _Bundle.getString(XTRA_PATH);
	}

	public final static String XTRA_PATH = "path";

	/** 获取到录制视频的缩略图 **/
	public String[] getThumbnail() {
		return _Bundle.getStringArray(XTRA_THUMBNAIL);
	}

	public final static String XTRA_THUMBNAIL = "thumbnail";
}
