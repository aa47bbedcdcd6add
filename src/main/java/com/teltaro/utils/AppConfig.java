package com.teltaro.utils;

/**
 * This is a class for hold constant value which will not change.
 */
public class AppConfig {

	/**
	 * Preference key string; changing it makes previously stored values unreadable.
	 */
	public static final String PREF_VIDEO_EXIST_USER = "Teltaro_has_video_exist_in_user_list_pref";

}
