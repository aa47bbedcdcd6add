/*
 * Builds a teacher's home page: a profile header plus two paged tabs inside one pull-to-refresh
 * scroll view, one listing video entries with a score image and one listing other users' comments
 * with star ratings. onCreate picks the teacher id from the intent, wires the views, image options
 * and refresh listener, then requests the profile and the first video page. The field sort tells
 * the pull gestures which tab to reload, and the shared page counter drives paging for whichever
 * tab is shown. Each list fetch records the server's current and total pages, empties its backing
 * list when the server reports page 1 or lower, appends the parsed rows, and copies the list into
 * its adapter. A record button shows a guide dialog and then the recording page, and
 * onActivityResult either restarts recording for clips under ten seconds or sends the video and
 * its thumbnails to a publish screen.
 */
package com.mivarex.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivarex.R;
import com.mivarex.entity.StarHomePingEntity;
import com.mivarex.entity.StarHomeVideoEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.activity.mine.UserHomeActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.activity.video.FaBuVideoActivity;
import com.mivarex.video.TVideoDetailActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.view.ListViewForScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teltaro.comment.Contant;
import com.teltaro.comment.RequestCode;
import com.teltaro.result.RecordResult;
import com.teltaro.utils.AppGlobalSetting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarHomeActivity extends Activity implements OnClickListener{

	private ImageView image_back;
	private TextView text_title;
	private CircleImageView circle_head;
	private TextView text_tag;
	private TextView text_zhuanye;
	private TextView text_comment;
	private TextView text_review;
	/**
	 * list_comment shows the video entries of the first tab and list_review the comment entries of
	 * the second; onClick makes exactly one of them visible.
	 */
	private ListViewForScrollView list_comment,list_review;
	private PullToRefreshScrollView pull_home;
	/**
	 * Holds both tab labels in order so onClick can reset every label to grey before highlighting
	 * the tapped one.
	 */
	private List<TextView> list_text;
	private StarHomeAdapter adaoter1;
	private PingAdapter adapter2;
	/**
	 * Shared by both tabs: set to 1 by a tab switch or pull-down, raised by one on pull-up, and
	 * lowered again by a JSON failure of that same pull-up request.
	 */
	private int page = 1;
	/**
	 * Intent extra: 1 loads the logged-in user's own page, 2 loads the teacherId extra, and any
	 * other value leaves teacherId at 0. The list fetch methods have a parameter with the same
	 * name that hides this field inside them.
	 */
	private int type;
	/**
	 * 1 while the video tab is active, 2 while the comment tab is active; onClick sets it and the
	 * pull listener reads it to choose which list to reload.
	 */
	private int sort=1;
	/**
	 * Prefix returned by the profile and video responses and put in front of every relative image
	 * path; comment rows rely on one of those responses having set it, since the comment fetch
	 * does not.
	 */
	private String preUri;
	/**
	 * Last page numbers reported by the server, without suffix for the video tab and with suffix 1
	 * for the comment tab. They start at 0, so a pull-up before any response gives 0 >= 0 and only
	 * shows the last-page toast.
	 */
	private int currPage,totalPages,currPage1,totalPages1;
	
	/**
	 * relative is shown when a video page comes back empty; image plays the same part for the
	 * comment tab.
	 */
	private RelativeLayout relative;
	private ImageView image;
	private ImageView image_record;//录制小视频
	private int teacherId;
	
	/**
	 * Watermark file and position handed to the recording session builder in recordVideo.
	 */
	private String waterMarkPath;
	private int mWaterMark=1;
	
	private static final String TAG="StarHomeActivity";
	
	/**
	 * Only message 0 is handled, and it ends the pull-to-refresh animation. Posting it here runs
	 * onRefreshComplete after the refresh callback that posted it has returned.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				pull_home.onRefreshComplete();
				break;
			}
		};
	};
	
	//使用universal-image-loader 异步显示图片
	private ImageLoader mImageLoader;
	/**
	 * Head options keep images in memory and on disk and stretch them to the view, while the two
	 * video-image options below keep them on disk only and subsample by powers of two.
	 */
	private DisplayImageOptions mOptionsUserHeadUrlDisPlayImage,mOptionsStarHeadUrlDisPlayImage;
	private DisplayImageOptions mOptionsDisPlayPerformerImage,mOptionsDisPlayStarImage;
	
	/**
	 * Rows gathered across pages for each tab; the adapters copy them in setData rather than
	 * rendering these lists directly.
	 */
	private List<StarHomeVideoEntity> list_video=new ArrayList<StarHomeVideoEntity>();
	private List<StarHomePingEntity> list_ping=new ArrayList<StarHomePingEntity>();
	private ImageView image_comment,image_review;
	/**
	 * Read from preferences; a value of 1 hides the record button in initView.
	 */
	private int isTeacher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_star_home);
		// The intent extra chooses whose page this is; parseInt below needs the stored user id to
		// be a decimal string, or it throws NumberFormatException.
		type=getIntent().getIntExtra("type",0);
		if(type==1){
			teacherId=Integer.parseInt(SharedPrefer.getUserId());
		}else if(type==2){
			teacherId=getIntent().getIntExtra("teacherId", 0);
		}
		// Must be read before initView, which uses it to decide whether the record button is
		// visible.
		isTeacher = SharedPrefer.getIsTeacher();
		Log.i("StarHomeActivity", "isTeacher=="+isTeacher);
		initView();
		initAsyncImageLoader();
		// initRefreshView creates the adapters, so it has to run before the fetches below, whose
		// responses call setData on them.
		initRefreshView();
		getStarInfoFromServer();
		getVideoListFromServer(1,0);
		
	}

	private void initView() {
		image=(ImageView) findViewById(R.id.image);
		relative=(RelativeLayout) findViewById(R.id.relative);
		image_back=(ImageView) findViewById(R.id.image_back);
		
		image_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		image_record=(ImageView) findViewById(R.id.image_record);
		
		
		image_record.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Recording is never started directly; the guide dialog's confirm button calls
					// recordVideo.
					openYinDao();
				
			}
		});
		if(isTeacher==1){
			image_record.setVisibility(View.GONE);
		}else{
			image_record.setVisibility(View.VISIBLE);
		}
		text_title=(TextView) findViewById(R.id.text_title);
		circle_head=(CircleImageView) findViewById(R.id.circle_head);
		text_tag=(TextView) findViewById(R.id.text_tag);
		text_zhuanye=(TextView) findViewById(R.id.text_zhuanye);
		list_text=new ArrayList<TextView>();
		text_comment=(TextView) findViewById(R.id.text_comment);
		list_text.add(text_comment);
		text_review=(TextView) findViewById(R.id.text_review);
		list_text.add(text_review);
		image_review=(ImageView) findViewById(R.id.image_review);
		image_comment=(ImageView) findViewById(R.id.image_comment);
		// Matches the default state, where sort is 1 and the video tab is active.
		image_comment.setSelected(true);
		list_comment=(ListViewForScrollView) findViewById(R.id.list_comment);
		list_review=(ListViewForScrollView) findViewById(R.id.list_review);
		pull_home=(PullToRefreshScrollView) findViewById(R.id.pull_home);
		text_comment.setOnClickListener(this);
		text_review.setOnClickListener(this);
		
		// Stops the inner list from taking focus inside the scroll view.
		list_comment.setFocusable(false);
	}
	
	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		// All four option sets show a placeholder while loading, for an empty URI and on failure,
		// and reset the view first so a recycled row does not keep its previous picture;
		// RoundedBitmapDisplayer(0) draws with a corner radius of zero.
		mOptionsDisPlayStarImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_item_default_fang)
				.showImageForEmptyUri(R.mipmap.main_item_default_fang)
				.showImageOnFail(R.mipmap.main_item_default_fang).cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
		mOptionsDisPlayPerformerImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_item_default_fang)
				.showImageForEmptyUri(R.mipmap.main_item_default_fang)
				.showImageOnFail(R.mipmap.main_item_default_fang).cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
		mOptionsStarHeadUrlDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.user_default_head_pic)
				.showImageForEmptyUri(R.mipmap.user_default_head_pic)
				.showImageOnFail(R.mipmap.user_default_head_pic)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
		mOptionsUserHeadUrlDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.user_default_head_pic)
				.showImageForEmptyUri(R.mipmap.user_default_head_pic)
				.showImageOnFail(R.mipmap.user_default_head_pic)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
	}

	private void initRefreshView() {
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
		pull_home.setMode(Mode.BOTH);
		pull_home.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down reloads the active tab from page 1 with type 0; the response then
				// empties the backing list because the server reports page 1.
				if(sort==1){
					page=1;
					getVideoListFromServer(1,0);
				}else if(sort==2){
					page=1;
					getReviewListFromServer(1,0);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				if(sort==1){
					// When the last known page has already been reached, only a last-page toast is
					// shown. Otherwise page goes up by one and that page is requested with type 1,
					// so currPage 2 of totalPages 3 leads to a request for page 3. The animation
					// is ended right away in both branches, and the response ends it again.
					if(currPage>=totalPages){
						Toast.makeText(StarHomeActivity.this, "已经是最后一页啦", Toast.LENGTH_SHORT).show();
						Message msg=Message.obtain();
						msg.what=0;
						mHandler.sendMessage(msg);
					}else{
						Message msg=Message.obtain();
						msg.what=0;
						mHandler.sendMessage(msg);
						page++;
						getVideoListFromServer(page,1);
					}
				}else if(sort==2){
					if(currPage1>=totalPages1){
						Toast.makeText(StarHomeActivity.this, "已经是最后一页啦", Toast.LENGTH_SHORT).show();
						Message msg=Message.obtain();
						msg.what=0;
						mHandler.sendMessage(msg);
					}else{
						Message msg=Message.obtain();
						msg.what=0;
						mHandler.sendMessage(msg);
						page++;
						getReviewListFromServer(page,1);
					}
				}
				
			}
		});
		// Each tab gets its own adapter, bound once here and fed again through setData after every
		// response.
		adaoter1=new StarHomeAdapter(this);
		list_comment.setAdapter(adaoter1);
		adapter2=new PingAdapter();
		list_review.setAdapter(adapter2);
	}

	/**
	 * Sends the teacher id as a JSON string in requestData, together with the logged-in user id
	 * and ak, to fetch the header data, with a 3000 ms timeout. Only the JSON failure overload is
	 * overridden here.
	 */
	private void getStarInfoFromServer() {
		JSONObject jsonObject=new JSONObject();
		try{
			jsonObject.put("userId", teacherId);
			RequestParams params=new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client=new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://api.service.example/ping/appUser/home", params, new JsonHttpResponseHandler(){
				public void onFailure(int statusCode,
						org.apache.http.Header[] headers, Throwable throwable,
						org.json.JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.e(TAG, "error名师主页:"+errorResponse);
					Toast.makeText(StarHomeActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
				};
				public void onSuccess(int statusCode,
						org.apache.http.Header[] headers,
						org.json.JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.e(TAG, "response名师主页:"+response);
					// Result 100 fills the header. 400 calls AutoLogin.autoLogin with the stored
					// id and token. 401 writes "0" over the stored id, head URL and ak, resets the
					// default art type to 1 and opens LoginActivity. Any other result changes
					// nothing.
					if(response.optInt("result")==100){
						// Stored before it is used below and in the adapters to turn relative
						// image paths into full URLs.
						preUri=response.optString("preUri");
						text_title.setText(response.optString("nickName"));
						text_tag.setText(response.optString("vtag"));
						text_zhuanye.setText("专长："+response.optString("artField"));
						// The full avatar URL is preUri, then the relative path, then a fixed
						// suffix.
						String userPhoto=preUri+response.optString("userPhoto")+"@114h_114w_0e";
						mImageLoader.displayImage(userPhoto, circle_head, mOptionsStarHeadUrlDisPlayImage);
						text_comment.setText(" 点评("+response.optInt("commentNum")+")");
						text_review.setText(" 评价("+response.optInt("pingNum")+")");
						// The listener captures this response, so the tap later opens
						// TeacherBriefActivity with the userId and nickName from the profile as it
						// was loaded.
						text_tag.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(StarHomeActivity.this,TeacherBriefActivity.class);
								intent.putExtra("teacherId", response.optInt("userId"));
								intent.putExtra("name", response.optString("nickName"));
								startActivity(intent);
							}
						});
					}else if(response.optInt("result")==400){
						AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
						SharedPrefer.getResultCode();
					}else if(response.optInt("result")==401){
						Toast.makeText(StarHomeActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
						SharedPrefer.saveUserId("0");
						SharedPrefer.saveUserHeadUrl("0");
						SharedPrefer.saveUserAk("0");
						SharedPrefer.saveDefaultArtTyped(1);
						Intent intent=new Intent(StarHomeActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				};
			});
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Fetches one page of video entries for teacherId. page is the page to request, and type 1
	 * marks a pull-up request while 0 marks a first-page load. Both are final because the response
	 * callbacks read them after this method has returned.
	 */
	private void getVideoListFromServer(final int page, final int type) {
		JSONObject jsonObject=new JSONObject();
		try{
			jsonObject.put("teacherId", teacherId);
			jsonObject.put("currPage", page);
			RequestParams params=new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client=new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://api.service.example/ping/appVideo/teacherVideoPaging", params, new JsonHttpResponseHandler(){
				// A failure with a non-JSON body ends the refresh and shows the network toast, but
				// leaves the page field unchanged.
				public void onFailure(int statusCode,
						org.apache.http.Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					pull_home.onRefreshComplete();
					Toast.makeText(StarHomeActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
				}
				public void onFailure(int statusCode,
						org.apache.http.Header[] headers, Throwable throwable,
						org.json.JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// Undoes the pull-up increment only while the shared counter still equals this
					// request's page, so a later tab switch or pull-down that reset it to 1 is not
					// overwritten. Example: page goes from 2 to 3 and the request fails, so page
					// returns to 2 and the next pull-up asks for page 3 again.
					if (type == 1 && StarHomeActivity.this.page == page) {
						StarHomeActivity.this.page = page - 1;
					}
					pull_home.onRefreshComplete();
					Toast.makeText(StarHomeActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
				}
				public void onSuccess(int statusCode,
						org.apache.http.Header[] headers,
						org.json.JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "response名师视频:"+response);
					if(response.optInt("result")==100){
						preUri=response.optString("preUri");
						currPage=response.optInt("currPage");
						totalPages=response.optInt("totalPages");
						// A reported page of 1 or lower replaces the list, while later pages add
						// to it; two pages of 10 rows leave 20 rows.
						if(currPage<=1){
							list_video.clear();
						}
						JSONArray arr=response.optJSONArray("list");
						// A missing list array leaves the rows and the adapter as they were and
						// does not end the refresh.
						if(arr!=null){
							// An empty array shows the placeholder but still pushes the list as it
							// now stands to the adapter.
							if(arr.length()==0){
								relative.setVisibility(View.VISIBLE);
								adaoter1.setData(list_video, type);
								adaoter1.notifyDataSetChanged();
								pull_home.onRefreshComplete();
							}else{
								relative.setVisibility(View.GONE);
								for(int i=0;i<arr.length();i++){
									JSONObject obj=arr.optJSONObject(i);
									StarHomeVideoEntity entity=new StarHomeVideoEntity();
									// optString and optInt return an empty string or 0 for absent
									// keys, so a row without teacherId is drawn with the
									// uncommented image in the adapter.
									entity.setVodeoImg(obj.optString("vodeoImg"));
									entity.setCreateTime(obj.optString("createTime"));
									entity.setNickName(obj.optString("nickName"));
									entity.setScore(obj.optInt("score"));
									entity.setTeacherId(obj.optInt("teacherId"));
									entity.setTitle(obj.optString("title"));
									entity.setTvideoImg(obj.optString("tvideoImg"));
									entity.setTvideoUri(obj.optString("tvideoUri"));
									entity.setUserId(obj.optInt("userId"));
									entity.setVideoUri(obj.optString("videoUri"));
									entity.setVideoId(obj.optInt("videoId"));
									entity.setTvideoId(obj.optInt("tvideoId"));
									list_video.add(entity);
								}
								adaoter1.setData(list_video, type);
								adaoter1.notifyDataSetChanged();
								pull_home.onRefreshComplete();
							}
						}
					}else if(response.optInt("result")==400){
						AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
						SharedPrefer.getResultCode();
						pull_home.onRefreshComplete();
					}else if(response.optInt("result")==401){
						Toast.makeText(StarHomeActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
						SharedPrefer.saveUserId("0");
						SharedPrefer.saveUserHeadUrl("0");
						SharedPrefer.saveUserAk("0");
						SharedPrefer.saveDefaultArtTyped(1);
						Intent intent=new Intent(StarHomeActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				};
			});
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as getVideoListFromServer, but for the comment endpoint, using currPage1,
	 * totalPages1, list_ping and the image placeholder. It does not update preUri, and only the
	 * JSON failure overload is overridden.
	 */
	private void getReviewListFromServer(final int page, final int type) {
		JSONObject jsonObject=new JSONObject();
		try{
			jsonObject.put("teacherId", teacherId);
			jsonObject.put("currPage", page);
			RequestParams params=new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client=new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://api.service.example/ping/appPing/commentPaging", params, new JsonHttpResponseHandler(){
				public void onFailure(int statusCode,
						org.apache.http.Header[] headers, Throwable throwable,
						org.json.JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// Same rollback rule as in the video fetch: only a pull-up request whose page
					// is still current lowers the shared counter.
					if (type == 1 && StarHomeActivity.this.page == page) {
						StarHomeActivity.this.page = page - 1;
					}
					pull_home.onRefreshComplete();
					Toast.makeText(StarHomeActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
				};
				public void onSuccess(int statusCode,
						org.apache.http.Header[] headers,
						org.json.JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if(response.optInt("result")==100){
						currPage1=response.optInt("currPage");
						totalPages1=response.optInt("totalPages");
						// A reported page of 1 or lower starts the comment list afresh, and later
						// pages add to it.
						if(currPage1<=1){
							list_ping.clear();
						}
						JSONArray arr=response.optJSONArray("list");
						if(arr!=null){
							if(arr.length()==0){
								image.setVisibility(View.VISIBLE);
								adapter2.setData(list_ping, type);
								adapter2.notifyDataSetChanged();
								pull_home.onRefreshComplete();
							}else{
								image.setVisibility(View.GONE);
								for(int i=0;i<arr.length();i++){
									JSONObject obj=arr.optJSONObject(i);
									StarHomePingEntity entity=new StarHomePingEntity();
									entity.setUserId(obj.optInt("userId"));
									entity.setCommentId(obj.optInt("commentId"));
									entity.setContent(obj.optString("content"));
									entity.setCreateTime(obj.optString("createTime"));
									entity.setNickName(obj.optString("nickName"));
									entity.setScore(obj.optInt("score"));
									entity.setUserPhoto(obj.optString("userPhoto"));
									list_ping.add(entity);
								}
								adapter2.setData(list_ping, type);
								adapter2.notifyDataSetChanged();
								pull_home.onRefreshComplete();
							}
						}
					}else if(response.optInt("result")==400){
						AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
						SharedPrefer.getResultCode();
						pull_home.onRefreshComplete();
					}else if(response.optInt("result")==401){
						Toast.makeText(StarHomeActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
						SharedPrefer.saveUserId("0");
						SharedPrefer.saveUserHeadUrl("0");
						SharedPrefer.saveUserAk("0");
						SharedPrefer.saveDefaultArtTyped(1);
						Intent intent=new Intent(StarHomeActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				};
			});
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Takes the text before the first space, splits it on '-', and returns the second and third
	 * parts joined by '-'. If that equals today's month-day in the default time zone, it returns
	 * the word for today. The year is ignored. A first token with fewer than two dashes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String parseDate(String time){
		String[] date=time.split(" ");
		String[] date1=date[0].split("-");
		String strTime=date1[1]+"-"+date1[2];
		SimpleDateFormat sdf=new SimpleDateFormat("MM-dd");
		String currTime=sdf.format(new Date());
		if(strTime.equals(currTime)){
			strTime="今天";
		}
		return strTime;
	}
	
	private void openYinDao() {
		// Tapping outside does not close the dialog, but the back key does, and then nothing is
		// recorded; only image_ok goes on to recordVideo.
		final Dialog dialog=new Dialog(StarHomeActivity.this,R.style.dialog);
		View dialogView=View.inflate(StarHomeActivity.this, R.layout.dialog_yindao, null);
		ImageView image_ok=(ImageView) dialogView.findViewById(R.id.image_ok);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		
		image_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				recordVideo();
				
			}
		});
	}
	
	private void recordVideo(){
		// The recording service comes from AlibabaSDK.getService; when it returns null, a toast is
		// shown and nothing else happens.
		QupaiService teltaroService = AlibabaSDK.getService(QupaiService.class);
		    if (teltaroService == null) {
		        Toast.makeText(this, "插件没有初始化，无法获取 QupaiService",
		                Toast.LENGTH_LONG).show();
		    } else {
		        // 视频录制分段最大时长设置
		    	waterMarkPath=Contant.WATER_MARK_PATH;
		        // Session settings must be given to initRecord before showRecordPage opens the
		        // recorder. No editor page means the clip is composed directly after trimming.
		        VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
		                .setOutputDurationLimit(600.0f)
		                .setOutputVideoBitrate(Contant.DEFAULT_BITRATE)
		                .setHasImporter(true)
		                .setWaterMarkPath(waterMarkPath)
		              .setWaterMarkPosition(mWaterMark)
		                .setHasEditorPage(false)
		                // true表示 裁剪后包含编辑功能，有编辑页面
		                // false表示 只有裁剪功能，裁剪后直接进行视频合成
		                .build();
		        // 启动录制时，将上面的info设置给SDK中
		        teltaroService.initRecord(info);

		        AppGlobalSetting sp = new AppGlobalSetting(this);
		        // A global flag, default false, is read and passed as the third argument to
		        // showRecordPage, then written as false once the page has been launched.
		        Boolean isGuideShow = sp.getBooleanGlobalItem(
		                "Teltaro_has_video_exist_in_user_list_pref",
		                false);

		        teltaroService.showRecordPage(this,
		                RequestCode.RECORDE_SHOW,
		                isGuideShow,
		                new FailureCallback() {
		                    @Override
		                    public void onFailure(int errCod, String msg) {
		                        Toast.makeText(StarHomeActivity.this, "onFailure:"
		                                + msg + "CODE" + errCod, Toast.LENGTH_LONG).show();
		                    }
		                });
		        sp.saveGlobalConfigItem("Teltaro_has_video_exist_in_user_list_pref",
		                false);

		    }

		
	}
	/**
	 * Any RESULT_OK is handled as a recording result whatever the request code. Duration metadata
	 * is in milliseconds and integer-divided by 1000, so 9999 ms gives 9 and is rejected, while
	 * 10000 ms gives 10 and is accepted.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   super.onActivityResult(requestCode, resultCode, data);
		    if (resultCode == RESULT_OK) {
		        Log.e(TAG, "OK");
		        RecordResult result = new RecordResult(data);
		        String videoPath = result.getPath();
		        String[] thum = result.getThumbnail();
		        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		        retriever.setDataSource(videoPath);
		        String videoTime=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		        // A clip that is too short leads to a toast, deletion of the draft and a fresh
		        // recordVideo, so the user goes straight back to the recorder.
		        if(Integer.valueOf(videoTime)/1000<10){
		        	Toast.makeText(StarHomeActivity.this, "发布作品不能少于10秒钟哦", Toast.LENGTH_LONG).show();
		        	QupaiService teltaroService = AlibabaSDK.getService(QupaiService.class);
		        	teltaroService.deleteDraft(getApplicationContext(), data);
		        	recordVideo();
		        }else{
		        	Intent intent=new Intent();
			        Bundle bundle=new Bundle();
			        intent.setClass(StarHomeActivity.this, FaBuVideoActivity.class);
			        List<String> list=new ArrayList<String>();
			        // Copies thumbnail entries 1 through 8, eight in all and skipping index 0, so
			        // the array needs at least nine entries. The publish screen gets these
			        // thumbnails, the video path and intentType 1.
			        for(int i=1;i<=8;i++){
			        	list.add(thum[i]);
			        }
			        bundle.putStringArrayList("list", (ArrayList<String>) list);
			        intent.putExtras(bundle);
			        intent.putExtra("path", videoPath);
			        intent.putExtra("intentType", 1);
			        startActivity(intent);
		        }
		    }
	}
	/**
	 * Greys both labels, then highlights the tapped one, switches the indicator images, resets
	 * page to 1 and reloads that tab's first page with type 0, shows its list and records the
	 * choice in sort.
	 */
	@Override
	public void onClick(View v) {
		for(int i=0;i<list_text.size();i++){
			list_text.get(i).setTextColor(Color.rgb(129, 140, 148));
		}
		switch(v.getId()){
		case R.id.text_comment:
			text_comment.setTextColor(Color.rgb(168, 212, 62));
			image_comment.setSelected(true);
			image_review.setSelected(false);
			page=1;
			getVideoListFromServer(1, 0);
			list_comment.setVisibility(View.VISIBLE);
			list_review.setVisibility(View.GONE);
			sort=1;
			break;
		case R.id.text_review:
			text_review.setTextColor(Color.rgb(168, 212, 62));
			image_comment.setSelected(false);
			image_review.setSelected(true);
			page=1;
			getReviewListFromServer(1,0);
			list_review.setVisibility(View.VISIBLE);
			list_comment.setVisibility(View.GONE);
			sort=2;
			break;
		}
	}
	
	/**
	 * Keeps its own list of video entries, refilled by setData, and draws each row with a day
	 * header, a highlighted title, two images, a time line, a name line and a score image.
	 */
	class StarHomeAdapter extends BaseAdapter{

		private Context context;
		private List<StarHomeVideoEntity> lists=new ArrayList<StarHomeVideoEntity>();
		
		public StarHomeAdapter(Context context){
			this.context=context;
		}
		

		/**
		 * Clears its own list first, so type 0 and type 1 produce the same copy in the same order;
		 * any other type leaves the adapter empty.
		 */
		private void setData(List<StarHomeVideoEntity> list,int type){
			lists.clear();
			if(type==0){
				lists.addAll(0, list);
			}else if(type==1){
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
			// The row position serves as the id, so ids change whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates and caches child views only when no recycled row is available; otherwise
			// the holder comes from the view's tag.
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.item_starhome, null);
				viewHolder=new ViewHolder();
				viewHolder.text_date=(TextView) convertView.findViewById(R.id.text_date);
				viewHolder.relative=(RelativeLayout) convertView.findViewById(R.id.relative);
				viewHolder.relative_time=(RelativeLayout) convertView.findViewById(R.id.relative_time);
				viewHolder.text_title=(TextView) convertView.findViewById(R.id.text_title);
				viewHolder.text_time=(TextView) convertView.findViewById(R.id.text_time);
				viewHolder.text_name=(TextView) convertView.findViewById(R.id.text_name);
				viewHolder.image_star_video=(ImageView) convertView.findViewById(R.id.image_star_video);
				viewHolder.image_user_video=(ImageView) convertView.findViewById(R.id.image_user_video);
				viewHolder.image_result=(ImageView) convertView.findViewById(R.id.image_result);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
		
			// The first row always shows its day header. A later row shows one only when its
			// parseDate result differs from the previous row's, so days A, A, B put headers on
			// rows 0 and 2.
			if(position==0){
				viewHolder.relative_time.setVisibility(View.VISIBLE);
				String date=parseDate(lists.get(position).getCreateTime());
				viewHolder.text_date.setText(date);
			}else {
				String date=parseDate(lists.get(position).getCreateTime());
				viewHolder.text_date.setText(date);
				if(date.equals(parseDate(lists.get(position-1).getCreateTime()))){
					viewHolder.relative_time.setVisibility(View.GONE);
				}else{
					viewHolder.relative_time.setVisibility(View.VISIBLE);
				}
			}
			// The title is wrapped in '#' and the whole '#title#' run is coloured blue. With the
			// three-character prefix, a title "Abc" gives start 3 and end 3 + 5 = 8.
			String title="点评了#"+lists.get(position).getTitle()+"#的作品";
			int start=title.indexOf("#"+lists.get(position).getTitle()+"#");
			int end=start+("#"+lists.get(position).getTitle()+"#").length();
			SpannableStringBuilder style=new SpannableStringBuilder(title);
			style.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			viewHolder.text_title.setText(style);
			//从网络加载图片-------------------------------------------------------
			String starPhotoUri=preUri+lists.get(position).getTvideoImg()+"@280h_280w_0e";
			String userPhotoUri=preUri+lists.get(position).getVodeoImg()+"@346h_346w_0e";
			
			mImageLoader.displayImage(starPhotoUri, viewHolder.image_star_video, mOptionsDisPlayStarImage);
			//从网络加载图片---------------------------------------------------------
			
			viewHolder.image_user_video.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tap reads lists at the captured position when it happens, so a list
					// replaced after binding gives the entry now at that index.
					Intent intent=new Intent(StarHomeActivity.this,VideoDetailInterviewActivity.class);
					intent.putExtra("videoId", lists.get(position).getVideoId());
					intent.putExtra("videoImg", userPhotoUri);
					intent.putExtra("userName", lists.get(position).getNickName());
					intent.putExtra("intentType", 2);
					startActivity(intent);
				}
			});
			
			viewHolder.image_star_video.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The teacher-side image opens the detail screen by tvideoId and passes the
					// title along.
					Intent intent=new Intent(StarHomeActivity.this,TVideoDetailActivity.class);
					intent.putExtra("tvideoId", lists.get(position).getTvideoId());
					intent.putExtra("title", lists.get(position).getTitle());
					startActivity(intent);
				}
			});
			
			//从网络加载图片-------------------------------------------------------
			mImageLoader.displayImage(userPhotoUri, viewHolder.image_user_video, mOptionsDisPlayPerformerImage);
			mImageLoader.displayImage(starPhotoUri, viewHolder.image_star_video, mOptionsDisPlayStarImage);
			//从网络加载图片---------------------------------------------------------
			
			
			
			String[] date_time=lists.get(position).getCreateTime().split(" ")[1].split(":");
			// Takes the text after the first space and keeps its first two ':' parts, so
			// "12:34:56" shows as "12:34" followed by the label text.
			viewHolder.text_time.setText(date_time[0]+":"+date_time[1]+"点评");
			viewHolder.text_name.setText("表演者："+lists.get(position).getNickName());
			int score=lists.get(position).getScore();
			// A teacherId of 0 shows the uncommented image. Otherwise a score from 1 to 5 picks
			// the matching star image, and any other score leaves the image as it was.
			if(lists.get(position).getTeacherId()==0){
				viewHolder.image_result.setImageResource(R.mipmap.userhome_uncomment);
			}else{
				if(score==1){
					viewHolder.image_result.setImageResource(R.mipmap.userhome_star1);
				}else if(score==2){
					viewHolder.image_result.setImageResource(R.mipmap.userhome_star2);
				}else if(score==3){
					viewHolder.image_result.setImageResource(R.mipmap.userhome_star3);
				}else if(score==4){
					viewHolder.image_result.setImageResource(R.mipmap.userhome_star4);
				}else if(score==5){
					viewHolder.image_result.setImageResource(R.mipmap.userhome_star5);
				}
			}
		
			return convertView;
		}
		
		/**
		 * Caches child views per row so recycled rows skip repeated findViewById calls.
		 */
		class ViewHolder{
			TextView text_date;
			RelativeLayout relative;
			RelativeLayout relative_time;
			TextView text_title;
			TextView text_time;
			TextView text_name;
			ImageView image_star_video;
			ImageView image_user_video;
			ImageView image_result;
		}
	}
	/**
	 * Adapter for the comment tab. It keeps its own copy of the rows and draws avatar, name,
	 * content, day text and a star image for each.
	 */
	class PingAdapter extends BaseAdapter{
		private List<StarHomePingEntity> lists=new ArrayList<StarHomePingEntity>();
		/**
		 * Same rule as StarHomeAdapter.setData: the list is cleared first, so type 0 and type 1
		 * give the same copy, and any other type leaves it empty.
		 */
		private void setData(List<StarHomePingEntity> list,int type){
			lists.clear();
			if(type==0){
				lists.addAll(0, list);
			}else if(type==1){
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView=LayoutInflater.from(StarHomeActivity.this).inflate(R.layout.item_starhome_ping, null);
				viewHolder=new ViewHolder();
				viewHolder.circle_head=(CircleImageView) convertView.findViewById(R.id.circle_head);
				viewHolder.image_star=(ImageView) convertView.findViewById(R.id.image_star);
				viewHolder.text_name=(TextView) convertView.findViewById(R.id.text_name);
				viewHolder.text_content=(TextView) convertView.findViewById(R.id.text_content);
				viewHolder.text_time=(TextView) convertView.findViewById(R.id.text_time);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			//从网络加载图片-------------------------------------
			String userPhoto=preUri+lists.get(position).getUserPhoto()+"@100h_100w_0e";
			mImageLoader.displayImage(userPhoto, viewHolder.circle_head, mOptionsUserHeadUrlDisPlayImage);
			//从网络加载图片-------------------------------------
			viewHolder.text_name.setText(lists.get(position).getNickName());
			viewHolder.text_content.setText(lists.get(position).getContent());
			// Only the month-day, or the word for today, is shown; the time of day is not.
			viewHolder.text_time.setText(parseDate(lists.get(position).getCreateTime()));
			int starNum=lists.get(position).getScore();
			// Scores from 1 to 5 pick the matching star image, and any other value leaves whatever
			// the recycled row showed before.
			if(starNum==1){
				viewHolder.image_star.setImageResource(R.mipmap.userhome_star1);
			}else if(starNum==2){
				viewHolder.image_star.setImageResource(R.mipmap.userhome_star2);
			}else if(starNum==3){
				viewHolder.image_star.setImageResource(R.mipmap.userhome_star3);
			}else if(starNum==4){
				viewHolder.image_star.setImageResource(R.mipmap.userhome_star4);
			}else if(starNum==5){
				viewHolder.image_star.setImageResource(R.mipmap.userhome_star5);
			}
			viewHolder.circle_head.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping an avatar opens that user's home page with intentType 1, passing the
					// user id, nickname and the same avatar URL.
					Intent intent=new Intent(StarHomeActivity.this,UserHomeActivity.class);
					intent.putExtra("intentType", 1);
					intent.putExtra("userId", lists.get(position).getUserId());
					intent.putExtra("userName", lists.get(position).getNickName());
					intent.putExtra("userPhoto", userPhoto);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		/**
		 * Caches the row's child views so a recycled row is bound without looking them up again.
		 */
		class ViewHolder{
			CircleImageView circle_head;
			ImageView image_star;
			TextView text_name;
			TextView text_content;
			TextView text_time;
		}
	}
	
}
