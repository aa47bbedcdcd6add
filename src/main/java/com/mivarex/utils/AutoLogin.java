/*
 * Posts the given userId and token to appUser/autoLogin and records the reply through
 * SharedPrefer.
 */
package com.mivarex.utils;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renews an expired session with the token saved at log-in; the server's result code is kept in
 * SharedPrefer.getResultCode().
 */
public class AutoLogin {

    /**
     * Nothing is returned; results reach SharedPrefer only when the handler's onSuccess runs.
     */
    public static void autoLogin(String userId, String token) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postRequest("appUser/autoLogin", jsonObject, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optInt gives 0 when the reply lacks a numeric result, and that 0 is saved like
                // any other code.
                int result = response.optInt("result");
                SharedPrefer.saveResultCode(result);
                // Only 100 replaces ak and token; any other code, such as 0, stores just the code.
                if (result == 100) {
                    SharedPrefer.saveUserAk(response.optString("ak"));
                    SharedPrefer.saveToken(response.optString("token"));
                }
            }
        });
    }
}
