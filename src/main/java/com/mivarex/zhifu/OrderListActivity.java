/*
 * Shows the signed-in user's orders as a list and lets an unpaid order be paid, or cancelled and
 * deleted. onCreate sets up the image options and calls getOrderListFromServer. That method posts
 * the stored userId and ak, clears the shared list, refills it from the response and binds a new
 * OrderListAdapter over the same list instance. The adapter reads preUri, which the fetch sets, to
 * build each cover image address, and it picks buttons or a status image by orderStatus. The
 * cancel button goes through deleteListToServer, which reloads the whole list when the server
 * reports success. Both requests treat result 100 as success, call AutoLogin on 400, and on 401
 * overwrite the stored login values with "0" and open LoginActivity.
 */
package com.mivarex.zhifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.mivarex.R;
import com.mivarex.activity.pay.InterviewOrderActivity;
import com.mivarex.entity.OrderListEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.video.CommentTeacherActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 买画订单列表界面
 *
 */
public class OrderListActivity extends Activity{
	
	private static final String TAG = "OrderListActivity";
	private ImageView image_back;
	/**
	 * Empty-state view, made visible when the server returns an empty order array and hidden
	 * otherwise.
	 */
	private RelativeLayout relative;
	/**
	 * The adapter is given this same instance, so clearing it here and notifying the adapter
	 * empties the visible rows before a reload refills them.
	 */
	private List<OrderListEntity> list = new ArrayList<OrderListEntity>();
	/**
	 * Prefix from the list response that getView puts before each videoImg; it stays null until
	 * the first successful fetch.
	 */
	private String preUri;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsBjImage;
	private ListView list_order;
	/**
	 * Null until the first non-empty response; a new adapter replaces it on every non-empty
	 * response.
	 */
	private OrderListAdapter adapter;
	/**
	 * Order id that the cancel button last passed to deleteListToServer.
	 */
	private int id;//订单的id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		
		//返回
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		list_order = (ListView) findViewById(R.id.list_order);
		relative = (RelativeLayout) findViewById(R.id.relative);
		
