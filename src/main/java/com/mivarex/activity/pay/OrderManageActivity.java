/*
 * Fetches the user's orders from the server and lists them, with a placeholder image shown instead
 * when the request fails or returns no orders. loadData calls getOrderListFromServer, whose
 * success handler refills the shared list field and sets a new OrderManagerAdapter over it. Each
 * row shows the date, paid state, image, name, price and teacher, and unpaid rows also offer pay
 * and cancel buttons. Cancel posts to the server and reloads the list when the result is 100. Pay
 * opens InterviewOrderActivity or CourseOrderActivity with the order's details, saves a repay flag
 * through SharedPrefer and finishes this activity.
 */
package com.mivarex.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.entity.OrderManagerEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManageActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "OrderManageActivity";
	private Activity activity;
	private Context context;
	/**
	 * The adapter gets this same list object, so clearing and refilling it here changes what the
	 * adapter reads.
	 */
	private List<OrderManagerEntity> list = new ArrayList<OrderManagerEntity>();
	private ListView list_order;
	private OrderManagerAdapter adapter;
	private ImageView image_default;
	/**
	 * Prefix taken from the server response and put in front of each order's orderImg to build the
	 * image address.
	 */
	private String preUri;
	private ImageView image_back;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_ordermanage);
	}

	@Override
	protected void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		image_default = (ImageView) findViewById(R.id.image_default);
		list_order = (ListView) findViewById(R.id.list_order);
	}

	@Override
	protected void loadData() {
		getOrderListFromServer();
	}

	@Override
	protected void viewSetAdapter() {
	}

	@Override
	protected void initData() {
		PingYiGuoApplication.destoryActivity("SelectTeacherActivity");
		// Both fields point at this activity; they are handed to the adapter for inflating rows,
		// toasts and starting the pay screens.
		activity=this;
		context=this;
	}

	@Override
	protected void widgetClick() {
		image_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取订单列表
	 */
	public void getOrderListFromServer() {
		// Sends an empty JSON body; the handler below updates the views once the response arrives.
		HttpUtils.postRequest("appV4/userOrders", new JSONObject(),
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// On failure the earlier contents of list are kept, but the list view is
						// hidden behind the placeholder.
						Log.e(TAG, "订单列表:" + errorResponse);
						Utils.shortToast(context, "你的网络不给力哦");
						//显示默认图片
						image_default.setVisibility(View.VISIBLE);
						list_order.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i(TAG, "订单列表:" + response);
						// optInt gives 0 when "result" is missing, so such a response goes to
						// HttpUtils.handleCode like any other code but 100.
						int result = response.optInt("result");

						if (result == 100) {
							preUri = response.optString("preUri");
							JSONArray arr = response.optJSONArray("list");
							// Clearing first stops a reload, such as the one after a cancel, from
							// adding the same orders a second time.
							if (list != null) {
								list.clear();
							}

							// If the response has no "list" array, the list is still cleared but
							// the visibility of the views is left unchanged.
							if (arr != null) {
								//显示默认图片
								if (arr.length() == 0) {
									image_default.setVisibility(View.VISIBLE);
									list_order.setVisibility(View.GONE);
								}else{
									image_default.setVisibility(View.GONE);
									list_order.setVisibility(View.VISIBLE);
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.optJSONObject(i);

										OrderManagerEntity entity = new OrderManagerEntity();
										// Missing fields take the opt defaults: 0 for ints, "" for
										// strings and NaN for orderPrice.
										entity.setStatus(obj.optInt("status"));
										entity.setCreateTime(obj.optString("createTime"));
										entity.setOrderId(obj.optInt("orderId"));
										entity.setOrderName(obj.optString("orderName"));
										entity.setOrderPrice(obj.optDouble("orderPrice"));
										entity.setTeacherId(obj.optInt("teacherId"));
										entity.setType(obj.optInt("type"));
										entity.setKaoType(obj.optInt("kaoType"));
										entity.setKaoChangId(obj.optInt("kaoChangId"));
										entity.setKaoContent(obj.optString("kaoContent"));
										entity.setKaoTargetId(obj.optInt("kaoTargetId"));
										entity.setKaoVideoId(obj.optInt("kaoVideoId"));
										entity.setCourseNum(obj.optInt("courseNum"));
										entity.setCourseId(obj.optInt("courseId"));
										entity.setOrderImg(obj.optString("orderImg"));
										entity.setTeacherName(obj.optString("teacherName"));

										list.add(entity);
									}
									// Each successful load builds a new adapter over the same list
									// and the preUri from this response.
									adapter = new OrderManagerAdapter(context, list, preUri, activity);
									list_order.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							HttpUtils.handleCode(result, context, response);
						}
					}
				});
	}

	/**
	 * Inner, non-static adapter, so it can call the outer getOrderListFromServer and use TAG; its
	 * own context, list, preUri and activity fields hide the outer ones.
	 */
	class OrderManagerAdapter extends BaseAdapter {

		private Context context;
		private List<OrderManagerEntity> list;
		private String preUri;
		private Activity activity;
		// 异步获取头像和图片
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions optionsImg = ImageLoaderUtils
				.asyncImageFang();

		public OrderManagerAdapter(Context context,
				List<OrderManagerEntity> list, String preUri, Activity activity) {
			this.context = context;
			this.list = list;
			this.preUri = preUri;
			this.activity=activity;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as the id, since the orders are not looked up by id here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when none is recycled and keeps its views in a ViewHolder tag;
			// everything after this block runs on each call, so a reused row is fully rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_ordermanager, null);
				viewHolder = new ViewHolder();

				viewHolder.relative_date = (RelativeLayout) convertView
						.findViewById(R.id.relative_date);
				viewHolder.relative_order = (RelativeLayout) convertView
						.findViewById(R.id.relative_order);
				viewHolder.text_date = (TextView) convertView
						.findViewById(R.id.text_date);
				viewHolder.text_orderState = (TextView) convertView
						.findViewById(R.id.text_orderState);

				viewHolder.text_class = (TextView) convertView
						.findViewById(R.id.text_class);
				viewHolder.text_teacherName = (TextView) convertView
						.findViewById(R.id.text_teacherName);
				viewHolder.text_price = (TextView) convertView
						.findViewById(R.id.text_price);
				viewHolder.text_pay = (TextView) convertView
						.findViewById(R.id.text_pay);
				viewHolder.text_cancel = (TextView) convertView
						.findViewById(R.id.text_cancel);
				viewHolder.image_img = (ImageView) convertView
						.findViewById(R.id.image_img);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Row heights and the image size are set on each bind from fixed values through
			// SystemUtils.
			SystemUtils.getAdaptationHeight(104, viewHolder.relative_date,
					activity);
			SystemUtils.getAdaptationHeight(292, viewHolder.relative_order,
					activity);
			SystemUtils.getAdaptationWH(230, viewHolder.image_img, activity);

			viewHolder.text_date.setText(list.get(position).getCreateTime());
			// status等于1表示未付款，其他表示已付款
			if (list.get(position).getStatus() == 1) {
				viewHolder.text_orderState.setText("未付款");
				viewHolder.text_pay.setVisibility(View.VISIBLE);
				viewHolder.text_cancel.setVisibility(View.VISIBLE);
			} else {
				viewHolder.text_orderState.setText("已付款");
				viewHolder.text_pay.setVisibility(View.GONE);
				viewHolder.text_cancel.setVisibility(View.GONE);
			}
			// Built by plain joining, so preUri "p/" and orderImg "a.jpg" give
			// "p/a.jpg@230h_230w_0e"; it is final so the pay listener can pass it as teacherPhoto.
			final String img = preUri + list.get(position).getOrderImg()+ "@230h_230w_0e";
			imageLoader.displayImage(img, viewHolder.image_img, optionsImg);
			viewHolder.text_class.setText(list.get(position).getOrderName());
			viewHolder.text_price.setText("价格：￥"+list.get(position).getOrderPrice());
			
			// Type 1 labels the teacher as interviewer and any other type as tutor; the same value
			// picks the pay screen below.
			final int type=list.get(position).getType();
			if (type==1) {
				viewHolder.text_teacherName.setText("面试官："+list.get(position).getTeacherName());
			}else{
				viewHolder.text_teacherName.setText("导师："+list.get(position).getTeacherName());
			}
			// A new listener is set on each bind and reads type and orderId from the list at click
			// time for this position.
			viewHolder.text_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelOrderToServer(list.get(position).getType(),list.get(position).getOrderId());
				}
			});
			
			// These texts are only sent to the interview pay screen. kaoType 1 and 2 look up
			// kaoTargetId through different Utils methods, and any other kaoType uses kaoContent
			// as it is. The exam text comes from kaoChangId in every branch.
			final String examTypeText;
			final String schoolText;
			int kaoType=list.get(position).getKaoType();
			if (kaoType == 1) {
				examTypeText = Utils.getKaoChangNameFromKaochangId(list
						.get(position).getKaoChangId());
				schoolText = Utils
						.getSchoolNameFromKaochangId(list.get(position)
								.getKaoTargetId());
			} else if (kaoType == 2) {
				examTypeText = Utils.getKaoChangNameFromKaochangId(list
						.get(position).getKaoChangId());
				schoolText = Utils.getJiBieFromKaochangId(list.get(position)
						.getKaoTargetId());
			} else {
				examTypeText = Utils.getKaoChangNameFromKaochangId(list
						.get(position).getKaoChangId());
				schoolText = list.get(position).getKaoContent();
			}
			viewHolder.text_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//判断type，1表示面试，否则表示课程
					if (type==1) {
						//跳转支付页面
						Intent intent=new Intent(context,InterviewOrderActivity.class);
						// The interview screen gets teacherName, examType and school, while the
						// course screen gets courseName and courseNum instead.
						intent.putExtra("orderId", list.get(position).getOrderId());
						intent.putExtra("teacherId", list.get(position).getTeacherId());
						intent.putExtra("teacherName", list.get(position).getTeacherName());
						intent.putExtra("price", list.get(position).getOrderPrice());
						intent.putExtra("teacherPhoto",img);
						intent.putExtra("examType", examTypeText);
						intent.putExtra("school", schoolText);
						intent.putExtra("isOrderList", true);
						activity.startActivity(intent);
						//保存再次支付
						SharedPrefer.saveIsRepay(true);
						activity.finish();
					}else{
						//跳转支付页面
						Intent intent=new Intent(context,CourseOrderActivity.class);
						intent.putExtra("orderId", list.get(position).getOrderId());
						intent.putExtra("teacherId", list.get(position).getTeacherId());
						intent.putExtra("price", list.get(position).getOrderPrice());
						intent.putExtra("isOrderList", true);
						intent.putExtra("teacherPhoto",img);
						intent.putExtra("courseName", list.get(position).getOrderName());
						intent.putExtra("courseNum", list.get(position).getCourseNum());
						activity.startActivity(intent);
						//保存再次支付
						SharedPrefer.saveCourseIsRepay(true);
						activity.finish();
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			RelativeLayout relative_date, relative_order;
			ImageView image_img;
			TextView text_date, text_orderState, text_class, text_teacherName,
					text_price,text_pay,text_cancel;
		}
		
		/**
		 * 取消订单
		 */
		public void cancelOrderToServer(int type,int orderId) {
			// A JSONException from put is only printed, and then no request is sent.
			try {
				JSONObject jsonObject = new JSONObject();
				// The server takes the order type with the id, so the same call cancels both
				// interview and course orders.
				jsonObject.put("type", type);
				jsonObject.put("id", orderId);

				HttpUtils.postRequest("appV4/cancelOrder", jsonObject,
						new JsonHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								Utils.shortToast(context, "你的网络不给力哦");
								// A failed cancel shows a toast but does not reload, so the row
								// stays as it was.
								Log.e(TAG, "取消订单：" + errorResponse);
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								Log.i(TAG, "取消订单：" + response);
								int result = response.optInt("result");
								// Any other result only gets logged; there is no toast and no
								// reload.
								if (result == 100) {
									Utils.shortToast(context, "取消订单成功");
									// Reloading rebuilds the list and sets a new adapter, so the
									// cancelled order's row changes or goes away.
									getOrderListFromServer();
								}
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
