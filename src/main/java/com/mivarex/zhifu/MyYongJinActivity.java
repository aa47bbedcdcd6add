/*
 * Shows a paged list of entries fetched from the server for the stored user, together with a total
 * taken from the same response. On creation it requests page 1; pulling up from the bottom of the
 * scroll view requests the next page, which is appended to the shared list and copied into the
 * inner adapter for display. The field page holds the page last requested, while currPage and
 * totalPages hold what the server last reported; a failed load-more request rolls page back.
 * Result codes 400 and 401 lead to re-login handling instead of a list update, and the header
 * buttons open other screens or share dialogs that carry the user id.
 */
package com.mivarex.zhifu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivarex.R;
import com.mivarex.entity.MyCommissionEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.UmengShare;
import com.mivarex.view.ListViewForScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyYongJinActivity extends Activity {
	//我的佣金

	private PullToRefreshScrollView scroll_yongjin;
	private ImageView image_back;
	private ImageView image_myWallet;
	private ImageView image_teacher;
	private ImageView image_share;
	private TextView text_recommend;
	private ListViewForScrollView list_info;

	private MyYongjinAdapter adapter;

	/**
	 * Paging state as last reported by the server; both stay 0 until the first successful
	 * response, so a pull before then counts as the last page.
	 */
	private int currPage;
	private int totalPages;

	/**
	 * Page number of the most recent request, starting at 1 to match the first load in onCreate.
	 */
	private int page = 1;
	private static final String TAG = "MyYongJinActivity";
	private TextView text_left;
	private ImageView image;

	/**
	 * Message 0 ends the pull-to-refresh indicator; onRefresh sends it on both branches so the
	 * indicator closes even when no request is made or the request fails.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				scroll_yongjin.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Accumulates entries across all loaded pages; it is cleared only when a response reports page
	 * 1 or lower.
	 */
	private List<MyCommissionEntity> list = new ArrayList<MyCommissionEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_yongjin);
		initView();
		
		//从服务器获取数据
		getYongjinFromServer(1, 0);
	
	}

	private void initView() {

		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		text_left = (TextView) findViewById(R.id.text_left);
		image_myWallet = (ImageView) findViewById(R.id.image_myWallet);
		image=(ImageView)findViewById(R.id.image);
		image_myWallet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//我的钱包
				Intent intent=new Intent(MyYongJinActivity.this,MyWalletActivity.class);
				startActivity(intent);

			}
		});
		image_teacher = (ImageView) findViewById(R.id.image_teacher);
		image_share = (ImageView) findViewById(R.id.image_share);
		image_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share link is a relative path carrying the stored user id; the teacher
				// button below builds a different path and adds type=1.
				String shareUri = "appShare/mszd?userId=" + SharedPrefer.getUserId();
				UmengShare.getInstance().shareTeach(MyYongJinActivity.this, "名校名师都在这，来测评你的艺术水平吧！", "《评艺果》艺术生1对1导师点评辅导学区！", shareUri);
			}
		});
		image_teacher.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String shareUri = "appShare/oneToOne?userId=" + SharedPrefer.getUserId() + "&type=1";
				UmengShare.getInstance().shareTeach(MyYongJinActivity.this, "名校名师才艺辅导：随时约，随时评！", "《评艺果》让名师指点，变简单！", shareUri);
			}
		});

		scroll_yongjin = (PullToRefreshScrollView) findViewById(R.id.scroll_yongjin);
		text_recommend = (TextView) findViewById(R.id.text_recommend);
		text_recommend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//立即推荐
				Intent intent=new Intent(MyYongJinActivity.this,RecommendActivity.class);
				startActivity(intent);

			}
		});
		list_info = (ListViewForScrollView) findViewById(R.id.list_info);

		// Keeps the inner list from taking focus inside the scroll view.
		list_info.setFocusable(false);
		
		// Only pulling up from the end triggers a refresh, so this view is used purely for loading
		// more pages.
		scroll_yongjin.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		scroll_yongjin.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// With currPage 3 and totalPages 3 no request is made; with currPage 2 and
				// totalPages 3, page goes from 2 to 3 and that page is requested as type 1.
				if (currPage >= totalPages) {

					Toast.makeText(MyYongJinActivity.this, "已经是最后一页啦", Toast.LENGTH_SHORT).show();

					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
					page++;
					//从服务器获取更新的数据
					getYongjinFromServer(page, 1);
				}

			}
		});
		adapter = new MyYongjinAdapter();
		list_info.setAdapter(adapter);

	}

	/**
	 * Sends a POST whose requestData field is a JSON string holding a fixed type 2 and the page p,
	 * plus the stored user id and ak; type is 1 for load-more and 0 otherwise, and it controls
	 * both rollback and how the adapter copies data.
	 */
	private void getYongjinFromServer(int p, final int type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", 2);
			jsonObject.put("currPage", p);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());

			AsyncHttpClient client = new AsyncHttpClient();
			// Requests time out after 3000 milliseconds and then reach onFailure.
			client.setTimeout(3000);
			client.post("https://api.example/ping/appWealth/list", params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.e(TAG, "error佣金:" + errorResponse);
					// Undoes the increment made in onRefresh so the next pull asks for the same
					// page again.
					if (type == 1) {
						page--;
					}
					Toast.makeText(MyYongJinActivity.this, "您的网络不给力哦", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					Log.i(TAG, "response佣金:" + response);

					if (response.optInt("result") == 100) {

						currPage = response.optInt("currPage");
						totalPages = response.optInt("totalPages");

						text_left.setText("佣金(元)\n" + response.optDouble("total"));

						// A response for page 1 or lower replaces the list instead of appending,
						// so a repeated first load does not duplicate rows.
						if (currPage <= 1) {
							list.clear();
						}

						JSONArray arr = response.optJSONArray("list");
						// A missing list array changes nothing on screen; an empty one only makes
						// the image view visible, and the adapter and refresh indicator are left
						// as they were.
						if(arr!=null){
							if (arr.length() == 0) {
								image.setVisibility(View.VISIBLE);
							} else {
								image.setVisibility(View.GONE);
								for (int i = 0; i < arr.length(); i++) {

									JSONObject obj = arr.optJSONObject(i);

									MyCommissionEntity entity = new MyCommissionEntity();
									entity.setCreateTime(obj.optString("createTime"));
									entity.setNickName(obj.optString("nickName"));
									entity.setNum(obj.optString("num"));
									entity.setOrderValue(obj.optString("orderValue"));
									entity.setPhoneNum(obj.optString("phoneNum"));

									list.add(entity);
								}
								adapter.setData(list, type);
								adapter.notifyDataSetChanged();
								scroll_yongjin.onRefreshComplete();
							}
						}
						

					} else if (response.optInt("result") == 400) {

						// Code 400 calls AutoLogin with the stored id and token; the value of
						// getResultCode is not used, and the list is not reloaded here.
						AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
						SharedPrefer.getResultCode();

					} else if (response.optInt("result") == 401) {

						Toast.makeText(MyYongJinActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
						// Code 401 overwrites the stored user id, head URL and ak with "0" and the
						// default art type with 1 before opening the login screen.
						SharedPrefer.saveUserId("0");
						SharedPrefer.saveUserHeadUrl("0");
						SharedPrefer.saveUserAk("0");
						SharedPrefer.saveDefaultArtTyped(1);
						Intent intent = new Intent(MyYongJinActivity.this, LoginActivity.class);
						startActivity(intent);
					}

				}

			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holds its own copy of the entries and builds one row per entry, reusing row views through
	 * the ViewHolder stored as the view tag.
	 */
	class MyYongjinAdapter extends BaseAdapter {

		private List<MyCommissionEntity> lists = new ArrayList<MyCommissionEntity>();

		public void setData(List<MyCommissionEntity> list, int type) {
			// The activity list already holds every loaded page, so for type 0 or 1 the result is
			// the same full copy; any other type leaves the adapter empty.
			lists.clear();

			if (type == 0) {// 首次加载
				lists.addAll(0, list);
			} else if (type == 1) {// 上拉加载更多
				lists.addAll(list);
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
			// Positions double as ids, since entries carry no id field.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(MyYongJinActivity.this).inflate(R.layout.item_myyongjin, null);

				viewHolder = new ViewHolder();

				viewHolder.text_friend = (TextView) convertView.findViewById(R.id.text_friend);
				viewHolder.text_out = (TextView) convertView.findViewById(R.id.text_out);
				viewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);
				viewHolder.text_award = (TextView) convertView.findViewById(R.id.text_award);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 日期与时间分两行显示
			String[] time1 = lists.get(position).getCreateTime().split(" ");

			viewHolder.text_time.setText(time1[0] + "\n" + time1[1]);
			viewHolder.text_friend.setText(lists.get(position).getNickName() + "\n" + lists.get(position).getPhoneNum());
			viewHolder.text_out.setText(lists.get(position).getOrderValue());
			// The value from num is shown with a leading plus sign, for example "5" displays as
			// "+5".
			viewHolder.text_award.setText("+" + lists.get(position).getNum());

			return convertView;
		}

		class ViewHolder {

			TextView text_time;
			TextView text_friend;
			TextView text_out;
			TextView text_award;

		}

	}

	

}
