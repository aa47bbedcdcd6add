/*
 * Shows the comment list for one video, chosen by the videoId extra, and lets non-teacher users
 * post new comments. Pull-down refresh and the first load request page 1 with type 0, and pull-up
 * requests the next page with type 1. Both go through getCommentInfoFromServer, which fills the
 * shared list and hands it to the adapter, and a successful post reloads page 1 the same way. The
 * page, currPage and totalPages fields carry paging state between these callbacks; currPage and
 * totalPages come only from server responses.
 */
package com.mivarex.activity.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.adapter.VideoCommentTeacherAdapter;
import com.mivarex.entity.VideoCommentTeacherEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.RefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCommentTeacherActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView image_back;
	private RefreshLayout refresh_comment;
	private ListView list_comment;
	private EditText edit_comment;
	private Button btn_send;
	private VideoCommentTeacherAdapter adapter;
	private int page = 1;
	private LinearLayout relative_comment;
	private Activity activity;
	private Context context;
	private int videoId, totalPages, currPage;
	private String comment, preUri;
	private static final String TAG = "VideoCommentTeacher";
	/**
	 * Read once when the activity object is built; the value 1 makes initView hide the comment
	 * input row, and any other value shows it.
	 */
	private int isTeacher = PingYiGuoApplication.getInstance().getIsTeacher();// 是否是教师，教师不显示评论栏
	/**
	 * Stops the indicators on the main thread: what 0 ends the pull-down spinner and what 1 ends
	 * the pull-up one. The listeners send these right after issuing the request, so the indicator
	 * stops before the response arrives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 下拉刷新停止
				refresh_comment.setRefreshing(false);
				break;
			case 1:
				// 上拉加载停止
				refresh_comment.setLoading(false);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Rows shown in the list; a response reporting currPage 1 or less clears it, any later page
	 * appends to it, and the send path reuses it when it rebuilds the adapter.
	 */
	private List<VideoCommentTeacherEntity> list = new ArrayList<VideoCommentTeacherEntity>();

	@Override
	protected void setView() {
		setContentView(R.layout.activity_uservideocomment);
	}

	@Override
	protected void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		refresh_comment = (RefreshLayout) findViewById(R.id.refresh_comment);
		list_comment = (ListView) findViewById(R.id.list_comment);
		edit_comment = (EditText) findViewById(R.id.edit_comment);
		btn_send = (Button) findViewById(R.id.btn_send);
		relative_comment = (LinearLayout) findViewById(R.id.relative_comment);
		if (isTeacher == 1) {// 是教师
			relative_comment.setVisibility(View.GONE);
		} else {// 非教师
			relative_comment.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initData() {
		activity = this;
		context = this;
		// Defaults to 0 when the extra is absent, and that 0 is then sent as the id in every
		// request.
		videoId = getIntent().getIntExtra("videoId", 0);
		// 下拉刷新设置
		refresh_comment.setColorSchemeResources(R.color.swipe_color_1,
				R.color.swipe_color_2, R.color.swipe_color_3,
				R.color.swipe_color_4);
		// 下拉刷新监听
		refresh_comment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.i(TAG, "刷新");
				page = 1;
				// 请求第1页数据
				getCommentInfoFromServer(page, 0);
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
		// 上拉加载监听
		refresh_comment.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				Log.i(TAG, "加载");
				// 如果当前页大于等于总页数那么就不需要再加载啦
				if (currPage >= totalPages) {
					Utils.shortToast(context, "已经是最后一页啦");
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
					// page is bumped before the request; a failed load-more request rolls it
					// back, so the next pull-up asks for the same page again.
					page++;
					// 请求下一页数据
					getCommentInfoFromServer(page, 1);
				}
			}
		});
		adapter = new VideoCommentTeacherAdapter(context, activity);
		list_comment.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		// Type 0, as for a pull-down refresh, so the first page replaces whatever the list holds.
		getCommentInfoFromServer(1, 0);
	}

	@Override
	protected void viewSetAdapter() {
	
	}

	@Override
	protected void widgetClick() {
		image_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_send:
			// Sending is blocked whenever this helper returns true, and the typed text is kept.
			if (Utils.checkIfNeedToGoRegister(context)) {
				Utils.shortToast(context, "您需要登录之后才可以发送评论");
			} else {
				comment = edit_comment.getText().toString().trim();
				// Text is trimmed first, so a comment of only spaces counts as empty.
				if ("".equals(comment)) {
					Utils.shortToast(context, "不可以发送空评论");
				} else {
					// The new adapter is given the rows already held, so the list stays shown
					// until the reload after a successful post refills it.
					adapter = new VideoCommentTeacherAdapter(context, activity);
					adapter.setData(list, 0, preUri);
					list_comment.setAdapter(adapter);
					list_comment.setFocusable(false);
					// 发送评论至服务器
					sendCommentToServer(comment);
					// Cleared as soon as the request is issued, before the server answers, so a
					// failed post loses the typed text.
					edit_comment.setText("");
					// 隐藏软键盘
					InputMethodManager manager = ((InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE));
					manager.hideSoftInputFromWindow(
							this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

			break;
		}
	}

	/**
	 * Posts the video id and the comment text. Result 100 counts as success and starts a fresh
	 * page 1 load, any other result goes to HttpUtils.handleCode, and a transport failure only
	 * shows a toast.
	 */
	private void sendCommentToServer(String comment) {
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", videoId);
			jsonObject.put("title", comment);
			HttpUtils.postRequest("appShow/comment", jsonObject,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// 评论失败
							Utils.shortToast(context, "你的网络不给力哦");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "发送：" + response);
							int result = response.optInt("result");
							if (result == 100) {
								// 评论成功
								Utils.shortToast(context, "评论成功");
								page = 1;
								getCommentInfoFromServer(page, 0);
							} else {
								HttpUtils.handleCode(result, context, response);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads one page; type 0 marks a refresh and type 1 a load-more, and is passed on to the
	 * adapter. The page parameter shadows the field, so the callbacks reach the field through the
	 * outer instance.
	 */
	private void getCommentInfoFromServer(final int page, final int type) {
		try {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", videoId);
			jsonObject.put("currPage", page);
			HttpUtils.postRequest("appShow/commentList", jsonObject,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Utils.shortToast(context, "您的网络不给力哦");
							Log.e(TAG, "评论列表:" + errorResponse);
							// Rolls the field back only for load-more requests, and only if
							// nothing changed it meanwhile. Example: field 3, the request for page
							// 3 fails, field becomes 2; if a refresh had already reset the field
							// to 1, it stays 1.
							if (type == 1 && VideoCommentTeacherActivity.this.page == page) {
								VideoCommentTeacherActivity.this.page = page - 1;
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e(TAG, "评论列表:" + response);
							int result = response.optInt("result");
							if (result == 100) {
								preUri = response.optString("preUri");
								totalPages = response.optInt("totalPages");// 总页数
								currPage = response.optInt("currPage");// 当前页数
								JSONArray arr = response.optJSONArray("list");
								// Decides between replacing and appending by the page the server
								// reports, not the one requested.
								if (currPage <= 1) {
									list.clear();// 清空集合
								}
								// With no list array in the response the adapter is not updated,
								// though the list may already have been cleared above.
								if (arr != null) {
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.optJSONObject(i);
										VideoCommentTeacherEntity entity = new VideoCommentTeacherEntity();
										entity.setContent(obj
												.optString("content"));
										entity.setCreateTime(obj
												.optLong("createTime"));
										entity.setUserId(obj.optInt("userId"));
										entity.setNickName(obj
												.optString("nickName"));
										entity.setPhotoUri(obj
												.optString("photoUri"));
										entity.setCommentId(obj
												.optInt("commentId"));
										list.add(entity);
									}
									adapter.setData(list, type, preUri);
									adapter.notifyDataSetChanged();
								}
							} else {
								HttpUtils.handleCode(
										response.optInt("result"), context,
										response);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
