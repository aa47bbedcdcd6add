/*
 * Shows the people the user has recommended, with their phone number, name and registration state,
 * in a list that loads further pages when pulled up from the end. onCreate sets up the pull list
 * and its adapter and requests page 1 as type 0. getListToServer posts the user id and page
 * number, stores currPage and totalPages from the response, clears the collected list when the
 * response is page 1, adds the new entries and hands the whole list to RecommendAdapter.setData,
 * which copies it. The page field goes up before each pull-up request and back down if that
 * request fails, and the pull gesture is ended through the handler. Result codes 400 and 401 are
 * handled the same way as in the order list.
 */
package com.mivarex.zhifu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivarex.R;
import com.mivarex.entity.RecommendEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 荐客人数界面
 *
 */
public class RecommendActivity extends Activity{
	
	private static final String TAG = "RecommendActivity";
	private ImageView image_back;
	private PullToRefreshListView pull_recommend;
	private RelativeLayout relative;
	private RecommendAdapter adapter;
	/**
	 * Number of the page last requested; it starts at 1 for the first load.
	 */
	private int page = 1;
	/**
	 * currPage and totalPages come from the last successful response and are both 0 before it
	 * arrives, so a pull at that point hits the last-page branch.
	 */
	private int currPage;
	private int totalPages;
	/**
	 * Entries from every page loaded so far; the adapter keeps its own copy, refreshed by setData.
	 */
	private List<RecommendEntity> list = new ArrayList<RecommendEntity>();
	/**
	 * Message 0 ends the pull-to-refresh gesture; going through the handler runs onRefreshComplete
	 * only after onRefresh has returned.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				pull_recommend.onRefreshComplete();
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		
		//返回
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pull_recommend = (PullToRefreshListView) findViewById(R.id.pull_recommend);
		relative = (RelativeLayout) findViewById(R.id.relative);
		initRefreshView();
		
		//网络请求
		getListToServer(1, 0);
	}
	
	private void initRefreshView() {
		// Only pulling up from the end of the list is enabled, so the gesture always means "load
		// the next page".
		pull_recommend.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull_recommend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example, with currPage 3 and totalPages 3 the toast is shown and no request
				// is made; with currPage 2 the next page, 3, is requested.
				if(currPage >= totalPages){
					Toast.makeText(RecommendActivity.this, "已经是最后一页啦", Toast.LENGTH_SHORT).show();
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
				}else{
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
					// The page number goes up before the request; onFailure takes it back down for
					// type-1 loads.
					page = page + 1;
					getListToServer(page, 1);
				}
			}
		});
		adapter = new RecommendAdapter();
		pull_recommend.setAdapter(adapter);
	}
	
	/**
	 * The page parameter hides the field of the same name; type 0 is the first load and type 1 is
	 * a pull-up load.
	 */
	private void getListToServer(int page, final int type) {
		//type 0 首次加载  1 上拉加载
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("currPage", page);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://api.example/ping/appWealth/tiUserList", params, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					if (type == 1) {
						// For example, page 3 is requested and fails, so the field goes back to 2
						// and the next pull asks for page 3 again.
						RecommendActivity.this.page = RecommendActivity.this.page - 1;
					}
					Toast.makeText(RecommendActivity.this, "您的网络不给力哦", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "response推荐详情:"+response);
					if(response.optInt("result") == 100){
						currPage = response.optInt("currPage");
						totalPages = response.optInt("totalPages");
						// A response for page 1 (or 0) replaces the collected entries, and later
						// pages are added to them.
						if(currPage <= 1){
							list.clear();
						}
						JSONArray arr = response.optJSONArray("list");
						if(arr != null){
							if(arr.length() == 0){
								// An empty page shows only the empty-state view; setData is not
								// called, so rows already in the adapter stay visible.
								relative.setVisibility(View.VISIBLE);
							}else{
								relative.setVisibility(View.GONE);
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.optJSONObject(i);
									RecommendEntity entity = new RecommendEntity();
									entity.setCreateTime(obj.optString("createTime"));
									entity.setIfSuccess(obj.optInt("ifSuccess"));
									entity.setPhotoNum(obj.optString("phoneNum"));
									entity.setUserName(obj.optString("userName"));
									list.add(entity);
								}
								// The adapter copies the whole collected list, not just this page.
								adapter.setData(list, type);
								adapter.notifyDataSetChanged();
								pull_recommend.onRefreshComplete();
							}
						}
					}else if(response.optInt("result") == 400){
						// Result 400 starts an automatic login and does not repeat the page
						// request.
						AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
						SharedPrefer.getResultCode();
					}else if(response.optInt("result") == 401) {
						 Toast.makeText(RecommendActivity.this, "账号存在异常，请重新登录",
						 Toast.LENGTH_SHORT).show();
						 // Result 401 writes "0" over the stored login values, resets the default
						 // art type to 1 and opens the login screen.
						 SharedPrefer.saveUserId("0");
						 SharedPrefer.saveUserHeadUrl("0");
						 SharedPrefer.saveUserAk("0");
						 SharedPrefer.saveDefaultArtTyped(1);
						 Intent intent = new Intent(RecommendActivity.this, LoginActivity.class);
						 RecommendActivity.this.startActivity(intent);
					 }
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class RecommendAdapter extends BaseAdapter{
		/**
		 * The adapter's own copy of the entries, filled only by setData.
		 */
		private List<RecommendEntity> lists = new ArrayList<RecommendEntity>();

		/**
		 * lists is cleared first, so type 0 and type 1 both leave it in the same order as data;
		 * any other type leaves it empty.
		 */
		public void setData(List<RecommendEntity> data, int type) {
			lists.clear();
			if (type == 0) {
				lists.addAll(0, data);
			} else if (type == 1) {
				lists.addAll(data);
			}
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
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = LayoutInflater.from(RecommendActivity.this).inflate(R.layout.item_recommend, null);
				viewHolder = new ViewHolder();
				viewHolder.text_phoneNum = (TextView) convertView.findViewById(R.id.text_phoneNum);
				viewHolder.text_nickName = (TextView) convertView.findViewById(R.id.text_nickName);
				viewHolder.text_state = (TextView) convertView.findViewById(R.id.text_state);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// ifSuccess 1 shows "registered" in green with the user name, and 0 shows "not
			// registered" in grey with a dash; any other value leaves both text views as the
			// recycled row last set them.
			if(lists.get(position).getIfSuccess() == 1){
				viewHolder.text_state.setText("已注册");
				viewHolder.text_state.setTextColor(Color.rgb(34, 199, 1));
				viewHolder.text_nickName.setText(lists.get(position).getUserName());
			}else if(lists.get(position).getIfSuccess() == 0){
				viewHolder.text_state.setText("未注册");
				viewHolder.text_state.setTextColor(Color.rgb(131, 131, 131));
				viewHolder.text_nickName.setText("——");
			}
			
			// The phone number is set on every bind, whatever the registration state.
			viewHolder.text_phoneNum.setText(lists.get(position).getPhotoNum());
			return convertView;
		}
		class ViewHolder{
			TextView text_phoneNum;
			TextView text_nickName;
			TextView text_state;
		}
	}

}
