/*
 * Lets the user pay a reward (打赏) of a fixed price for one video, by wallet, Alipay or WeChat, and
 * then sends them back to the video detail screen. The video id and price arrive as intent extras.
 * payOrderToServer posts the order, and the server's reply picks how each method goes on: the
 * wallet completes at once, Alipay runs PayTask on a worker thread and reports back through
 * mHandler, and WeChat hands a PayReq to the WeChat client. A WeChat outcome is picked up from the
 * "config" preferences in onResume. Every path ends in paySuccess or payFail.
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
import com.mivarex.activity.huodong.VideoDetailHuoDongActivity;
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

/**  支付方式 钱包 1、支付宝 2、微信 3*/
public class DashangActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DashangActivity";

    /**
     * Null until initData assigns it; the dialogs, toasts, HTTP callbacks and onResume all
     * dereference it, so they rely on initData having run first.
     */
    private Context context;
    /**
     * Selected method in the same numbering the server uses (1 wallet, 2 Alipay, 3 WeChat); it
     * stays 0 until an icon is tapped, and the pay button checks for that.
     */
    private int payType;
    /**
     * Rebuilt on every WeChat order with the appid from that order's reply.
     */
    private IWXAPI msgApi;

    // widgets
    private TextView text_pay;
    private ImageView iv_back;
    private TextView tv_money; // 打赏的钱
    private TextView text_walletLeft; // 钱包剩余的钱
    /**
     * Kept as the raw extra string because it is shown as is, passed back through payFail, and
     * only parsed to an int when the order is sent.
     */
    private String price;
    private int videoId; // 视频ID
    private ImageView image_alipay_select; // 支付宝选择
    private ImageView image_weixin_select; // 微信选择
    private ImageView image_wallet_select; // 钱包选择

    /**
     * Created with the no-argument constructor, so it is bound to the thread that builds the
     * activity, the UI thread. This lets the Alipay worker thread hand its result here and have
     * the toasts and screen changes run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.shortToast(context, "支付成功");
                        // Success and failure both leave this screen; "8000" only shows a toast
                        // and leaves the user where they are.
                        paySuccess();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Utils.shortToast(context, "支付结果确认中");
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Utils.shortToast(context, "支付失败");
                            payFail();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    private ProgressDialog mProgressDialog;
    /**
     * Tag that marks an Alipay result message; pay sets it and handleMessage only acts on this
     * value.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_dashang);
    }

    @Override
    protected void initView() {
        Log.e("dashang", "2");
        text_pay = (TextView) findViewById(R.id.text_pay);
        tv_money = (TextView) findViewById(R.id.tv_money);

        text_walletLeft = (TextView) findViewById(R.id.text_walletLeft);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        image_alipay_select = (ImageView) findViewById(R.id.image_alipay_select);
        image_weixin_select = (ImageView) findViewById(R.id.image_weixin_select);
        image_wallet_select = (ImageView) findViewById(R.id.image_wallet_select);
    }

    @Override
    protected void initData() {
        context = this;
        // A missing extra gives 0, and that 0 is then sent as the order id and passed back to the
        // detail screen.
        videoId = getIntent().getIntExtra("videoId", 0);
        price = getIntent().getStringExtra("price");
        tv_money.setText("￥" + price);
    }

    @Override
    protected void loadData() {
        // Fills the wallet balance label so the user can see it before picking the wallet.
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
                // Same confirm dialog as the back key: "是" rebuilds the video detail screen for
                // this videoId and closes this one, and "否" only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("是否要放弃支付？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mintent = new Intent(context, VideoDetailHuoDongActivity.class);
                        mintent.putExtra("videoId", videoId);
                        startActivity(mintent);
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
            case R.id.text_pay: // 支付
                Log.e("dashang", "3");
                // Each real choice shows a progress dialog before the request; the HTTP callbacks
                // dismiss it through the shared mProgressDialog field.
                switch (payType) {
                    case 0:
                        Utils.shortToast(context, "请选择支付方式");
                        break;
                    case 1: // 钱包
                        mProgressDialog = ProgressDialog.show(context, null, "正在支付...");
                        payOrderToServer(1);
                        break;
                    case 2: // 支付宝
                        mProgressDialog = ProgressDialog.show(context, null, "正在支付...");
                        payOrderToServer(2);
                        break;
                    case 3: // 微信
                        mProgressDialog = ProgressDialog.show(context, null, "正在支付...");
                        payOrderToServer(3);
                        break;
                }
                break;
            case R.id.image_alipay_select: // 支付宝选择
                // Each selection sets payType and redraws all three icons, so exactly one shows as
                // selected.
                payType = 2;
                image_wallet_select.setImageResource(R.mipmap.order_unselect);
                image_weixin_select.setImageResource(R.mipmap.order_unselect);
                image_alipay_select.setImageResource(R.mipmap.order_select);
                break;
            case R.id.image_weixin_select: //微信选择
                payType = 3;
                image_wallet_select.setImageResource(R.mipmap.order_unselect);
                image_weixin_select.setImageResource(R.mipmap.order_select);
                image_alipay_select.setImageResource(R.mipmap.order_unselect);
                break;
            case R.id.image_wallet_select: // 钱包选择
                payType = 1;
                image_wallet_select.setImageResource(R.mipmap.order_select);
                image_weixin_select.setImageResource(R.mipmap.order_unselect);
                image_alipay_select.setImageResource(R.mipmap.order_unselect);
                break;
        }
    }


    // 返回键监听
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        // Only the first down event of a back press opens the dialog and returns true so the key
        // is consumed; repeats from a held key and all other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("是否要放弃支付？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent mintent = new Intent(context, VideoDetailHuoDongActivity.class);
                    mintent.putExtra("videoId", videoId);
                    startActivity(mintent);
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
            onKeyDown = true;
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }

        return onKeyDown;

    }

    /**
     * 服务器支付
     *
     * @param type 支付方式 钱包 1、支付宝 2、微信 3
     */
    public void payOrderToServer(final int type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", videoId);
            jsonObject.put("sum", Integer.parseInt(price));
            jsonObject.put("type", type);
            HttpUtils.postRequest("appAward/activity", jsonObject, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Both failure overloads are overridden because the library calls one or the
                    // other depending on whether the error body parsed as JSON.
                    mProgressDialog.dismiss();
                    Utils.shortToast(context, "您的网络不给力噢");
                    Log.e(TAG, "error支付：" + errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    mProgressDialog.dismiss();
                    Utils.shortToast(context, "您的网络不给力噢");
                    Log.e(TAG, "error支付：" + responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e(TAG, "success支付：" + response);
                    mProgressDialog.dismiss();
                    // Only 100 counts as success; any other value, or a missing "result" (optInt
                    // gives 0), goes to HttpUtils.handleCode.
                    int code = response.optInt("result");
                    if (code == 100) {
                        if (type == 1) {
                            Utils.shortToast(context, "支付成功");
                            // Refreshes the balance, but paySuccess finishes the activity straight
                            // away, so the label is not seen again on this screen.
                            getCaiFuFromServer();
                            paySuccess();
                        }
                        if (type == 2) {
                            response.optString("callbackUrl");
                            response.optString("orderNo");
                            String orderInfo = response.optString("orderInfo");
                            // pay returns at once because PayTask runs on its own thread. This
                            // screen finishes right after, and the Alipay result still arrives
                            // later in mHandler, where paySuccess or payFail opens the next
                            // screen.
                            pay(orderInfo);
                            finish();
                        }
                        if (type == 3) {
                            PayReq req = new PayReq();
                            JSONObject obj = response.optJSONObject("weixinData");
                            String appid = obj.optString("appid");
                            // The appid is stored as well as used here, so it stays available
                            // after this activity has finished.
                            SharedPrefer.saveAppId(appid);

                            String pack = obj.optString("package");
                            String timestamp = obj.optString("timestamp");

                            String sign = obj.optString("sign");
                            String partnerid = obj.optString("partnerid");
                            String noncestr = obj.optString("noncestr");
                            String prepayid = obj.optString("prepayid");

                            req.appId = appid;
                            req.packageValue = pack;
                            // timestamp is already a String, so valueOf leaves it unchanged;
                            // PayReq takes every field as text.
                            req.timeStamp = String.valueOf(timestamp);
                            req.sign = sign;
                            req.partnerId = partnerid;
                            req.nonceStr = noncestr;
                            req.prepayId = prepayid;

                            Log.e(TAG, req.appId + " " + req.sign);
                            msgApi = WXAPIFactory.createWXAPI(context, appid);
                            // 检查有无微信客户端
                            if (msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI()) {
                                msgApi.registerApp(req.appId);
                                msgApi.sendReq(req);
                            } else {
                                mProgressDialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(DashangActivity.this);
                                builder.setMessage("支付失败：您的设备没有安装微信客户端，或者是微信版本太低，不能使用微信支付，请安装微信后重试");
                                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.show();
                            }
                        }
                        // Runs for every successful order of any type, after the type-specific
                        // branch.
                        SharedPrefer.saveIsRepay(false);
                    } else {
                        HttpUtils.handleCode(response.optInt("result"), context, response);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 支付宝支付
    public void pay(final String orderInfo) {
        // PayTask.pay blocks until the Alipay flow returns its result string, so it runs on a new
        // thread instead of the UI thread, and the result is handed to mHandler as a SDK_PAY_FLAG
        // message.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(DashangActivity.this);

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


    private void getCaiFuFromServer() {
        // Posts an empty JSON body; on result 100 the "total" string goes into the label, so a
        // total of "12.5" shows as "钱包(12.5元)".
        HttpUtils.postRequest("appWealth/total", new JSONObject(), new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.shortToast(context, "您的网络不给力哦");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int result = response.optInt("result");
                if (result == 100) {
                    String count = response.optString("total");
                    text_walletLeft.setText("钱包(" + count + "元)");
                } else {
                    HttpUtils.handleCode(response.optInt("result"), context, response);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the WeChat outcome string from the "config" preferences, where a missing value
        // defaults to "100" and means there is nothing to handle.
        SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        Log.e("dashang", "4");
        String result = sharedPreferences.getString("result", "100");
        Log.e("dashang", result);
        // "0" leads to success and "-1" or "-2" to failure. In both cases the value is reset to
        // "100" so the next resume does not act again. Any other value is left in place and
        // ignored.
        if (!result.equals("100")) {
            if (result.equals("0")) {
                paySuccess();
                sharedPreferences.edit().putString("result", "100").commit();
            } else if (result.equals("-1") || result.equals("-2")) {
                payFail();
                sharedPreferences.edit().putString("result", "100").commit();
            }
        }
    }

    // 支付成功,跳到之前页面
    public void paySuccess() {
        Intent mintent = new Intent(context, VideoDetailHuoDongActivity.class);
        mintent.putExtra("videoId", videoId);
        startActivity(mintent);
        finish();
    }

    // 支付失败
    public void payFail() {
        Intent mintent = new Intent(context, DashangActivity.class);
        mintent.putExtra("videoId", videoId);
        mintent.putExtra("price", price);
        startActivity(mintent);
        finish();
    }
}
