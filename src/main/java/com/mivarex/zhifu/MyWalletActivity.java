/*
 * Shows the user's wallet: a balance, a paged list of transactions fetched from a server, and a
 * withdraw button. onCreate builds the views and requests page 1. Each successful reply sets the
 * balance text, rebinds the withdraw click to that reply's total, and adds rows to the shared list
 * that the inner adapter copies and renders. Pulling up from the bottom asks for the next page
 * until currPage reaches totalPages, and the page field is rolled back if that request fails. A
 * matching result from the withdraw screen reloads page 1.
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivarex.R;
import com.mivarex.entity.MyWalletEntity;
import com.mivarex.activity.mine.WithdrawExplainActivity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.view.ListViewForScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends Activity {
	private static final String TAG = "MyWalletActivity";
	private ImageView image_back;
	private ImageView image_myYongjin;
	private TextView text_explain;
	private TextView text_left;
	/**
	 * currPage and totalPages are copied from the last successful reply and decide in onRefresh
	 * whether another page exists.
	 */
	private int currPage;
	private int totalPages;
	/**
	 * Accumulates rows across pages; it is cleared when a reply reports page 1 or less, and handed
	 * to the adapter after each non-empty page.
	 */
	private List<MyWalletEntity> list = new ArrayList<MyWalletEntity>();
	private ImageView image_withdraws;
	private ListViewForScrollView list_detail;
	private ImageView image;
	private PullToRefreshScrollView pull_myWallet;
	/**
	 * Page last requested by pull-up; it is incremented before each load-more request and
	 * decremented again if that request fails.
	 */
	private int page = 1; 
	private MyWalletAdapter adapter;
	/**
	 * Message what 0 ends the pull-to-refresh animation; posting it through this main-thread
	 * handler runs it after the refresh callback returns rather than inside it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				pull_myWallet.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet);
		initView();
		// Type 0 marks an initial or reload request, type 1 a load-more request.
		getWalletFromServer(1,0);

	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		text_explain = (TextView) findViewById(R.id.text_explain);
		text_explain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyWalletActivity.this, WithdrawExplainActivity.class);
				startActivity(intent);
			}
		});
		text_left = (TextView) findViewById(R.id.text_left);
		image_withdraws = (ImageView) findViewById(R.id.image_withdraws);
		list_detail = (ListViewForScrollView) findViewById(R.id.list_detail);
		// Keeps the inner list from taking focus so the surrounding scroll view keeps control of
		// scrolling.
		list_detail.setFocusable(false);
		image = (ImageView) findViewById(R.id.image_zhanweitu);
		image_myYongjin = (ImageView) findViewById(R.id.image_myYongjin);
		image_myYongjin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyWalletActivity.this,MyYongJinActivity.class);
				startActivity(intent);
			}
		});
		// 刷新组件
		pull_myWallet = (PullToRefreshScrollView) findViewById(R.id.pull_myWallet);
		// Only pulling up from the bottom triggers refresh, so it works purely as load-more.
		pull_myWallet.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 上拉加载更多监听
		pull_myWallet.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 如果当前装载页数大于等于总页数，提示最后一页
				if (currPage >= totalPages) {
					Toast.makeText(MyWalletActivity.this, "已经是最后一页啦", Toast.LENGTH_SHORT).show();
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
				}
                // 请求下一页
				else {
					// 自动停止刷新
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
					// The field is bumped before the request so the failure handler can compare
					// against it and roll it back.
					++page;
					getWalletFromServer(page,1);
				}
			}
		});
		adapter = new MyWalletAdapter();
		list_detail.setAdapter(adapter);
	}

	/**
	 * 从服务器获取数据
	 */
	private void getWalletFromServer(final int page,final int type) {
		// 请求体
		JSONObject jsonObject = new JSONObject();
		// requestData carries type fixed at 1 and the requested page; the type argument is never
		// sent and only steers how the reply is merged.
		try {
			jsonObject.put("type", 1);
			jsonObject.put("currPage", page);  //当前页码
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("requestData", jsonObject.toString());
		params.put("userId", SharedPrefer.getUserId());
		params.put("ak", SharedPrefer.getUserAk());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(3000);
		client.post("https://app.example/ping/appWealth/list", params,
				new JsonHttpResponseHandler() {
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.e(TAG, "error钱包:" + errorResponse);
						// Undo the increment only for a load-more request that is still the latest
						// one; e.g. if page 3 fails while page is 3, page returns to 2 and the
						// next pull asks for 3 again.
						if (type == 1 && MyWalletActivity.this.page == page) {
							MyWalletActivity.this.page = page - 1;
						}
						Toast.makeText(MyWalletActivity.this, "您的网络不给力哦",Toast.LENGTH_SHORT).show();
					};

					public void onSuccess(int statusCode, Header[] headers,
							final JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i(TAG, "response钱包:" + response);
						if (response.optInt("result") == 100) {
							// Formats the balance with two decimals, e.g. 12.5 becomes 12.50.
							DecimalFormat df = new DecimalFormat("0.00");
							String total = df.format(response
									.optDouble("total"));
							text_left.setText("余额(元)" + "\n" + total);
							// The listener is replaced on every successful reply so it reads the
							// total from the latest response; this class sets no listener before
							// the first success.
							image_withdraws.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Withdrawal needs stringData to return 2, 3 or 4,
											// Tuesday to Thursday in GMT+8, and then a total of at
											// least 100.
											if (stringData() != 2 && stringData() != 3 && stringData() != 4) {
												Toast.makeText(MyWalletActivity.this,"抱歉，仅在每周二、三、四可提现",Toast.LENGTH_SHORT).show();
											} else {
												if (response.optDouble("total") < 100) {
													Toast.makeText(MyWalletActivity.this,"您的余额不足100元，不能提现", Toast.LENGTH_SHORT).show();
												} else {
													Intent intent = new Intent(MyWalletActivity.this,WithdrawsActivity.class);
													intent.putExtra("left",response.optDouble("total"));
													// Request code 1000 is matched in onActivityResult.
													startActivityForResult(intent, 1000);
												}
											}
										}
									});
							currPage = response.optInt("currPage");
							totalPages = response.optInt("totalPages");

							// 如果是第一页,则清空
							if (currPage <= 1) {
								list.clear();
							}
							JSONArray arr = response.optJSONArray("list");
							if (arr != null) {
								// An empty page shows the placeholder image and leaves the adapter
								// and the refresh state as they were.
								if (arr.length() == 0) {
									image.setVisibility(View.VISIBLE);
								} else {
									image.setVisibility(View.GONE);
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.optJSONObject(i);
										MyWalletEntity entity = new MyWalletEntity();
										entity.setContent(obj
												.optString("content"));
										entity.setCreatetime(obj
												.optString("createTime"));
										entity.setPayType(obj
												.optInt("payType"));
										entity.setUseTypeName(obj
												.optString("useTypeName"));
										entity.setNum(obj.optDouble("num"));
										list.add(entity);
									}
									// The adapter clears its own copy and adds the whole
									// accumulated list, so it shows every page loaded so far in
									// arrival order.
									adapter.setData(list,type);
									adapter.notifyDataSetChanged();
									pull_myWallet.onRefreshComplete();
								}
							} else {
								image.setVisibility(View.VISIBLE);
							}
						} else if (response.optInt("result") == 400) {
							// Result 400 starts an automatic re-login with the stored user id and
							// token; the page is not requested again here.
							AutoLogin.autoLogin(SharedPrefer.getUserId(),
									SharedPrefer.getToken());
							if (SharedPrefer.getResultCode() == 100) {
							}
						} else if (response.optInt("result") == 401) {
							// Result 401 resets the stored user id, avatar URL and ak to "0" and
							// the default art type to 1, then opens the login screen.
							Toast.makeText(MyWalletActivity.this,"账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
							SharedPrefer.saveUserId("0");
							SharedPrefer.saveUserHeadUrl("0");
							SharedPrefer.saveUserAk("0");
							SharedPrefer.saveDefaultArtTyped(1);
							Intent intent = new Intent(MyWalletActivity.this,LoginActivity.class);
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * 判断星期数
	 */
	private int stringData() {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 for
		// Sunday and 2 for Tuesday, taken in the GMT+8 zone whatever the device zone is.
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		int week = c.get(Calendar.DAY_OF_WEEK) - 1;
		Log.i(TAG, "week==" + week);
		return week;
	}

	class MyWalletAdapter extends BaseAdapter {
		private List<MyWalletEntity> lists = new ArrayList<MyWalletEntity>();

		/**
		 * Type 0 inserts at index 0 of the just-cleared list and type 1 appends, which gives the
		 * same contents; any other type leaves the adapter empty.
		 */
		public void setData(List<MyWalletEntity> list,int type) {
			this.lists.clear();
			if(type == 0){
				this.lists.addAll(0, list);
			}else if(type == 1){
				this.lists.addAll(list);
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
			// Inflates a row only when no recycled view is offered, and caches its text views in a
			// tag so reused rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyWalletActivity.this).inflate(R.layout.item_mywallet, null);
				viewHolder = new ViewHolder();
				viewHolder.text_content = (TextView) convertView.findViewById(R.id.text_content);
				viewHolder.text_typeName = (TextView) convertView.findViewById(R.id.text_typeName);
				viewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);
				viewHolder.text_num = (TextView) convertView.findViewById(R.id.text_num);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text_typeName.setText(lists.get(position).getUseTypeName());
			// Expects createTime as "yyyy-MM-dd HH:mm:ss" and shows "MM-dd HH:mm"; a value missing
			// the space, the date dashes or a colon throws ArrayIndexOutOfBoundsException.
			String[] time1 = lists.get(position).getCreatetime().split(" ");
			viewHolder.text_time.setText(time1[0].split("-")[1]+"-"+ time1[0].split("-")[2]+" "+time1[1].split(":")[0]+":"+ time1[1].split(":")[1]);
			int type = lists.get(position).getPayType();
			// payType 1 shows the amount with a plus sign, 2 with a minus sign, and 3 unsigned in
			// grey, each in its own colour.
			if (type == 1) {
				viewHolder.text_num.setText("+" + lists.get(position).getNum());
				viewHolder.text_num.setTextColor(Color.rgb(253, 91, 76));
			} else if (type == 2) {
				viewHolder.text_num.setText("-" + lists.get(position).getNum());
				viewHolder.text_num.setTextColor(Color.rgb(27, 192, 0));
			}else if(type == 3){
				viewHolder.text_num.setText(""+lists.get(position).getNum());
				viewHolder.text_num.setTextColor(Color.rgb(205,205,205));
			}
			viewHolder.text_content.setText(lists.get(position).getContent());
			return convertView;
		}

		class ViewHolder {
			TextView text_content;
			TextView text_typeName;
			TextView text_time;
			TextView text_num;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1000 from the withdraw button with result code 1001 reloads page 1 as a
		// fresh list; any other result leaves the wallet as shown.
		if (requestCode == 1000 && resultCode == 1001) {
			getWalletFromServer(1,0);
		}
	}

}
