/*
 * Shows a pay page for an interview order, applies a coupon discount, and sends the payment
 * through the wallet, Alipay or WeChat. Intent extras fill the teacher and price fields. Two
 * parallel requests then load the usable coupons, which set finalPrice and couponId, and the
 * wallet balance. The coupon chooser's result can overwrite both values. Tapping pay posts either
 * a new order or a repay of an existing one, and each payment type's success branch decides what
 * happens next. initData needs initView to have run first, because it uses imageLoader, the option
 * set and the views found there.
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
 * 预约订单页面
 * 若之前已经存在一笔未支付的订单，存在orderId，且isOrderList=true
 */
public class InterviewOrderActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG ="InterviewOrderActivity" ;
    private ImageView image_back;
    private TextView text_info;
    private ImageView image_teacher;
    private TextView text_teacher_info;
    private ImageLoader imageLoader;
    private TextView text_cost;
    private TextView text_coupon;
    private ImageView image_alipay_select;
    private ImageView image_weixin_select;
    private ImageView image_wallet_select;
    private TextView text_pay;
    private TextView text_walletLeft;
    private TextView text_couponNum;
    /**
     * Set in initData and used by every callback, toast and dialog, so it is null until initData
     * runs.
     */
    private Context context;
    /**
     * Created in onClick just before payOrderToServer is called, so the response callbacks that
     * dismiss it always find it set.
     */
    private ProgressDialog mProgressDialog;
    /**作业测评的id*/
    private int videoId;
    /**老师的id*/
    private  int teacherId;
    private  String teacherName;
    private  String examType;
    private  String school;
    /**
     * Original price from the intent, 0 if absent; the coupon arithmetic always starts from this
     * value and never changes it.
     */
    private double price;
    private  String teacherPhoto;
    /**优惠券的id*/
    private int  couponId;

    /**最后应付的费用*/
    private double finalPrice;
    /**支付方式：1-钱包支付；2-支付宝支付；3-微信支付*/
    private int payType;
    /**订单号*/
    private int  orderId;
    private  int  status;
    /**
     * True when paying an order that already exists: payment then goes to appKao/repay with
     * orderId, and coupons are shown but not applied.
     */
    private boolean isOrderList;

    /**
     * Tags the Alipay result Message so mHandler can recognise it.
     */
    private static final int SDK_PAY_FLAG = 1;
    private DisplayImageOptions mOptionsTeacherBg;
    // IWXAPI 是第三方app和微信通信的openapi接口
    IWXAPI msgApi;
    @Override
    protected void setView() {
        setContentView(R.layout.activity_interview_order);
    }

    @Override
    protected void initView() {
        // Only looks up views; imageLoader is the shared ImageLoader instance and
        // mOptionsTeacherBg comes from ImageLoaderUtils.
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
        imageLoader = ImageLoader.getInstance();
        mOptionsTeacherBg = ImageLoaderUtils.asyncImageFang();
    }

    @Override
    protected void initData() {
        // Assigned first because the later steps, and every callback, rely on context.
        context=this;
        // Registers this activity with the application object under the "interview" key.
        PingYiGuoApplication.addDestoryActivity(this,"interview");
        // Missing int extras fall back to 0, so a missing teacherId makes the coupon request ask
        // for teacher 0.
        teacherId = getIntent().getIntExtra("teacherId", 0);
        teacherName = getIntent().getStringExtra("teacherName");
        examType = getIntent().getStringExtra("examType");
        school = getIntent().getStringExtra("school");
        videoId = getIntent().getIntExtra("videoId", 0);
        price = getIntent().getDoubleExtra("price",0);
        status=getIntent().getIntExtra("status",0);
        Log.i(TAG,"price=="+price);
        isOrderList = getIntent().getBooleanExtra("isOrderList", false);
        // orderId is only sent by the repay request; addOrder ignores it.
        orderId=getIntent().getIntExtra("orderId",0);

        SystemUtils.getAdaptationWH(186,image_teacher,this);
        //从上一个页面传过来的老师照片展示
        teacherPhoto = getIntent().getStringExtra("teacherPhoto");
        imageLoader.displayImage(teacherPhoto,image_teacher,mOptionsTeacherBg);
        // Full price until the coupon response or the chooser result lowers it; tapping pay before
        // then sends the full price and couponId 0.
        finalPrice=price;
        text_cost.setText("￥ "+finalPrice);
        text_info.setText("学员姓名："+SharedPrefer.getUserName());
        // The order time shown is the device time when the page opens, not a value from the
        // server.
        text_teacher_info.setText("考场类型："+examType+"\n"+"报考院校："+school+"\n"+
                "面试官："+teacherName+"\n"+"下单时间："+ TimeUtils.getTime());
    }

    @Override
    protected void widgetClick() {
        // text_coupon is not wired here; it only gets a listener once the coupon response finds
        // coupons for a new order.
        image_back.setOnClickListener(this);
        image_alipay_select.setOnClickListener(this);
        image_weixin_select.setOnClickListener(this);
        image_wallet_select.setOnClickListener(this);
        text_pay.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Both requests run at the same time and may answer in either order; they touch different
        // views, so the order does not matter.
        getCouponInfoFromServe(teacherId);
        getCaiFuFromServer();
    }

    @Override
    protected void viewSetAdapter() {

    }

    @Override
    public void onClick(View v) {
        // Routes taps on back, the three payment-method icons and the pay button.
        switch (v.getId()){
            //返回
            case R.id.image_back:
                //dialog选择框
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("是否要放弃支付？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
            //支付
            case R.id.text_pay:
                Log.e(TAG,"couponId"+couponId);
                // payType keeps its default 0 until a method icon is tapped. Each nonzero value
                // shows the progress dialog and picks addOrder or repay from isOrderList.
                switch (payType){
                    case 0:
                        Utils.shortToast(context,"请选择支付方式");
                        break;
                    case 1:
                        mProgressDialog = ProgressDialog.show(context,null,"正在支付...");
                        if (isOrderList){
                            payOrderToServer(1,"appKao/repay");
                        }else{
                            payOrderToServer(1,"appKao/addOrder");
                        }
                        break;
                    case 2:
                        mProgressDialog = ProgressDialog.show(context,null,"正在支付...");
                        if (isOrderList){
                            payOrderToServer(2,"appKao/repay");
                        }else{
                            payOrderToServer(2,"appKao/addOrder");
                        }
                        break;
                    case 3:
                        mProgressDialog = ProgressDialog.show(context,null,"正在支付...");
                        if (isOrderList){
                            payOrderToServer(3,"appKao/repay");
                        }else{
                            payOrderToServer(3,"appKao/addOrder");
                        }
                        break;
                }
                break;
            // The three icon cases work like radio buttons: each sets payType and swaps the icons
            // so exactly one shows as selected.
            case R.id.image_alipay_select:
                payType=2;
                image_wallet_select.setImageResource(R.mipmap.order_unselect);
                image_weixin_select.setImageResource(R.mipmap.order_unselect);
                image_alipay_select.setImageResource(R.mipmap.order_select);
                break;
            case R.id.image_weixin_select:
                payType=3;
                image_wallet_select.setImageResource(R.mipmap.order_unselect);
                image_weixin_select.setImageResource(R.mipmap.order_select);
                image_alipay_select.setImageResource(R.mipmap.order_unselect);
                break;
            case R.id.image_wallet_select:
                payType=1;
                image_wallet_select.setImageResource(R.mipmap.order_select);
                image_weixin_select.setImageResource(R.mipmap.order_unselect);
                image_alipay_select.setImageResource(R.mipmap.order_unselect);
                break;
        }
    }

    /**支付方式：1-钱包，2-支付宝，3-微信支付 ,addOrder,repay*/
    public void payOrderToServer(final int type,String uri){
        try {
            JSONObject jsonObject = new JSONObject();
            if ("appKao/addOrder".equals(uri)){
                jsonObject.put("id",videoId);
                jsonObject.put("teacherId",teacherId);
                jsonObject.put("sum",finalPrice);
                jsonObject.put("type",type);
                jsonObject.put("num",couponId);
                Log.i(TAG,finalPrice+"");
            }else if ("appKao/repay".equals(uri)){
                jsonObject.put("id",orderId);
                jsonObject.put("type",type);
            }
             HttpUtils.postRequest(uri, jsonObject, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    mProgressDialog.dismiss();
                    Utils.shortToast(context,"您的网络不给力噢");
                    Log.e(TAG,"error支付："+errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    mProgressDialog.dismiss();
                    Utils.shortToast(context,"您的网络不给力噢");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e(TAG,"success支付："+response);
                    mProgressDialog.dismiss();
                    if (response.optInt("result")==100){
                        // Wallet payment is settled by this response alone: the balance is
                        // refreshed and paySuccess opens order management and finishes this page.
                        if (type==1){
                            Utils.shortToast(context,"支付成功");
                            getCaiFuFromServer();
                            paySuccess();
                        }

                        // Alipay: orderInfo from the response is handed to pay, which runs on its
                        // own thread. finish() is called right after that thread starts, without
                        // waiting for the result that comes back through mHandler.
                        if (type==2){
                            response.optString("callbackUrl");
                            response.optString("orderNo");
                            String orderInfo = response.optString("orderInfo");
                            pay(orderInfo);
                            finish();
                        }
                        // WeChat: every PayReq field is copied from the weixinData object, and the
                        // appid is also stored through SharedPrefer.
                        if (type==3){
                            PayReq req = new PayReq();
                            JSONObject obj = response.optJSONObject("weixinData");
                            final String appid = obj.optString("appid");
                            SharedPrefer.saveAppId(appid);
                            final String  pack = obj.optString("package");
                            final String  timestamp =  obj.optString("timestamp");
                            final String  sign =  obj.optString("sign")	;
                            final String  partnerid =  obj.optString("partnerid")		;
                            final String  noncestr =  obj.optString("noncestr");
                            final String  prepayid =  obj.optString("prepayid");

                            req.appId = appid;
                            req.packageValue = pack;
                            req.timeStamp = String.valueOf(timestamp);
                            req.sign = sign;;
                            req.partnerId = partnerid;
                            req.nonceStr = noncestr;
                            req.prepayId = prepayid;
                            Log.e(TAG,req.appId+" "+req.sign);
                            // The request is only sent when the WeChat app is installed and
                            // supports the API. Otherwise a dialog explains why, and the page
                            // stays open.
                            msgApi = WXAPIFactory.createWXAPI(context, appid);
                            if(msgApi.isWXAppInstalled()&&msgApi.isWXAppSupportAPI()){
                                msgApi.registerApp(req.appId);
                                msgApi.sendReq(req);
                            }else {
                                mProgressDialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(InterviewOrderActivity.this);
                                builder.setMessage("支付失败：您的设备没有安装微信客户端，" +
                                        "或者是微信版本太低，不能使用微信支付，请安装微信后重试");
                                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.show();
                            }

                        }
                        // Runs for every accepted order, whatever its payment type.
                        SharedPrefer.saveIsRepay(false);
                    }else{
                        HttpUtils.handleCode(response.optInt("result"),context,response);
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从服务器上获得可用于购买课程的优惠券的个数
     * teacherId：老师的id
     */
    private void getCouponInfoFromServe(final int teacherId) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Asks for the coupons usable with this teacher; type is fixed at 1.
            jsonObject.put("teacherId",teacherId);
            jsonObject.put("type",1);
            HttpUtils.postRequest("appCoupon/usable",jsonObject,new JsonHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e(TAG, "error现金券：" + errorResponse);
                    Utils.shortToast(context,"你的网络不给力哦！");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG,"response现金券："+response);
                    // The whole response is kept as a string so the coupon chooser gets the same
                    // list.
                    final String json = response.toString();
                    if (response.optInt("result")==100){
                        JSONArray arr = response.optJSONArray("list");
                        // A missing list leaves the price and the labels unchanged.
                        if (arr!=null){
                            // No coupons: no discount, and the shown cost is the full price.
                            if (arr.length()==0){
                                text_couponNum.setText("0张现金券");
                                text_coupon.setText("未使用");
                                finalPrice=price;
                                text_cost.setText("￥ "+finalPrice);
                            }else{
                                // When repaying, the count is hidden, no coupon is applied and
                                // couponId stays 0.
                                if (isOrderList){
                                    //重新支付已有订单时不展示优惠券信息
                                    text_couponNum.setVisibility(View.INVISIBLE);
                                    text_coupon.setText("未使用");
                                    finalPrice=price;
                                    text_cost.setText("￥ "+finalPrice);
                                }else{

                                    // Applies the first coupon at once. For example, price 50 with
                                    // num 20 gives finalPrice 30 and "-20元". Price 20 with num 20
                                    // gives 0, which is not above 0, so finalPrice becomes 1 and
                                    // the label shows "-19.0元".
                                    text_couponNum.setText(arr.length()+"张现金券");
                                    if (price-arr.optJSONObject(0).optInt("num")>0){
                                        finalPrice=price-arr.optJSONObject(0).optInt("num");
                                        text_coupon.setText("-"+arr.optJSONObject(0).optInt("num")+"元");
                                        text_cost.setText("￥ "+finalPrice);
                                    }else{
                                        finalPrice=1;
                                        text_coupon.setText("-"+(price-1)+"元");
                                        text_cost.setText("￥ "+finalPrice);

                                    }
                                    // This id is what addOrder sends as "num".
                                    couponId=arr.optJSONObject(0).optInt("id");
                                    //记录当前选中优惠券的位置为0
                                    PingYiGuoApplication.getInstance().setCouponPosition(0);
                                    // Opens the chooser with request code 0, which
                                    // onActivityResult checks; teacherId is the captured
                                    // parameter.
                                    text_coupon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.setClass(InterviewOrderActivity.this,CouponChoseActivity.class);
                                            intent.putExtra("json",json);
                                            intent.putExtra("teacherId",teacherId);
                                            startActivityForResult(intent,0);
                                        }
                                    });
                                }

                            }
                        }

                    }else{
                        HttpUtils.handleCode(response.optInt("result"),context,response);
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
        if (resultCode==RESULT_OK&&requestCode==0){
            int couponmoney = data.getExtras().getInt("money");
            data.getExtras().getInt("num");
            // The chosen id replaces the first coupon's id, even when the returned money is 0.
            couponId = data.getExtras().getInt("id");
         //如果课程价格大于优惠券的价格，就可以用优惠券，否则最低为1元
            if (price>couponmoney){
                if (couponmoney==0){
                    text_coupon.setText("未使用");
                    text_cost.setText("￥"+price);
                    finalPrice = price;
                }else{
                    text_coupon.setText("-"+couponmoney+"元");
                    text_cost.setText("￥"+(price-couponmoney));
                    finalPrice= price-couponmoney;
                }
            }else{
                finalPrice=1;
                text_coupon.setText("-"+(price-1)+"元");
                text_cost.setText("￥"+1);

            }
        }

    }

    /**获取财富值*/
    private void getCaiFuFromServer() {
        // Posts an empty body; the "total" field is shown as it comes, in text form, in the wallet
        // label.
        HttpUtils.postRequest("appWealth/total", new JSONObject(), new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.shortToast(context,"您的网络不给力哦");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (response.optInt("result")==100){
                   String count = response.optString("total");
                    text_walletLeft.setText("钱包("+count+"元)");
                }else{
                    HttpUtils.handleCode(response.optInt("result"),context,response);
                }
            }
        });
    }

    /**保存的支付结果不是100时跳转到订单管理页面，并重置该结果*/
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String boolResult = sharedPreferences.getString("result", "100");
        // Any other value opens order management, closes this page and writes "100" back, so the
        // redirect happens only once per stored value.
        if (!boolResult.equals("100")){
            Intent intent = new Intent(context,OrderManageActivity.class);
            startActivity(intent);
            finish();
            // commit writes synchronously, so the reset is on disk before this method returns.
            sharedPreferences.edit().putString("result","100").commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the same confirmation as the back icon; "否" only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("是否要放弃支付？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
    }
    /**跳转到订单管理页面并关闭当前页面*/
    public void paySuccess() {
       Intent intent = new Intent(context,OrderManageActivity.class);
        startActivity(intent);
        finish();
    }
    /****************
     *
     * 发起支付宝支付
     *
     ****************/
    public void pay(final String orderInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and sends its
        // raw result string to mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(InterviewOrderActivity.this);
                String result = alipay.pay(orderInfo);
                // what is set to SDK_PAY_FLAG so handleMessage takes the Alipay branch; any other
                // what value is ignored.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付宝支付结果回调
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Wraps the raw string from PayTask; only the status it extracts is used
                    // below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.shortToast(context,"支付成功");
                        paySuccess();
                    } else {
                        // 该笔订单可能已经支付成功但因为网络或者其他原因导致漏单了,需要查询服务端订单状态才能知道
                        if(TextUtils.equals(resultStatus,"8000")){
                            Utils.shortToast(context,"支付结果确认中");
                        }else{
                            Utils.shortToast(context,"支付失败");
                            paySuccess();
                        }

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
