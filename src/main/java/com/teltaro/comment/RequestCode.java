/*
 * Holds one request code; it is static but not final, so it can be reassigned.
 */
package com.teltaro.comment;

public class RequestCode {
	public static int RECORDE_SHOW = 10001;// 跳转到视频录制界面所需要的REQUEST_CODE
}
