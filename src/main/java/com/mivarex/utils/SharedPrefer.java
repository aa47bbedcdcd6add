/*
 * Keeps login state and cached settings in one private SharedPreferences file, with a static
 * getter and saver for each key; every call fetches the file again from the application context. A
 * getter returns a default when its key is missing: "0" for the user, token, path and appId
 * strings, "" for the history, category and prefix strings, 0 for ints, and false for booleans
 * except isFirst. Savers call commit(), which writes on the calling thread before it returns.
 * HttpUtils reads userId and ak for each request and writes "0" back into userId, url and ak on a
 * 401.
 */
package com.mivarex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivarex.PingYiGuoApplication;

public class SharedPrefer {
	/**
	 * Every accessor opens the file under this one name in MODE_PRIVATE, so all keys share one
	 * namespace; changing the name would leave values saved earlier behind in the old file.
	 */
	private static final String parferName = "PingYiGuo";

	public static String getUserId() {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		// HttpUtils.postRequest sends this value as the userId parameter, and handleCode reads it
		// again on a 400 to pass to AutoLogin.autoLogin.
		return sp.getString("userId", "0");
	}

	// 保存用户id
	public static void saveUserId(String userId) {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userId", userId);
		// commit() blocks until the value is written to disk; its boolean result is dropped here,
		// as it is in every other saver below.
		editor.commit();
	}

	// 获取昵称
	public static String getUserName() {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		return sp.getString("userName", "0");
	}

	// 保存昵称
	public static void saveUserName(String userName) {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userName", userName);
		editor.commit();
	}

	// 获取ak
	public static String getUserAk() {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		// Sent as the "ak" parameter on every postRequest and set back to "0" on a 401, the same
		// value as this default.
		return sp.getString("ak", "0");
	}

	// 保存ak
	public static void saveUserAk(String akKey) {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ak", akKey);
		editor.commit();
	}

	// 获取token
	public static String getToken() {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		// Read together with getUserId by HttpUtils.handleCode on result 400 and passed to
		// AutoLogin.autoLogin.
		return sp.getString("token", "0");
	}

	// 保存token
	public static void saveToken(String token) {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("token", token);
		editor.commit();
	}

	// 获取用户头像
	public static String getUserHeadUrl() {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		// Stored under the key "url"; a 401 writes "0", so after a reset this returns the same as
		// when nothing was saved.
		return sp.getString("url", "0");
	}

	// 保存用户头像
	public static void saveUserHeadUrl(String url) {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("url", url);
		editor.commit();
	}

	// 获取视频地址
	public static String getVideoPath() {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		return sp.getString("videoPath", "0");
	}

	public static void saveVideoPath(String videoPath) {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("videoPath", videoPath);
		editor.commit();
	}

	// 获取图片地址
	public static String getPicPath() {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		return sp.getString("picPath", "0");
	}

	public static void savePicPath(String picPath) {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("picPath", picPath);
		editor.commit();
	}

	// 获取服务器返回码
	public static int getResultCode() {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		// The key is "code"; handleCode compares it with 100 right after calling autoLogin on a
		// 400.
		return sp.getInt("code", 0);
	}

	public static void saveResultCode(int resultCode) {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Each key must be written with the type its getter reads; getInt throws
		// ClassCastException if a different type was stored under "code".
		editor.putInt("code", resultCode);
		editor.commit();
	}

	// 获取appid
	public static String getAppId() {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		return sp.getString("appId", "0");
	}

	public static void saveAppId(String appId) {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("appId", appId);
		editor.commit();
	}

	// 获取是否老师的标记
	public static int getIsTeacher() {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		// Stored as an int, not a boolean, with 0 when nothing was saved.
		return sp.getInt("isTeacher", 0);
	}

	public static void saveIsTeacher(int isTeacher) {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("isTeacher", isTeacher);
		editor.commit();
	}

	// 判断是否有消息回复
	public static boolean getIsRepay() {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		return sp.getBoolean("isRepay", false);
	}

	public static void saveIsRepay(boolean isRepay) {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isRepay", isRepay);
		editor.commit();
	}

	/**
	 * Reads the "courseIsRepay" key written by saveCourseIsRepay, which is separate from the
	 * "isRepay" key above.
	 */
	public static boolean getCoutseIsRepay() {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		return sp.getBoolean("courseIsRepay", false);
	}

