/*
 * Checks the phone number and password typed in and posts them to the login endpoint. When the
 * server answers with result 100, it stores the user's id, keys, name and avatar address through
 * SharedPrefer and opens MainActivity in a fresh task. The back arrow only closes the screen, and
 * the sign-up link opens RegisterActivity on top of it. Any other result code is handed to
 * HttpUtils.handleCode, and a network failure shows a toast, leaving the user on this screen to
 * try again.
 */
package com.mivarex.activity.login;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.activity.MainActivity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log-in with phone number and password, or a link to sign up. On success the session is saved and the tab shell
 * opens again, with the extras this screen was given (a pending upload's exam data).
 */
public class LoginActivity extends BaseActivity {

    private ImageView backIv;
    private EditText mPhoneNumEt;
    private EditText mPwdEt;
    private TextView tv_login;
    private TextView tv_register;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        backIv = (ImageView) findViewById(R.id.back_iv);
        mPhoneNumEt = (EditText) findViewById(R.id.username);
        mPwdEt = (EditText) findViewById(R.id.password);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void viewSetAdapter() {
    }

    @Override
    protected void widgetClick() {
        backIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        tv_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }

    private void login() {
        String phoneStr = mPhoneNumEt.getText().toString().trim();
        String pwdStr = mPwdEt.getText().toString().trim();
        // The trimmed number must be exactly 11 characters long; a shorter or longer entry stops
        // here with a toast and no request is sent.
        if (phoneStr.length() != 11) {
            Utils.shortToast(this, "请输入正确的手机号");
            return;
        }
        // A password of only spaces trims to empty and is refused the same way.
        if (pwdStr.length() <= 0) {
            Utils.shortToast(this, "请输入密码");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNum", phoneStr);
            // The password is sent as the output of Utils.stringToMD5 on the trimmed text, not as
            // typed.
            jsonObject.put("password", Utils.stringToMD5(pwdStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postRequest("appUser/login", jsonObject, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.shortToast(LoginActivity.this, "您的网络不给力哦！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optInt gives 0 when result is missing, so such an answer takes the else branch.
                if (response.optInt("result") == 100) {
                    SharedPrefer.saveUserId(response.optString("userId"));
                    SharedPrefer.saveUserAk(response.optString("ak"));
                    SharedPrefer.saveToken(response.optString("token"));
                    SharedPrefer.saveUserName(response.optString("userName"));
                    // The avatar address is built by joining the server's preUri and userPhoto
                    // strings as they come.
                    SharedPrefer.saveUserHeadUrl(response.optString("preUri") + response.optString("userPhoto"));
                    SharedPrefer.saveLogout(false);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // Copies every extra this screen was started with into the new intent, so data
                    // handed to login on the way to another step reaches MainActivity.
                    intent.putExtras(getIntent());
                    // Clearing the task removes this screen and everything under it, so back from
                    // MainActivity does not return to login; the finish below ends this instance
                    // as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    HttpUtils.handleCode(response.optInt("result"), LoginActivity.this, response);
                }
            }
        });
    }
}
