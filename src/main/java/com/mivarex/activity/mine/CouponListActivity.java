/*
 * Shows the user's coupons from appCoupon/list, filtered by a type of 1, 2 or 3 chosen through
 * three state tabs, and can pop up a dialog of coupons delivered with a push. initData reads the
 * isFromPush flag and the list extra; when the flag is set, it parses that JSON string into
 * listPush and shows it in a DialogCouponAdapter dialog, and loadData then requests the type 1
 * list. Each tab tap sets type, recolors the tabs and re-requests, and each non-empty response
 * installs a new CouponListAdapter carrying that type. The explain text opens
 * CouponExplainActivity.
 */
package com.mivarex.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.adapter.CouponListAdapter;
import com.mivarex.adapter.DialogCouponAdapter;
import com.mivarex.entity.CouponListEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的现金券
 */
public class CouponListActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "CouponListActivity";
	
	private Context context;
	private Activity activity;
	private ImageView image_back;
	private TextView text_noUse,text_used,text_outDate;
	private ListView list_coupon;
	private List<CouponListEntity> list = new ArrayList<CouponListEntity>();
	/**
	 * Coupon filter, sent as the request's type field and passed to both adapters; the code only
	 * ever assigns 1, 2 or 3, from initData and the noUse, used and outDate tabs.
	 */
	private int type;
	private ImageView image_default;
	private LinearLayout linear_state;
	private TextView text_explain;
	private boolean isFromPush;
	private String pushList;
	/**
	 * Filled only from the pushed JSON string and used only by the dialog, kept apart from list.
	 */
	private List<CouponListEntity> listPush = new ArrayList<CouponListEntity>();
	private DialogCouponAdapter dladapter;
	@Override
	protected void setView() {
		setContentView(R.layout.activity_couponlist);
	}

	@Override
	protected void initView() {
		image_back = (ImageView)findViewById(R.id.image_back);
		image_default = (ImageView)findViewById(R.id.image_default);
		linear_state = (LinearLayout)findViewById(R.id.linear_state);
		text_explain = (TextView)findViewById(R.id.text_explain);
		text_noUse = (TextView)findViewById(R.id.text_noUse);
		text_used = (TextView)findViewById(R.id.text_used);
		text_outDate = (TextView)findViewById(R.id.text_outDate);
		list_coupon = (ListView)findViewById(R.id.list_coupon);
		text_explain = (TextView)findViewById(R.id.text_explain);
	}

	@Override
	protected void initData() {
		context = this;
		activity = this;
		isFromPush = getIntent().getBooleanExtra("isFromPush", false);
		pushList = getIntent().getStringExtra("list");
		// Set before parseString runs, so the push dialog adapter is built with type 1.
		type = 1;
		SystemUtils.getAdaptationHeight(100, linear_state, activity);
		// The push dialog is built straight from the intent data, independent of the server
		// request made in loadData.
		if(isFromPush){
			parseString(pushList);
		}
	}

	@Override
	protected void loadData() {
		getCouponListFromServer();
	}

	@Override
	protected void viewSetAdapter() {

	}

	@Override
	protected void widgetClick() {
		image_back.setOnClickListener(this);
		text_noUse.setOnClickListener(this);
		text_used.setOnClickListener(this);
		text_outDate.setOnClickListener(this);
		text_explain.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.text_noUse:
			// Each tab sets type first because getCouponListFromServer reads the field when it
			// builds the request body; the selected tab gets rgb(13,207,131) and the other two
			// rgb(50,50,50).
			type = 1;
			text_noUse.setTextColor(Color.rgb(13,207,131));
			text_used.setTextColor(Color.rgb(50,50,50));
			text_outDate.setTextColor(Color.rgb(50,50,50));
			getCouponListFromServer();
			break;
		case R.id.text_used:
			// Example: the used tab sends {"type":2} and, on a non-empty reply, builds a
			// CouponListAdapter with type 2; issuing the request before recoloring makes no
			// difference because the reply arrives asynchronously.
			type = 2;
			getCouponListFromServer();
			text_used.setTextColor(Color.rgb(13,207,131));
			text_noUse.setTextColor(Color.rgb(50,50,50));
			text_outDate.setTextColor(Color.rgb(50,50,50));
			break;
		case R.id.text_outDate:
			type = 3;
			getCouponListFromServer();
			text_outDate.setTextColor(Color.rgb(13,207,131));
			text_noUse.setTextColor(Color.rgb(50,50,50));
			text_used.setTextColor(Color.rgb(50,50,50));
			break;
		case R.id.text_explain:
			Intent intent = new Intent(context,CouponExplainActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/** 获取现金券列表从服务器*/
	private void getCouponListFromServer(){
		
		JSONObject jsonObject = new JSONObject();
		// put can throw the checked JSONException, so the whole request sits in the try; if it
		// throws, no request is sent.
		try {
			jsonObject.put("type", type);
			HttpUtils.postRequest("appCoupon/list", jsonObject, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Utils.shortToast(context, "你的网络不给力哦");
					// A network failure hides the list and shows the placeholder, so the previous
					// tab's coupons are not left on screen.
					image_default.setVisibility(View.VISIBLE);
					list_coupon.setVisibility(View.GONE);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "现金券：" + response);
					int result = response.optInt("result");
					if(result == 100){
						// Clearing first means an empty reply drops the previous tab's coupons
						// from the shared list.
						if(list != null){
							list.clear();
						}
						JSONArray arr = response.optJSONArray("list");
						if(arr != null){
							// An empty array shows the placeholder; when the list key is missing,
							// visibility is left as it was.
							if(arr.length() == 0){
								image_default.setVisibility(View.VISIBLE);
								list_coupon.setVisibility(View.GONE);
							}else{
								image_default.setVisibility(View.GONE);
								list_coupon.setVisibility(View.VISIBLE);
								for(int i = 0; i < arr.length(); i++){
									JSONObject obj = arr.optJSONObject(i);
									CouponListEntity entity = new CouponListEntity();
									entity.setComment(obj.optString("comment"));
									entity.setCreateTime(obj.optString("createTime"));
									entity.setEndTime(obj.optString("endTime"));
									entity.setId(obj.optInt("id"));
									entity.setNum(obj.optInt("num"));
									entity.setTitle(obj.optString("title"));
									list.add(entity);
								}
								// Each non-empty reply sets a fresh adapter carrying the current
								// type, instead of notifying an existing one.
								CouponListAdapter adapter = new CouponListAdapter(list, context, activity,type);
								list_coupon.setAdapter(adapter);
							}
						}
					}else{
						// Non-100 results go to HttpUtils.handleCode and change neither the list
						// nor the visibility.
						HttpUtils.handleCode(result, context, response);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parseString(String pushList) {
		try {
			// The pushed string must be a JSON array of coupon objects; a malformed one throws
			// JSONException, which is printed, and no dialog is shown.
			JSONArray arr = new JSONArray(pushList);
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					// getJSONObject, unlike optJSONObject, throws on a non-object entry, which
					// ends the whole parse before the dialog is built.
					JSONObject obj = arr.getJSONObject(i);
					CouponListEntity entity = new CouponListEntity();
					entity.setComment(obj.optString("comment"));
					entity.setCreateTime(obj.optString("createTime"));
					entity.setEndTime(obj.optString("endTime"));
					entity.setId(obj.optInt("id"));
					entity.setNum(obj.optInt("num"));
					entity.setTitle(obj.optString("title"));
					listPush.add(entity);
				}
				dladapter = new DialogCouponAdapter(context,listPush,type);
				// The dialog uses the dialog style and the dialog_mycoupon layout, and its close
				// image only dismisses it.
				final Dialog dialog = new Dialog(context, R.style.dialog);
				View dialogView = View.inflate(context, R.layout.dialog_mycoupon, null);
				ListView lv  = (ListView) dialogView.findViewById(R.id.lv_coupon_dialog);
				ImageView iv_coupon_close = (ImageView) dialogView.findViewById(R.id.iv_coupon_close);
				iv_coupon_close.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				lv.setAdapter(dladapter);
				dialog.setContentView(dialogView);
				dialog.show();
				isFromPush = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
