/*
 * Shows the wallet balance and a paged list of wallet records from "appWealth/list", and opens the
 * withdrawal-explanation, commission and withdrawal screens. getWalletInfoFromServer serves the
 * first load, swipe refresh, load-more and the reload after a finished withdrawal. Its callback
 * updates the shared page counters, the formatted balance in total and the accumulated list. The
 * withdraw button reads total, so the balance check depends on an earlier successful response.
 */
package com.mivarex.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.zhifu.WithdrawsActivity;
import com.mivarex.activity.BaseActivity;
import com.mivarex.adapter.MyWalletAdapter;
import com.mivarex.entity.MyWalletEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.TimeUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.RefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**我的钱包界面
 *
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener {
	private ImageView image_back, image_default, image_myCommission;
	private TextView text_explain;
	/**
	 * One Intent is reused for every screen opened from onClick, so the "left" extra set for the
	 * withdrawal screen stays on it for later launches of the other screens.
	 */
	private Intent intent = new Intent();
	private int page = 1;
	private RefreshLayout refresh_wallet;
	private ListView list_wallet;
	private MyWalletAdapter adapter;
	/**
	 * Paging values from the last successful response, 0 before one arrives, so load-more reports
	 * the last page until then.
	 */
	private int currPage, totalPages;
	private Context context;
	private ImageView image_withdraw;
	private TextView text_left;
	/**
	 * Balance as a "0.00" string, null until a successful response; onClick parses it back with
	 * Double.parseDouble.
	 */
	private String total;
	private Activity activity;
	private RelativeLayout relative_bj;
	private static final String TAG = "WalletActivity";
	/**
	 * Message 0 stops the refresh animation and 1 the load-more indicator; both are sent as soon
	 * as a request is issued.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				refresh_wallet.setRefreshing(false);
				break;
			case 1:
				refresh_wallet.setLoading(false);
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Records gathered across pages, cleared when a response reports page 1 or lower.
	 */
	private List<MyWalletEntity> list = new ArrayList<>();

	@Override
	protected void setView() {
		setContentView(R.layout.activity_wallet);
	}

	@Override
	protected void initView() {
		relative_bj = (RelativeLayout) findViewById(R.id.relative_bj);
		text_explain = (TextView) findViewById(R.id.text_explain);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_default = (ImageView) findViewById(R.id.image_default);
		text_left = (TextView) findViewById(R.id.text_left);
		image_myCommission = (ImageView) findViewById(R.id.image_myCommission);
		image_withdraw = (ImageView) findViewById(R.id.image_withdraw);
		refresh_wallet = (RefreshLayout) findViewById(R.id.refresh_wallet);
		list_wallet = (ListView) findViewById(R.id.list_wallet);
	}

	@Override
	protected void initData() {
		context = this;
		activity = this;
		SystemUtils.getAdaptationHeight(500, relative_bj, activity);
		SystemUtils.getAdaptationWH(242, text_left, activity);
		refresh_wallet.setColorSchemeResources(R.color.swipe_color_1,
				R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
		refresh_wallet
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						Log.i(TAG, "刷新");
						// A refresh always restarts at page 1, so a response reporting currPage 1
						// replaces the rows.
						page = 1;
						getWalletInfoFromServer(page, 0);
						Message msg = Message.obtain();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				});

		refresh_wallet.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				Log.i(TAG, "加载");
				// Example: with currPage 2 and totalPages 2 only the toast appears; with currPage
				// 1 the next page is requested as a load-more (type 1).
				if (currPage >= totalPages) {
					Utils.shortToast(context, "已经是最后一页啦");
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
					// The page counter is advanced before the request and is restored on
					// failure.
					page++;
					getWalletInfoFromServer(page, 1);
				}
			}
		});
		adapter = new MyWalletAdapter(context, activity);
		list_wallet.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		getWalletInfoFromServer(1, 0);
	}

	@Override
	protected void viewSetAdapter() {
	}

	@Override
	protected void widgetClick() {
		image_back.setOnClickListener(this);
		text_explain.setOnClickListener(this);
		image_withdraw.setOnClickListener(this);
		image_myCommission.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:// 标题栏返回图标
			finish();
			break;
		case R.id.text_explain:// 提现说明
			intent.setClass(context, WithdrawExplainActivity.class);
			startActivity(intent);
			break;
		case R.id.image_myCommission:// 我的佣金
			intent.setClass(context, MyCommissionActivity.class);
			startActivity(intent);
			break;
		case R.id.image_withdraw:// 提现
			Log.i(TAG, TimeUtils.stringData() + "");
			// Only the values 2, 3 and 4 from TimeUtils.stringData() allow a withdrawal; any other
			// value gives the weekday-restriction toast. The method is called again for the log
			// and for each comparison.
			if (TimeUtils.stringData() == 2 || TimeUtils.stringData() == 3
					|| TimeUtils.stringData() == 4) {
				// 余额尚未加载时同样视为余额不足
				if (total == null || Double.parseDouble(total) < 100) {
					// 余额不足100，不能提现
					Utils.shortToast(context, "您的余额不足100元，不能提现");
				} else {
					// Example: total "150.00" passes the check and is sent as 150.0 under "left";
					// the result is awaited with request code 1000.
					intent.setClass(context, WithdrawsActivity.class);
					intent.putExtra("left", Double.parseDouble(total));// 余额
					startActivityForResult(intent, 1000);
				}
			} else {
				 Utils.shortToast(context, "抱歉，仅在每周二、三、四可提现");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode 参数相同
		if (requestCode == 1000 && resultCode == 1001) {
			// A 1001 result from the withdrawal screen fetches page 1 again, so the balance and
			// records are reloaded.
			page = 1;
			getWalletInfoFromServer(page, 0);
		}
	}

	/**
	 * type is 0 for the first load, a refresh or the post-withdrawal reload, and 1 for load-more;
	 * it gates the failure rollback and is passed to the adapter.
	 */
	private void getWalletInfoFromServer(final int page, final int type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", 1);
			jsonObject.put("currPage", page);// 当前页
			HttpUtils.postRequest("appWealth/list", jsonObject,
					new JsonHttpResponseHandler(){
                      @Override
                      public void onFailure(int statusCode, Header[] headers,
                    		  Throwable throwable, JSONObject errorResponse) {
                    	  super.onFailure(statusCode, headers, throwable, errorResponse);
                    	  // Restores the counter only if it still holds this request's page.
                    	  // Example: a failed load-more of page 3 returns page to 2, unless a
                    	  // refresh has reset it to 1 meanwhile.
                    	  if (type == 1 && WalletActivity.this.page == page) {
                    		  WalletActivity.this.page = page - 1;
                    	  }
                    	  Utils.shortToast(context, "您的网络不给力哦");
                    	  // A network failure shows the placeholder only when no rows are loaded yet.
                    	  if (list.isEmpty()) {
                    		  image_default.setVisibility(View.VISIBLE);
                    		  refresh_wallet.setVisibility(View.GONE);
                    	  }
                      }
                	  
                	
                      @Override
                      public void onSuccess(int statusCode, Header[] headers,
                    		  JSONObject response) {
                    	  super.onSuccess(statusCode, headers, response);
                    	  Log.i(TAG, "response钱包列表：" + response);
    					if (response.optInt("result") == 100) {
    						// 总页数
    						totalPages = response.optInt("totalPages");
    						// 当前页
    						currPage = response.optInt("currPage");
    						// Locale.US fixes a dot as the decimal separator, so total stays
    						// readable by Double.parseDouble whatever the device locale; 1234.5
    						// becomes "1234.50".
    						DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    						total = df.format(response.optDouble("total"));
    						text_left.setText("余额(元)\n" + total);
    						// Tests the server's currPage, not the requested one, so any page-1
    						// response replaces the records instead of appending.
    						if (currPage <= 1) {
    							list.clear();
    						}
    						JSONArray arr = response.optJSONArray("list");
    						if (arr != null) {
    							// An empty array on any page shows the placeholder and hides the
    							// refresh layout; a non-empty one brings the list back.
    							if (arr.length() == 0) {
    								image_default.setVisibility(View.VISIBLE);
    								refresh_wallet.setVisibility(View.GONE);
    							} else {
    								image_default.setVisibility(View.GONE);
    								refresh_wallet.setVisibility(View.VISIBLE);
    								for (int i = 0; i < arr.length(); i++) {
    									JSONObject obj = arr.optJSONObject(i);
    									MyWalletEntity entity = new MyWalletEntity();
    									entity.setContent(obj.optString("content"));
    									entity.setCreatetime(obj.optString("createTime"));
    									entity.setPayType(obj.optInt("payType"));
    									entity.setUseTypeName(obj.optString("useTypeName"));
    									entity.setNum(obj.optDouble("num"));
    									list.add(entity);
    								}
    								// Passes the whole accumulated list with the request type,
    								// after all of this page's rows are appended.
    								adapter.setData(list, type);
    								adapter.notifyDataSetChanged();
    							}
    						}
    					} else {
    						// Any result other than 100 goes to HttpUtils.handleCode; the balance
    						// and list stay as they were.
    						HttpUtils.handleCode(response.optInt("result"), context,
    								response);
    					}
                	}
				});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
