/*
 * Runs the checkout screen for a course order: it reads the course, teacher and price from the
 * launching intent, asks the server for usable cash coupons and the wallet total, and lets the
 * user pick wallet, Alipay or WeChat payment. The coupon request and the coupon picker both
 * rewrite finalPrice, which is the amount later sent when a new order is created. Pressing pay
 * posts either a new order or a repay of an existing order, chosen by isOrderList, and the server
 * reply decides what follows. Wallet payments finish at once, Alipay runs its SDK on a worker
 * thread and reports back through mHandler, and WeChat sends a PayReq whose outcome onResume later
 * reads from shared preferences.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.activity.MainActivity;
import com.mivarex.alipay.PayResult;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.TimeUtils;
import com.mivarex.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课时订单页面
 */
public class CourseOrderActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Message code that marks the Alipay result posted from the worker thread, so mHandler can
     * tell it apart.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final String TAG = "CourseOrderActivity";
    private Context context;
    private ImageView image_back;
    private TextView text_info;
    private ImageView image_teacher;
    private TextView text_teacher_info;
    private TextView text_cost;
    private TextView text_couponNum;
    private TextView text_coupon;
    private ImageView image_alipay_select;
    private ImageView image_weixin_select;
    private ImageView image_wallet_select;
    /**
     * Pay button, which starts the flow picked by payType.
     */
    private TextView text_pay;
    /**
     * //1:余额支付 2：支付宝 3：微信
     */
    private int payType;
    /**
     * 课程名
     */
    private String courseName;
    /**
     * 课程周期
     */
    private int num;
    /**
     * 课程id
     */
    private int courseId;
    /**
     * 教师id
     */
    private int teacherId;
    /**
     * 订单id
     */
    private int orderId;
    /**
     * Price passed in by the caller, before any coupon; stays 0 when the extra is missing.
     */
    private double price;
    /**
     * Amount sent as "sum" for a new order; it starts at price and is lowered by the coupon logic,
     * with a floor of 1.
     */
    private double finalPrice;
    private ProgressDialog mProgressDialog;

    private boolean isCourseRepay = SharedPrefer.getCoutseIsRepay();
    private DisplayImageOptions mOptionsTeacherBg;
    private ImageLoader imageLoader;
    private String teacherPhoto;
    private TextView text_walletLeft;
    /**
     * 课程周期总数
     */
    private int courseNum;
    /**
     * 现金券id
     */
    private int couponId;
    /**
     * 是否是从订单列表而来
     */
    private boolean isOrderList;

    @Override
    protected void setView() {
        // Layout that initView looks up views from, so it must be set first.
        setContentView(R.layout.activity_course_order);
    }

    @Override
    protected void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        text_info = (TextView) findViewById(R.id.text_info);
        image_teacher = (ImageView) findViewById(R.id.image_teacher);
        text_teacher_info = (TextView) findViewById(R.id.text_teacher_info);
        text_cost = (TextView) findViewById(R.id.text_cost);
        text_couponNum = (TextView) findViewById(R.id.text_couponNum);
        text_coupon = (TextView) findViewById(R.id.text_coupon);
        image_alipay_select = (ImageView) findViewById(R.id.image_alipay_select);
        image_weixin_select = (ImageView) findViewById(R.id.image_weixin_select);
        image_wallet_select = (ImageView) findViewById(R.id.image_wallet_select);
        text_pay = (TextView) findViewById(R.id.text_pay);

        text_walletLeft = (TextView) findViewById(R.id.text_walletLeft);

        // Image loader and options must exist before initData calls displayImage.
        imageLoader = ImageLoader.getInstance();
        mOptionsTeacherBg = ImageLoaderUtils.asyncImageFang();
    }

    @Override
    protected void initData() {
        // Registers this screen with the application under the key "course".
        PingYiGuoApplication.addDestoryActivity(this, "course");
        context = this;
        courseId = getIntent().getIntExtra("courseId", 0);
        Log.i(TAG, "courseId==" + courseId);
        courseName = getIntent().getStringExtra("courseName");

        courseNum = getIntent().getIntExtra("courseNum", 0);
        price = getIntent().getDoubleExtra("price", 0);
        // Without coupon data the order is charged the full price, so finalPrice is seeded here
        // before any server reply.
        finalPrice = price;

        // The current field value, still 0 at this point, is the default when the intent carries
        // no teacherId or orderId.
        teacherId = getIntent().getIntExtra("teacherId", teacherId);
        orderId = getIntent().getIntExtra("orderId", orderId);
        // True when the user comes back to pay an order already listed; this switches payment to
        // the repay endpoint and turns off coupons.
        isOrderList = getIntent().getBooleanExtra("isOrderList", false);

        SystemUtils.getAdaptationWH(186,image_teacher,this);
        teacherPhoto = getIntent().getStringExtra("teacherPhoto");
        imageLoader.displayImage(teacherPhoto, image_teacher, mOptionsTeacherBg);

        text_info.setText("学员姓名：" + SharedPrefer.getUserName());
        text_teacher_info.setText("课程名称：" + courseName + "\n课程周期：" + courseNum + "节" + "\n下单时间：" + TimeUtils.getTime());
    }

    @Override
    protected void widgetClick() {
        image_back.setOnClickListener(this);
        image_alipay_select.setOnClickListener(this);
        image_weixin_select.setOnClickListener(this);
        image_wallet_select.setOnClickListener(this);
        text_pay.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Both requests run in parallel and update separate views, so their order does not matter.
        getCouponInfoFromServe(teacherId, 1);
        getCaiFuFromServer();

    }

    /**
     * 向服务器提交支付订单
     */
    public void payOrderToServer(final int type, String uri) {
        // Builds the request body from the endpoint: a new order sends course id, finalPrice, pay
        // type and the chosen coupon id under "num", while a repay sends only the existing orderId
        // and pay type. Any other uri posts an empty object.
        try {
            JSONObject jsonObject = new JSONObject();
            if ("appCourse/addOrder".equals(uri)) {
                jsonObject.put("id", courseId);
                jsonObject.put("sum",finalPrice);
                jsonObject.put("type", type);
                jsonObject.put("num",couponId);//优惠券id
            }else if ("appCourse/repay".equals(uri)) {
                jsonObject.put("id", orderId);
                jsonObject.put("type", type);
            }

            // Every callback dismisses the progress dialog opened in onClick, so the dialog never
            // stays up after a reply or a network error.
            HttpUtils.postRequest(uri, jsonObject, new JsonHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    Utils.shortToast(context, "您的网络不给力噢");
                    Log.e(TAG,"error支付："+errorResponse);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    Utils.shortToast(context, "您的网络不给力噢");
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e(TAG, "success支付："+response);
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    // 100 is the success code; other codes go to HttpUtils.handleCode.
                    if (response.optInt("result") == 100) {
                        // Wallet payment is settled by the server, so the wallet total is
                        // refreshed and the user is sent to MainActivity at once.
                        if (type == 1) {
                            Utils.shortToast(context, "支付成功");
                            getCaiFuFromServer();
                            paySuccess();
                        }
                        if (type == 2) {
                            // The server's orderId replaces the one from the intent; pay only
                            // starts a worker thread and returns, so finish runs right away while
                            // the Alipay result still arrives through mHandler.
                            orderId = response.optInt("orderId");
                            String callbackUrl = response.optString("callbackUrl");
                            String orderNo = response.optString("orderNo");
                            final String orderInfo = response.optString("orderInfo");
                            pay(orderInfo);
                            finish();
                        }
                        if (type == 3) {
                            // Copies the signed fields from "weixinData" into a PayReq one to one;
                            // the app id is also saved through SharedPrefer before the request is
                            // sent.
                            PayReq req = new PayReq();
                            org.json.JSONObject obj = response.optJSONObject("weixinData");
                            String appid = obj.optString("appid");
                            SharedPrefer.saveAppId(appid);
                            String pack = obj.optString("package");
                            String timestamp = obj.optString("timestamp");
                            String sign = obj.optString("sign");
                            String partnerid = obj.optString("partnerid");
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
                            // The app id must be registered with the WeChat API before sendReq, or
                            // the request cannot be dispatched.
                            msgApi.registerApp(req.appId);
                            msgApi.sendReq(req);
                        }
                        // Runs for every successful reply whatever the pay type.
                        SharedPrefer.saveCourseIsRepay(false);
                    } else {
                        HttpUtils.handleCode(response.optInt("result"),context,response);
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in a field initializer with this activity as the context, so it exists before
     * onClick checks whether WeChat is installed.
     */
    IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);


    /**
     * 查看现金券可不可用
     * @param teacherId
     * @param type
     */
    private void getCouponInfoFromServe(final int teacherId, int type) {
        // The request always sends type 2, whatever type argument the caller passes.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("teacherId", teacherId);
            jsonObject.put("type",2);
            HttpUtils.postRequest("appCoupon/usable", jsonObject, new JsonHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e(TAG, "error现金券："+ errorResponse);
                    Utils.shortToast(context, "你的网络不给力哦！");
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e(TAG, "response现金券："+ response);
                    if(response.optInt("result") == 100) {
                        JSONArray arr = response.optJSONArray("list");
                        if (arr != null) {
                            // An empty list shows zero coupons and the full price.
                            if (arr.length() == 0) {
                                text_couponNum.setText("0张现金券");
                                text_coupon.setText("未使用");
                                finalPrice = price;
                                text_cost.setText("￥ " + finalPrice);
                            } else {
                                // From the order list no coupon is applied; the repay body has no
                                // sum, so the price shown is just price.
                                if (!isOrderList) {//如果不是从订单列表过来的
                                    final String json = response.toString();
                                    text_couponNum.setText(arr.length() + "张现金券");
                                    // The first coupon in the list is applied by default. With
                                    // price 50 and num 10 the total is 40.0; with price 8 and num
                                    // 10 the difference is -2, so finalPrice becomes 1 and the
                                    // saved amount is 7.0.
                                    if ((price - arr.optJSONObject(0).optInt("num")) > 0) {
                                        finalPrice = price - arr.optJSONObject(0).optInt("num");
                                        text_coupon.setText("-" + arr.optJSONObject(0).optInt("num") + "元");
                                        text_cost.setText("￥ " + finalPrice);
                                    } else {
                                        finalPrice = 1;
                                        text_coupon.setText("-" + (price - 1) + "元");
                                        text_cost.setText("￥ " + finalPrice);
                                    }
                                    text_coupon.setText("-" + arr.optJSONObject(0).optInt("num"));
                                    text_cost.setText("￥ " + finalPrice);
                                    // The default coupon's id goes with the order, and the
                                    // application-wide coupon position is reset to 0 to match it.
                                    couponId = arr.optJSONObject(0).optInt("id");
                                    PingYiGuoApplication.getInstance().setCouponPosition(0);//初始化为0

                                    // The full coupon response and teacherId are passed to the
                                    // picker; request code 0 is what onActivityResult checks for.
                                    text_coupon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.setClass(CourseOrderActivity.this, CouponChoseActivity.class);
                                            intent.putExtra("json", json);
                                            intent.putExtra("teacherId", teacherId);
                                            startActivityForResult(intent, 0);
                                        }
                                    });
                                } else {
                                    text_couponNum.setVisibility(View.INVISIBLE);
                                    text_coupon.setText("未使用");
                                    finalPrice = price;
                                    text_cost.setText("￥ " + finalPrice);
                                }
                            }
                        }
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
        // Only a confirmed pick from the coupon picker is handled; a cancelled picker leaves the
        // coupon and price unchanged.
        if (resultCode == RESULT_OK && requestCode == 0) {
                int couponmoney = data.getExtras().getInt("money");
                int num = data.getExtras().getInt("num");
                couponId = data.getExtras().getInt("id");
            // The picker's money decides the price. With price 30: money 0 means no coupon and 30
            // is charged, money 20 charges 10, and money 30 or more charges the floor of 1. The
            // picked id replaces couponId in every case.
            if(price>couponmoney){
                if(couponmoney==0){
                    text_coupon.setText("未使用");
                    text_cost.setText("￥"+ price);
                    finalPrice = price;
                }else {
                    text_coupon.setText("-" + couponmoney + "元");
                    text_cost.setText("￥"+ (price-couponmoney));
                    finalPrice = price-couponmoney;
                }
            }else{
                text_coupon.setText("-" + (price - 1) + "元");
                text_cost.setText("￥" + 1);
                finalPrice = 1;
            }
        }
    }

    /**
     * 获取财富
     */
    private void getCaiFuFromServer() {
        // Posts an empty body; "total" is read as a string and shown as is in the wallet label.
        HttpUtils.postRequest("appWealth/total", new JSONObject(), new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.shortToast(context, "您的网络不给力哦");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, "response钱包：" + response);
                if (response.optInt("result") == 100) {
                    String count = response.optString("total");
                    text_walletLeft.setText("钱包(" + count + "元)");

                } else {
                    HttpUtils.handleCode(response.optInt("result"), context, response);
                }
            }
        });

    }

    @Override
    protected void viewSetAdapter() {

    }

    /**
     * 支付成功后
     */
    private void paySuccess() {
        // intentType 1 is passed to MainActivity, and this screen closes so back navigation cannot
        // return to a paid order.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("intentType", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back icon, the three payment icons and the pay button, told
        // apart by view id.
        switch (v.getId()) {
            case R.id.image_back:
                // Asks before leaving; only "是" closes the screen, and "否" just dismisses the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("是否要放弃支付？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create();
                builder.show();
                break;
            case R.id.text_pay:
                // 0 is the starting value, meaning no method has been picked yet.
                switch (payType) {
                    case 0:
                        Utils.shortToast(context, "请选择支付方式");
                        break;
                    case 1:
                        mProgressDialog = ProgressDialog.show(context, null, "正在支付...");
                        // The endpoint depends only on isOrderList: repay an existing order, or
                        // create a new one.
                        if(isOrderList){
                            payOrderToServer(payType,"appCourse/repay");
                        }else{
                            payOrderToServer(payType,"appCourse/addOrder");
                        }
                        break;
                    case 2:
                        mProgressDialog = ProgressDialog.show(context, null, "正在支付...");
                        if(isOrderList){
                            payOrderToServer(payType,"appCourse/repay");
                        }else{
                            payOrderToServer(payType,"appCourse/addOrder");
                        }
                        break;
                    case 3:
                        mProgressDialog = ProgressDialog.show(context, null, "正在支付...");
                        // The WeChat app must be installed and support the payment API; otherwise
                        // the progress dialog is closed and an explanation is shown instead of
                        // sending a request.
                        if (msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI()) {
                            if(isOrderList){
                                payOrderToServer(payType,"appCourse/repay");
                            }else{
                                payOrderToServer(payType,"appCourse/addOrder");
                            }
                        } else {
                            //去安装微信
                            mProgressDialog.dismiss();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                            builder1.setMessage("支付失败：您的设备没有安装微信客户端，或者是微信版本太低，不能使用微信支付，请安装微信后重试");
                            builder1.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder1.show();
                        }

                        break;
                }
                break;
            case R.id.image_alipay_select:
                // Each payment icon sets payType and shows itself as selected while marking the
                // other two unselected, so only one method looks active.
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

    @Override
    protected void onResume() {
        super.onResume();
        // The "result" entry in the "config" preferences defaults to "100", which matches neither
        // branch, so a normal resume does nothing.
        SharedPreferences sharedPreferences = context.getSharedPreferences("config",Context.MODE_PRIVATE);
        String result = sharedPreferences.getString("result","100");
        Log.i(TAG,"result=="+result);
        if(result.equals("0")){//微信支付成功
            paySuccess();
        }else if(result.equals("-1")||result.equals("-2")){//失败，取消
            // A failed or cancelled WeChat payment sends the user to order management so the
            // unpaid order can be retried.
            Intent intent = new Intent(context,OrderManageActivity.class);
            startActivity(intent);
            finish();
        }
        // The result is put back to "100" on every resume, so a stored outcome is acted on only
        // once.
        sharedPreferences.edit().putString("result","100").commit();
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back behaviour; the screen closes only when the user confirms.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("是否要放弃支付？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create();
        builder.show();
    }

    /**
     * 支付宝支付流程
     */
    public void pay(final String orderInfo){
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a separate thread and hands
        // its raw result string to mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(CourseOrderActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Created during construction on the main thread, so handleMessage runs there and may show
     * toasts and start activities.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what){
                case  SDK_PAY_FLAG:
                    // PayResult parses the raw string from the worker thread into status and
                    // result.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.shortToast(context,"支付成功");
                        paySuccess();
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // A pending result keeps the user on this screen with only a toast; no
                            // navigation happens.
                            Utils.shortToast(context, "支付结果确认中");
                        } else {
                            // 其他值就判断为支付失败
                            Utils.shortToast(context, "支付失败");
                            // Any other status counts as failure and leads to order management,
                            // where the order can be paid again.
                            Intent intent = new Intent(context, OrderManageActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    break;
            }
        };
    };

}
