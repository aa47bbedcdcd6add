/*
 * Stores and reads the user's profile fields, location values, an int setting and per-type guide
 * flags in one private SharedPreferences file named by Constants.APPName. Every method looks the
 * file up again through the application context and reads or writes a single key. The class keeps
 * no state of its own, so the key strings are the only link between a save and its matching get.
 * Each save calls commit and drops its boolean result.
 */
package com.ixrerix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixrerix.YuErApplication;

public class SharedPrefer {
	/**
	 * Returns "0" when no id has been saved, so SystemUtils.recordHongDianTimeToServerByType sends
	 * "0" rather than null until saveUserId has run.
	 */
	public static String getUserId() {
		SharedPreferences prefs = YuErApplication.getContext().getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);

		return prefs.getString("userId", "0");
	}

	public static void saveUserId(String userId) {
		SharedPreferences preferences = YuErApplication.getContext().getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("userId", userId);
		// commit writes the change to storage on the calling thread before returning. Its success
		// flag is ignored, so a failed write is not reported to the caller.
		editor.commit();
	}

	public static String getUserName() {
		SharedPreferences prefs = YuErApplication.getContext().getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);

		// Uses the same "0" default as the id, so to callers an unsaved name and a name that is
		// literally "0" look alike.
		return prefs.getString("userName", "0");
	}

	public static void saveUserName(String userName) {
		SharedPreferences preferences = YuErApplication.getContext().getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("userName", userName);
		editor.commit();
	}

	public static String getUserBirthday() {
		SharedPreferences prefs = YuErApplication.getContext().getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);

		// The birthday is kept as an opaque string; no format is checked when it is saved or read.
		return prefs.getString("userBirthday", "0");
	}

	public static void saveUserBirthday(String birthday) {
		SharedPreferences preferences = YuErApplication.getContext().getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("userBirthday", birthday);
		editor.commit();
	}

	public static String getPhoneNum() {
		SharedPreferences prefs = YuErApplication.getContext().getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);

		// Unlike the other profile getters, this one defaults to the empty string, so test with
		// isEmpty rather than comparing to "0".
		return prefs.getString("phoneNum", "");
	}

	public static void savePhoneNum(String num) {
		SharedPreferences preferences = YuErApplication.getContext().getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("phoneNum", num);
		editor.commit();
	}

	public static String getUserHeadUrl() {
		SharedPreferences prefs = YuErApplication.getContext().getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);

		return prefs.getString("userHeadUrl", "0");
	}

	public static void saveUserHeadUrl(String userHeadUrl) {
		SharedPreferences preferences = YuErApplication.getContext().getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("userHeadUrl", userHeadUrl);
		editor.commit();
	}


	public static String getUserAk() {
		SharedPreferences prefs = YuErApplication.getContext().getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);

		// The key "ak" differs from the method name. Renaming the key would strand any value
		// already stored under it.
		return prefs.getString("ak", "0");
	}

	public static void saveUserAk(String akKey) {
		SharedPreferences preferences = YuErApplication.getContext().getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("ak", akKey);
		editor.commit();
	}

	//签到涂鸦引导标记，按类型保存
	public static void saveQianDaoTuyaGuide(String type) {
		// YuErApplication.getContext().MODE_PRIVATE reaches the static Context constant through an
		// instance, so this opens the very same file as the other methods.
		SharedPreferences sharedPreferences = YuErApplication.getContext().getSharedPreferences(Constants.APPName,
				YuErApplication.getContext().MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();

		// Each type gets its own key: type "2", for example, writes qiandao_tuya_guide_2 = 1. The
		// value written is always 1, and nothing in this class clears it.
		editor.putInt("qiandao_tuya_guide_" + type, 1);
		editor.commit();
	}

	public static int getQianDaoTuyaGuide(String type) {
		SharedPreferences sharedPreferences = YuErApplication.getContext().getSharedPreferences(Constants.APPName,
				YuErApplication.getContext().MODE_PRIVATE);
		// Returns 0 for a type never saved and 1 after saveQianDaoTuyaGuide has run with the same
		// type string. A null type builds the key qiandao_tuya_guide_null.
		return sharedPreferences.getInt("qiandao_tuya_guide_" + type, 0);
	}

	public static void saveLatitude(String latitude) {
		SharedPreferences prefs = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("latitude", latitude);
		editor.commit();
	}

	public static String getLatitude() {
		SharedPreferences prefs = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		// Defaults to null, unlike the profile getters, so check for null before parsing a
		// coordinate. Per SharedPreferences.Editor.putString, saving null removes the key, which
		// makes this return null again.
		return prefs.getString("latitude", null);
	}

	public static void saveLongitude(String longitude) {
		SharedPreferences prefs = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("longitude", longitude);
		editor.commit();
	}

	public static String getLongitude() {
		SharedPreferences prefs = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		return prefs.getString("longitude", null);
	}


	public static void saveAddress(String address) {
		SharedPreferences prefs = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("address", address);
		editor.commit();
	}

	public static String getAddress() {
		SharedPreferences prefs = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		// Address and city also default to null. Each location field is saved by its own call and
		// commit, so no single write updates latitude, longitude, address and city together.
		return prefs.getString("address", null);
	}

	public static void saveCity(String city) {
		SharedPreferences prefs = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("city", city);
		editor.commit();
	}

	public static String getCity() {
		SharedPreferences prefs = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		return prefs.getString("city", null);
	}

	public static void saveDoTaskActivityVoice(int value) {
		SharedPreferences preferences = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Stored as an int under "doTaskVoice". getDoTaskActivityVoice returns 0 until a value is
		// saved, so 0 also stands for the unset state.
		editor.putInt("doTaskVoice", value);
		editor.commit();
	}

	public static int getDoTaskActivityVoice() {
		SharedPreferences prefs = YuErApplication.getContext()
				.getSharedPreferences(Constants.APPName, Context.MODE_PRIVATE);
		return prefs.getInt("doTaskVoice", 0);
	}

}
