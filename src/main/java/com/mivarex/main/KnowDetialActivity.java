/*
 * Shows one question and its comments: onCreate reads the question id, user id and type label from
 * the launching Intent, wires the views, then fires two asynchronous POSTs, one filling the header
 * and one filling comment page 1. The pull-to-refresh scroll view reloads page 1 on pull-down and
 * asks for the next page on pull-up, sharing page, currPage and totalPages with the comment
 * callback. Sending a comment posts it and re-fetches the header, and a successful post reloads
 * page 1. Every request sends the stored userId and ak with a JSON "requestData" string, and every
 * handler branches on the response's "result" code, where 400 calls AutoLogin and 401 opens the
 * login screen.
 */
package com.mivarex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivarex.R;
import com.mivarex.entity.KnowDetialCommentEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.view.ListViewForScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowDetialActivity extends Activity {

	private static final String TAG = "KnowDetialActivity";
	private EditText edit_review;
	private CommentAdapter commentAdapter;
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * All comment pages loaded so far. It is cleared when the server reports page 1 or lower and
	 * appended to otherwise, then copied into the adapter after each list response.
	 */
	private List<KnowDetialCommentEntity> commentList = new ArrayList<KnowDetialCommentEntity>();
	private ListViewForScrollView commentListView;
	private CircleImageView home_know_detial_head;
	private String preUri;
	private DisplayImageOptions mOptionsUserHeadImage; // 用户头像
	private ImageLoader mImageLoader;
	private TextView text_jubao,text_readNum;
	private String title;
	private String str;
	private TextView home_know_detial_classfy;
	private TextView home_know_detial_date;
	private TextView home_know_detial_ask;
	private TextView home_know_detial_name;
	private TextView home_know_detial_comentnum;
	private TextView tv_know_fabu;
	private EditText et_know_detial_fabu;
	private ImageView home_know_image_back;
	private int userId;// 用户的id
	private String artTypeName;
	private Button button_send;
	private int problemId;
	/**
	 * Next page to request. Pull-down resets it to 1 and pull-up pre-increments it before sending.
	 */
	private int page = 1;
	/**
	 * totalPages and currPage are overwritten by every comment list response, and the pull-up
	 * listener compares them to decide whether more pages exist. Before the first response both
	 * are 0, so 0 >= 0 counts as the last page.
	 */
	private int totalPages;
	private int currPage;
	private RelativeLayout know_detial;
	/**
	 * Prefix returned by the comment list request and prepended to each commenter's photoUri in
	 * getView. preUri plays the same role for the header avatar.
	 */
	private String commentpreUri;

	/**
	 * Main-thread handler whose only handled message, what 0, ends the pull-to-refresh animation.
	 * Other values are ignored. The pull-up listener posts here rather than ending the refresh
	 * inline, so the refresh ends on a later pass of the main looper, after the listener has
	 * returned.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				pullToRefreshScrollView.onRefreshComplete();
				break;

			default:
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowdetial);
		// The default passed to getIntExtra is the field's current value, which is still 0 at this
		// point.
		problemId = getIntent().getIntExtra("problemId", problemId);
		userId = getIntent().getIntExtra("userId", userId);
		artTypeName = getIntent().getStringExtra("type");

		initView();// 初始化控件
		
		initAsyncImageLoader();// 初始化图片加载

		initRefreshView();

		// The header and comment requests run concurrently, and their responses may arrive in
		// either order. They touch different fields, so neither depends on the other.
		getKnowInfoFromServer(problemId, userId);

		getComentInfoFromServer(problemId, 1, 0);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A new listener is set on every resume. Its fresh instance restarts touch_flag at 0.
		edit_review.setOnTouchListener(new View.OnTouchListener() {
			// Incremented on every onTouch call, so down, move and up events each count.
			int touch_flag = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touch_flag++;
				// 第二次触摸时，如果用户没有登录，从知道详情页到登录页面
				if (touch_flag == 2 && checkUserId()) {
					Intent intent = new Intent(KnowDetialActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
				return false;
			}

		});
		
	}
	private void initView() {
		know_detial = (RelativeLayout) findViewById(R.id.know_detial);
		// Making the root layout focusable and requesting focus makes focus start on the layout
		// instead of either EditText.
		know_detial.setFocusable(true);
		know_detial.setFocusableInTouchMode(true);
		know_detial.requestFocus();

		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_to);
		home_know_image_back = (ImageView) findViewById(R.id.home_know_image_back);
		home_know_detial_head = (CircleImageView) findViewById(R.id.home_know_detial_head);
		home_know_detial_classfy = (TextView) findViewById(R.id.home_know_detial_classfy);
		home_know_detial_date = (TextView) findViewById(R.id.home_know_detial_date);
		home_know_detial_ask = (TextView) findViewById(R.id.home_know_detial_ask);
		home_know_detial_name = (TextView) findViewById(R.id.home_know_detial_name);
		text_jubao = (TextView) findViewById(R.id.text_jubao);
		text_jubao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// checkIfNeedToGoRegister itself starts LoginActivity when logged out, so this
				// branch shows the toast and opens login together.
				if (checkIfNeedToGoRegister()) {
					Toast.makeText(KnowDetialActivity.this, "您需要登录之后才能举报", Toast.LENGTH_SHORT).show();
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(KnowDetialActivity.this);
					builder.setMessage("您确定要举报？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							reportToServer(problemId);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create();
					builder.show();
				}
			}
		});//举报按钮
		text_readNum = (TextView) findViewById(R.id.text_readNum);
		home_know_detial_comentnum = (TextView) findViewById(R.id.home_know_detial_comentnum);
		tv_know_fabu = (TextView) findViewById(R.id.tv_know_fabu);
		et_know_detial_fabu = (EditText) findViewById(R.id.et_know_detial_fabu);
		edit_review = (EditText) findViewById(R.id.edit_review);
		button_send = (Button) findViewById(R.id.button_send);
		commentListView = (ListViewForScrollView) findViewById(R.id.listView);

		home_know_image_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});// 返回按钮
		button_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When logged out the check has already opened login, and nothing is sent.
				if(!checkIfNeedToGoRegister()){
					title = edit_review.getText().toString();
					// Replaces the adapter set in initRefreshView. Because the field now points at
					// this empty adapter, the page-1 reload after a successful post fills it.
					commentAdapter = new CommentAdapter();

					commentListView.setAdapter(commentAdapter);
					commentListView.setFocusable(false);

					// The text is posted as it stands, with no length check.
					putComentInfoToServer(problemId, title);
					edit_review.setText("");
					InputMethodManager manager = (InputMethodManager) getSystemService(KnowDetialActivity.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					// Sent right away, in parallel with the comment post. The count shown is
					// whatever the server holds when it answers.
					getKnowInfoFromServer(problemId, userId);
				}
				
			}
		});// 评论的点击事件
	}

	private void initRefreshView() {
		// BOTH enables pull-down (reload) and pull-up (next page) on the same view.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// Resetting page keeps later pull-ups counting from 2.
					page = 1;
					getComentInfoFromServer(problemId, page, 0);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

				// Example: with totalPages 3, currPage 3 ends the refresh with a toast, while
				// currPage 2 requests page + 1 with type 1.
				if (currPage >= totalPages) {
					Toast.makeText(KnowDetialActivity.this, "已经是最后一页啦", Toast.LENGTH_SHORT).show();

					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);

				} else {
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
					getComentInfoFromServer(problemId, ++page, 1);
				}
			}
		});
		// Set here, before onCreate sends the first list request, so commentAdapter is non-null
		// when that response calls setData.
		commentAdapter = new CommentAdapter();
		commentListView.setAdapter(commentAdapter);
	}

	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		// The default head picture is shown while loading, for an empty URI and on failure. Images
		// are cached on disk only, and the radius-0 rounded displayer draws square corners.
		// resetViewBeforeLoading clears recycled list avatars before the new image arrives.
		mOptionsUserHeadImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_content_item_default_head_pic)
				.showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic)
				.showImageOnFail(R.mipmap.main_content_item_default_head_pic).cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true).build();
	}

	/**
	 * 显示知道的的详情
	 * 
	 * @param problemId
	 *            问题id
	 * @param userId
	 *            用户id
	 */
	private void getKnowInfoFromServer(int problemId, final int userId) {
		// Only the question id goes in the JSON body. Identity travels as separate userId and ak
		// form fields read from SharedPrefer.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", problemId);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());// 通过sp文件该用户的userId,来添加到网络请求地址里面;
			params.put("ak", SharedPrefer.getUserAk());

			AsyncHttpClient client = new AsyncHttpClient();
			// A timeout of 3000 ms, after which onFailure shows the network toast.
			client.setTimeout(3000);
			client.post("https://app.example/ping/appProblem/problemDetail", params, new JsonHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Toast.makeText(KnowDetialActivity.this, "你的网络不给力噢", Toast.LENGTH_LONG).show();
					Log.e(TAG, "error问题详情:" + errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.e(TAG, "response问题详情:" + response);

					// optInt yields 0 when "result" is absent, so no branch runs and the header
					// stays unchanged.
					if (response.optInt("result") == 100) {

						preUri = response.optString("preUri");
						JSONObject job = response.optJSONObject("list");
						// The avatar URL joins the response's preUri, the asker's photoUri and a
						// fixed suffix.
						String userPhotoUri = preUri+job.optString("photoUri")+ "@100h_100w_0e";
						// 加载用户头像
						mImageLoader.displayImage(userPhotoUri, home_know_detial_head, mOptionsUserHeadImage);

						// The click opens UserHomeActivity with this method's userId parameter,
						// which is the id from the launching Intent, not an id read from the
						// response.
						home_know_detial_head.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(KnowDetialActivity.this, UserHomeActivity.class);
								intent.putExtra("userId", userId);
								startActivity(intent);
							}

						});

						String name = job.optString("userName");
						String title = job.optString("title");
						int num = job.optInt("commentNum");

						home_know_detial_name.setText(name);
						home_know_detial_ask.setText(title);
						// For example, a commentNum of 5 shows as "5条".
						home_know_detial_comentnum.setText(num + "条");
						
						home_know_detial_classfy.setText(artTypeName);
						home_know_detial_date.setText(showTimeRules(job.optLong("createTime")));
						// 阅读数
						text_readNum.setText(" "+job.optInt("readNum"));
						
					}
					else if (response.optInt("result") == 400) {
						// Tries to log in again with the stored id and token. The detail request
						// is not resent here.
						AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
						SharedPrefer.getResultCode();
	
					} else if (response.optInt("result") == 401) {
						
						Toast.makeText(KnowDetialActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
	
						// Stores "0" for the user id, which checkUserId and
						// checkIfNeedToGoRegister treat as logged out, then sends the user to
						// login.
						SharedPrefer.saveUserId("0");
						SharedPrefer.saveUserHeadUrl("0");
						SharedPrefer.saveUserAk("0");
						SharedPrefer.saveDefaultArtTyped(1);
						Intent intent = new Intent(KnowDetialActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示知道的评论列表
	 * 
	 * @param problemId
	 * @param page
	 * @param type
	 *            0 刷新，1 加载更多
	 */
	private void getComentInfoFromServer(int problemId, int page, final int type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", problemId);
			// Asks for the page given by the caller, which is 1 for refreshes and the incremented
			// page for pull-up.
			jsonObject.put("currPage", page);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());// 通过sp文件该用户的userId,来添加到网络请求地址里面;
			params.put("ak", SharedPrefer.getUserAk());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://app.example/ping/appProblem/problemComment", params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) 
				{
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Toast.makeText(KnowDetialActivity.this, "你的网络不给力噢", Toast.LENGTH_LONG).show();
					pullToRefreshScrollView.onRefreshComplete();
					
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					Log.e(TAG,"response评论列表:" + response);

					// These three fields are overwritten for any result. A response without them
					// sets totalPages and currPage to 0, which makes the next pull-up report the
					// last page.
					commentpreUri = response.optString("preUri");

					totalPages = response.optInt("totalPages");
					
					currPage = response.optInt("currPage");
					
					int result = response.optInt("result");
					// Ends the refresh animation for every non-100 result, because the 100 branch
					// below is the only other place that ends it.
					if (result != 100) {
						pullToRefreshScrollView.onRefreshComplete();
					}

					if (result == 100) {
						JSONArray arr = response.optJSONArray("list");

						// A server page of 1 or less replaces the list, and higher pages append.
						// For example, page 2 with 10 items takes the list from 10 to 20 entries.
						if(currPage<=1)
						{
							commentList.clear();
						}
						
						KnowDetialCommentEntity entity = null;
 
						JSONObject job;
						if(arr!=null){
							for(int i =0;i<arr.length();i++)
							{
								job = arr.optJSONObject(i);
								entity = new KnowDetialCommentEntity();
								entity.setCreateTime(job.optLong("createTime"));
								entity.setUserName(job.optString("userName"));
								entity.setCommentId(job.optInt("commentId"));
								entity.setLikeNum(job.optInt("likeNum"));
								entity.setPhotoUri(job.optString("photoUri"));
								entity.setTitle(job.optString("title"));
								entity.setUserId(job.optInt("userId"));
								commentList.add(entity);
							}
						}

						// setData clears the adapter's own list and copies all of commentList for
						// type 0 and for type 1 alike, so the adapter holds every loaded page. Any
						// other type value would leave it empty.
						commentAdapter.setData(commentList, type);

						commentAdapter.notifyDataSetChanged();

						pullToRefreshScrollView.onRefreshComplete();

					}
					
					else if (response.optInt("result") == 400) {
						AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
						SharedPrefer.getResultCode();

					} else if (response.optInt("result") == 401) {
						Toast.makeText(KnowDetialActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();

						SharedPrefer.saveUserId("0");
						SharedPrefer.saveUserHeadUrl("0");
						SharedPrefer.saveUserAk("0");
						SharedPrefer.saveDefaultArtTyped(1);
						Intent intent = new Intent(KnowDetialActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 举报服务器数据
	 * 
	 * @param problemId
	 */
	private void reportToServer(int problemId) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", problemId);
			// Fixed values 4 and 0 are sent with the question id in every report.
			jsonObject.put("type", 4);
			jsonObject.put("status", 0);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://app.example/ping/appRecord/report", params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.e(TAG, "error举报:" + errorResponse);
					Toast.makeText(KnowDetialActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					Log.i(TAG, "response举报:" + response);

					if (response.optInt("result") == 100) {

						Toast.makeText(KnowDetialActivity.this, "举报成功", Toast.LENGTH_SHORT).show();

					} else if (response.optInt("result") == 102) {

						Toast.makeText(KnowDetialActivity.this, "举报失败", Toast.LENGTH_SHORT).show();

					} else if (response.optInt("result") == 103) {

						Toast.makeText(KnowDetialActivity.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();

					} else if (response.optInt("result") == 400) {
						AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
						SharedPrefer.getResultCode();

					} else if (response.optInt("result") == 401) {
						Intent intent = new Intent(KnowDetialActivity.this, LoginActivity.class);// 从知道详情页转到登录页面
						startActivity(intent);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发表评论接口
	 * 
	 * @param problemId
	 * @param title
	 */
	private void putComentInfoToServer(int problemId, String title) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", problemId);
			jsonObject.put("title", title);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://app.example/ping/appProblem/comment", params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Toast.makeText(KnowDetialActivity.this, "你的网络不给力噢", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					Log.e("222222", "response主页:" + response);

					// On success page 1 is reloaded with type 0, so the list is rebuilt and the
					// new comment appears.
					if (response.optInt("result") == 100) {

						getComentInfoFromServer(problemId, 1, 0);

						Toast.makeText(KnowDetialActivity.this, "评论成功", Toast.LENGTH_SHORT).show();

					} else if (response.optInt("result") == 400) {
						AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
						SharedPrefer.getResultCode();

					} else if (response.optInt("result") == 401) {
						Toast.makeText(KnowDetialActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();

						SharedPrefer.saveUserId("0");
						SharedPrefer.saveUserHeadUrl("0");
						SharedPrefer.saveUserAk("0");
						SharedPrefer.saveDefaultArtTyped(1);
						Intent intent = new Intent(KnowDetialActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 评论列表的赞
	 * @param commentId
	 * @param text_num
	 * @param likeNum
	 */
	private void getZanToServer(int commentId,final TextView text_num,final int likeNum) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", commentId);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://app.example/ping/appProblem/like", params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.e(TAG, "error点赞:" + errorResponse);
					Toast.makeText(KnowDetialActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Code 100 shows a toast and raises the visible count. Code 103 shows the
					// server's errorMessage. Codes 400 and 401 follow the same handling as the
					// other requests.
					if (response.optInt("result") == 100) {

						Toast.makeText(KnowDetialActivity.this, "赞 + 1", Toast.LENGTH_SHORT).show();
						// Only the TextView changes, to the count captured when the row was bound
						// plus 1 (7 shows as "8"). The entity keeps 7, so rebinding the row shows
						// " 7" again.
						text_num.setText(""+(likeNum+1));

					} else if (response.optInt("result") == 103) {

						Toast.makeText(KnowDetialActivity.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();

					} else if (response.optInt("result") == 400) {
						AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
						SharedPrefer.getResultCode();

					} else if (response.optInt("result") == 401) {

						Toast.makeText(KnowDetialActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
						SharedPrefer.saveUserId("0");
						SharedPrefer.saveUserHeadUrl("0");
						SharedPrefer.saveUserAk("0");
						SharedPrefer.saveDefaultArtTyped(1);
						Intent intent = new Intent(KnowDetialActivity.this, LoginActivity.class);// 账号异常，从知道详情页转到登录页面
						startActivity(intent);

					}

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *Adapter评论
	 */
	class CommentAdapter extends BaseAdapter {
		/**
		 * The adapter's own list, which setData refills by copying, so commentList and this list
		 * are separate ArrayLists.
		 */
		private List<KnowDetialCommentEntity> lists = new ArrayList<KnowDetialCommentEntity>();

		public void setData(List<KnowDetialCommentEntity> list, int type) {
			lists.clear();
			if (type == 0) {
				lists.addAll(0, list);
			}
			if (type == 1) {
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

			// Uses the position as the id, so ids follow list order rather than commentId.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder viewHolder;
			// Standard holder reuse: a row is inflated and its views looked up only once, and
			// later bindings reuse the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(KnowDetialActivity.this).inflate(R.layout.item_knowdetial_comment, null);

				viewHolder = new ViewHolder();
				viewHolder.know_comment_head = (CircleImageView) convertView.findViewById(R.id.know_comment_head);
				viewHolder.know_comment_name = (TextView) convertView.findViewById(R.id.know_comment_name);
				viewHolder.know_comment_comment = (TextView) convertView.findViewById(R.id.know_comment_comment);
				viewHolder.know_comment_time = (TextView) convertView.findViewById(R.id.know_comment_time);
				viewHolder.know_comment_zan = (TextView) convertView.findViewById(R.id.know_comment_zan);
				viewHolder.text_good = (TextView) convertView.findViewById(R.id.text_good);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Uses the prefix from the most recent comment list response for every row.
			String userPhotoUri = commentpreUri + lists.get(position).getPhotoUri() + "@100h_100w_0e";
			// 用户头像
			mImageLoader.displayImage(userPhotoUri, viewHolder.know_comment_head, mOptionsUserHeadImage);

			// The listener is replaced on each bind, so a reused row opens the profile for its
			// current position.
			viewHolder.know_comment_head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int userId = lists.get(position).getUserId();
					
					Intent intent = new Intent(KnowDetialActivity.this,UserHomeActivity.class);
					intent.putExtra("userId", userId);
					startActivity(intent);
				}
			});
			viewHolder.know_comment_name.setText(lists.get(position).getUserName());
			viewHolder.know_comment_comment.setText(lists.get(position).getTitle());
			viewHolder.know_comment_time.setText(showTimeRules(lists.get(position).getCreateTime()));
			viewHolder.know_comment_zan.setText(" "+lists.get(position).getLikeNum());

			final ViewHolder holder = viewHolder;
			viewHolder.know_comment_zan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (checkIfNeedToGoRegister()) {
						
						Toast.makeText(KnowDetialActivity.this, "您需要登录之后才能点赞！", Toast.LENGTH_SHORT).show();
						
					} else {
						// Passes this row's like view and its bound count, so the success callback
						// can update the view directly.
						getZanToServer(lists.get(position).getCommentId(),holder.know_comment_zan , lists.get(position).getLikeNum());
					}
				}
			});

			// Only the first row gets the label. Every other row is set to a blank, which clears a
			// label left on a recycled row.
			if (position == 0) {

				viewHolder.text_good.setText("最佳答案");

			} else {

				viewHolder.text_good.setText(" ");

			}

			return convertView;
		}

		class ViewHolder {

			private CircleImageView know_comment_head;
			private TextView know_comment_name;
			private TextView know_comment_comment;
			private TextView know_comment_time;
			private TextView know_comment_zan;
			private TextView text_good;
		}
	}

	/**
	 * 时间规则显示
	 * 
	 * @param createTime
	 */
	private String showTimeRules(long createTime) {
		// Example: a 90-minute difference is 5,400,000 ms. That passes the 5-minute and 1-hour
		// tests, divides by 3,600,000 to 1, and gives "1小时前". Any difference under 5 minutes,
		// including a future time, gives "刚刚".
		long del_time = System.currentTimeMillis() - createTime;
		String strId = null;
		if (del_time < 5 * 60 * 1000) {
			strId = "刚刚";
		} else if (del_time < 60 * 60 * 1000) {

			strId = (int) (del_time / (60 * 1000)) + "分钟前";

		} else if (del_time < 24 * 60 * 60 * 1000) {

			strId = (int) (del_time / (60 * 60 * 1000)) + "小时前";

		} else {
			// Older items show month and day in the device's default time zone. DateFormat.format
			// accepts the long as milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			strId = sdf.format(createTime);
		}
		return strId;
	}
	/**
	 * Returns true and starts LoginActivity when the stored user id is empty or "0". Callers rely
	 * on this side effect and only add a toast.
	 */
	private boolean checkIfNeedToGoRegister() {
		
		String userid = SharedPrefer.getUserId();// 准备从sp文件里面获取userId的数据
		
		if (userid.length() <= 0 || userid.equals("0")) {// 如果登录的长度是0或者userId是0，跳到登录页面
			Intent intent = new Intent();
			intent.setClass(KnowDetialActivity.this, LoginActivity.class);
			startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * 判断用户是否未登录
	 */
	private boolean checkUserId() {

		// Uses the same logged-out test as checkIfNeedToGoRegister but opens no screen, leaving
		// navigation to the caller.
		String userid = SharedPrefer.getUserId();
		if (userid.length() <= 0 || userid.equals("0")) {
			return true;
		}
		return false;
	}

}
