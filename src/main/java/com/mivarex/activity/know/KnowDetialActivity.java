/*
 * Shows one question-and-answer item with its paged list of comments, lets a signed-in non-teacher
 * post a comment, and lets a signed-in user report the item. getKnowInfoFromServer fills the
 * header views, using a category catalogue read from log.txt to build the classification label.
 * getComentInfoFromServer fetches one page of comments into commentList, which it hands to the
 * adapter. The fields page, currPage and totalPages are shared by the pull-to-refresh and
 * load-more listeners and by the response callbacks. A successful comment post reloads page 1.
 * Messages to the handler stop the refresh and load indicators.
 */
package com.mivarex.activity.know;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.activity.mine.UserHomeActivity;
import com.mivarex.adapter.KnowDetialCommentAdapter;
import com.mivarex.entity.ArtTypeEntity;
import com.mivarex.entity.BaseArtTypeEntity;
import com.mivarex.entity.KnowDetialCommentEntity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SDCardUtil;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.TimeUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.CircleImageView;
import com.mivarex.view.RefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that widgetClick can register this activity for the back,
 * send and report views, and onClick routes each tap by view id.
 */
public class KnowDetialActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "KnowDetialActivity";
	private ListView mListView;
	private LinearLayout mLinear_fabu;
	private ImageView mIv_back;
	private EditText mEdit_review;
	private Button mButton_send; 
	private RelativeLayout mRl_liulan;
	
	/**
	 * Holds the comments gathered across pages. It is cleared when a response reports currPage <=
	 * 1, and the same list instance is handed to the adapter through setData.
	 */
	private List<KnowDetialCommentEntity> commentList = new ArrayList<KnowDetialCommentEntity>();
	private KnowDetialCommentAdapter knowDetialCommentAdapter;
	private int problemId;
	private String title;
	/**
	 * The page number to request. A refresh and a successful comment set it to 1, load-more
	 * increments it, and a failed load-more rolls it back.
	 */
	private int page = 1;//当前第几页
	private String preUri;
	
	private CircleImageView mKnow_detial_head;
	private TextView mKnow_detial_name;
	private TextView mKnow_detial_classfy;
	private TextView mKnow_detial_date;
	private TextView mKnow_detial_ask;
	private TextView mText_readNum;
	private TextView mText_jubao;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionsHead;
	private RelativeLayout relative_content;
	private RefreshLayout refresh_detail;
	/**
	 * Both currPage and totalPages stay 0 until the first comment response arrives. A load-more
	 * before that is treated as the last page, because 0 >= 0 in onLoad.
	 */
	private int currPage;//服务器端返回的第几页
	private int totalPages;//服务器端返回的共几页
	/**
	 * Public-storage text that getKnowInfoFromServer parses as the category catalogue. When it is
	 * null, the category lookups are skipped and the classification names keep their previous
	 * values.
	 */
	private String jsonString;
	/**
	 * Filled by Utils.getArtTypeMap and read back with the keys "artList_1", "artList_2" and so
	 * on, up to the map's size.
	 */
	private Map<String,List<ArtTypeEntity>> artTypeMap = new HashMap<String,List<ArtTypeEntity>>();
	private String subArtTypeName;
	private int artTypeId;
	private String artTypeName;
	/**
	 * Read once, when the activity is constructed. A value of 1 hides the comment input bar in
	 * initView.
	 */
	private int isTeacher = PingYiGuoApplication.getInstance().getIsTeacher();
	private TextView mTv_all_answer;
	private Activity activity;
	private Context context;
	private ImageView mLine;
	private ImageView image_default;
	@Override
	protected void setView() {
		setContentView(R.layout.activity_know_detial);
	}

	@Override
	protected void initView() {
		refresh_detail = (RefreshLayout) findViewById(R.id.refresh_detail);
		mListView = (ListView) findViewById(R.id.listView);
		
		mLinear_fabu = (LinearLayout) findViewById(R.id.linear_fabu);
		mEdit_review = (EditText) findViewById(R.id.edit_review);
		mButton_send = (Button) findViewById(R.id.button_send);
		mIv_back = (ImageView) findViewById(R.id.iv_back);
		relative_content = (RelativeLayout) findViewById(R.id.relative_content);
		mKnow_detial_head = (CircleImageView) findViewById(R.id.know_detial_head);
		mKnow_detial_name = (TextView) findViewById(R.id.know_detial_name);
		mKnow_detial_classfy = (TextView) findViewById(R.id.know_detial_classfy);
		mKnow_detial_date = (TextView) findViewById(R.id.know_detial_date);
		mKnow_detial_ask = (TextView) findViewById(R.id.know_detial_ask);
		mRl_liulan = (RelativeLayout) findViewById(R.id.rl_liulan);
		mText_readNum = (TextView) findViewById(R.id.text_readNum);
		mText_jubao = (TextView) findViewById(R.id.text_jubao);
		mLine = (ImageView) findViewById(R.id.line);
		mTv_all_answer = (TextView) findViewById(R.id.tv_all_answer);
		image_default = (ImageView) findViewById(R.id.image_default);
		
		if(isTeacher == 1){
			mLinear_fabu.setVisibility(View.GONE);
		}else{
			mLinear_fabu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initData() {
		// Falls back to the field's current value, 0, when the launching intent carries no
		// "problemId".
		problemId = getIntent().getIntExtra("problemId", problemId);
		jsonString = SDCardUtil.ReadStoragePublic("log.txt");
		
		// Giving the container focus in touch mode pulls the initial focus away from the comment
		// EditText when the screen opens.
		relative_content.setFocusable(true);
		relative_content.setFocusableInTouchMode(true);
		relative_content.requestFocus();
		
		activity = this;
		context = this;
		imageLoader = ImageLoader.getInstance();
		optionsHead = ImageLoaderUtils.asyncImageCircle();
		//下拉刷新，上拉加载配置
		refresh_detail.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
		refresh_detail.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.i(TAG, "刷新"); 
				// A refresh asks for page 1 with type 0. Message 0 stops the spinner immediately,
				// without waiting for the response.
				page = 1;
				getComentInfoFromServer(page,0);
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
		refresh_detail.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				Log.i(TAG, "加载"); 
				// With currPage 3 and totalPages 3, this shows a last-page toast and only stops
				// the footer. With currPage 2 and totalPages 3, page becomes 3 and that page is
				// requested with type 1.
				if(currPage >= totalPages){
					Utils.shortToast(context, "已经是最后一页啦");
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
				}else{
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
					page++;
					getComentInfoFromServer(page,1);
				}
			}
		});
		// The adapter starts empty. It receives data only through setData, in a successful comment
		// response.
		knowDetialCommentAdapter = new KnowDetialCommentAdapter(context,activity);
		mListView.setAdapter(knowDetialCommentAdapter);
	}

	@Override
	protected void loadData() {
		// The two requests are independent, and either may answer first. Both write preUri.
		getKnowInfoFromServer();
		getComentInfoFromServer(1,0);
	}

	@Override
	protected void widgetClick() {
		mText_jubao.setOnClickListener(this);
		mButton_send.setOnClickListener(this);
		mIv_back.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.button_send://回答里面的发送按钮
			//未登录时的处理
			if(Utils.checkIfNeedToGoRegister(this)){
				//如果用户没有登录，则不响应后面的操作
			}else{
				title = mEdit_review.getText().toString();
				mListView.setAdapter(knowDetialCommentAdapter);
				// The text is read into title before the field is cleared on the next line.
				// Clearing it first would send an empty comment.
				putComentInfoToServer(problemId,title);
				mEdit_review.setText(""); 
				
				//回复完之后，需要隐藏一下键盘
				InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				
				//重新获取该条问答的基本信息
				getKnowInfoFromServer();
			}
			break;
		case R.id.text_jubao:
			//未登录时的处理
			if(Utils.checkIfNeedToGoRegister(this)){
				Toast.makeText(this, "您需要登录之后才能举报", Toast.LENGTH_SHORT).show();
			}else{
				// The report is sent only if the user confirms. The negative button just dismisses
				// the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage("您确定要举报？");
		    		builder.setPositiveButton("确定",
		    		new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog,
		    				int which) {
		    			reportToServer(problemId);
		    			}
		    		});
		    		builder.setNegativeButton("取消",
		    		new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog,
		    				int which) {
		    			}
		    		});
		    		builder.create();
		    		builder.show();
		    	}
			break;
		}
	}

	@Override
	protected void viewSetAdapter() {
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		mEdit_review.setOnTouchListener(new View.OnTouchListener() {
			// This counter belongs to this listener instance. A new listener is installed on every
			// onResume, so the count starts again from zero.
			int touch_flag = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touch_flag++;
				// The login check runs only on the second touch event this listener receives,
				// which for a single tap is usually its ACTION_UP. Returning false lets the
				// EditText still handle the touch.
				if (touch_flag == 2) {
					//未登录时，进入登录页面
					if(Utils.checkUserIdIsInValid()){
						Intent intent = new Intent(KnowDetialActivity.this,LoginActivity.class);
						Utils.shortToast(context, "您需要登录之后才可以回答");
						startActivity(intent);
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Bound to the looper of the thread that creates the activity. What 0 ends the pull-to-refresh
	 * spinner, and what 1 ends the load-more footer.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				refresh_detail.setRefreshing(false);
				break;
			case 1:
				refresh_detail.setLoading(false);
				break;
			}
		};
	};
	
	/***
	 * 获取问答页面信息
	 */
	public void getKnowInfoFromServer() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", problemId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() { 
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse); 
				Utils.shortToast(KnowDetialActivity.this, "您的网络不给力哦！");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response); 
				// Only result 100 updates the header. Any other code is passed to
				// HttpUtils.handleCode.
				if (response.optInt("result") == 100) {
					preUri = response.optString("preUri");
					Log.e(TAG, "response=="+response);
					JSONObject job = response.optJSONObject("list");
					// The avatar URL is preUri, then photoUri, then a fixed size suffix. For
					// example, preUri "P/" and photoUri "a.jpg" give "P/a.jpg@100h_100w_0e".
					final String userPhotoUri = preUri + job.optString("photoUri")+ "@100h_100w_0e";
					final String name = job.optString("userName");
					final String title = job.optString("title");
					final int artType = job.optInt("artType");
					
					// The label is built by a two-level lookup. First the sub-category whose id
					// equals artType gives its name and its parent id. Then the top-level entry
					// with that parent id gives the parent name. For example, artType 12 matching
					// a sub-entry with parent id 3 leads to top-level entry 3.
					if(jsonString != null){
						Utils.getArtTypeMap(jsonString,artTypeMap);
						// The loop expects keys artList_1 to artList_n, where n is the map size. A
						// later match overwrites an earlier one.
						for(int i = 0; i < artTypeMap.size(); i++){
							List<ArtTypeEntity> list = artTypeMap.get("artList_"+ (i+1) );
							for(int j = 0; j < list.size(); j++){
								if(list.get(j).getId() == artType){
									subArtTypeName = list.get(j).getName();
									artTypeId = list.get(j).getArtType();
								}
							}
						}
						List<BaseArtTypeEntity> artList = new ArrayList<BaseArtTypeEntity>();
						Utils.getArtList(jsonString, artList);
						for(int i = 0; i < artList.size(); i++){
							if(artTypeId == artList.get(i).getId()){
								artTypeName = artList.get(i).getName();
							}
						}
					}
					// subArtTypeName and artTypeName are fields. When nothing matches, the label
					// reuses whatever an earlier response stored there.
					final String classfy = artTypeName + " ● " + subArtTypeName;
					final String date = TimeUtils.showTimeRules(job.optLong("createTime"));
					final int readNum = job.optInt("readNum");
					final int userId = job.optInt("userId");
					
					imageLoader.displayImage(userPhotoUri, mKnow_detial_head, optionsHead);
					//头像点击事件
					mKnow_detial_head.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(KnowDetialActivity.this,UserHomeActivity.class);
							intent.putExtra("userId",userId);
							intent.putExtra("userName",name);
							intent.putExtra("userPhoto",userPhotoUri);
							intent.putExtra("intentType",1);
							startActivity(intent);
						}
					});
					mKnow_detial_name.setText(name);
					mKnow_detial_ask.setText(title);
					mText_readNum.setText(readNum+"条");
					mKnow_detial_classfy.setText(classfy);
					mKnow_detial_date.setText(date);
					
				}else{
					HttpUtils.handleCode(response.optInt("result"),KnowDetialActivity.this, response);
				}
			}
		};
		HttpUtils.postRequest("appProblem/problemDetail", jsonObject,jsonHttpResponseHandler);
	}
	
	/**
	 * 获取评论列表
	 * @param page
	 * @param type
	 */
	public void getComentInfoFromServer(final int page,final int type) {
		String uri = "appProblem/problemComment";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", problemId);
			// Page numbers start at 1, which is the value refresh, the first load and a posted
			// comment all send.
			jsonObject.put("currPage", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse); 
				// The rollback happens only for a load-more when page still equals the failed
				// page. For example, if page went from 2 to 3 and page 3 fails, page returns to 2
				// so the next load asks for 3 again. If a refresh has reset page to 1 in the
				// meantime, page is left alone.
				if (type == 1 && KnowDetialActivity.this.page == page) {
					KnowDetialActivity.this.page = page - 1;
				}
				Utils.shortToast(KnowDetialActivity.this, "您的网络不给力哦！");
				Log.e("KnowDetialActivity", "KnowDetialActivity:"+ errorResponse);
				
				/**
				 * 请求失败且没有评论时显示默认图片
				 */
				if (commentList.isEmpty()) {
					image_default.setVisibility(View.VISIBLE);
					refresh_detail.setVisibility(View.GONE);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response); 
				if (response.optInt("result") == 100) {
					preUri = response.optString("preUri");
					currPage = response.optInt("currPage");//得到当前第几页
					totalPages = response.optInt("totalPages");//得到共几页
					JSONArray arr = response.optJSONArray("list");
					// The server's currPage, not the requested page, decides whether to clear.
					// Page 1 replaces the list, and later pages append to it.
					if(currPage <= 1){
						commentList.clear();
					}
					// A missing list leaves the views and the adapter unchanged. An empty array
					// shows the placeholder for whichever page was requested.
					if (arr != null) {
						
						if(arr.length() == 0){ 
							image_default.setVisibility(View.VISIBLE);
							refresh_detail.setVisibility(View.GONE);
						}else{
							image_default.setVisibility(View.GONE);
							refresh_detail.setVisibility(View.VISIBLE);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject job = arr.optJSONObject(i);
								KnowDetialCommentEntity entity = new KnowDetialCommentEntity();
								entity.setCreateTime(job.optLong("createTime"));
								entity.setUserName(job.optString("userName"));
								entity.setCommentId(job.optInt("commentId"));
								entity.setLikeNum(job.optInt("likeNum"));
								entity.setPhotoUri(job.optString("photoUri"));
								entity.setTitle(job.optString("title"));
								entity.setUserId(job.optInt("userId"));
								commentList.add(entity);
				
							}
							// Type is 0 for the first load or a refresh and 1 for load-more. It is
							// passed to the adapter together with the shared list and preUri.
							knowDetialCommentAdapter.setData(commentList,type,preUri);
							knowDetialCommentAdapter.notifyDataSetChanged();
						}
					}
					
				} else {
					HttpUtils.handleCode(response.optInt("result"),KnowDetialActivity.this, response);
				}
			}
		};
		HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
	}
	
	/**
	 * 举报问答部分
	 * @param problemId
	 */
	public void reportToServer(int problemId) {
		// The report body carries the item id with fixed type and status values.
		String uri = "appRecord/report";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", problemId);
			jsonObject.put("type", 4);
			jsonObject.put("status", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse); 
				Utils.shortToast(KnowDetialActivity.this, "您的网络不给力哦！");
				Log.e("KnowDetialActivity", "KnowDetialActivity:"+ errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response); 
					Log.i(TAG, "response举报:"+response);
					// This request checks its result codes here instead of calling
					// HttpUtils.handleCode. Code 100 toasts success, 102 toasts failure, 103 shows
					// the server's errorMessage, 400 runs AutoLogin with the stored user id and
					// token, and 401 opens the login screen. Any other code does nothing.
					if (response.optInt("result") == 100) {
						Toast.makeText(KnowDetialActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
					//result": 102  举报失败
					} else if (response.optInt("result") == 102) {
						Toast.makeText(KnowDetialActivity.this, "举报失败", Toast.LENGTH_SHORT).show();
						//result": 103  errorMessage
					} else if (response.optInt("result") == 103) {
						Toast.makeText(KnowDetialActivity.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
					}else if (response.optInt("result") == 400) {
						AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
						SharedPrefer.getResultCode();
						//result": 401  跳转登录页面
					}else if (response.optInt("result") == 401) {
						Intent intent = new Intent(KnowDetialActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				}
		};
		HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
	}
	
	
	/**
	 * 评论
	 * @param problemId
	 * @param title
	 */
	public void putComentInfoToServer(int problemId,String title) {
		// The comment text is sent in the "title" field, next to the item id.
		String uri = "appProblem/comment";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", problemId);
			jsonObject.put("title", title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse); 
				Utils.shortToast(KnowDetialActivity.this, "您的网络不给力哦！");
				Log.e("KnowDetialActivity", "KnowDetialActivity:"+ errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response); 
				// On success the list is reloaded from page 1 with type 0, so the new comment
				// appears. Resetting page makes a later load-more ask for page 2.
				if (response.optInt("result") == 100) {
						page = 1;
						getComentInfoFromServer(page,0);
						Utils.shortToast(KnowDetialActivity.this, "评论成功");
				}else {
					HttpUtils.handleCode(response.optInt("result"),KnowDetialActivity.this, response);
				}
			}
		};
		HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
	}

}
