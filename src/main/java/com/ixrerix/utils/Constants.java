/*
 * Holds the app's fixed settings and three lookup tables keyed by task id. The preferences file
 * name, timeout and server address here are read by SharedPrefer and SystemUtils. The three maps
 * share the same keys, "1" through "39", so an id taken from one map works on the other two. All
 * three maps are filled by the static blocks when the class is first initialized, before any
 * outside code can read them.
 */
package com.ixrerix.utils;

import android.os.Environment;

import com.mivarex.R;

import java.util.HashMap;
import java.util.Map;

public class Constants {
	/**
	 * Also serves as the SharedPreferences file name in every SharedPrefer accessor, so changing
	 * it points the app at a new, empty preferences file and leaves values saved earlier unread.
	 */
	public static final String APPName = "StarTopNews";
	/**
	 * SystemUtils passes this to AsyncHttpClient.setTimeout, which takes milliseconds, so the
	 * value means 10 seconds whatever the field name suggests.
	 */
	public static final int TimeOutSeconds = 10000;
	/**
	 * Built once, at class initialization, by concatenating the external storage root with a
	 * dot-prefixed folder. The result ends in a slash, so file names can be appended directly.
	 */
	public static final String SaveAppFilePath = Environment.getExternalStorageDirectory() + "/.ixrerix/";
	/**
	 * Same root as SaveAppFilePath plus a draft subfolder; nothing in this class creates either
	 * directory.
	 */
	public static final String TuyaDraftPicPath = Environment.getExternalStorageDirectory() + "/.ixrerix/draft/";
	/** The app's server; the system property "ixrerix.url" (set by the tests and the start) names another. */
	public static final String URL = System.getProperty("ixrerix.url", "http://203.0.113.10:8888/baby/");
	/** The server of the /star/ downloads; the system property "ixrerix.star.url" names another. */
	public static final String STAR_URL = System.getProperty("ixrerix.star.url", "http://203.0.113.20:8668/star/");

	/**
	 * Maps each task id to its display name. Keys are decimal strings without padding, so "1"
	 * matches but "01" or an Integer 1 returns null.
	 */
	public static final Map<String, String> mTaskStringMap = new HashMap<String, String>();
	/**
	 * Task id N maps to drawable task_N, one entry for each id from 1 to 39. The final modifier
	 * fixes only the reference; the entries come from the static block below.
	 */
	public static final Map<String, Integer> mTaskdrawableMap;
	public static final Map<String, Integer> mTaskBackGroundMusicMap;
	static {
		// Static initializers run in source order when the class is first used, so this block and
		// the two below complete before any caller sees the maps.
		mTaskStringMap.put("1", "垃圾收集");
		mTaskStringMap.put("2", "收拾玩具");
		mTaskStringMap.put("3", "摆放图书");
		mTaskStringMap.put("4", "递取物品");
		mTaskStringMap.put("5", "收纳物品");
		mTaskStringMap.put("6", "使用马桶");
		mTaskStringMap.put("7", "自己刷牙");
		mTaskStringMap.put("8", "饭前洗手");
		mTaskStringMap.put("9", "按时吃饭");
		mTaskStringMap.put("10", "浇花除草");
		mTaskStringMap.put("11", "自喂宠物");
		mTaskStringMap.put("12", "自叠衣服");
		mTaskStringMap.put("13", "自穿袜子");
		mTaskStringMap.put("14", "穿衣脱衣");
		mTaskStringMap.put("15", "自穿鞋子");
		mTaskStringMap.put("16", "晾晒衣服");
		mTaskStringMap.put("17", "自己洗脸");
		mTaskStringMap.put("18", "自穿鞋袜");
		mTaskStringMap.put("19", "铺床叠被");
		mTaskStringMap.put("20", "自选衣服");
		mTaskStringMap.put("21", "扔倒垃圾");
		mTaskStringMap.put("22", "添饭添菜");
		mTaskStringMap.put("23", "摆放碗筷");
		mTaskStringMap.put("24", "收拾书桌");
		mTaskStringMap.put("25", "准备书包");
		mTaskStringMap.put("26", "送脏碗筷");
		mTaskStringMap.put("27", "手洗小件");
		mTaskStringMap.put("28", "擦拭鞋子");
		mTaskStringMap.put("29", "洗涤碗盘");
		mTaskStringMap.put("30", "收拾房间");
		mTaskStringMap.put("31", "超市购物");
		mTaskStringMap.put("32", "吸尘扫地");
		mTaskStringMap.put("33", "独立洗澡");
		mTaskStringMap.put("34", "简单做饭");
		mTaskStringMap.put("35", "擦拭桌子");
		mTaskStringMap.put("36", "简单炒菜");
		mTaskStringMap.put("37", "擦地擦窗");
		mTaskStringMap.put("38", "机洗大件");
		mTaskStringMap.put("39", "清理冰箱");
	}