		mImageLoader = ImageLoader.getInstance();// 得到imageLoader的实例
		// Images are cached on disk but not in memory; RoundedBitmapDisplayer with radius 0 leaves
		// the corners square.
		mOptionsBjImage = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.main_item_default_fang) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.main_item_default_fang)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.main_item_default_fang) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片以如何的编码方式显示
				.displayer(new RoundedBitmapDisplayer(0))// 是否设置为圆角，弧度为多少
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.build();// 构建完成
		
		// The list is fetched only here and after a successful delete, not again when the activity
		// resumes.
		getOrderListFromServer();
	}
	
	/**
	 * 订单列表网络请求
	 */
	private void getOrderListFromServer(){
		RequestParams params = new RequestParams();
		params.put("userId", SharedPrefer.getUserId());
		params.put("ak", SharedPrefer.getUserAk());
		AsyncHttpClient client = new AsyncHttpClient();
		// The 3000 ms timeout applies to this client only; a timeout ends in onFailure.
		client.setTimeout(3000);
		client.post("https://api.example/ping/appPing/orderList", params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.e(TAG, "error订单列表:"+errorResponse);
				// On failure the current list and adapter are left unchanged.
				Toast.makeText(OrderListActivity.this, "您的网络不给力哦", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "response订单列表:"+response);
				if(response.optInt("result") == 100){
					preUri = response.optString("preUri");
					JSONArray arr = response.optJSONArray("list");
					// The list field is set at construction, so this check always passes; the old
					// rows are cleared first so the new response replaces them instead of adding
					// to them.
					if(list != null){
						list.clear();
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
					if(arr != null){
						if(arr.length() == 0){
							// The adapter is not rebuilt here, but the clear and notify above have
							// already removed the old rows.
							relative.setVisibility(View.VISIBLE);
						}else{
							relative.setVisibility(View.GONE);
							for (int i = 0; i < arr.length(); i++) {
								// A missing key gives 0 from optInt, an empty string from
								// optString and NaN from optDouble, so each entity field gets a
								// value even when the server leaves it out.
								JSONObject obj = arr.optJSONObject(i);
								OrderListEntity entity = new OrderListEntity();
								entity.setArtName(obj.optString("artName"));
								entity.setCreateTime(obj.optString("createTime"));
								entity.setOrderId(obj.optInt("orderId"));
								entity.setOrderStatus(obj.optInt("orderStatus"));
								entity.setTeacherName(obj.optString("teacherName"));
								entity.setTitle(obj.optString("title"));
								entity.setVideoId(obj.optInt("videoId"));
								entity.setVideoImg(obj.optString("videoImg"));
								entity.setVideoUri(obj.optString("videoUri"));
								entity.setNum(obj.optDouble("num"));
								entity.setTeacherId(obj.optInt("teacherId"));
								entity.setBasePrice(obj.optDouble("basePrice"));
								list.add(entity);
							}
							// A fresh adapter is made after each fill, and it shares the list
							// field rather than taking a copy.
							adapter = new OrderListAdapter(OrderListActivity.this, list);
							list_order.setAdapter(adapter);
						}
					}
				}else if(response.optInt("result") == 400){
					// Result 400 starts an automatic login with the stored user id and token; this
					// screen does not retry the list request.
					AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
					SharedPrefer.getResultCode();
				}else if(response.optInt("result") == 401) {
					 Toast.makeText(OrderListActivity.this, "账号存在异常，请重新登录",
					 Toast.LENGTH_SHORT).show();
					 // Result 401 writes "0" over the stored user id, head URL and ak, resets the
					 // default art type to 1 and opens the login screen, while this activity stays
					 // on the back stack.
					 SharedPrefer.saveUserId("0");
					 SharedPrefer.saveUserHeadUrl("0");
					 SharedPrefer.saveUserAk("0");
					 SharedPrefer.saveDefaultArtTyped(1);
					 Intent intent = new Intent(OrderListActivity.this, LoginActivity.class);
					 OrderListActivity.this.startActivity(intent);
				 }
			}
		});
	}
	
	/**
	 * 订单删除网络请求
	 * @param id
	 */
	private void deleteListToServer(int id){
		JSONObject jsonObject = new JSONObject();
		try {
			// The order id travels as a JSON string in requestData, next to the plain userId and
			// ak fields.
			jsonObject.put("id", id);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://api.example/ping/appPing/deleteOrder", params, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.e(TAG, "error订单列表:"+errorResponse);
					Toast.makeText(OrderListActivity.this, "您的网络不给力哦", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i("999999999", "response订单列表:"+response);
					if(response.optInt("result") == 100){
						// A successful delete reloads the whole list from the server instead of
						// removing the row locally, so the display matches the server.
						getOrderListFromServer();
						Toast.makeText(OrderListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					}else if(response.optInt("result") == 400){
						AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
						SharedPrefer.getResultCode();
					}else if(response.optInt("result") == 401) {
						 Toast.makeText(OrderListActivity.this, "账号存在异常，请重新登录",
						 Toast.LENGTH_SHORT).show();
						 SharedPrefer.saveUserId("0");
						 SharedPrefer.saveUserHeadUrl("0");
						 SharedPrefer.saveUserAk("0");
						 SharedPrefer.saveDefaultArtTyped(1);
						 Intent intent = new Intent(OrderListActivity.this, LoginActivity.class);
						 OrderListActivity.this.startActivity(intent);
					 }
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds each OrderListEntity to an item_order_list row, using a ViewHolder kept in the row's
	 * tag.
	 */
	class OrderListAdapter extends BaseAdapter{
		private Context context;
		/**
		 * The constructor replaces this initial empty list with the caller's list.
		 */
		private List<OrderListEntity> list = new ArrayList<OrderListEntity>();
		
		public OrderListAdapter(Context context, List<OrderListEntity> list){
			this.context = context;
			this.list = list;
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
			// The row id is only the position, so it is not stable across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view comes in; otherwise the holder
			// cached in its tag is reused.
			if(convertView == null){
				convertView = LayoutInflater.from(OrderListActivity.this).inflate(R.layout.item_order_list, null);
				viewHolder = new ViewHolder();
				viewHolder.relative_head = (RelativeLayout) convertView.findViewById(R.id.relative_head);
				viewHolder.image_photo = (ImageView) convertView.findViewById(R.id.image_photo);
				viewHolder.image_state = (ImageView) convertView.findViewById(R.id.image_state);
				viewHolder.text_info = (TextView) convertView.findViewById(R.id.text_info);
				viewHolder.tv_buy_cancel = (TextView) convertView.findViewById(R.id.tv_buy_cancel);
				viewHolder.tv_buy_rightnow = (TextView) convertView.findViewById(R.id.tv_buy_rightnow);
				viewHolder.rl_button_weizhifu = (RelativeLayout) convertView.findViewById(R.id.rl_button_weizhifu);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// For example, preUri "p/" and videoImg "a.jpg" give "p/a.jpg@346h_346w_0e"; the
			// suffix is appended as is, and the same string is later passed on to the video detail
			// screen.
			final String imageUri = preUri + list.get(position).getVideoImg() + "@346h_346w_0e";
			mImageLoader.displayImage(imageUri, viewHolder.image_photo, mOptionsBjImage);
			// Four lines: title, art name, teacher name and creation time.
			viewHolder.text_info.setText("名称："+list.get(position).getTitle()+"\n" + "类别："+list.get(position).getArtName()+"\n" + "名师："+list.get(position).getTeacherName()+"\n" + "时间："+list.get(position).getCreateTime());
			int state = list.get(position).getOrderStatus();
			// 复用的条目先恢复默认状态
			viewHolder.rl_button_weizhifu.setVisibility(View.GONE);
			viewHolder.image_state.setVisibility(View.GONE);
			viewHolder.image_state.setOnClickListener(null);
			// Status 1 shows the pay and cancel buttons, 2 shows a status image with no click, and
			// 3 or 4 shows a status image that opens the comment screen; any other value shows
			// none of these.
			if(state == 1){
				viewHolder.rl_button_weizhifu.setVisibility(View.VISIBLE);
				// The final position is captured, so each bind attaches a new handler tied to the
				// order in this row.
				viewHolder.tv_buy_rightnow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderListActivity.this, InterviewOrderActivity.class);
						intent.putExtra("isOrderList", true);
						intent.putExtra("orderId", list.get(position).getOrderId());
						intent.putExtra("basePrice", list.get(position).getBasePrice());
						intent.putExtra("title", list.get(position).getTitle());
						intent.putExtra("examType", list.get(position).getArtName());
						intent.putExtra("school", ""); // an older order's work names no school
						intent.putExtra("teacherName", list.get(position).getTeacherName());
						intent.putExtra("videoId", list.get(position).getVideoId());
						intent.putExtra("teacherId", list.get(position).getTeacherId());
						intent.putExtra("price", list.get(position).getNum());
						startActivity(intent);
						// This list closes when the payment screen opens, so coming back from
						// payment does not land on a stale list.
						finish();
					}
				});
				viewHolder.tv_buy_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The id is saved in the activity field before the delete request goes
						// out; the row stays on screen until the reload finishes.
						id = list.get(position).getOrderId();
						deleteListToServer(id);
					}
				});
			}else if(state == 2){
				viewHolder.image_state.setVisibility(View.VISIBLE);
				viewHolder.image_state.setImageResource(R.mipmap.order_nocomment);
			}else if(state == 3 || state == 4){
				viewHolder.image_state.setVisibility(View.VISIBLE);
				viewHolder.image_state.setImageResource(R.mipmap.order_pay);
				viewHolder.image_state.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderListActivity.this, CommentTeacherActivity.class);
						intent.putExtra("orderId", list.get(position).getOrderId());
						startActivity(intent);
					}
				});
			}
			// Tapping the row header opens the video detail screen with the video id, the built
			// image URI and intentType 2.
			viewHolder.relative_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderListActivity.this, VideoDetailInterviewActivity.class);
					intent.putExtra("videoId", list.get(position).getVideoId());
					intent.putExtra("videoImg", imageUri);
					intent.putExtra("intentType", 2);
					startActivity(intent);
				}
			});
			return convertView;
		}
		class ViewHolder{
			RelativeLayout relative_head;
			ImageView image_photo;
			ImageView image_state;
			TextView text_info;
			TextView tv_buy_cancel; //取消购买并删除订单
			TextView tv_buy_rightnow; //立刻购买
			RelativeLayout rl_button_weizhifu; //未支付时，点击上述两个button
		}
	}
}
