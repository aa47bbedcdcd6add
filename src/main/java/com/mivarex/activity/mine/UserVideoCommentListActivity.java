/*
 * Shows a paged list of comments: either a student's own course-video comments or the evaluations
 * of a teacher, chosen in initData from the application's isTeacher flag and the "intentType"
 * extra. loadData fetches page 1, swipe-to-refresh starts again from page 1, and load-more asks
 * for the next page while the last response's currPage is below totalPages. Every request goes
 * through getCommentInfoFromServer. Its callback updates the shared page counters and the
 * accumulated list, then hands that list to the adapter. The handler only stops the refresh and
 * load-more indicators.
 */
package com.mivarex.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.adapter.UserVideoCommentListAdapter;
import com.mivarex.entity.UserVideoCommentListEntity;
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

/**
 * 课件评论列表
 *
 */

public class UserVideoCommentListActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView image_back;
	private RefreshLayout refresh_comment;
	private ListView list_comment;
	/**
	 * Page most recently requested: reset to 1 by refresh, raised by load-more and lowered again
	 * when that load-more fails.
	 */
	private int page = 1;
	/**
	 * Paging values as last reported by the server; both stay 0 until a response succeeds, so an
	 * early load-more finds 0 >= 0 and reports the last page.
	 */
	private int totalPages, currPage;
	private UserVideoCommentListAdapter adapter;
	private Context context;
	private Activity activity;
	private static final String TAG = "UserVideoCommentList";
	/**
	 * Message 0 ends the swipe-refresh animation and 1 ends the load-more indicator; the listeners
	 * send them right after issuing a request, not when its response arrives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				refresh_comment.setRefreshing(false);
				break;
			case 1:
				refresh_comment.setLoading(false);
				break;

			default:
				break;
			}
		};
	};
	private String preUri;
	/**
	 * Rows gathered across pages; the same instance is handed to the adapter after every
	 * successful page.
	 */
	private List<UserVideoCommentListEntity> list = new ArrayList<>();
	private int isTeacher;
	/**
	 * Stays 0 unless initData sets it, and is sent only to the teacher endpoint.
	 */
	private int teacherId;// 教师id
	private TextView text_title;
	private String intentType;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_uservideocommentlist);
	}

	@Override
	protected void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		refresh_comment = (RefreshLayout) findViewById(R.id.refresh_comment);
		list_comment = (ListView) findViewById(R.id.list_comment);
		text_title = (TextView) findViewById(R.id.text_title);
	}

	@Override
	protected void initData() {
		activity = this;
		context = this;
		isTeacher = PingYiGuoApplication.getInstance().getIsTeacher();
		intentType = getIntent().getStringExtra("intentType");
		// A teacher sees evaluations of themselves, keyed by their stored user id parsed as an
		// int. A student without the "teacher" extra sees their own comments. A student with that
		// extra sees the evaluations of the teacher given in the "teacherId" extra, or 0 if it is
		// absent. Any other isTeacher value leaves the title unset.
		if (isTeacher == 1) {
			text_title.setText("评价");
			teacherId = Integer.parseInt(SharedPrefer.getUserId());
		} else if (isTeacher == 0 && !("teacher").equals(intentType)) {
			text_title.setText("评论");
		} else if (isTeacher == 0 && ("teacher").equals(intentType)) {
			text_title.setText("评价");
			teacherId = getIntent().getIntExtra("teacherId", 0);
		}
		// 刷新进行缓冲动画出现的位置
		refresh_comment.setFocusable(true);
		refresh_comment.setFocusableInTouchMode(true);
		refresh_comment.requestFocus();
		refresh_comment.setColorSchemeResources(R.color.swipe_color_1,
				R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
		refresh_comment
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						Log.i(TAG, "刷新");
						page = 1;
						if (isTeacher == 0 && !"teacher".equals(intentType)) {
							//如果是学员身份
							getCommentInfoFromServer("appV4/userVideoCommentPaging", page, 0);
						}else if (isTeacher == 1 || "teacher".equals(intentType)) {
							//如果是教师身份
							getCommentInfoFromServer("appTeacher/teacherOrderCommentPaging", page, 0);
						}
						android.os.Message msg = android.os.Message.obtain();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				});

		refresh_comment.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				Log.i(TAG, "加载");
				// Example: after a response with currPage 3 and totalPages 3, load-more only shows
				// the last-page toast; with currPage 2 it raises page and requests it.
				if (currPage >= totalPages) {
					Utils.shortToast(context, "已经是最后一页啦");
					android.os.Message msg = android.os.Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					android.os.Message msg = android.os.Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
					// The counter is advanced before the request and is rolled back if the
					// request fails, so a failed page is asked for again on the next load-more.
					page++;
					if (isTeacher == 0 && !"teacher".equals(intentType)) {
						//如果是学员身份
						getCommentInfoFromServer("appV4/userVideoCommentPaging", page, 1);
					}else if (isTeacher == 1 || "teacher".equals(intentType)) {
						//如果是教师身份
						getCommentInfoFromServer("appTeacher/teacherOrderCommentPaging", page, 1);
					}
				}
			}

		});
		adapter = new UserVideoCommentListAdapter(context, activity);
		list_comment.setAdapter(adapter);

	}

	@Override
	protected void loadData() {
		// Relies on isTeacher and intentType set in initData. If isTeacher is neither 0 nor 1 and
		// intentType is not "teacher", no request is made.
		if (isTeacher == 0 && !"teacher".equals(intentType)) {
			//如果是学员身份
			getCommentInfoFromServer("appV4/userVideoCommentPaging", 1, 0);
		}else if (isTeacher == 1 || "teacher".equals(intentType)) {
			//如果是教师身份
			getCommentInfoFromServer("appTeacher/teacherOrderCommentPaging", 1, 0);
		}
	}

	@Override
	protected void viewSetAdapter() {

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
	 * type is 0 for the first load or a refresh and 1 for load-more; it gates the failure rollback
	 * and is passed on to the adapter.
	 */
	private void getCommentInfoFromServer(String uri, final int page, final int type) {
		JSONObject jsonObject = new JSONObject();
		try {
			if ("appTeacher/teacherOrderCommentPaging".equals(uri)) {
				//如果是教师身份的评论列表接口，必须要传教师id
				jsonObject.put("teacherId", teacherId);
			}
			jsonObject.put("currPage", page);// 当前页
			HttpUtils.postRequest(uri, jsonObject,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// Rolls back only if nothing has changed the counter since this
							// request. Example: load-more from 2 sends page 3; if it fails while
							// page is still 3, page returns to 2. If a refresh has set it to 1 in
							// between, it is left alone.
							if (type == 1 && UserVideoCommentListActivity.this.page == page) {
								UserVideoCommentListActivity.this.page = page - 1;
							}
							Utils.shortToast(context, "您的网络不给力哦");
							Log.e(TAG, "评论列表:" + errorResponse);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e(TAG, "评论列表:" + response);
							// A result of 100 counts as success; any other code goes to
							// HttpUtils.handleCode with the response.
							if (response.optInt("result") == 100) {
								preUri = response.optString("preUri");
								
								totalPages = response.optInt("totalPages");
								currPage = response.optInt("currPage");
								JSONArray arr = response.optJSONArray("list");
								// Tests the server's currPage, not the requested one, so any
								// response reporting page 1 or lower replaces the rows instead of
								// appending.
								if (currPage <= 1) {
									list.clear();
								}
								// Without a "list" array the counters are still updated and the
								// list may already be cleared, but the adapter is not told about
								// this response.
								if (arr != null) {
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.optJSONObject(i);
										UserVideoCommentListEntity entity = new UserVideoCommentListEntity();
										entity.setContent(obj
												.optString("content"));
										entity.setId(obj.optInt("id"));
										entity.setCreateTime(obj
												.optString("createTime"));
										entity.setUserId(obj.optInt("userId"));
										entity.setVideoId(obj.optInt("videoId"));
										entity.setUserName(obj
												.optString("userName"));
										entity.setUserPhoto(obj
												.optString("userPhoto"));
										entity.setFromName(obj
												.optString("fromName"));
										entity.setType(obj.optInt("type"));
										entity.setNickName(obj
												.optString("nickName"));
										entity.setScore(obj.optInt("score"));
										list.add(entity);
									}
									// Passes the whole accumulated list, not just this page's
									// rows.
									adapter.setData(list, type, preUri);
									adapter.notifyDataSetChanged();
								}
							} else {
								HttpUtils.handleCode(response.optInt("result"),
										context, response);
							}
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
