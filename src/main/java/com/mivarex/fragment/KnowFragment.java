/*
 * Shows a paged list of questions fetched by POSTing currPage to appProblem/problemPaging, with
 * pull-to-refresh and load-more on a RefreshLayout and a button that opens AskActivity. Refresh
 * resets page to 1 and load-more bumps it, both through getInfoFromServer. Its callback records
 * currPage and totalPages, clears list for page 1 or below and appends the parsed entries. The
 * same list feeds the adapter and the item click handler, so a tapped row's problemId and art
 * names, with the stored user id, go to KnowDetialActivity.
 */
package com.mivarex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.activity.know.AskActivity;
import com.mivarex.activity.know.KnowDetialActivity;
import com.mivarex.adapter.KnowAdapter;
import com.mivarex.entity.KnowEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.Utils;
import com.mivarex.view.RefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowFragment extends LazyFragment {
	private static final String TAG = "KnowFragment";
	private TextView mTv_ask;
	private KnowAdapter adapter;
	private RefreshLayout refresh_know;
	private ListView mLv_Know;
	private int page = 1;
	/**
	 * what 0 stops the pull-to-refresh spinner and what 1 stops the load-more indicator; both are
	 * posted right after a request is sent, not when its reply arrives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				refresh_know.setRefreshing(false);
				break;
			case 1:
				refresh_know.setLoading(false);
				break;
			default:
				break;
			}
		}
	};

	private List<KnowEntity> list = new ArrayList<KnowEntity>();
	private Context context;
	private String preUri;
	/**
	 * currPage and totalPages come only from the last successful reply and both start at 0.
	 */
	private int currPage;
	private int totalPages;
	private ImageView image_default;

	private int problemId;


	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_know);
		mLv_Know = (ListView) findViewById(R.id.lv_Know);
		mTv_ask = (TextView) findViewById(R.id.tv_ask);
		refresh_know = (RefreshLayout) findViewById(R.id.refresh_know);
		image_default = (ImageView) findViewById(R.id.image_default);
		initData();
		initRefreshView();

		// First load asks for page 1 as a refresh (type 0), matching the field's starting value.
		getInfoFromServer(1, 0);
		mLv_Know.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list directly; list is the same object handed to the adapter,
				// so rows and entries line up.
				problemId = list.get(position).getProblemId();
				Intent intent = new Intent(getActivity(),
						KnowDetialActivity.class);
				intent.putExtra("problemId", problemId);
				intent.putExtra("userId", SharedPrefer.getUserId());
				intent.putExtra("type", list.get(position).getSubArtName());
				intent.putExtra("bigType", list.get(position).getArtName());
				startActivity(intent);
			}
		});

		mTv_ask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), AskActivity.class);
				startActivity(intent);
			}
		});

	}

	private void initData() {
		context = getActivity().getApplicationContext();
	}

	private void initRefreshView() {
		refresh_know.setColorSchemeResources(R.color.swipe_color_1,
				R.color.swipe_color_2, R.color.swipe_color_3,
				R.color.swipe_color_4);
		refresh_know
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						Log.i(TAG, "刷新");
						// page is reset before the request so later load-more calls continue from
						// page 2.
						page = 1;
						getInfoFromServer(page, 0);
						Message msg = Message.obtain();
						msg.what = 0;
						handler.sendMessage(msg);

					}
				});
		refresh_know.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				Log.i(TAG, "加载");
				// With currPage 3 and totalPages 3 only the toast shows and the indicator is
				// stopped; with currPage 2 the next request asks for page 3. Before any reply
				// arrives, 0 >= 0 also refuses to load.
				if (currPage >= totalPages) {
					Utils.shortToast(context, "已经是最后一页啦");
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
					return;
				} else {
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
					// page goes up before the request and is rolled back when the request
					// fails.
					page++;
					getInfoFromServer(page, 1);
				}
			}
		});

		adapter = new KnowAdapter(context);
		mLv_Know.setAdapter(adapter);

	}

	/**
	 * 从服务器返回数据更新list
	 * 
	 * @param page
	 * @param type
	 *            0：刷新；1：加载
	 */
	public void getInfoFromServer(final int page, final int type) {
		String uri = "appProblem/problemPaging";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("currPage", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// page here is the requested page and KnowFragment.this.page is the field; the
				// rollback applies only to load-more and only if no refresh has reset the field
				// since, e.g. a failed request for page 3 returns the field to 2 so the next load
				// asks for 3 again.
				if (type == 1 && KnowFragment.this.page == page) {
					KnowFragment.this.page = page - 1;
				}
				// A failure hides the list and shows the placeholder only while the list is empty.
				Utils.shortToast(context, "您的网络不给力哦！");
				Log.e(TAG, "errorResponse:" + errorResponse);
				if (list.isEmpty()) {
					// 没有数据时显示这张图片
					image_default.setVisibility(View.VISIBLE);
					// list为空隐藏下拉控件
					refresh_know.setVisibility(View.GONE);
				}
			}

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e(TAG, "response知道:" + response);
				// A result of 100 takes the success path; any other code is passed to
				// HttpUtils.handleCode.
				if (response.optInt("result") == 100) {
					preUri = response.optString("preUri");
					currPage = response.optInt("currPage");
					totalPages = response.optInt("totalPages");
					// optInt gives 0 for a missing key, so a reply without currPage also clears
					// the list as a page-1 refresh does; higher pages append.
					if (currPage <= 1) {
						list.clear();
					}
					JSONArray arr = response.optJSONArray("list");
					if (arr != null) {
						// An empty array while the list holds nothing hides the list and shows the
						// placeholder image.
						if (list.isEmpty() && arr.length() == 0) {
							// 没有数据时显示这张图片
							image_default.setVisibility(View.VISIBLE);
							// list为空隐藏下拉控件
							refresh_know.setVisibility(View.GONE);
						} else {
							image_default.setVisibility(View.GONE);
							refresh_know.setVisibility(View.VISIBLE);
							// The opt getters fill a missing field with 0 or an empty string
							// instead of throwing.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.optJSONObject(i);
								KnowEntity entity = new KnowEntity();
								entity.setArtType(obj.optInt("artType"));
								entity.setPhotoUri(obj.optString("photoUri"));
								entity.setProblemId(obj.optInt("problemId"));
								entity.setUserId(obj.optInt("userId"));
								entity.setTitle(obj.optString("title"));
								entity.setReplyTitle(obj.optString("replyTitle"));
								// 回答者用户名
								entity.setReplyUserName(obj
										.optString("replyUserName"));
								entity.setUserName(obj.optString("userName"));
								entity.setCommentNum(obj.optInt("commentNum"));
								entity.setReadNum(obj.optInt("readNum"));
								entity.setCreateTime(obj.optLong("createTime"));
								entity.setSubArtName(obj.optString("subArtName"));
								entity.setArtName(obj.optString("artName"));

								list.add(entity);
							}
							
							// type tells the adapter whether this was a refresh or a load; the
							// whole accumulated list is passed each time.
							adapter.setData(list, type, preUri);
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					HttpUtils.handleCode(response.optInt("result"), context,
							response);
				}

			}

		};
		HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
	}

}
