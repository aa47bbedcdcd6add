/*
 * Runs phone-number registration: the user asks for an SMS code, getYanzhengma posts sendCode and
 * keeps the returned "code" value in mYanzhengAk, and register checks the form before
 * putInfoToServer posts the account with the password hashed by Utils.stringToMD5. A
 * ContentObserver on the SMS provider is registered in initData and removed in onDestroy. It
 * copies a code from the newest unread message from one sender into the code field. When
 * registration succeeds, the callback saves the returned ids and posts message 0 to mHandler,
 * which opens FinishZiliaoActivity and finishes this screen.
 */
package com.mivarex.activity.login;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
   
    private static final String TAG = "RegisterActivity";
    private ImageView backIv;
    private RelativeLayout registerLL;
    private TextView getYanzhengmaTv;
    private TextView tv_next;
    private EditText mPhoneNumEt;
    private EditText mYanzhengmaEt;
    private EditText mPwdEt;
    private EditText mConfirmPwdEt;
    private CheckBox mAgreeCb;
    private TextView xieyiTv;
    /**
     * Set only by a successful sendCode response; register compares the MD5 of the typed code
     * against it.
     */
    private String mYanzhengAk = "";
    /**
     * Set while a sendCode request is outstanding so that repeated taps don't send duplicates;
     * both sendCode callbacks clear it.
     */
    volatile boolean mRequesting = false;
    /**
     * Only one timer exists at a time: beginCountDown cancels the old one before replacing it, and
     * onDestroy cancels it so ticks stop after the screen is gone.
     */
    private CountDownTimer mCountDownTimer;
    private TextView mCountDownTv;
    
    /**
     * Receives the message posted after registration and handles the navigation; 0 is the only
     * value acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                Log.i(TAG, "kbg, msg.what == 0");
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, FinishZiliaoActivity.class);
                // Resets the saved head URL to an empty string before the profile screen opens.
                SharedPrefer.saveUserHeadUrl("");
                startActivity(intent);
                // Finishing removes this screen from the back stack, so pressing Back on the
                // profile screen doesn't return here.
                RegisterActivity.this.finish();
                break;

            default:
                break;
            }
        };
    };

    @Override
    protected void setView() {
        setContentView(R.layout.activity_register);

    }

    @Override
    protected void initView() {
        backIv = (ImageView) findViewById(R.id.back_iv);
        registerLL = (RelativeLayout) findViewById(R.id.register_ll);
        tv_next = (TextView) findViewById(R.id.tv_next);
        getYanzhengmaTv = (TextView) findViewById(R.id.get_yanzhengma_tv);
        mPhoneNumEt = (EditText) findViewById(R.id.username);
        mYanzhengmaEt = (EditText) findViewById(R.id.yanzhengma_et);
        mPwdEt = (EditText) findViewById(R.id.password);
        mConfirmPwdEt = (EditText) findViewById(R.id.confirm_password);
        mAgreeCb = (CheckBox) findViewById(R.id.agree_cb);
        xieyiTv = (TextView) findViewById(R.id.xieyi_tv);
        mCountDownTv = (TextView) findViewById(R.id.countdown_yanzhengma_tv);
    }

    @Override
    protected void initData() {
        // The Handler is created here on the main thread, so onChange runs there and may call
        // setText on the EditText directly.
        content = new RegisterSmsContent(new Handler());
        //注册内容观察者  
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void viewSetAdapter() {

    }

    @Override
    protected void widgetClick() {
        tv_next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                register();
            }
        });

        backIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        registerLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                collapseSoftInputMethod();
            }
        });

        getYanzhengmaTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This checks only for an empty field; getYanzhengma also rejects numbers shorter
                // than 11 characters.
                if (mPhoneNumEt.getText().toString().trim().length() <= 0) {
                    Toast.makeText(RegisterActivity.this, "请输入手机号获取验证码", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The countdown starts before getYanzhengma runs its own checks, and a
                    // successful response restarts it at 60 seconds.
                    beginCountDown();
                    getYanzhengma();
                }
            }
        });

        xieyiTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        xieyiTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }
        });
        // Leaves the countdown label without a click handler; codes are requested only through
        // getYanzhengmaTv.
        mCountDownTv.setOnClickListener(null);
    }

    /**
     * （隐藏）拉起的软键盘
     */
    private void collapseSoftInputMethod() {
        Log.e(TAG, "kbg, collapseSoftInputMethod");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus, and then there is no window token
        // whose keyboard could be hidden.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void getYanzhengma() {
        String uri = "appAuthor/sendCode";
        final String phoneNum = mPhoneNumEt.getText().toString().trim();
        // A trimmed number of 10 characters is rejected here; one of 11 or more characters goes on
        // to the request.
        if (phoneNum.length() < 11) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // A second tap while a request is outstanding returns here without sending anything.
        if (!mRequesting) {
            mRequesting = true;
        }
        else {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNum", phoneNum);
            jsonObject.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.shortToast(RegisterActivity.this, "您的网络不给力哦！");
                Log.e(TAG, TAG + ":" + errorResponse);
                mRequesting = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                mRequesting = false;
                // Result 100 counts as success; any other result goes to HttpUtils.handleCode
                // along with the full response.
                if (response.optInt("result") == 100) {
                    mYanzhengAk = response.optString("code");
                    Toast.makeText(RegisterActivity.this, "获取验证码成功", Toast.LENGTH_SHORT).show();
                    beginCountDown();
                }
                else {                    
                    HttpUtils.handleCode(response.optInt("result"), RegisterActivity.this, response);
                }
            }
        };
        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
    }

    private void beginCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTv.setVisibility(View.VISIBLE);
        // Counts down 60 seconds in 1-second ticks, and onFinish hides the label again.
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds, so 59500 ms remaining displays as 59.
                mCountDownTv.setText((millisUntilFinished / 1000) + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                mCountDownTv.setVisibility(View.GONE);
            } 
        };
        mCountDownTimer.start();
    }
    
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
        // Stops the timer before the views are released, so that no tick touches mCountDownTv
        // afterwards.
        stopCountDown();
        if (content != null) {
            getContentResolver().unregisterContentObserver(content);
        }
    }
    
    public void register() {
        Log.i(TAG, "kbg, click register button");
        String phoneStr = mPhoneNumEt.getText().toString().trim();
        String yanzhengmaStr = mYanzhengmaEt.getText().toString().trim();
        String pwdStr = mPwdEt.getText().toString().trim();
        String confirmPwdStr = mConfirmPwdEt.getText().toString().trim();
        // The checks run in a fixed order, and the first one that fails shows its toast and
        // returns, so the user sees one message at a time.
        if (phoneStr.length() <= 0) {
            Toast.makeText(this, "请输入手机号获取验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (yanzhengmaStr.length() <= 0) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pwdStr.length() <= 0 || confirmPwdStr.length() <= 0) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!pwdStr.equals(confirmPwdStr)) {
            Toast.makeText(this, "两次输入密码不相同", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mAgreeCb.isChecked()) {
            Toast.makeText(this, "请先同意协议", Toast.LENGTH_SHORT).show();
            return;
        }
        // Hashes the typed code and compares it with the value from sendCode, so a wrong code is
        // caught without a server round trip; this runs after the agreement check.
        if (!Utils.stringToMD5(yanzhengmaStr).equals(mYanzhengAk)) {
            Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
            return;
        }        
        Log.i(TAG, "phone==" + phoneStr);
        
        // The typed code goes to the server unhashed as "str"; only the password is hashed, inside
        // putInfoToServer.
        putInfoToServer(phoneStr, pwdStr, yanzhengmaStr);
        
    }

    private void putInfoToServer(String phone, String pwdStr, String yanzhengMa) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNum", phone);
            jsonObject.put("password", Utils.stringToMD5(pwdStr));
            jsonObject.put("type", 1);
            jsonObject.put("str", yanzhengMa);
            Log.i(TAG, "phone1==" + phone);
            HttpUtils.postRequest("appUser/register", jsonObject, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.shortToast(RegisterActivity.this, "您的网络不给力哦！");
                    Log.e(TAG, TAG + ":" + errorResponse);
                    mRequesting = false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, "注册：" + response);
                    // Under result 100, userId, ak and token are saved to SharedPrefer before
                    // message 0 is posted, so they are stored before navigation starts.
                    if (response.optInt("result") == 100) {
                        SharedPrefer.saveUserId(response.optString("userId"));
                        SharedPrefer.saveUserAk(response.optString("ak"));
                        SharedPrefer.saveToken(response.optString("token"));
                        // Message.obtain reuses a pooled Message instead of allocating a new one.
                        Message msg = Message.obtain();
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }
                    else {                        
                        HttpUtils.handleCode(response.optInt("result"), RegisterActivity.this, response);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen only when request code 0 returns result code 20 with a true
        // loginStatus extra.
        if (requestCode == 0) {
            if (resultCode == 20) {
                boolean isSuccess = data.getBooleanExtra("loginStatus", false);
                if (isSuccess) {
                    this.finish();
                }
            }
        }
    }
    
    /**
     * Created in initData and unregistered in onDestroy; the null check there covers a destroy
     * that happens before initData has run.
     */
    private RegisterSmsContent content;
    /**
     * Watches the SMS provider and copies a code from the newest unread inbox message from one
     * sender into mYanzhengmaEt.
     */
    private class RegisterSmsContent extends ContentObserver{
        private Cursor cursor = null;
        public RegisterSmsContent(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Selects unread inbox rows from one fixed address and orders them by descending _id,
            // newest first.
            cursor = RegisterActivity.this.getContentResolver().query(Uri.parse("content://sms/inbox"), 
                    new String[]{"_id","address","read","body"}," address=? and read=?",
                    new String[]{"01067837080","0"},"_id desc");
            if(cursor != null) System.out.println("cursor.isBeforeFirst() "+cursor.isBeforeFirst()
                    +" cursor.getCount()  "+cursor.getCount());
            if(cursor != null  && cursor.getCount() > 0){      
              ContentValues values = new ContentValues();      
              values.put("read", "1");
              // From the before-first position, moveToNext lands on row 0, which the descending
              // sort makes the newest matching message.
              cursor.moveToNext();
              int smsbodyColumn = cursor.getColumnIndex("body");
              String smsBody = cursor.getString(smsbodyColumn);      
              // Utils.getDynamicPassword takes the message body, and its result replaces whatever
              // the code field held.
              mYanzhengmaEt.setText(Utils.getDynamicPassword(smsBody));
            }
            // The cursor is closed on every call because onChange can fire many times while the
            // screen is open.
            if(cursor != null) cursor.close();
        }
    }

}
