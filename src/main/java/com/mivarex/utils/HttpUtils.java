/*
 * Sends form POSTs to the base address in Constants and reacts to the numeric result codes the
 * server returns. postRequest wraps a JSON body as the "requestData" parameter and adds the stored
 * userId and ak. reportToServer builds on postRequest and sends any result other than 100 through
 * handleCode, which may show a toast, clear the stored login or start an auto login.
 */
package com.mivarex.utils;

import android.content.Context;
import android.content.Intent;

import com.mivarex.activity.login.LoginActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    
    /**
     * 请求对象的封装
     */
    public static void postRequest(String uri,JSONObject jsonObject,JsonHttpResponseHandler http) {
        RequestParams params = new RequestParams();
        params.put("requestData",jsonObject.toString());
        params.put("userId",SharedPrefer.getUserId());
        params.put("ak",SharedPrefer.getUserAk());
        // A new client is made on each call, using the timeout from Constants; the response goes
        // to the handler that was passed in.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constants.TimeOutSeconds);
        client.post(Constants.URLtt+uri,params, http);
    }
    
    /**
     * 处理状态码
     * @param result  状态码
     */
    public static void handleCode(int result ,Context context,JSONObject jsonObject) {
        switch (result) {
            case 101:
            // 101 falls through to 102, so both show the same network toast.
            case 102:
                Utils.shortToast(context,"您的网络不给力哦！");
            break;
            case 103:
                // Shows the server's own "errorMessage" text from the response.
                Utils.shortToast(context,jsonObject.optString("errorMessage"));
                break;
            case 401:
                Utils.shortToast(context, "账号存在异常，请重新登录");
                // Resets the id, head address and ak to "0", the same values SharedPrefer returns
                // when nothing is stored, so later requests send userId "0".
                SharedPrefer.saveUserId("0");
                SharedPrefer.saveUserHeadUrl("0");
                SharedPrefer.saveUserAk("0");
                Intent intent = new Intent(context, LoginActivity.class);
                // NEW_TASK lets a non-Activity context start this screen, and CLEAR_TASK drops the
                // existing back stack so the user can't go back to earlier screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                break;
            //重新登录
            case 400:
                AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
                if (SharedPrefer.getResultCode() == 100) {
                    
                } 
            break;
        
            default:
                break;
        }
        
    }
    /**
     * 向服务器举报
     * @param id  课程话题等id
     * @param type 类型
     */
    public static void reportToServer(int id,int type , final Context context){
        try {
            JSONObject jsonObject =new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("type", type);
            HttpUtils.postRequest("appRecord/report",jsonObject , new JsonHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.shortToast(context, "你的网络不给力哦");
                }
                @Override
                public void onSuccess(int Code, Header[] headers, JSONObject response) {
                    super.onSuccess(Code, headers, response);
                    // optInt gives 0 when "result" is missing, and handleCode's default case
                    // ignores 0, so that response shows no toast.
                    if (response.optInt("result") == 100){
                        Utils.shortToast(context, "举报成功");
                    }else {
                        HttpUtils.handleCode(response.optInt("result"), context, response);
                    }
                    
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