	public static void saveCourseIsRepay(boolean courseIsRepay) {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("courseIsRepay", courseIsRepay);
		editor.commit();
	}

	// 判断是否退出登录，true为退出
	public static boolean getLogout() {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		return sp.getBoolean("isLogout", false);
	}

	public static void saveLogout(boolean isLogout) {
		SharedPreferences sp = PingYiGuoApplication.getContext()
				.getSharedPreferences(parferName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isLogout", isLogout);
		editor.commit();
	}
	
	public static boolean getIsFirst(){
		SharedPreferences sp = PingYiGuoApplication.getContext().getSharedPreferences(parferName,Context.MODE_PRIVATE);
		// The only boolean whose default is true, so a fresh install reads true here until
		// saveIsFirst(false) has been committed.
		return sp.getBoolean("isFirst",true);
	}
	public static void saveIsFirst(boolean isFirst){
		SharedPreferences sp = PingYiGuoApplication.getContext().getSharedPreferences(parferName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isFirst",isFirst);
		editor.commit();
	}

	public static int getActivityId() {
		SharedPreferences sp = PingYiGuoApplication.getContext().getSharedPreferences(parferName,Context.MODE_PRIVATE);
		// Returns 0 when no activity id was ever saved.
		return sp.getInt("activityId",0);
	}
	public static void saveActivityId(int activityId) {
		SharedPreferences sp = PingYiGuoApplication.getContext().getSharedPreferences(parferName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("activityId",activityId);
		editor.commit();
	}

	public static String getSearchHistory() {
		SharedPreferences sp = PingYiGuoApplication.getContext().getSharedPreferences(parferName,Context.MODE_PRIVATE);
		// The whole history is one string, and the empty string means none was saved.
		return sp.getString("history","");
	}

	public static void saveSearchHistory(String keyword) {
		SharedPreferences sp = PingYiGuoApplication.getContext().getSharedPreferences(parferName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Overwrites the whole stored value rather than appending: saving "b" after "a" leaves
		// only "b", so the caller must pass the full history.
		editor.putString("history",keyword);
		editor.commit();
	}
	/** The art category chosen in the older home screen (0 = none). */
	public static int getDefaultArtType() {
		SharedPreferences sp = PingYiGuoApplication.getContext().getSharedPreferences(parferName,Context.MODE_PRIVATE);
		// The saver for this key is named saveDefaultArtTyped and writes the same "defaultArtType"
		// int.
		return sp.getInt("defaultArtType",0);
	}

	public static void saveDefaultArtTyped(int artType) {
		SharedPreferences sp = PingYiGuoApplication.getContext().getSharedPreferences(parferName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("defaultArtType",artType);
		editor.commit();
	}
	/** The big art categories (JSON array of id, name) the home page was last given. */
	public static String getBigArtType() {
		SharedPreferences sp = PingYiGuoApplication.getContext().getSharedPreferences(parferName,Context.MODE_PRIVATE);
		// Returned as raw text; callers that parse it as JSON must handle the empty default.
		return sp.getString("bigArtType","");
	}

	public static void saveBigArtType(String bigArtType) {
		SharedPreferences sp = PingYiGuoApplication.getContext().getSharedPreferences(parferName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("bigArtType",bigArtType);
		editor.commit();
	}

	/** The little art categories (JSON object "artList_N" → array of id, name, artType). */
	public static String getLittleArtType() {
		SharedPreferences sp = PingYiGuoApplication.getContext().getSharedPreferences(parferName,Context.MODE_PRIVATE);
		// Returned unparsed like the big categories, with "" when none was saved.
		return sp.getString("littleArtType","");
	}

	public static void saveLittleArtType(String littleArtType) {
		SharedPreferences sp = PingYiGuoApplication.getContext().getSharedPreferences(parferName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("littleArtType",littleArtType);
		editor.commit();
	}

	/** The image address prefix the older course video screen was last given. */
	public static String getPreUri() {
		SharedPreferences sp = PingYiGuoApplication.getContext().getSharedPreferences(parferName,Context.MODE_PRIVATE);
		// SearchFragment takes its prefix from the application object, not from this key.
		return sp.getString("preUri","");
	}

	public static void savePreUri(String preUri) {
		SharedPreferences sp = PingYiGuoApplication.getContext().getSharedPreferences(parferName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("preUri",preUri);
		editor.commit();
	}
}
