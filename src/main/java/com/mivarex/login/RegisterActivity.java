package com.mivarex.login;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.R;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 *
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "RegisterActivity";

    /** 手机号*/
    private EditText mPhoneNumEt;
    /** 验证码*/
    private EditText mYanzhengmaEt;
    /** 密码*/
    private EditText mPwdEt;
    /** 确认密码*/
    private EditText mConfirmPwdEt;
    /** 同意协议 */
    private CheckBox mAgreeCb;
    /** 倒计时*/
    private TextView mCountDownTv;
    /** 倒计时*/
    private CountDownTimer mCountDownTimer;
    /** 邀请码使用情况 */
    private String mInviteStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initRegisterView();

        content = new RegisterSmsContent(new Handler());
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
                true, content);

    }

    /** 初始化注册页面*/
    private void initRegisterView() {
        ImageView backIv = (ImageView) findViewById(R.id.back_iv);
        backIv.setOnClickListener(this);

        LinearLayout registerLL = (LinearLayout) findViewById(R.id.register_ll);
        registerLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseSoftInputMethod();
            }
        });
        Button registerBt = (Button) findViewById(R.id.next_bt);
        registerBt.setOnClickListener(this);

        TextView getYanzhengmaTv = (TextView) findViewById(R.id.get_yanzhengma_tv);
        getYanzhengmaTv.setOnClickListener(this);

        mPhoneNumEt = (EditText) findViewById(R.id.username);
        mYanzhengmaEt = (EditText) findViewById(R.id.yanzhengma_et);
        mPwdEt = (EditText) findViewById(R.id.password);
        mConfirmPwdEt = (EditText) findViewById(R.id.confirm_password);
        mAgreeCb = (CheckBox) findViewById(R.id.agree_cb);

        TextView xieyiTv = (TextView) findViewById(R.id.xieyi_tv);
        TextPaint paint = xieyiTv.getPaint();
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        xieyiTv.setOnClickListener(this);

        mCountDownTv = (TextView) findViewById(R.id.countdown_yanzhengma_tv);
        mCountDownTv.setOnClickListener(null);

        TextView oldUserTv = (TextView) findViewById(R.id.olduser_tv);
        oldUserTv.setOnClickListener(this);
    }

    /** 隐藏键盘*/
    private void collapseSoftInputMethod() {
        Log.e(TAG, "kbg, collapseSoftInputMethod");
        // 关闭输入
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        if (imm == null || getCurrentFocus() == null) {
            return;
        }
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.get_yanzhengma_tv:
                if(mPhoneNumEt.getText().toString().trim().length() <= 0){
                    Toast.makeText(RegisterActivity.this, "请输入手机号获取验证码", Toast.LENGTH_SHORT).show();
                } else {
                    beginCountDown();
                    getYanzhengma();
                }
                break;
            case R.id.xieyi_tv:
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, PrivacyActivity.class);
                startActivity(intent);
                break;
            case R.id.next_bt:
                register();
                break;
            case R.id.olduser_tv:
                Intent intent1 = new Intent();
                intent1.setClass(RegisterActivity.this, LoginActivity.class);
                startActivityForResult(intent1, 0);
                break;
        }

    }

    /** 获取验证码*/
    private void getYanzhengma() {

        String phoneNum = mPhoneNumEt.getText().toString().trim();
        if (phoneNum.length() < 11) {
            Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mRequesting) {
            // 防止连续点击
            return;
        }
        mRequesting = true;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneNum", phoneNum);
            jsonObject.put("type", 1);
            RequestParams params = new RequestParams();
            params.put("requestData", jsonObject.toString());
            params.put("userId", SharedPrefer.getUserId());
            params.put("ak", SharedPrefer.getUserAk());

            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setTimeout(3000);
            httpClient.post("https://ping.example/ping/appAuthor/sendCode", params, new JsonHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i(TAG, "kbg, onFailure");
                    Toast.makeText(RegisterActivity.this
                            , "你的网络不给力噢", Toast.LENGTH_LONG).show();
                    mRequesting = false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    mRequesting = false;

                    if (response.optInt("result") == 100) {
                        mYanzhengAk = response.optString("code");
                        Toast.makeText(RegisterActivity.this,
                                "获取验证码成功", Toast.LENGTH_SHORT).show();
                        beginCountDown();
                    } else if (response.optInt("result") == 103) {
                        String errMsg = response.optString("errorMessage");
                        Toast.makeText(RegisterActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    } else if (response.optInt("result") == 400) {
                        AutoLogin.autoLogin(SharedPrefer.getUserId(),SharedPrefer.getToken());
                        SharedPrefer.getResultCode();

                    } else if (response.optInt("result") == 401) {
                        Toast.makeText(RegisterActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
                        SharedPrefer.saveUserId("0");
                        SharedPrefer.saveUserHeadUrl("0");
                        SharedPrefer.saveUserAk("0");
                        SharedPrefer.saveDefaultArtTyped(1);
                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 开始验证码倒计时*/
    private void beginCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTv.setVisibility(View.VISIBLE);
        mCountDownTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCountDownTv.setText(millisUntilFinished / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                mCountDownTv.setVisibility(View.GONE);
            }
        };
        mCountDownTimer.start();
    }

    /** 停止验证码倒计时*/
    private void stopCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTv.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "kbg, onDestroy");
        stopCountDown();

        if (content != null) {
            getContentResolver().unregisterContentObserver(content);
        }
    }

    // 校验输入并提交注册
    public void register() {
        Log.i("RegisterActivity", "kbg, click register button");
        String phoneNum = mPhoneNumEt.getText().toString().trim();
        String yanzhengmaNum = mYanzhengmaEt.getText().toString().trim();
        String pwd = mPwdEt.getText().toString().trim();
        String confirmPwd = mConfirmPwdEt.getText().toString().trim();

        if(phoneNum.length() <= 0){
            Toast.makeText(RegisterActivity.this, "请输入手机号获取验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if(yanzhengmaNum.length() <= 0){
            Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if(pwd.length() <= 0 || confirmPwd.length() <= 0){
            Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        if(pwd.equals(confirmPwd)) {
            if (!mAgreeCb.isChecked()) {
                Toast.makeText(RegisterActivity.this, "请先同意协议", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // 验证验证码是否正确
                if (!stringToMD5(yanzhengmaNum).equals(mYanzhengAk)) {
                    Toast.makeText(RegisterActivity.this, "请输入正确取验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mRequesting) {
                    // 防止连续点击
                    return;
                }
                mRequesting = true;

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("phoneNum", phoneNum);
                    jsonObject.put("password", stringToMD5(pwd));
                    jsonObject.put("type", 1);
                    jsonObject.put("str", yanzhengmaNum);
                    RequestParams params = new RequestParams();
                    params.put("requestData", jsonObject.toString());
                    params.put("userId", SharedPrefer.getUserId());
                    params.put("ak", SharedPrefer.getUserAk());

                    AsyncHttpClient httpClient = new AsyncHttpClient();
                    httpClient.setTimeout(3000);
                    httpClient.post("https://ping.example/ping/appUser/register", params, new JsonHttpResponseHandler(){
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Toast.makeText(RegisterActivity.this, "你的网络不给力噢", Toast.LENGTH_LONG).show();
                            Log.i(TAG, "kbg, onFailure");
                            mRequesting = false;
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.i(TAG, "kbg, onSuccess, response注册:" + response.optInt("result"));
                            mRequesting = false;

                            if (response.optInt("result") == 100) {
                                SharedPrefer.saveUserId(response.optString("userId"));
                                SharedPrefer.saveUserAk(response.optString("ak"));
                                SharedPrefer.saveToken(response.optString("token"));
                                mInviteStatus = response.optString("inviteStatus");
                                if (mInviteStatus != null && mInviteStatus.equals("1")) {
                                }
                                mHandler.sendEmptyMessageDelayed(0, 1000);
                            } else if (response.optInt("result") == 103) {
                                String errMsg = response.optString("errorMessage");
                                Toast.makeText(RegisterActivity.this, errMsg, Toast.LENGTH_SHORT).show();

                            } else if (response.optInt("result") == 400) {
                                AutoLogin.autoLogin(SharedPrefer.getUserId(),SharedPrefer.getToken());
                                SharedPrefer.getResultCode();
                            } else if (response.optInt("result") == 401) {
                                Toast.makeText(RegisterActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
                                SharedPrefer.saveUserId("0");
                                SharedPrefer.saveUserHeadUrl("0");
                                SharedPrefer.saveUserAk("0");
                                SharedPrefer.saveDefaultArtTyped(1);
                                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            Toast.makeText(RegisterActivity.this, "两次输入密码不相同", Toast.LENGTH_SHORT).show();
        }
    }

    private Handler mHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.i(TAG, "kbg, msg.what == 0");
                    RegisterActivity.this.finish();
                    Intent intent = new Intent();
                    intent.setClass(RegisterActivity.this, FinishZiliaoActivity.class);
                    SharedPrefer.saveUserHeadUrl("");
                    intent.putExtra("inviteStatus", mInviteStatus);
                    startActivity(intent);
                    break;
            }
        }
    };

    // 字符串MD5加密
    public static String stringToMD5(String strSrc) {
        String strDes = null;
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(strSrc.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return strDes;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return strDes;
        }
        StringBuilder des = new StringBuilder(hash.length * 2);
        for (byte bt : hash) {
            if ((bt & 0xFF) < 16) {
                des.append("0");
            }
            des.append(Integer.toHexString(bt & 0xFF));
        }
        strDes = des.toString();
        return strDes;
    }

    private String mYanzhengAk = "";

    volatile boolean mRequesting = false;

    private RegisterSmsContent content;

    private class RegisterSmsContent extends ContentObserver {
        private Cursor cursor = null;

        public RegisterSmsContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // 读取收件箱中指定号码的短信
            cursor = getContentResolver().query(
                    Uri.parse("content://sms/inbox"),
                    new String[] { "_id", "address", "read", "body" },
                    " address=? and read=?",
                    new String[] {"01000000000", "0" },
                    "_id desc");

            if (cursor != null) System.out.println("cursor.isBeforeFirst() " + cursor.isBeforeFirst() + " cursor.getCount()  " + cursor.getCount());
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("read", "1");
                cursor.moveToNext();
                int smsbodyColumn = cursor.getColumnIndex("body");
                String smsBody = cursor.getString(smsbodyColumn);
                mYanzhengmaEt.setText(getDynamicPassword(smsBody));
            }
            if (cursor != null) cursor.close();
        }
    }

    public static String getDynamicPassword(String str) {
        Pattern p = Pattern.compile("[0-9\\.]+");
        Matcher m = p.matcher(str);
        String dynamicPassword = "";
        while (m.find()) {
            if (m.group().length() == 4) {
                System.out.print(m.group());
                dynamicPassword = m.group();
            }
        }
        return dynamicPassword;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && resultCode == 20) {
            boolean loginStatus = data.getBooleanExtra("loginStatus", false);
            if (loginStatus) {
                finish();
            }
        }
    }
}
