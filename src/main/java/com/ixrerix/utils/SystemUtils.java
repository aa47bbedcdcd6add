/*
 * Collects small device and UI helpers: screen size in pixels taken from an Activity's display, a
 * device identifier, full-screen custom toasts that show coin amounts, and a report sent to the
 * server without waiting for the reply. The screen methods need the caller's Activity; the other
 * helpers go through the application context from YuErApplication. The report reads the stored
 * user id from SharedPrefer and posts to Constants.URL with the shared timeout. No method keeps
 * state between calls.
 */
package com.ixrerix.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixrerix.YuErApplication;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		// Fills a fresh DisplayMetrics from the window's default display. widthPixels is in
		// pixels, so divide by metric.density to get dp.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels;
	}

	// 优先使用设备号，取不到时退回 WiFi MAC 地址
	public static String getUniqueId() {
		TelephonyManager tm = (TelephonyManager) YuErApplication.getContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		String uid;

		// getDeviceId is called up to three times. A null or empty result falls through to the
		// WiFi MAC address, which is returned as reported.
		if (tm.getDeviceId() != null && tm.getDeviceId().length() > 0) {
			uid = tm.getDeviceId();
		} else {
			WifiManager wm = (WifiManager) YuErApplication.getContext().getSystemService(
					Context.WIFI_SERVICE);
			uid = wm.getConnectionInfo().getMacAddress();
		}

		return uid;
	}

	public static void popGetJinbiToast(int jinBiNum) {
		// Inflated with a null parent, so the root view's layout parameters from the XML are not
		// applied; the toast provides its own window.
		View view = LayoutInflater.from(YuErApplication.getContext()).inflate(
				R.layout.get_jinbi_toast_view, null);

		TextView jinbiTv = (TextView) view.findViewById(R.id.jinbi_tv);
		// String.valueOf shows the bare number, so 15 becomes "15". Passing the int to setText
		// directly would make it be read as a string resource id.
		jinbiTv.setText(String.valueOf(jinBiNum));

		Toast jinBiToast = new Toast(YuErApplication.getContext());
		jinBiToast.setView(view);
		// Gravity.FILL with zero offsets stretches the toast view across the whole screen.
		jinBiToast.setGravity(Gravity.FILL, 0, 0);
		jinBiToast.setDuration(2000);
		jinBiToast.show();
	}

	/**
	 * Same full-screen toast as popGetJinbiToast, except that this layout and those of the next
	 * two methods carry fixed content, so nothing is filled in.
	 */
	public static void popGet20JinbiToast() {
		View view = LayoutInflater.from(YuErApplication.getContext()).inflate(
				R.layout.get_20_jinbi_toast_view, null);

		Toast jinBiToast = new Toast(YuErApplication.getContext());
		jinBiToast.setView(view);
		jinBiToast.setGravity(Gravity.FILL, 0, 0);
		jinBiToast.setDuration(2000);
		jinBiToast.show();
	}

	public static void popGet30JinbiToast() {
		View view = LayoutInflater.from(YuErApplication.getContext()).inflate(
				R.layout.get_30_jinbi_toast_view, null);

		Toast jinBiToast = new Toast(YuErApplication.getContext());
		jinBiToast.setView(view);
		jinBiToast.setGravity(Gravity.FILL, 0, 0);
		jinBiToast.setDuration(2000);
		jinBiToast.show();
	}
	public static void popRegisterJinbiToast() {
		View view = LayoutInflater.from(YuErApplication.getContext()).inflate(
				R.layout.get_register_jinbi_toast_view, null);

		Toast jinBiToast = new Toast(YuErApplication.getContext());
		jinBiToast.setView(view);
		jinBiToast.setGravity(Gravity.FILL, 0, 0);
		jinBiToast.setDuration(2000);
		jinBiToast.show();
	}

	public static void popGetTouPiaoToast(int toupiaoCoinNum) {
		View view = LayoutInflater.from(YuErApplication.getContext()).inflate(
				R.layout.get_toupiao_toast_view, null);

		TextView jinbiTv = (TextView) view.findViewById(R.id.toupiao_num_tv);
		// Builds the message by concatenation; for example, 3 gives "此次投票花费3个金币".
		jinbiTv.setText("此次投票花费" + toupiaoCoinNum + "个金币");

		Toast jinBiToast = new Toast(YuErApplication.getContext());
		jinBiToast.setView(view);
		jinBiToast.setGravity(Gravity.FILL, 0, 0);
		jinBiToast.setDuration(2000);
		jinBiToast.show();
	}

	/**
	 * Sends the stored user id and the given type to appRecord/redPoint and returns at once; the
	 * outcome is seen only in the callbacks.
	 */
	public static void recordHongDianTimeToServerByType(int type) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("type", type);

			RequestParams params = new RequestParams();
			// The whole JSON object travels as one form field named requestData; for type 2 with
			// no id saved it is {"userId":"0","type":2}.
			params.put("requestData", jsonObject.toString());

			// A new client is built for every call, with the 10 000 ms timeout from Constants.
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(Constants.TimeOutSeconds);
			client.post(Constants.URL + "appRecord/redPoint", params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i("", "kbg, onFailure");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// optInt returns 0 when result is absent or not a number, so only an explicit
					// 100 enters the branch.
					if (response.optInt("result") == 100) {
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
