/*
 * Shows the user's coupons in three tabs, which request type 1, 2 or 3 from the server. When the
 * intent's isFromPush flag is set, a dialog first lists coupons passed in as a JSON string extra.
 * onCreate parses that extra and may show the dialog, then initView wires the tabs and loads tab
 * 1. Each tab click clears the shared list, sets the shared type field and posts a request; on
 * success the handler appends entities to the list and binds a new CouponAdapter. Both adapters
 * read the outer type field while drawing rows, so rows follow the tab selected at draw time.
 */
package com.mivarex.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivarex.R;
import com.mivarex.entity.CouponListEntity;
import com.mivarex.activity.pay.ReadmeActivity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class CouponActivity extends Activity {
	/**
	 * Read from the intent only when the "list" extra parses to an array, and set back to false
	 * once the dialog is shown.
	 */
	private boolean isFromPush;
	private ImageView iv_coupon_back;
	private TextView tv_coupon_readme, tv_coupon_unused, tv_coupon_used, tv_coupon_timeout;
	private ListView lv_coupon;
	/**
	 * One list shared by the request handler and every CouponAdapter. Tab handlers clear it before
	 * each request because the success handler only appends.
	 */
	private List<CouponListEntity> list = new ArrayList<CouponListEntity>();
	private CouponAdapter lvadapter;
	private DialogCouponAdapter dladapter;
	private ImageView zhanweitu;
	/**
	 * Zero until initView's first load; afterwards 1, 2 or 3 for the selected tab. Both adapters
	 * read it in getView, so it must be set before rows are drawn.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		// 获取传入的代金券列表
		String getListStr = getIntent().getStringExtra("list");
		Log.e("getListStr", "getListStr=" + getListStr);
		List<CouponListEntity> getlist = new ArrayList<CouponListEntity>();
		// When parsing yields null, the dialog is skipped and isFromPush is never read.
		JSONArray arr = JSON.parseArray(getListStr);
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				// Only comment, times and num are copied. The dialog adapter reads only comment,
				// num and the two times.
				CouponListEntity entity = new CouponListEntity();
				entity.setComment(obj.getString("comment"));
				entity.setCreateTime(obj.getString("createTime"));
				entity.setEndTime(obj.getString("endTime"));
				entity.setNum(obj.getIntValue("num"));
				getlist.add(entity);
			}
			isFromPush = getIntent().getBooleanExtra("isFromPush", false);
			if (isFromPush) {
				dladapter = new DialogCouponAdapter(CouponActivity.this, getlist);
				final Dialog dialog = new Dialog(CouponActivity.this, R.style.dialog);
				View dialogView = View.inflate(CouponActivity.this, R.layout.dialog_mycoupon, null);
				ListView lv = (ListView) dialogView.findViewById(R.id.lv_coupon_dialog);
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
		}
		// Runs whether or not the dialog was shown, so the tab list loads behind it.
		initView();

	}

	// 初始化控件
	private void initView() {
		iv_coupon_back = (ImageView) findViewById(R.id.iv_coupon_back);
		tv_coupon_readme = (TextView) findViewById(R.id.tv_coupon_readme);
		tv_coupon_unused = (TextView) findViewById(R.id.tv_coupon_unused);
		tv_coupon_used = (TextView) findViewById(R.id.tv_coupon_used);
		tv_coupon_timeout = (TextView) findViewById(R.id.tv_coupon_timeout);
		zhanweitu = (ImageView) findViewById(R.id.zhanweitu);
		lv_coupon = (ListView) findViewById(R.id.lv_coupon);
		
		// The only check of type before any tab is clicked: the first call loads tab 1 and
		// highlights its label.
		if (type == 0) {
			type = 1;
			list.clear();
			getCouponInfoFromServer(1);
			tv_coupon_unused.setTextColor(Color.rgb(163, 218, 28));
		}
		tv_coupon_readme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CouponActivity.this, ReadmeActivity.class);
				startActivity(intent);
			}
		});
		tv_coupon_unused.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every tab handler follows the same order: reset all label colours, highlight its
				// own label, set type, clear the list, then request. type is set first so rows
				// drawn from the response see the new tab.
				clearTextColor();
				tv_coupon_unused.setTextColor(Color.rgb(163, 218, 28));
				type = 1;
				list.clear();
				getCouponInfoFromServer(1);
			}
		});
		tv_coupon_used.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearTextColor();
				tv_coupon_used.setTextColor(Color.rgb(163, 218, 28));
				type = 2;
				list.clear();
				getCouponInfoFromServer(2);
			}
		});
		tv_coupon_timeout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearTextColor();
				tv_coupon_timeout.setTextColor(Color.rgb(163, 218, 28));
				type = 3;
				list.clear();
				getCouponInfoFromServer(3);
			}
		});

		iv_coupon_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void clearTextColor() {
		tv_coupon_unused.setTextColor(Color.BLACK);
		tv_coupon_used.setTextColor(Color.BLACK);
		tv_coupon_timeout.setTextColor(Color.BLACK);
	}

	// 联网获取代金券信息数据
	private void getCouponInfoFromServer(int type) {
		org.json.JSONObject jsonObject = new org.json.JSONObject();
		try {
			jsonObject.put("type", type);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			// 获取用户id和用户ak
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			// 发送请求
			AsyncHttpClient client = new AsyncHttpClient();
			// Three seconds in milliseconds; a timeout ends in onFailure and its toast.
			client.setTimeout(3000);
			client.post("https://api.example/ping/appCoupon/list", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								org.json.JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Toast.makeText(CouponActivity.this, "你的网络不给力噢",
									Toast.LENGTH_LONG).show();
							Log.e("=============", "response=" + errorResponse);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								org.json.JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Result 100 is the only code that fills the list. 400 triggers
							// AutoLogin with the stored id and token, 401 signs the user out, and
							// any other code is ignored.
							if (response.optInt("result") == 100) {
								// 请求数据成功
								Log.e("==========", "response=" + response);
								// 获取代金券数据 整个的代金券数据解析
								org.json.JSONArray arr = response
										.optJSONArray("list");
								// With optString and optInt, a missing field becomes an empty
								// string or 0 rather than an exception.
								if (arr != null) {
									for (int i = 0; i < arr.length(); i++) {
										org.json.JSONObject obj = arr
												.optJSONObject(i);
										CouponListEntity entity = new CouponListEntity();
										entity.setComment(obj
												.optString("comment"));
										entity.setCreateTime(obj
												.optString("createTime"));
										entity.setEndTime(obj
												.optString("endTime"));
										entity.setId(obj.optInt("id"));
										entity.setNum(obj.optInt("num"));
										entity.setTitle(obj.optString("title"));
										list.add(entity);
									}
								}
								// An empty result hides the list and shows the zhanweitu image
								// instead, so empty tabs show that image rather than a blank list.
								if (list.size() == 0) {
									lv_coupon.setVisibility(View.GONE);
									zhanweitu.setVisibility(View.VISIBLE);
								} else {
									zhanweitu.setVisibility(View.GONE);
									lv_coupon.setVisibility(View.VISIBLE);
								}
								// A new adapter is built on each success, but it wraps the same
								// shared list object.
								lvadapter = new CouponAdapter(CouponActivity.this, list);
								lv_coupon.setAdapter(lvadapter);
							} else if (response.optInt("result") == 400) {
								AutoLogin.autoLogin(SharedPrefer.getUserId(),
										SharedPrefer.getToken());
							} else if (response.optInt("result") == 401) {
								Toast.makeText(CouponActivity.this,
										"账号存在异常，请重新登录",
										Toast.LENGTH_SHORT).show();
								// Stored id, head url and ak are overwritten with "0" before the
								// login screen opens. This activity is not finished, so it stays
								// on the back stack.
								SharedPrefer.saveUserId("0");
								SharedPrefer.saveUserHeadUrl("0");
								SharedPrefer.saveUserAk("0");
								SharedPrefer.saveDefaultArtTyped(1);
								Intent intent = new Intent(CouponActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows for the push dialog. It keeps a reference to the caller's list rather than a copy.
	 */
	class DialogCouponAdapter extends BaseAdapter {
		private List<CouponListEntity> lists = new ArrayList<CouponListEntity>();
		private Context context;
		public DialogCouponAdapter(Context context,
				List<CouponListEntity> lists) {
			super();
			this.context = context;
			this.lists = lists;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_dlcoupon, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_coupon_money = (TextView) convertView
						.findViewById(R.id.tv_coupon_money);
				viewHolder.tv_coupon_comment = (TextView) convertView
						.findViewById(R.id.tv_coupon_comment);
				viewHolder.tv_coupon_deadline = (TextView) convertView
						.findViewById(R.id.tv_coupon_deadline);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_coupon_comment
					.setText(lists.get(position).getComment());
			viewHolder.tv_coupon_money.setText("￥"
					+ lists.get(position).getNum());
			// sdf2 reads the "yyyy-MM-dd" form of the stored times; sdf1 writes the dotted form
			// shown to the user.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			long createTimeSeconds = 0;
			long endTimeSeconds = 0;
			// Dates are parsed only while the outer type is 1. Otherwise, or when parsing fails,
			// both values stay 0 and are formatted from that instant.
			if (type == 1) {
				try {
					createTimeSeconds = sdf2.parse(
							lists.get(position).getCreateTime()).getTime();
					endTimeSeconds = sdf2
							.parse(lists.get(position).getEndTime()).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
			Date newcreateTime = new Date(createTimeSeconds);
			Date newendTime = new Date(endTimeSeconds);
			viewHolder.tv_coupon_deadline.setText("有效期：" + sdf1.format(newcreateTime)
					+ "-" + sdf1.format(newendTime));
			return convertView;
		}

		class ViewHolder {
			ImageView iv_coupon_img;
			TextView tv_coupon_money, tv_coupon_comment, tv_coupon_deadline;
		}
	}

	// 自定义适配器
	class CouponAdapter extends BaseAdapter {
		private List<CouponListEntity> lists = new ArrayList<CouponListEntity>();
		private Context context;

		public CouponAdapter(Context context, List<CouponListEntity> lists) {
			super();
			this.context = context;
			// Keeps the caller's list reference, so later appends to the activity's list appear
			// after notify or rebind.
			this.lists = lists;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_coupon, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_coupon_img = (ImageView) convertView
						.findViewById(R.id.iv_coupon_img);
				// The layout's own image is saved once per inflated row so a recycled row can
				// restore it after showing the xindao image.
				viewHolder.defaultImg = viewHolder.iv_coupon_img.getDrawable();
				viewHolder.tv_coupon_money = (TextView) convertView
						.findViewById(R.id.tv_coupon_money);
				viewHolder.tv_coupon_comment = (TextView) convertView
						.findViewById(R.id.tv_coupon_comment);
				viewHolder.tv_coupon_deadline = (TextView) convertView
						.findViewById(R.id.tv_coupon_deadline);
				viewHolder.rl_coupon_bj = (RelativeLayout) convertView
						.findViewById(R.id.rl_coupon_bj);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 已使用和已过期的代金券使用灰色背景
			if (type != 1) {
				viewHolder.rl_coupon_bj
						.setBackgroundResource(R.mipmap.coupon_usedbj);
			}
			viewHolder.tv_coupon_comment
					.setText(lists.get(position).getComment());
			viewHolder.tv_coupon_money.setText("￥"
					+ lists.get(position).getNum());
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			long createTimeSeconds = 0;
			long endTimeSeconds = 0;
			// One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
			long twentyFourHours = 86400000;
			if (type == 1) {
				try {
					createTimeSeconds = sdf2.parse(
							lists.get(position).getCreateTime()).getTime();
					endTimeSeconds = sdf2
							.parse(lists.get(position).getEndTime()).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Both parsed times fall at midnight in the default time zone, so elapsed and
				// remaining are measured from day boundaries. A failed parse leaves 0, making the
				// elapsed value the whole current epoch time.
				long createTimelong = System.currentTimeMillis() - createTimeSeconds;
				long endTimelong = endTimeSeconds - System.currentTimeMillis();
				// The badge is hidden and reset to the default image before the checks, because a
				// recycled row may still show the previous coupon's badge.
				viewHolder.iv_coupon_img.setVisibility(View.GONE);
				viewHolder.iv_coupon_img.setImageDrawable(viewHolder.defaultImg);
				// New-coupon case: the coupon was created within the last day and not in the
				// future. For example, created 3 hours ago gives 10,800,000 ms, which is ≤
				// 86,400,000, so the xindao image shows.
				if (createTimelong <= twentyFourHours && createTimelong > 0) {
					viewHolder.iv_coupon_img.setVisibility(View.VISIBLE);
					viewHolder.iv_coupon_img.setImageResource(R.mipmap.xindao);
				}
				// Expiry case: less than a day remains, including already past end times. This
				// shows whatever image the row holds now, which is the default unless the
				// new-coupon case just set xindao. Ending in 30 hours gives 108,000,000 ms, so the
				// badge stays hidden.
				if (endTimelong < twentyFourHours) {
					viewHolder.iv_coupon_img.setVisibility(View.VISIBLE);
				}
			}
			try {
				// Reformats each stored date by parsing it as "yyyy-MM-dd" and printing it as
				// "yyyy.MM.dd", separated by " - ".
				String create = sdf1.format(sdf2.parse(lists.get(position)
						.getCreateTime().toString()));
				String end = sdf1.format(sdf2.parse(lists.get(position)
						.getEndTime().toString()));
				viewHolder.tv_coupon_deadline.setText("有效期：" + create
						+ " - " + end);
			} catch (ParseException e) {
				// On a parse error the deadline text is not set, so a recycled row keeps its
				// previous text.
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			ImageView iv_coupon_img;
			Drawable defaultImg;
			RelativeLayout rl_coupon_bj;
			TextView tv_coupon_money, tv_coupon_comment, tv_coupon_deadline;
		}
	}
}
