/*
 * Handles broadcasts from the push SDK and acts on two action codes. For 10001 it acknowledges the
 * message with a feedback call, parses the payload as JSON and opens a screen chosen by
 * data.pushType, reusing the incoming intent as the launch intent. For 10002 it reads the client
 * ID and posts it, with the stored user ID, access value and device ID, to the backend. No state
 * is kept between broadcasts; each call works only on its own intent's extras.
 */
package com.getui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.mivarex.activity.MainActivity;
import com.mivarex.activity.course.ScheduleActivity;
import com.mivarex.activity.mine.CouponListActivity;
import com.mivarex.activity.pay.TeacherCommentOrderActivity;
import com.mivarex.activity.video.VideoTeacherCallbackActivity;
import com.mivarex.utils.SharedPrefer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：个推消息接收类
 *
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing "action" key reads as 0 and falls to the default branch, so such broadcasts
        // are ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");

                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // The feedback call comes before the payload check, so every 10001 broadcast is
                // acknowledged, even one without a payload; the result is only printed.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid,
                        90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    Log.d(TAG, "kbg, Got Payload:" + data);
                    JSONObject message = null;
                    try {
                        // If the text is not valid JSON, message stays null and the null check
                        // further down ends the case.
                        message = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ActivityManager am = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    @SuppressWarnings("deprecation")
                    List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
                    boolean isAppRunning = false;
                    final String MY_PKG_NAME = "com.mivarex";
                    for (ActivityManager.RunningTaskInfo info : list) {
                        if (info.topActivity.getPackageName().equals(MY_PKG_NAME)
                                || info.baseActivity.getPackageName().equals(
                                MY_PKG_NAME)) {
                            isAppRunning = true;
                            //find it, break
                            break;
                        }
                    }

                    Log.e(TAG, "kbg, isAppRunning:" + isAppRunning);


                    // Only the nested "data" object drives routing; for example
                    // {"data":{"pushType":4,"teacherId":12}} opens TeacherCommentOrderActivity
                    // with teacherId 12.
                    JSONObject jsonObject = message != null ? message.optJSONObject("data") : null;
                    // 无法解析的透传数据不做处理
                    if (jsonObject == null) {
                        break;
                    }
                    // optInt yields 0 for a missing or non-numeric pushType, and neither 0 nor any
                    // unlisted type matches a branch, so no screen opens.
                    int pushType = jsonObject.optInt("pushType");
                    if (pushType == 1) {
                        // A receiver's context is not an activity, so a new-task flag is needed to
                        // start one; the reused intent still carries the original broadcast extras
                        // next to the added ones.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context,MainActivity.class);
                        context.startActivity(intent);
                    }else if(pushType == 4){
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context,TeacherCommentOrderActivity.class);
                        intent.putExtra("teacherId", jsonObject.optInt("teacherId"));
                        context.startActivity(intent);
                    }else if (pushType == 5) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context,CouponListActivity.class);
                        // optJSONArray returns null when "list" is absent, so the extras are only
                        // added for a type 5 push that carries a list.
                        if (jsonObject.optJSONArray("list") != null) {
                            intent.putExtra("isFromPush", true);
                            intent.putExtra("list", jsonObject.optJSONArray("list").toString());
                        }
                        context.startActivity(intent);
                    } else if (pushType == 6) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context, VideoTeacherCallbackActivity.class);
                        intent.putExtra("intentType", 1);
                        intent.putExtra("videoId", jsonObject.optInt("orderId"));
                        context.startActivity(intent);
                    } else if (pushType == 7) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context, VideoTeacherCallbackActivity.class);
                        intent.putExtra("intentType", 2);
                        intent.putExtra("videoId", jsonObject.optInt("videoId"));
                        context.startActivity(intent);
                    } else if(pushType == 8) {//课程提醒
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context,ScheduleActivity.class);
                        // A missing userCourseId is passed as 0.
                        intent.putExtra("userCourseId", jsonObject.optInt("userCourseId"));
                        Log.e("222", "jsonObject.optInt(\"userCourseId\")" + jsonObject.optInt("userCourseId"));
                        context.startActivity(intent);
                    }

                    String pushId = jsonObject.optString("pushId");
                    if (null != pushId && pushId.length() > 0) {
                    }
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                Log.i(TAG, "clientId:" + cid);
                //获取到cid后上传至服务器
                sendPushClientIdToServer(cid, context);
                break;

            default:
                break;
        }
    }

    /**
     * Builds the upload request and sends it asynchronously; the method returns before any
     * response arrives.
     */
    private void sendPushClientIdToServer(String cid, final Context context) {
        String userId = SharedPrefer.getUserId();

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission and throws a SecurityException without it;
        // that exception is not caught here.
        String key = telephonyManager.getDeviceId();
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("userId", userId);
            reqJson.put("str", cid);
            // JSONObject.put with a null value removes the key, so a null device ID or user ID is
            // simply left out of requestData.
            reqJson.put("key", key);
            final RequestParams params = new RequestParams();
            // The user ID is sent twice: inside the requestData JSON string and as its own
            // parameter next to ak.
            params.put("requestData", reqJson.toString());
            params.put("userId", SharedPrefer.getUserId());
            params.put("ak", SharedPrefer.getUserAk());
            Log.i(TAG, "params==" + params);
            AsyncHttpClient client = new AsyncHttpClient();
            // Timeout in milliseconds; a slower server ends in onFailure.
            client.setTimeout(3000);
            client.post(
                    "https://backend.example/ping/appRecord/pushToken", params, new JsonHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, Throwable throwable,
                                              JSONObject errorResponse) {
                            // Failures only reach the parent handler; nothing retries, so the
                            // client ID is not resent until the SDK broadcasts it again.
                            super.onFailure(statusCode, headers, throwable,
                                    errorResponse);
                        }

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, JSONObject response) {
                            // Runs only when the body parses as a JSON object; the response is
                            // logged.
                            super.onSuccess(statusCode, headers, response);
                            Log.i(TAG, "response推送:" + response);
                            if (response.optInt("result") == 100) {

                            }
                        }

                    });
        } catch (JSONException e) {
            // Only the put calls can throw here; if one does, the request is never sent.
            e.printStackTrace();
        }

    }
}
