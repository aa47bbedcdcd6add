/*
 * Withdrawal screen where the user enters an amount, a real name, an account typed twice and an
 * SMS code, then confirms a payout. Tapping text_get starts a 30-second countdown and asks the
 * server for a code, whose returned value is kept in mYanzhengAk. Meanwhile a ContentObserver on
 * the SMS provider fills edit_sms from the newest unread message sent by one fixed address.
 * btn_tixian runs checkTixianInfo, which checks the fields and compares the MD5 of the typed code
 * with mYanzhengAk before a confirm dialog calls TixianToserver. Both network calls share the
 * mRequesting flag, so neither starts while the other is in flight.
 */
package com.mivarex.zhifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.R;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.activity.mine.WithdrawExplainActivity;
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
 * 提现页面
 * 
 */
public class WithdrawsActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "WithdrawsActivity";
	private ImageView image_back;
	private TextView text_explain;
	private EditText edit_num;
	private EditText edit_name;
	private EditText edit_account;
	private EditText edit_sure;
	private EditText edit_sms;
	private TextView text_get;
	private TextView text_daojishi;
	private Button btn_tixian;
	private RegisterSmsContent content;

	/**
	 * Wallet balance from the "left" intent extra; it defaults to 0, so without the extra any
	 * amount of at least 100 fails the balance check.
	 */
	private double left;
	private CountDownTimer mCountDownTimer;
	/**
	 * Set only when the code request returns result 100; while it is null the code comparison in
	 * checkTixianInfo never succeeds.
	 */
	private String mYanzhengAk;
	
	/**
	 * Set just before each post and cleared in that request's failure and success callbacks, which
	 * lets the user retry after either outcome.
	 */
	volatile boolean mRequesting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraws);
		left = getIntent().getDoubleExtra("left", 0);
		initView();
		content=new RegisterSmsContent(new Handler());
		// Watches the whole SMS provider, including descendant URIs, so any SMS change runs
		// onChange; the Handler made here on the main thread makes those callbacks run on the UI
		// thread, so they may touch views.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,content);
		btn_tixian.setOnClickListener(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG,"kbg, onDestroy");
		// Cancelling the timer stops its callbacks from updating views after the activity is gone.
		stopCountDown();
		if (content!=null) {
			getContentResolver().unregisterContentObserver(content);
		}
	}
	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		text_explain = (TextView) findViewById(R.id.text_explain);
		text_explain.setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_account = (EditText) findViewById(R.id.edit_account);
		edit_sure = (EditText) findViewById(R.id.edit_sure);
		edit_num = (EditText) findViewById(R.id.edit_num);
		edit_sms = (EditText) findViewById(R.id.edit_sms);
		btn_tixian = (Button) findViewById(R.id.btn_tixian);
		text_get = (TextView) findViewById(R.id.text_get);
		text_get.setOnClickListener(this);
		text_daojishi = (TextView) findViewById(R.id.text_daojishi);
	}

	/***
	 * 获取验证码
	 */
	private void getYanzhengma() {
		if (!mRequesting) {
			mRequesting = true;
			RequestParams params = new RequestParams();
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client = new AsyncHttpClient();
			// Timeout of 3000 ms for this request.
			client.setTimeout(3000);
			client.post("https://api.example/ping/appAuthor/withdraw", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.e(TAG, "error验证码:" + errorResponse);
							Toast.makeText(WithdrawsActivity.this, "您的网络不给力哦",
									Toast.LENGTH_SHORT).show();
							mRequesting = false;
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "response验证码:" + response);
							// Cleared before branching, so every result code, including ones not
							// handled below, allows a new request.
							mRequesting = false;
							// Result 100 stores the code, 103 shows the server's errorMessage, 400
							// runs AutoLogin with the stored user id and token, 401 resets the
							// stored user fields to "0" and opens LoginActivity; other values do
							// nothing.
							if (response.optInt("result") == 100) {
								mYanzhengAk = response.optString("code");
								Toast.makeText(WithdrawsActivity.this,
										"获取验证码成功", Toast.LENGTH_SHORT).show();
							} else if (response.optInt("result") == 103) {
								String errMsg = response
										.optString("errorMessage");
								Toast.makeText(WithdrawsActivity.this, errMsg,
										Toast.LENGTH_SHORT).show();
							} else if (response.optInt("result") == 400) {
								// 进行自动登录 --- 这部分在提现同样存在
								AutoLogin.autoLogin(SharedPrefer.getUserId(),
										SharedPrefer.getToken());
								// Return value is not used.
								SharedPrefer.getResultCode();
							} else if (response.optInt("result") == 401) {
								Toast.makeText(WithdrawsActivity.this,
										"账号存在异常，请重新登录", Toast.LENGTH_SHORT)
										.show();
								SharedPrefer.saveUserId("0");
								SharedPrefer.saveUserHeadUrl("0");
								SharedPrefer.saveUserAk("0");
								SharedPrefer.saveDefaultArtTyped(1);
								Intent intent = new Intent(
										WithdrawsActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}

						}
					});
		}

	}

	/***
	 * 判断提现输入框信息是否完整
	 */
	private void checkTixianInfo() {
		final String num = edit_num.getText().toString().trim();
		final String name = edit_name.getText().toString().trim();
		final String phoneNum = edit_account.getText().toString().trim();
		String confirm = edit_sure.getText().toString().trim();
		final String smsCode = edit_sms.getText().toString().trim();

		// length() >= 0 is always true, so each test reduces to non-empty; fields are checked as
		// name, account, confirmation, amount, code, and only the first empty one is reported.
		if (name.length() >= 0 && !"".equals(name)) {
			if (phoneNum.length() >= 0 && !"".equals(phoneNum)) {
				if (confirm.length() >= 0 && !"".equals(confirm)) {
					if (num.length() >= 0 && !"".equals(num)) {
						if (smsCode.length() >= 0 && !"".equals(smsCode)) {

							// Once all fields are filled, checks run in this order and stop at the
							// first failure: accounts differ, amount under 100, amount above left,
							// wrong code, bad account format. For example "99.5" hits the minimum
							// toast, and "150" with left 120 hits the balance toast.
							if (!confirm.equals(phoneNum)) {
								Toast.makeText(this, "两次账号不一致，请重新输入",
										Toast.LENGTH_SHORT).show();
							} else if (num.length() > 0
									&& Double.parseDouble(num) < 100) {
								Toast.makeText(this, "金额必须大于100元",
										Toast.LENGTH_SHORT).show();
							} else if (num.length() > 0
									&& Double.parseDouble(num) > left) {
								Toast.makeText(this, "钱包余额不足",
										Toast.LENGTH_SHORT).show();
							} else if (!stringToMD5(smsCode).equals(
									mYanzhengAk)) {
								Toast.makeText(this, "验证码不正确",
										Toast.LENGTH_SHORT).show();
							} else {
								// matches() needs the whole account to be exactly 11 digits;
								// otherwise any text containing "@" is accepted, so "12345678901"
								// and "a@b" both pass.
								Pattern pattern = Pattern.compile("\\d{11}");
								Matcher matcher = pattern.matcher(phoneNum);

								if (matcher.matches() || phoneNum.contains("@")) {

									final AlertDialog.Builder builder = new AlertDialog.Builder(
											this);
									View view = LayoutInflater.from(this)
											.inflate(R.layout.dialog_withdraws,
													null);
									TextView text_close = (TextView) view
											.findViewById(R.id.text_close);
									TextView text_info = (TextView) view
											.findViewById(R.id.text_info);
									TextView btn_back = (TextView) view
											.findViewById(R.id.btn_back);
									TextView btn_conform = (TextView) view
											.findViewById(R.id.btn_conform);
									// show() returns the dialog, which the listeners below capture
									// so they can dismiss it.
									final AlertDialog dialog = builder
											.setView(view).show();
									text_close
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});

									text_info.setText("支付宝姓名：" + name
											+ "\n支付宝账号：" + phoneNum
											+ "\n提现金额：" + num + "元");
									btn_back.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									btn_conform
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// The dialog stays open after this tap; repeated
													// taps while a request is running are dropped by the
													// mRequesting check in TixianToserver.
													TixianToserver(num, name,
															phoneNum, smsCode);
												}
											});
								} else {
									Toast.makeText(this, "请输入正确的支付宝账号",
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(this, "请输入验证码",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "请输入要提现的金额",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请输入确认支付宝账号",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请输入支付宝账号", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, "请输入支付宝实名", Toast.LENGTH_SHORT).show();
		}

	}

	/***
	 * 提现给服务器
	 * 
	 * @param num
	 *            金额
	 * @param name
	 *            实名
	 * @param phoneNum
	 *            支付宝账号
	 * @param smsCode
	 *            验证码
	 */
	private void TixianToserver(final String num, final String name,
			final String phoneNum, final String smsCode) {
		
		if (!mRequesting) {
			mRequesting = true;
			try {
				// Form fields go to the server as one JSON string under requestData, with the
				// typed code unhashed under "str".
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("sum", num);
				jsonObject.put("name", name);
				jsonObject.put("phoneNum", phoneNum);
				jsonObject.put("str", smsCode);
				Log.i(TAG, num + " " + name + " " + phoneNum);
				RequestParams params = new RequestParams();
				params.put("requestData", jsonObject.toString());
				params.put("userId", SharedPrefer.getUserId());
				params.put("ak", SharedPrefer.getUserAk());
				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(3000);
				client.post("https://api.example/ping/appWealth/withdraw", params,
						new JsonHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								Log.e(TAG, "error提现:" + errorResponse);
								Toast.makeText(WithdrawsActivity.this,
										"您的网络不给力哦", Toast.LENGTH_SHORT).show();
								mRequesting = false;
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								Log.i(TAG, "response提现:" + response);
								mRequesting = false;
								// Result 100 shows a success dialog, 102 reports a bad account,
								// and 103, 400 and 401 are handled the same way as in
								// getYanzhengma; other codes do nothing.
								if (response.optInt("result") == 100) {

									AlertDialog.Builder builder = new AlertDialog.Builder(
											WithdrawsActivity.this);
									View view = LayoutInflater.from(
											WithdrawsActivity.this).inflate(
											R.layout.dialog_success, null);
									final AlertDialog dialog = builder.setView(
											view).show();
									TextView text_ok = (TextView) view
											.findViewById(R.id.text_ok);
									text_ok.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
											Intent intent = new Intent();
											// Hands result code 1001 back to the activity that
											// started this screen before it closes.
											setResult(1001, intent);
											finish();
										}
									});

								} else if (response.optInt("result") == 103) {
									String errMsg = response
											.optString("errorMessage");
									Toast.makeText(WithdrawsActivity.this,
											errMsg, Toast.LENGTH_SHORT).show();
								} else if (response.optInt("result") == 102) {
									Toast.makeText(WithdrawsActivity.this,
											"请输入正确的支付宝账号",
											Toast.LENGTH_SHORT).show();
								} else if (response.optInt("result") == 400) {
									// 重新登录
									AutoLogin.autoLogin(SharedPrefer
											.getUserId(), SharedPrefer
											.getToken());
									SharedPrefer.getResultCode();
								} else if (response.optInt("result") == 401) {
									Toast.makeText(WithdrawsActivity.this,
											"账号存在异常，请重新登录",
											Toast.LENGTH_SHORT).show();
									SharedPrefer.saveUserId("0");
									SharedPrefer.saveUserHeadUrl("0");
									SharedPrefer.saveUserAk("0");
									SharedPrefer.saveDefaultArtTyped(1);
									Intent intent = new Intent(
											WithdrawsActivity.this,
											LoginActivity.class);
									startActivity(intent);
								}
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 30s倒计时
	 */
	private void beginCountDown() {
		// Cancelling the old timer keeps a second tap from leaving two timers writing to
		// text_daojishi.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		text_daojishi.setVisibility(View.VISIBLE);
		text_get.setVisibility(View.GONE);
		text_daojishi.setClickable(false);
		// Runs 30000 ms with 1000 ms ticks; onTick shows whole seconds by integer division, so
		// 29999 ms left reads "29秒后重新获取"; onFinish swaps the countdown back to the get-code link.
		mCountDownTimer = new CountDownTimer(30 * 1000, 1 * 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				text_daojishi.setText(millisUntilFinished / 1000 + "秒后重新获取");
			}

			@Override
			public void onFinish() {
				text_daojishi.setVisibility(View.GONE);
				text_get.setVisibility(View.VISIBLE);
			}
		};
		mCountDownTimer.start();
	}
	
	/**
	 * Hides the countdown but does not show text_get again; onDestroy is the only caller.
	 */
	private void stopCountDown() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		text_daojishi.setVisibility(View.GONE);
	}

	/***
	 * 将验证码转为MD5
	 * 
	 * @param plainText
	 *            需要转换的参数
	 * @return 十六进制MD5，失败时为null
	 */
	public static String stringToMD5(String plainText) {
		byte[] secretBytes = null;
		try {
			secretBytes = MessageDigest.getInstance("MD5").digest(
					plainText.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
			return null;
		}
		// Each digest byte becomes two hex digits, so MD5's 16 bytes give a 32-character string.
		StringBuilder md5code = new StringBuilder(2 * secretBytes.length);
		for (int i = 0; i < secretBytes.length; i++) {
			int tmp = secretBytes[i] & 0xff;
			// toHexString drops leading zeros, so bytes below 16 are padded: 0x0a becomes "0a",
			// not "a".
			if (tmp < 16) {
				md5code.append("0");
			}
			md5code.append(Integer.toHexString(tmp));
		}
		return md5code.toString();
	}

	/***
	 * 从短信内容中取出四位数验证码
	 * 
	 * @param patternStr
	 *            短信内容
	 * @return
	 */
	public static String getDynamicPassword(String patternStr) {
		// Finds runs of digits and dots and keeps the last run that is exactly four characters
		// long; "code 1234, valid 5.0 min" gives runs "1234" and "5.0" and returns "1234". A run
		// like "12.3" also counts, and "" comes back when there is none.
		Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
		String dynamicPassword = "";
		// 声明要进行正则匹配的字符串
		Matcher m = continuousNumberPattern.matcher(patternStr);
		// 查找字符串中是否有匹配正则表达式的字符/字符串
		while (m.find()) {
			if (m.group().length() == 4) {
				// Writes each four-character match to standard output.
				System.out.print(m.group());
				dynamicPassword = m.group();
			}
		}
		return dynamicPassword;
	}

	/**
	 * Reads the newest matching SMS each time the provider reports a change and puts the extracted
	 * code into edit_sms.
	 */
	private class RegisterSmsContent extends ContentObserver {
		/**
		 * Field reused by every onChange call and closed at the end of each call.
		 */
		private Cursor cursor = null;

		public RegisterSmsContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// 查询指定号码发来的未读短信
			cursor = WithdrawsActivity.this.getContentResolver().query(
					Uri.parse("content://sms/inbox"), new String[] { "_id",
							"address", "read", "body" }, " address=? and read=?",
					new String[] { "01000000000", "0" }, "_id desc");
			// The query returns unread inbox messages from one fixed address, newest first by _id;
			// nothing is done when the provider gives no cursor.
			if (cursor != null) {
				System.out.println("cursor.isBeforeFirst() "+cursor.isBeforeFirst()+" cursor.getCount()  "+cursor.getCount());
				if(cursor.getCount()>0){
					
					ContentValues values = new ContentValues();
					values.put("read", "1");
					// A new cursor starts before the first row, so one move lands on the newest
					// message.
					cursor.moveToNext();
	
					int smsbodyColumn = cursor.getColumnIndex("body");
					String smsBody = cursor.getString(smsbodyColumn);
		
					// Any filled-in code is replaced, and when the body has no four-character run
					// the field is cleared to "".
					edit_sms.setText(getDynamicPassword(smsBody));
				}
				// Closed on every path once the cursor exists, whether or not any rows matched.
				cursor.close();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Single listener for every clickable view set up in initView plus btn_tixian.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.text_explain:
			Intent intent = new Intent(WithdrawsActivity.this,
					WithdrawExplainActivity.class);
			startActivity(intent);
			break;
		case R.id.text_get:
			// The countdown starts even when getYanzhengma skips its request because another one
			// is still running.
			beginCountDown();
			getYanzhengma();
			break;
		case R.id.btn_tixian:
			checkTixianInfo();
			break;
		}
	}
}