	static {
		// Assigned here rather than at the declaration. As a blank final it must be set exactly
		// once in a static initializer, or the class does not compile.
		mTaskdrawableMap = new HashMap<String, Integer>();
		mTaskdrawableMap.put("1", R.drawable.task_1);
		mTaskdrawableMap.put("2", R.drawable.task_2);
		mTaskdrawableMap.put("3", R.drawable.task_3);
		mTaskdrawableMap.put("4", R.drawable.task_4);
		mTaskdrawableMap.put("5", R.drawable.task_5);
		mTaskdrawableMap.put("6", R.drawable.task_6);
		mTaskdrawableMap.put("7", R.drawable.task_7);
		mTaskdrawableMap.put("8", R.drawable.task_8);
		mTaskdrawableMap.put("9", R.drawable.task_9);
		mTaskdrawableMap.put("10", R.drawable.task_10);
		mTaskdrawableMap.put("11", R.drawable.task_11);
		mTaskdrawableMap.put("12", R.drawable.task_12);
		mTaskdrawableMap.put("13", R.drawable.task_13);
		mTaskdrawableMap.put("14", R.drawable.task_14);
		mTaskdrawableMap.put("15", R.drawable.task_15);
		mTaskdrawableMap.put("16", R.drawable.task_16);
		mTaskdrawableMap.put("17", R.drawable.task_17);
		mTaskdrawableMap.put("18", R.drawable.task_18);
		mTaskdrawableMap.put("19", R.drawable.task_19);
		mTaskdrawableMap.put("20", R.drawable.task_20);
		mTaskdrawableMap.put("21", R.drawable.task_21);
		mTaskdrawableMap.put("22", R.drawable.task_22);
		mTaskdrawableMap.put("23", R.drawable.task_23);
		mTaskdrawableMap.put("24", R.drawable.task_24);
		mTaskdrawableMap.put("25", R.drawable.task_25);
		mTaskdrawableMap.put("26", R.drawable.task_26);
		mTaskdrawableMap.put("27", R.drawable.task_27);
		mTaskdrawableMap.put("28", R.drawable.task_28);
		mTaskdrawableMap.put("29", R.drawable.task_29);
		mTaskdrawableMap.put("30", R.drawable.task_30);
		mTaskdrawableMap.put("31", R.drawable.task_31);
		mTaskdrawableMap.put("32", R.drawable.task_32);
		mTaskdrawableMap.put("33", R.drawable.task_33);
		mTaskdrawableMap.put("34", R.drawable.task_34);
		mTaskdrawableMap.put("35", R.drawable.task_35);
		mTaskdrawableMap.put("36", R.drawable.task_36);
		mTaskdrawableMap.put("37", R.drawable.task_37);
		mTaskdrawableMap.put("38", R.drawable.task_38);
		mTaskdrawableMap.put("39", R.drawable.task_39);
	}

	static {
		// Unlike the drawables, the music resource numbers do not follow the task id, so look each
		// one up by id rather than building the name from it. An id missing from the map returns
		// null, and unboxing that into an int throws NullPointerException.
		mTaskBackGroundMusicMap = new HashMap<String, Integer>();
		mTaskBackGroundMusicMap.put("1", R.raw.m01);
		mTaskBackGroundMusicMap.put("2", R.raw.m02);
		mTaskBackGroundMusicMap.put("3", R.raw.m03);
		mTaskBackGroundMusicMap.put("4", R.raw.m04);
		mTaskBackGroundMusicMap.put("5", R.raw.m05);
		// Example of the mismatch: task "6" plays m07, task "10" plays m29 and task "21" plays
		// m06.
		mTaskBackGroundMusicMap.put("6", R.raw.m07);
		mTaskBackGroundMusicMap.put("7", R.raw.m08);
		mTaskBackGroundMusicMap.put("8", R.raw.m09);
		mTaskBackGroundMusicMap.put("9", R.raw.m11);
		mTaskBackGroundMusicMap.put("10", R.raw.m29);
		mTaskBackGroundMusicMap.put("11", R.raw.m26);
		mTaskBackGroundMusicMap.put("12", R.raw.m14);
		mTaskBackGroundMusicMap.put("13", R.raw.m15);
		mTaskBackGroundMusicMap.put("14", R.raw.m16);
		mTaskBackGroundMusicMap.put("15", R.raw.m17);
		mTaskBackGroundMusicMap.put("16", R.raw.m23);
		mTaskBackGroundMusicMap.put("17", R.raw.m10);
		mTaskBackGroundMusicMap.put("18", R.raw.m31);
		mTaskBackGroundMusicMap.put("19", R.raw.m21);
		mTaskBackGroundMusicMap.put("20", R.raw.m30);
		mTaskBackGroundMusicMap.put("21", R.raw.m06);
		mTaskBackGroundMusicMap.put("22", R.raw.m12);
		mTaskBackGroundMusicMap.put("23", R.raw.m13);
		mTaskBackGroundMusicMap.put("24", R.raw.m20);
		mTaskBackGroundMusicMap.put("25", R.raw.m18);
		mTaskBackGroundMusicMap.put("26", R.raw.m19);
		mTaskBackGroundMusicMap.put("27", R.raw.m22);
		mTaskBackGroundMusicMap.put("28", R.raw.m25);
		mTaskBackGroundMusicMap.put("29", R.raw.m27);
		mTaskBackGroundMusicMap.put("30", R.raw.m28);
		mTaskBackGroundMusicMap.put("31", R.raw.m36);
		mTaskBackGroundMusicMap.put("32", R.raw.m37);
		mTaskBackGroundMusicMap.put("33", R.raw.m39);
		mTaskBackGroundMusicMap.put("34", R.raw.m32);
		mTaskBackGroundMusicMap.put("35", R.raw.m24);
		mTaskBackGroundMusicMap.put("36", R.raw.m33);
		mTaskBackGroundMusicMap.put("37", R.raw.m34);
		mTaskBackGroundMusicMap.put("38", R.raw.m35);
		mTaskBackGroundMusicMap.put("39", R.raw.m38);
	}
}
