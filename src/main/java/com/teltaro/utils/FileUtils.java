/*
 * Creates hidden cache directories on external storage and builds timestamped names for videos and
 * thumbnails. The directory getters create their folder when it is absent. The name builders
 * return bare names, not full paths, made from a yyMMddHHmmss stamp and a four-digit random
 * number.
 */
package com.teltaro.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

	public static String DIR_NAME = ".pingyiguo_videoCache";

	public static File getDoneVideoPath() {
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + DIR_NAME);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	
	public static File getDonePicPath() {
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + ".pingyiguo_picCache");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	
	public static SimpleDateFormat OUTGOING_DATE_FORMAT = new SimpleDateFormat(
			"yyMMddHHmmss");

	public static String newOutgoingFilePath() {
		// Math.random() lies in [0,1), so this yields 1000 to 9999; for example, 0.5 gives
		// (4.5+1)*1000 = 5500.
		int random = (int) ((Math.random() * 9 + 1) * 1000);
		String timeStamp = OUTGOING_DATE_FORMAT.format(new Date());
		StringBuilder name = new StringBuilder();
		// The result has the form _<12-digit stamp>_5500.mp4.
		name.append("_");
		name.append(timeStamp);
		name.append("_");
		name.append(random);
		name.append(".mp4");
		return name.toString();
	}
	
	public static String newOutgoingPicFilePath() {
		int random = (int) ((Math.random() * 9 + 1) * 1000);
		String timeStamp = OUTGOING_DATE_FORMAT.format(new Date());
		StringBuilder name = new StringBuilder();
		name.append("_");
		name.append(timeStamp);
		name.append("_");
		name.append(random);
		name.append(".jpg");
		return name.toString();
	}

	/**
	 * The three-letter "sss" pads seconds to three digits, so 7 seconds becomes "007" and the
	 * result has 13 characters.
	 */
	public static String parseTime() {// 按照"yyMMddHHmmsss"格式生成当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmsss");
		Date date = new Date();
		String time = sdf.format(date);
		return time;
	}
}
