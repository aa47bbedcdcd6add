/*
 * Lets the user pay for a sit-in on a video by wallet, Alipay or WeChat, then returns them to the
 * matching detail screen. initData reads the ids, price and status from the launching intent, and
 * loadData fetches the wallet balance. Tapping an icon stores the method in payType, and the pay
 * button posts the order to appTing/add. For an accepted order, a wallet payment completes at
 * once, Alipay runs PayTask off the main thread and reports to mHandler, and WeChat sends a PayReq
 * whose outcome later arrives through the "config" preferences read in onResume. The status field
 * decides both the request id and every navigation target.
 */
package com.mivarex.activity.pay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.activity.video.TeacherVideoDetialActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.alipay.PayResult;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Every exit (confirmed back, success, failure) branches on status, and the same branch is copied
 * in onClick, onKeyDown and paySuccess, so a routing change must be made in all three places.
 */
public class PangtingPayActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Created in onClick just before each payOrderToServer call and dismissed in every network
	 * callback, so payOrderToServer expects it to be set before it is called.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Created per WeChat order from the appid the server returns, not at startup.
	 */
	private IWXAPI msgApi;
	private Context context;
	private ImageView iv_back;// 返回
	private TextView text_pay;// 确认支付
	private TextView tv_money;// 支付金额
	/**
	 * Sent as the order id for status 1 and 3, and passed to VideoDetailInterviewActivity.
	 */
	private int videoId;// 视频id
	/**
	 * Sent as the order id for status 2 and 4, and passed to TeacherVideoDetialActivity.
	 */
	private int tvideoId;// 老师id
	private String userName;
	/**
	 * Only displayed and forwarded on retry; the payment request itself never includes the amount.
	 */
	private int price;// 支付金额
	private TextView text_walletLeft;// 钱包：
	private ImageView image_wallet_select;// 钱包
	private ImageView image_weixin_select;// 微信
	private ImageView image_alipay_select;// 支付宝
	/**
	 * Stays 0 until an icon is tapped; with 0 the pay button only shows a toast asking for a
	 * method.
	 */
	private int payType;// 支付方式：1.钱包 2.支付宝 3.微信
	private String videoImg;// 视频图片
	/**
	 * 状态 1：期面试 2：期名师 3：热面试 4：热名师
	 */
	private int status;
	private TextView tv_class;
	/**
	 * The msg.what tag the Alipay thread uses so mHandler can recognise its result.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final String TAG = "DashangActivity";
	private int intentType;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_dashang);
	}

	@Override
	protected void initView() {
		Log.e("dashang", "2");
		text_pay = (TextView) findViewById(R.id.text_pay);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_class = (TextView) findViewById(R.id.tv_class);
		text_walletLeft = (TextView) findViewById(R.id.text_walletLeft);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		image_alipay_select = (ImageView) findViewById(R.id.image_alipay_select);
		image_weixin_select = (ImageView) findViewById(R.id.image_weixin_select);
		image_wallet_select = (ImageView) findViewById(R.id.image_wallet_select);
	}

	@Override
	protected void initData() {
		// Dialogs, toasts, intents and preference reads all use context, so the handlers depend on
		// it being assigned here.
		tv_class.setText("旁听");
		context = this;
		// Missing extras fall back to 0 or null; with status 0 no navigation branch matches, so
		// exits just finish, and the request is sent without an id.
		videoId = getIntent().getIntExtra("videoId", 0);
		price = getIntent().getIntExtra("price", 0);
		tv_money.setText("￥" + price);
		status = getIntent().getIntExtra("status", 0);
		userName = getIntent().getStringExtra("userName");
		tvideoId = getIntent().getIntExtra("tvideoId", 0);
		videoImg = getIntent().getStringExtra("videoImg");
	}

	@Override
	protected void loadData() {
		// The balance is fetched once on load and again after a successful wallet payment.
		getCaiFuFromServer();
	}

	@Override
	protected void viewSetAdapter() {
	}

	@Override
	protected void widgetClick() {
		iv_back.setOnClickListener(this);
		image_alipay_select.setOnClickListener(this);
		image_weixin_select.setOnClickListener(this);
		image_wallet_select.setOnClickListener(this);
		text_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// "Yes" opens the detail screen chosen by status and then finishes this one; "no" only
			// closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("是否要放弃支付？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Status 1 opens VideoDetailInterviewActivity with intentType 2, status 2
					// opens TeacherVideoDetialActivity with intentType 2, and statuses 3 and 4
					// open the same two screens with intentType 1. For example, status 3 opens the
					// interview screen with videoId, videoImg and intentType 1.
					if (status == 1) {
						Intent mintent = new Intent(context,
								VideoDetailInterviewActivity.class);
						mintent.putExtra("videoId", videoId);
						mintent.putExtra("intentType", 2);
						mintent.putExtra("userName", userName);
						mintent.putExtra("videoImg", videoImg);
						startActivity(mintent);
					} else if (status == 2) {
						Intent mintent = new Intent(context,
								TeacherVideoDetialActivity.class);
						mintent.putExtra("tvideoId", tvideoId);
						mintent.putExtra("intentType", 2);
						mintent.putExtra("userName", userName);
						startActivity(mintent);
					} else if (status == 3) {
						Intent mintent = new Intent(context,
								VideoDetailInterviewActivity.class);
						mintent.putExtra("videoId", videoId);
						mintent.putExtra("intentType", 1);
						mintent.putExtra("userName", userName);
						mintent.putExtra("videoImg", videoImg);
						startActivity(mintent);
					} else if (status == 4) {
						Intent mintent = new Intent(context,
								TeacherVideoDetialActivity.class);
						mintent.putExtra("tvideoId", tvideoId);
						mintent.putExtra("intentType", 1);
						mintent.putExtra("userName", userName);
						startActivity(mintent);
					}
					finish();
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create();
			builder.show();
			break;

		case R.id.text_pay:
			Log.e("dashang", "3");
			// Each method shows the progress dialog before posting the order, because the
			// callbacks dismiss it without checking for null.
			switch (payType) {
			case 0:
				Utils.shortToast(context, "请选择支付方式");
				break;
			case 1:
				// 钱包支付
				mProgressDialog = ProgressDialog
						.show(context, null, "正在支付...");
				payOrderToServer(1);
				break;

			case 2:
				// 支付宝
				mProgressDialog = ProgressDialog
						.show(context, null, "正在支付...");
				payOrderToServer(2);
				break;

			case 3:
				// 微信
				mProgressDialog = ProgressDialog
						.show(context, null, "正在支付...");

				payOrderToServer(3);
				break;
			}
			break;

		case R.id.image_alipay_select:
			// Each selection sets payType and redraws all three icons, so exactly one shows as
			// selected.
			payType = 2;
			image_wallet_select.setImageResource(R.mipmap.order_unselect);
			image_weixin_select.setImageResource(R.mipmap.order_unselect);
			image_alipay_select.setImageResource(R.mipmap.order_select);
			break;
		case R.id.image_weixin_select:
			payType = 3;
			image_wallet_select.setImageResource(R.mipmap.order_unselect);
			image_weixin_select.setImageResource(R.mipmap.order_select);
			image_alipay_select.setImageResource(R.mipmap.order_unselect);
			break;
		case R.id.image_wallet_select:
			payType = 1;
			image_wallet_select.setImageResource(R.mipmap.order_select);
			image_weixin_select.setImageResource(R.mipmap.order_unselect);
			image_alipay_select.setImageResource(R.mipmap.order_unselect);
			break;
		}
	}

	// 返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handling only the first key event keeps a held back key from stacking dialogs. Returning
		// true consumes the key, so the screen closes only through the dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("是否要放弃支付？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (status == 1) {
						Intent mintent = new Intent(context,
								VideoDetailInterviewActivity.class);
						mintent.putExtra("videoId", videoId);
						mintent.putExtra("intentType", 2);
						mintent.putExtra("userName", userName);
						mintent.putExtra("videoImg", videoImg);
						startActivity(mintent);
					} else if (status == 2) {
						Intent mintent = new Intent(context,
								TeacherVideoDetialActivity.class);
						mintent.putExtra("tvideoId", tvideoId);
						mintent.putExtra("intentType", 2);
						mintent.putExtra("userName", userName);
						startActivity(mintent);
					} else if (status == 3) {
						Intent mintent = new Intent(context,
								VideoDetailInterviewActivity.class);
						mintent.putExtra("videoId", videoId);
						mintent.putExtra("intentType", 1);
						mintent.putExtra("userName", userName);
						mintent.putExtra("videoImg", videoImg);
						startActivity(mintent);
					} else if (status == 4) {
						Intent mintent = new Intent(context,
								TeacherVideoDetialActivity.class);
						mintent.putExtra("tvideoId", tvideoId);
						mintent.putExtra("intentType", 1);
						mintent.putExtra("userName", userName);
						startActivity(mintent);
					}
					finish();
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create();
			builder.show();
			return true;
		} else {
			// Other keys keep the default handling.
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 向服务器支付
	 * 
	 * @param type
	 *            支付方式 1.钱包 2.支付宝 3.微信
	 */
	public void payOrderToServer(final int type) {
		// A JSON error is only printed, and then no request is sent.
		try {
			JSONObject jsonObject = new JSONObject();
			// Teacher statuses (2, 4) send tvideoId and video statuses (1, 3) send videoId; any
			// other status sends only status and type.
			if (status == 2 || status == 4) {
				jsonObject.put("id", tvideoId);// 老师id
			} else if (status == 1 || status == 3) {
				jsonObject.put("id", videoId);// 视频id
			}
			jsonObject.put("status", status);// 状态 1.期面试 2.期名师 3.热面试 4.热名师
			jsonObject.put("type", type);// 支付方式 1.钱包 2.支付宝 3.微信

			HttpUtils.postRequest("appTing/add", jsonObject,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e(TAG, "success支付：" + response);
							mProgressDialog.dismiss();
							// A result of 100 means the order was accepted. Any other code goes to
							// HttpUtils.handleCode with the whole response.
							if (response.optInt("result") == 100) {
								// A wallet charge is settled by the server, so success is shown at
								// once: refresh the balance, then navigate away.
								if (type == 1) {
									Utils.shortToast(context, "支付成功");
									getCaiFuFromServer();
									paySuccess();
								}

								// 支付宝支付
								if (type == 2) {
									// Only orderInfo is used. finish() runs right after the
									// background task starts, so the Alipay result reaches
									// mHandler after this screen has begun closing.
									@SuppressWarnings("unused")
									String callbackUrl = response
											.optString("callbackUrl");
									@SuppressWarnings("unused")
									String orderNo = response
											.optString("orderNo");
									String orderInfo = response
											.optString("orderInfo");
									pay(orderInfo);
									finish();
								}

								// 微信支付
								if (type == 3) {
									// The WeChat fields come from the weixinData object. Nothing
									// here waits for the result, which comes back later through
									// the "config" preferences that onResume reads.
									PayReq req = new PayReq();
									JSONObject obj = response
											.optJSONObject("weixinData");
									String appid = obj.optString("appid");

									// The appid is stored through SharedPrefer so code outside
									// this activity can read it.
									SharedPrefer.saveAppId(appid);// 保存appid

									String pack = obj.optString("package");
									String timestamp = obj
											.optString("timestamp");
									String sign = obj.optString("sign");
									String partnerid = obj
											.optString("partnerid");
									String noncestr = obj.optString("noncestr");
									String prepayid = obj.optString("prepayid");

									req.appId = appid;
									req.packageValue = pack;
									req.timeStamp = String.valueOf(timestamp);
									req.sign = sign;
									req.partnerId = partnerid;
									req.nonceStr = noncestr;
									req.prepayId = prepayid;
									Log.e(TAG, req.appId + " " + req.sign);
									msgApi = WXAPIFactory.createWXAPI(context,
											appid);
									// A request is sent only if WeChat is installed and supports
									// the API; otherwise the user gets an explanatory dialog and
									// the order is left unpaid.
									if (msgApi.isWXAppInstalled()
											&& msgApi.isWXAppSupportAPI()) {
										msgApi.registerApp(req.appId);
										msgApi.sendReq(req);
									} else {
										mProgressDialog.dismiss();
										AlertDialog.Builder builder = new AlertDialog.Builder(
												PangtingPayActivity.this);
										builder.setMessage("支付失败：您的设备没有安装微信客户端，或者是微信版本太低，不能使用微信支付，请安装微信后重试");

										builder.setNegativeButton("确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												});
										builder.show();
									}
								}

								// Runs for every accepted order, whatever the payment method.
								SharedPrefer.saveIsRepay(false);
							} else {
								HttpUtils.handleCode(
										response.optInt("result"), context,
										response);
							}
						}

						// This overload handles a failed request whose error body parsed as JSON.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							mProgressDialog.dismiss();
							Utils.shortToast(context, "您的网络不给力噢");
							Log.e(TAG, "error支付：" + errorResponse);
						}

						// This overload handles a failure whose body was plain text; both
						// overloads dismiss the dialog and show the same toast.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							mProgressDialog.dismiss();
							Utils.shortToast(context, "您的网络不给力噢");
							Log.e(TAG, "error支付：" + responseString);
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 支付宝支付
	 */
	public void pay(final String orderInfo) {
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and hands the
		// raw result string to mHandler instead of touching the UI.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PangtingPayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created with no looper argument while the activity is being constructed, so it runs on that
	 * thread's looper and can show toasts and start activities.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();// 同步返回需要验证的信息

				// "9000" calls paySuccess, "8000" (result still being confirmed) only shows a
				// toast and stays, and any other status, including null, shows a failure toast and
				// calls payFail.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Utils.shortToast(context, "支付成功");
					paySuccess();
				} else {
					// 判断resultStatus 为非9000则代表可能支付失败
					if (TextUtils.equals(resultStatus, "8000")) {
						Utils.shortToast(context, "支付结果确认中");
					}

					else {
						// 支付失败
						Utils.shortToast(context, "支付失败");
						payFail();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 获取钱包
	 */
	private void getCaiFuFromServer() {
		// Sends an empty JSON body. On result 100 the "total" string is shown in the label, so a
		// total of "12.5" reads 钱包(12.5元).
		HttpUtils.postRequest("appWealth/total", new JSONObject(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response.optInt("result") == 100) {
							String count = response.optString("total");
							text_walletLeft.setText("钱包(" + count + "元)");
						} else {
							HttpUtils.handleCode(response.optInt("result"),
									context, response);
						}
					}

					// Only the JSON-body failure overload is overridden here.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Utils.shortToast(context, "您的网络不给力哦");
					}

				});
	}

	/**
	 * 处理保存在配置中的微信支付结果
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The WeChat outcome is kept as the string "result" in the "config" preferences, where
		// "100" means nothing is pending.
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("config", Context.MODE_PRIVATE);
		String result = sharedPreferences.getString("result", "100");
		if (!result.equals("100")) {
			// "0" means success and "-1" or "-2" mean failure; after handling, the value is reset
			// to "100" so a later resume does not handle it again. Any other value is left
			// untouched.
			if (result.equals("0")) {
				paySuccess();
				sharedPreferences.edit().putString("result", "100").commit();
			} else if (result.equals("-1") || result.equals("-2")) {
				payFail();
				sharedPreferences.edit().putString("result", "100").commit();
			}
		}
	}

	/**
	 * 支付成功
	 */
	public void paySuccess() {
		// Uses the same status routing as the back-confirmation dialog, then finishes so this
		// screen is not left on the stack.
		if (status == 1) {
			Intent mintent = new Intent(context,
					VideoDetailInterviewActivity.class);
			mintent.putExtra("videoId", videoId);
			mintent.putExtra("intentType", 2);
			mintent.putExtra("userName", userName);
			mintent.putExtra("videoImg", videoImg);
			startActivity(mintent);
		} else if (status == 2) {
			Intent mintent = new Intent(context,
					TeacherVideoDetialActivity.class);
			mintent.putExtra("tvideoId", tvideoId);
			mintent.putExtra("intentType", 2);
			mintent.putExtra("userName", userName);
			startActivity(mintent);
		} else if (status == 3) {
			Intent mintent = new Intent(context,
					VideoDetailInterviewActivity.class);
			mintent.putExtra("videoId", videoId);
			mintent.putExtra("intentType", 1);
			mintent.putExtra("userName", userName);
			mintent.putExtra("videoImg", videoImg);
			startActivity(mintent);
		} else if (status == 4) {
			Intent mintent = new Intent(context,
					TeacherVideoDetialActivity.class);
			mintent.putExtra("tvideoId", tvideoId);
			mintent.putExtra("intentType", 1);
			mintent.putExtra("userName", userName);
			startActivity(mintent);
		}
		finish();
	}

	/**
	 * 支付失败
	 */
	public void payFail() {
		// Opens a new copy of this screen with the same status and ids so the user can pick a
		// method again, then finishes the current one. Statuses 1 and 3 pass videoImg, while
		// statuses 2 and 4 pass tvideoId.
		if (status == 1) {
			Intent intent = new Intent(context, PangtingPayActivity.class);
			intent.putExtra("videoId", videoId);
			intent.putExtra("videoImg", videoImg);
			intent.putExtra("status", 1);
			intent.putExtra("userName", userName);
			intent.putExtra("price", 2);
			startActivity(intent);
		} else if (status == 2) {
			Intent intent = new Intent(context, PangtingPayActivity.class);
			intent.putExtra("videoId", videoId);
			intent.putExtra("tvideoId", tvideoId);
			intent.putExtra("status", 2);
			intent.putExtra("userName", userName);
			intent.putExtra("price", price);
			startActivity(intent);
		} else if (status == 3) {
			Intent intent = new Intent(context, PangtingPayActivity.class);
			intent.putExtra("videoId", videoId);
			intent.putExtra("videoImg", videoImg);
			intent.putExtra("status", 3);
			intent.putExtra("userName", userName);
			intent.putExtra("price", 2);
			startActivity(intent);
		} else if (status == 4) {
			Intent intent = new Intent(context, PangtingPayActivity.class);
			intent.putExtra("videoId", videoId);
			intent.putExtra("tvideoId", tvideoId);
			intent.putExtra("status", 4);
			intent.putExtra("userName", userName);
			intent.putExtra("price", price);
			startActivity(intent);
		}
		finish();
	}
}
