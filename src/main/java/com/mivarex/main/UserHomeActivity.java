/*
 * Shows one user's profile page: the header details and a paged list of that user's videos with
 * their review state. When the page is the signed-in user's own, it also lets the user replace the
 * avatar. onCreate reads the viewed userId and requests both the profile and page 1. Each pull-up
 * asks for the next page, and every page is added to one shared list that is handed to
 * PersonAdapter. The avatar path runs: picker dialog, camera or gallery, Crop, temporary upload
 * credentials, OSS put, then mHandler message 1, then modifyHeadUrlToServer. preUri is shared
 * state that both server responses overwrite and that rows read when they are bound.
 */
package com.mivarex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivarex.R;
import com.mivarex.entity.UserHomeEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.Constants;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.video.FaBuVideoActivity;
import com.mivarex.video.TVideoDetailActivity;
import com.mivarex.video.TuHaoListActivity;
import com.mivarex.video.VideoDetailActivity;
import com.mivarex.view.ListViewForScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页，可以看他人的主页，也可以看自己的主页
 */
public class UserHomeActivity extends Activity{
	private static final String TAG = "UserHomeActivity";
	/**
	 * Created in initRefreshView before any list request is sent, because the list response's
	 * onSuccess calls adapter.setData.
	 */
	private PersonAdapter adapter;
	private ImageView image_back;
	private CircleImageView circle_head;
	private TextView text_title, text_location, text_shang, text_fans;
	private PullToRefreshScrollView pull_home;
	private ListViewForScrollView list_home;
	private ImageView image_focus, image_chat;// 关注 聊聊
	private ProgressDialog mProgressDialog;
	private RelativeLayout relative;
	private ImageLoader mImageLoader;
	/**
	 * Three display settings that differ only in placeholder image and scale type: head, video
	 * cover, and review-video cover.
	 */
	private DisplayImageOptions mOptionsUserHeadImage, mOptionsProductImage,
			mOptionsCommDisPlayImage;

	/**
	 * Falls back to 0 when the starting Intent has no "userId" extra.
	 */
	private int userId;//要查询的用户id
	/**
	 * Prefix joined in front of the relative image paths from the server. The profile and list
	 * responses both overwrite it, and PersonAdapter reads it each time a row is bound.
	 */
	private String preUri;
	private String nickName;
	/**
	 * Created while the activity is built, so it runs on the main thread; OSS upload callbacks
	 * send it messages to do UI work. Codes: 0 ends the pull-to-refresh spinner, 1 carries the
	 * uploaded object key in obj, and 2 reports an upload failure.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				pull_home.onRefreshComplete();
				break;
			case 1:
				
				String key = (String) msg.obj;
				// Saves the new key on the server; the dialog is dismissed as soon as that request
				// starts, and the request's callbacks check for it again.
				modifyHeadUrlToServer(key);
				mProgressDialog.dismiss();
				break;
			case 2:
				Toast.makeText(UserHomeActivity.this, "您的网络不给力，请重试", Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Next page that a pull-up requests. It starts at 1 to match the first request in onCreate.
	 */
	private int page = 1;// 当前页
	/**
	 * Both come from the latest list response and decide whether a pull-up loads more. Until a
	 * response arrives both are 0, so 0 >= 0 blocks loading.
	 */
	private int totalPages, currPage;// 总页数和当前页
	/**
	 * Collects the entities of every page loaded so far; it is emptied when the server reports
	 * currPage <= 1.
	 */
	private List<UserHomeEntity> list = new ArrayList<UserHomeEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_home);
		userId = getIntent().getIntExtra("userId", 0);
		// Views must be found before the loaders and the refresh listener use them, and the
		// adapter must exist before either request's callback runs.
		initView();
		initAsyncImageLoader();
		initRefreshView();
		getUserInfoFromServer();
		// Loads page 1 with type 0, the first-load mode of PersonAdapter.setData.
		getListInfoFromServer(1, 0);
	}
	
	private void initView() {
		relative=(RelativeLayout)findViewById(R.id.relative);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		text_title = (TextView) findViewById(R.id.text_title);
		circle_head = (CircleImageView) findViewById(R.id.circle_head);
		// Only the user's own profile makes the head tappable for an avatar change.
		// Integer.parseInt throws if the stored id is not a numeric string; after a 401 reset it
		// holds "0".
		if(userId == Integer.parseInt(SharedPrefer.getUserId())){
			circle_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					handleUploadAvatarBtn();
				}
			});
		}else{
			// Clears any listener so another user's head does nothing when tapped.
			circle_head.setOnClickListener(null);
		}
		
		text_location = (TextView) findViewById(R.id.text_location);
		image_focus = (ImageView) findViewById(R.id.image_focus);
		image_chat = (ImageView) findViewById(R.id.image_chat);
		text_shang = (TextView) findViewById(R.id.text_shang);
		// Tapping the reward count opens TuHaoListActivity for the user being viewed, not the
		// signed-in one.
		text_shang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserHomeActivity.this,TuHaoListActivity.class);
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
		});
		text_fans = (TextView) findViewById(R.id.text_fans);
		pull_home = (PullToRefreshScrollView) findViewById(R.id.pull_home);
		list_home = (ListViewForScrollView) findViewById(R.id.list_home);
		// Stops the nested list from taking focus inside the pull-to-refresh scroll view.
		list_home.setFocusable(false);
	}

	/**
	 * All three settings skip the memory cache, cache on disk and reset the view before loading.
	 * RoundedBitmapDisplayer(0) keeps square corners. The head uses EXACTLY_STRETCHED, and both
	 * covers use IN_SAMPLE_POWER_OF_2.
	 */
	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		mOptionsUserHeadImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_default_head_pic)
				.showImageForEmptyUri(R.mipmap.main_default_head_pic)
				.showImageOnFail(R.mipmap.main_default_head_pic).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true)
				.build();

		mOptionsProductImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_item_default_fang)
				.showImageForEmptyUri(R.mipmap.main_item_default_fang)
				.showImageOnFail(R.mipmap.main_item_default_fang).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true)
				.build();
		mOptionsCommDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.userhome_moren)
				.showImageForEmptyUri(R.mipmap.userhome_moren)
				.showImageOnFail(R.mipmap.userhome_moren).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true)
				.build();
	}

	private void initRefreshView() {
		// PULL_FROM_END allows only pull-up loading; there is no pull-down refresh.
		pull_home.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull_home.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 上拉加载
				if (currPage >= totalPages) {
					Toast.makeText(UserHomeActivity.this, "已经是最后一页啦",
							Toast.LENGTH_SHORT).show();
					// Both branches send message 0 at once, so the spinner stops without waiting
					// for the server.
					Message msg = Message.obtain();
					msg.what = 0;
					mHandler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = 0;
					mHandler.sendMessage(msg);
					// page is advanced first so the request asks for the next one; for example,
					// after page 1 the pull sends currPage 2.
					page++;
					getListInfoFromServer(page, 1);
				}
			}
		});
		adapter = new PersonAdapter();
		list_home.setAdapter(adapter);
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfoFromServer() {
		// The viewed userId goes inside the requestData JSON, while the signed-in user's id and ak
		// go as plain form fields for authentication.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client = new AsyncHttpClient();
			// Timeout in milliseconds.
			client.setTimeout(3000);
			client.post("https://api.server.example/ping/appUser/home", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							Log.e(TAG, "error个人主页:" + errorResponse);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e(TAG, "response个人主页:" + response);
							// 100 means success; 400 and 401 are the session codes handled below,
							// and any other code changes nothing.
							if (response.optInt("result") == 100) {
								preUri = response.optString("preUri");
								nickName = response.optString("nickName");
								text_title.setText(nickName);
								// The head URL is preUri, then the relative photo path, then a
								// fixed size suffix that the saved-avatar path also uses.
								String userPhoto = preUri
										+ response.optString("userPhoto")
										+ "@114h_114w_0e";
								mImageLoader.displayImage(
										userPhoto, circle_head,
										mOptionsUserHeadImage);
								// awardNum is read as a double, so a value of 12 shows as " 12.0".
								text_shang.setText(" " + response.optDouble("awardNum"));
								text_fans.setText(response.optInt("fansNum") + "");
								text_location.setText(response.optString("address"));
							}else if (response.optInt("result") == 400) {
								// 400 starts AutoLogin with the stored id and token; the value of
								// getResultCode is not used.
								AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
								SharedPrefer.getResultCode();
							} else if (response.optInt("result") == 401) {
								// 401 resets the stored id, head URL and ak to "0" and the art
								// type to 1, then opens LoginActivity; this activity is not
								// finished.
								Toast.makeText(UserHomeActivity.this,
										"账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
								SharedPrefer.saveUserId("0");
								SharedPrefer.saveUserHeadUrl("0");
								SharedPrefer.saveUserAk("0");
								SharedPrefer.saveDefaultArtTyped(1);
								Intent intent = new Intent(UserHomeActivity.this,
										LoginActivity.class);
								Toast.makeText(UserHomeActivity.this, "账号信息过期，请重新登录", Toast.LENGTH_SHORT).show();
								startActivity(intent);
							}
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取视频列表
	 */
	private void getListInfoFromServer(int page, final int type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("currPage", page);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(3000);
			client
			.post("https://api.server.example/ping/appVideo/userVideoPaging", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							Toast.makeText(UserHomeActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "response视频列表" + response);
							if (response.optInt("result") == 100) {
								
								preUri = response.optString("preUri");
								// Saved so the next pull-up can compare currPage with totalPages.
								currPage = response.optInt("currPage");
								totalPages = response.optInt("totalPages");
							// Page 1 replaces whatever was collected instead of adding to it.
							if (currPage <= 1) {
								list.clear();
								}
							JSONArray arr = response.optJSONArray("list");
							// A missing "list" array leaves the rows and the spinner untouched.
							if (arr != null) {
								if (arr.length() == 0 ) {
									// An empty array shows the empty-state layout, whichever page
									// was asked for, and keeps the rows already shown.
									relative.setVisibility(View.VISIBLE);
								}else {
									relative.setVisibility(View.GONE);
								for (int i = 0; i < arr.length(); i++) {
									// opt* getters give 0 or "" for missing fields, so a row with
									// no review has teacherId 0 and tvideoImg "".
									JSONObject obj = (JSONObject) arr.optJSONObject(i);
									UserHomeEntity entity = new UserHomeEntity();
									entity.setTeacherId(obj.optInt("teacherId"));
									entity.setVideoId(obj.optInt("videoId"));
									entity.setCreateTime(obj.optString("createTime"));
									entity.setScore(obj.optInt("score"));
									entity.setTitle(obj.optString("title"));
									entity.setTvideoId(obj.optInt("tvideoId"));
									entity.setTvideoImg(obj.optString("tvideoImg"));
									entity.setTvideoUri(obj.optString("tvideoUri"));
									entity.setUserId(obj.optInt("userId"));
									entity.setVodeoImg(obj.optString("vodeoImg"));
									entity.setVideoUri(obj.optString("videoUri"));
									entity.setTeacherName(obj.optString("teacherName"));
									list.add(entity);
										}
								// The adapter gets the whole collected list, not only this page,
								// then redraws.
								adapter.setData(list, type);
								adapter.notifyDataSetChanged();
								pull_home.onRefreshComplete();
								}
									}
								}else if (response.optInt("result") == 400) {
									AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
									SharedPrefer.getResultCode();
								} else if (response.optInt("result") == 401) {
									Toast.makeText(UserHomeActivity.this,
											"账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
									SharedPrefer.saveUserId("0");
									SharedPrefer.saveUserHeadUrl("0");
									SharedPrefer.saveUserAk("0");
									SharedPrefer.saveDefaultArtTyped(1);
									Intent intent = new Intent(UserHomeActivity.this,
											LoginActivity.class);
									Toast.makeText(UserHomeActivity.this, "账号信息过期，请重新登录", Toast.LENGTH_SHORT).show();
									startActivity(intent);
								}
							}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects createTime shaped like "AAAA-MM-DD hh:mm:ss". It keeps the second and third dash
	 * fields of the part before the first space, so "AAAA-03-05 ..." gives "03-05". If the format
	 * differs, an ArrayIndexOutOfBoundsException is thrown.
	 */
	public String parseDate(String time) {
		String[] strs1 = time.split(" ");
		String[] strs2 = strs1[0].split("-");
		String strTime = strs2[1] + "-" + strs2[2];
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		String currTime = sdf.format(new Date());
		// Only month and day are compared with the device's current date; a match is shown as
		// "今天".
		if (strTime.equals(currTime)) {
			strTime = "今天";
		}
		return strTime;
	}

	/**
	 * Keeps its own list, refilled by setData, and reads preUri and the image loader from the
	 * activity each time a row is bound.
	 */
	class PersonAdapter extends BaseAdapter {
		private List<UserHomeEntity> lists = new ArrayList<UserHomeEntity>();

		// 0下拉刷新1上拉加载
		public void setData(List<UserHomeEntity> list, int type) {
			// After the clear, both modes add the same items in the same order; a type other than
			// 0 or 1 leaves the adapter empty.
			lists.clear();
			if (type == 0) {
				lists.addAll(0, list);
			} else if (type == 1) {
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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Only a new row inflates the layout and looks up its views once; a reused row gets
			// its ViewHolder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(UserHomeActivity.this).inflate(R.layout.item_user_home, null);
				viewHolder = new ViewHolder();
				viewHolder.text_date = (TextView) convertView .findViewById(R.id.text_date);
				viewHolder.relative = (RelativeLayout) convertView .findViewById(R.id.relative);
				viewHolder.relative_time = (RelativeLayout) convertView .findViewById(R.id.relative_time);
				viewHolder.text_title = (TextView) convertView .findViewById(R.id.text_title);
				viewHolder.text_time = (TextView) convertView .findViewById(R.id.text_time);
				viewHolder.text_name = (TextView) convertView .findViewById(R.id.text_name);
				viewHolder.image_video=(ImageView)convertView .findViewById(R.id.image_video);
				viewHolder.image_star_video = (ImageView) convertView .findViewById(R.id.image_star_video);
				viewHolder.image_user_video = (ImageView) convertView .findViewById(R.id.image_user_video);
				viewHolder.image_result = (ImageView) convertView .findViewById(R.id.image_result);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String date = null;
			// A day header shows on the first row and on any row whose day differs from the row
			// above. Rows dated 03-05, 03-05, 03-04 show headers on rows 0 and 2.
			if(position == 0){
				viewHolder.relative_time.setVisibility(View.VISIBLE);
				date = parseDate(lists.get(position).getCreateTime());
				viewHolder.text_date.setText(date);
			}else{
				date = parseDate(lists.get(position).getCreateTime());
				viewHolder.text_date.setText(date);
				String d = parseDate(lists.get(position - 1).getCreateTime());
				if (date.equals(d)) {
					viewHolder.relative_time.setVisibility(View.GONE);
				} else {
					viewHolder.relative_time.setVisibility(View.VISIBLE);
				}
			}
			// While starPhotoUri is empty, the loader shows the showImageForEmptyUri placeholder
			// in place of a review cover.
			String starPhotoUri = "";
			// 有点评视频封面时才拼接其地址
			if(!"".equals(lists.get(position).getTvideoImg()))
				starPhotoUri = preUri + lists.get(position).getTvideoImg() + "@280h_280w_0e";
			
			// Final so the click listener below can capture it; the same URL is passed on as
			// imgUri.
			final String USCR = preUri + lists.get(position)
					.getVodeoImg() + "@346h_346w_0e";
			// Set again on every bind because rows are reused, so the listener always matches the
			// current position.
			viewHolder.image_user_video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(UserHomeActivity.this, VideoDetailActivity.class);
					intent.putExtra("videoId",lists.get(position).getVideoId());
					intent.putExtra("imgUri",USCR);
					startActivity(intent);
				}
			});
			// teacherId 0 means the video has no reviewer.
			if(lists.get(position).getTeacherId() == 0){
				String des = "发布作品"+"#" + lists.get(position)
						.getTitle()+"#";
				// des always starts with the same four-character prefix, so start is 4. For title
				// "abc", des is "发布作品#abc#", start is 4, end is 9, and only "#abc#" turns blue.
				int start = des.indexOf("#" + lists.get(position).getTitle()+"#");
				int end = start+("#" + lists.get(position).getTitle()+"#").length();
				SpannableStringBuilder style = new SpannableStringBuilder(des);
				style.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
				viewHolder.text_title.setText(style);
				// Clears the listener so a reused row does not keep the previous row's review
				// link.
				viewHolder.image_star_video.setOnClickListener(null);
			}else{
				// The reviewer text comes after the title, and the blue span still covers only
				// "#title#".
				String content = "被 "+lists.get(position).getTeacherName()+" 点评";//点评内容
				String des = "发布作品"+"#" + lists.get(position)
						.getTitle()+"#"+content;
				int start = des.indexOf("#" + lists.get(position).getTitle()+"#");
				int end = start+("#" + lists.get(position).getTitle()+"#").length();
				SpannableStringBuilder style = new SpannableStringBuilder(des);
				style.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
				viewHolder.text_title.setText(style);
				// Tapping the review cover opens TVideoDetailActivity with the review video's id
				// and the title.
				viewHolder.image_star_video.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View arg0) {
						Intent intent = new Intent(UserHomeActivity.this, TVideoDetailActivity.class);
						intent.putExtra("tvideoId", lists.get(position).getTvideoId());
						intent.putExtra("title", lists.get(position).getTitle());
						startActivity(intent);
					}
				});
			}
			mImageLoader.displayImage(
					USCR, viewHolder.image_user_video,
					mOptionsProductImage);
			// The part of createTime after the space must contain "hh:mm"; "... 14:20:00" shows as
			// "14:20发布".
			String[] tim = lists.get(position).getCreateTime().split(" ");
			String[] time = tim[1].split(":");
			
			viewHolder.text_time.setText(time[0]+":"+time[1]+"发布");
			int score = lists.get(position).getScore();
			// Scores 1 to 5 differ only in the star image. Each one shows the reviewer's name,
			// makes image_video visible and loads the review cover.
			if (score == 1) {
				viewHolder.image_result .setImageResource(R.mipmap.userhome_star1);
				viewHolder.text_name.setText("点评："+lists.get(position).getTeacherName());
				viewHolder.image_video.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(starPhotoUri, viewHolder.image_star_video,mOptionsCommDisPlayImage);
			} else if (score == 2) {
				viewHolder.image_result .setImageResource(R.mipmap.userhome_star2);
				viewHolder.text_name.setText("点评："+lists.get(position).getTeacherName());
				viewHolder.image_video.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(starPhotoUri, viewHolder.image_star_video,mOptionsCommDisPlayImage);
			} else if (score == 3) {
				viewHolder.image_result.setImageResource(R.mipmap.userhome_star3);
				viewHolder.text_name.setText("点评："+lists.get(position).getTeacherName());
				viewHolder.image_video.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(starPhotoUri, viewHolder.image_star_video,mOptionsCommDisPlayImage);
			} else if (score == 4) {
				viewHolder.image_result .setImageResource(R.mipmap.userhome_star4);
				viewHolder.text_name.setText("点评："+lists.get(position).getTeacherName());
				viewHolder.image_video.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(starPhotoUri, viewHolder.image_star_video,mOptionsCommDisPlayImage);
			} else if (score == 5) {
				viewHolder.image_result .setImageResource(R.mipmap.userhome_star5);
				viewHolder.text_name.setText("点评："+lists.get(position).getTeacherName());
				viewHolder.image_video.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(starPhotoUri, viewHolder.image_star_video,mOptionsCommDisPlayImage);
			}else if (lists.get(position).getTeacherId() == 0) {
				viewHolder.image_result .setImageResource(R.mipmap.userhome_uncomment);
					viewHolder.image_video.setVisibility(View.GONE);
				viewHolder.text_name.setText("未点评");
					mImageLoader.displayImage(starPhotoUri, viewHolder.image_star_video,mOptionsCommDisPlayImage);
			}
			return convertView;
		}

		/**
		 * Holds the looked-up child views of one row so a reused row skips findViewById.
		 */
		class ViewHolder {
			TextView text_title, text_time, text_name, text_date;
			ImageView image_user_video, image_result,image_video;// 视频图片,评语
			ImageView image_star_video;// 专家点评视频
			RelativeLayout relative, relative_time;
		}
	}

	/**
	 * Request codes that let onActivityResult tell gallery and camera results apart; they must
	 * differ from Crop.REQUEST_CROP.
	 */
	private final int FLAG_IMAGE_PICK = 170;
	private final int FLAG_IMAGE_CAPTURE = 187;
	
	/**
	 * True only when external storage is mounted, which the camera's fixed output file needs.
	 */
	private boolean ExistSDCard(){
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	private void handleUploadAvatarBtn() {
		String[] choose = new String[] { "从相册选择", "拍照上传" };
		AlertDialog uploadDialog = new AlertDialog.Builder(this).setItems(choose, new DialogInterface.OnClickListener() {
			@Override
			
			public void onClick(DialogInterface arg0, int which) {
				// Item 0 opens the gallery, and item 1 opens the camera.
				if (which == 0) {
					//打开本地相册
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, FLAG_IMAGE_PICK);
				} else {
					
					//调用系统相机，并指定图片的存储位置
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (ExistSDCard()) {
						// The camera writes to a fixed temp.jpg under Constants.SaveAppFilePath,
						// and onActivityResult reads it back from the same path. Without storage,
						// no output location is given.
						File tempFile = new File(Constants.SaveAppFilePath + "temp.jpg");
						if (!tempFile.exists()) {
							tempFile.getParentFile().mkdirs();
						}
						Uri uri = Uri.fromFile(tempFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
					}
					startActivityForResult(intent, FLAG_IMAGE_CAPTURE);
				}
			}
		}).setNegativeButton("取消", null).create();
		uploadDialog.show();
	}

	private void cropImageUri(Uri uri) {
		// Each crop goes to a new cache file named "cropped" plus four random digits. Its result
		// comes back with Crop.REQUEST_CROP.
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"+getRandom()));
		new Crop(uri).output(outputUri).asSquare().start(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The camera result is used only on RESULT_OK. Storage is checked again because temp.jpg
		// lives there.
		if (requestCode == FLAG_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			if (ExistSDCard()) {
				//调用Crop库的裁剪函数裁剪图片
				File temp = new File(Constants.SaveAppFilePath + "temp.jpg");
				cropImageUri(Uri.fromFile(temp));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		}
		// The gallery result depends only on data being present, not on resultCode.
		if (requestCode == FLAG_IMAGE_PICK && data != null) {
			//调用Crop库的裁剪函数
			cropImageUri(data.getData());
		}
		// Every crop result is passed on, so handleCrop can show a crop error as well as handle
		// success.
		if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}
		
	}
	
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			// This dialog stays open through the token request and the upload; each failure path
			// and the final save dismiss it.
			mProgressDialog = ProgressDialog.show(this, null, "正在发布图片中...");
			getAliyunTokenFromServer(Crop.getOutput(result));
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(),Toast.LENGTH_SHORT).show();
		}
	}
	
	//获取Aliyun上传Token
	private void getAliyunTokenFromServer(final Uri uri) {
		Log.i(TAG,"getAliyunTokenFromServer");
		JSONObject jsonObject = new JSONObject();
		RequestParams params = new RequestParams();
		params.put("requestData", jsonObject.toString());
		params.put("userId", SharedPrefer.getUserId());
		params.put("ak", SharedPrefer.getUserAk());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(3000);
		client.post("https://api.server.example/ping/appInit/aliyunUploadToken", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.e(TAG, "error获取token："+errorResponse);
						Toast.makeText(UserHomeActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
						if(mProgressDialog!= null){
							mProgressDialog.dismiss();
						}
						
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i(TAG, "response获取token:" + response.optInt("result"));
						if (response.optInt("result") == 100) {
							
							String accessKeyId = response.optString("accessKeyId");
							String securityToken = response.optString("securityToken");
							String expiration = response.optString("expiration");
							String accessKeySecret = response.optString("accessKeySecret");
							String bucket = response.optString("bucket");
							// Crop output is a file Uri, so getPath gives the local file path that
							// the upload reads and rewrites.
							String filePath = uri.getPath();
							initAliYun(accessKeyId,securityToken,expiration,accessKeySecret,bucket,filePath);
							
						}else if (response.optInt("result") == 400) {
							// After 400 the dialog is closed and no upload is attempted.
							AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
							if(mProgressDialog!= null){
								mProgressDialog.dismiss();
							}
						} else if (response.optInt("result") == 401) {
							Toast.makeText(UserHomeActivity.this,
									"账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
							SharedPrefer.saveUserId("0");
							SharedPrefer.saveUserHeadUrl("0");
							SharedPrefer.saveUserAk("0");
							SharedPrefer.saveDefaultArtTyped(1);
							Intent intent = new Intent(UserHomeActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}else{
							if(mProgressDialog!= null){
								mProgressDialog.dismiss();
							}
						}
					}
				});
	}
	
	//阿里云上传文件
	private void initAliYun(final String accessKeyId,final String securityToken,final String expiration,final String accessKeySecret,final String bucket,final String filePath) {
		Log.i(TAG,"initAliYun");
		String  endpoint =  "https://oss-cn-beijing.aliyuncs.com";
		OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
			@Override
			public OSSFederationToken  getFederationToken() {
				return new  OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration );
			}
		};
		ClientConfiguration conf =  new  ClientConfiguration ();
		conf.setConnectionTimeout(7*1000);

		OSS oss =  new  OSSClient(getApplicationContext(), endpoint, credentialProvider,conf );
		uploadPicToAliYun(bucket, filePath, oss);
	}
	
	/**
	 * Re-encodes the cropped file in place as JPEG at quality 90 from the bitmap that
	 * compressImageFromFile returns. It then puts it under a new key and reports the result
	 * through mHandler.
	 */
	private void uploadPicToAliYun(final String bucket, final String filePath,final OSS oss) {
		Log.i(TAG,"uploadPicToAliYun");
		FaBuVideoActivity activity = new FaBuVideoActivity();
		Bitmap bitmap = activity.compressImageFromFile(filePath);
		try {
			FileOutputStream fos = new FileOutputStream (filePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Date dtNow = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat ("yyMMddHHmmss");
		// Example key: for user 42 it is "aup_42_" plus a 12-digit timestamp, "_", four random
		// digits and ".jpg", so repeated uploads seldom collide.
		final String objectKey="aup_"+SharedPrefer.getUserId()+"_"+format.format(dtNow)+"_"+getRandom()+".jpg";
		final PutObjectRequest put = new PutObjectRequest(bucket, objectKey, filePath);
		Log.i(TAG, "bucket=="+bucket+",objectKey=="+objectKey+",filePath=="+filePath);
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentType("image/jpeg");
		try {
			FileInputStream fis = new FileInputStream(filePath);
			// available() on the freshly written file supplies the content length sent with the
			// put.
			metadata.setContentLength(fis.available());
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		put.setMetadata(metadata);
		// The callbacks below send mHandler messages instead of touching views directly.
		oss.asyncPutObject(
				put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(final PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
						uploading = false;
						Log.i(TAG, "code:"+putObjectResult.getStatusCode());
						Log.i(TAG, "key:"+putObjectRequest.getObjectKey());
						Log.i(TAG, "size:"+putObjectRequest.getMetadata().getContentLength());
						final String key = putObjectRequest.getObjectKey();
						final long size = putObjectRequest.getMetadata().getContentLength();
						// Any status other than 200 counts as a failure and sends message 2.
						if(putObjectResult.getStatusCode() != 200){
							mHandler.sendEmptyMessage(2);
						}else{
							// A length of 0 or less sends the same file again, recompressing it
							// first.
							if(size <= 0){
								//上传的文件大小为0，重新上传
								uploadPicToAliYun(bucket, filePath,oss);
							}else{
								// Message 1 hands the key to the main thread, which saves it as
								// the new avatar.
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = key;
								mHandler.sendMessage(msg);
							}
						}
					}

					@Override
					public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
						uploading = false;
						// Each exception that is present sends its own message 2.
						if (clientException != null) {
							Message msg = Message.obtain();
							msg.what = 2;
							mHandler.sendMessage(msg);
							// 本地异常如网络异常等
							clientException.printStackTrace();
						}
						if (serviceException != null) {
							// 服务异常
							Log.e(TAG, "errorCode=="+serviceException.getErrorCode());
							Log.e(TAG, "requestId=="+serviceException.getRequestId());
							Log.e(TAG, "hostId=="+serviceException.getHostId());
							Log.e(TAG, "rawMessage=="+ serviceException.getRawMessage() );
							Message msg = Message.obtain();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}
					}
        });
		
	}
	
	/**
	 * Volatile because upload callbacks set it from other threads. uploadFileToQiniu checks it so
	 * a second upload cannot start while one is running.
	 */
	volatile boolean uploading = false;

	/**
	 *  将头像保存到服务器
	 * @param uri
	 */
	private void modifyHeadUrlToServer(final String uri) {
		Log.i(TAG, "kbg, sendDataToServer");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("photoUri", uri);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://api.server.example/ping/appUser/modify", params, new JsonHttpResponseHandler(){
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers,
									throwable, errorResponse);
							Log.i(TAG, "kbg, onFailure");
							Toast.makeText(UserHomeActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
							if(mProgressDialog!= null){
								mProgressDialog.dismiss();
							}
						}
						
						// The library calls this when the response body is plain text rather than
						// a JSON object; it is treated like a network failure.
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							Log.i(TAG, "kbg, onFailure:" + responseString);
							Toast.makeText(UserHomeActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
							if(mProgressDialog!= null){
								mProgressDialog.dismiss();
							}
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "response上传头像:"+response);
							// Only 100 changes the head image and the stored head URL; 400 and 401
							// run the same session handling as the other requests.
							if (response.optInt("result") == 100) {
								String starHeadUrl = preUri + uri + "@114h_114w_0e";
								mImageLoader.displayImage(starHeadUrl, circle_head, mOptionsUserHeadImage);
								Toast.makeText(UserHomeActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
								SharedPrefer.saveUserHeadUrl(uri);
								mProgressDialog.dismiss();
							}else if (response.optInt("result") == 400) {
								AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
								SharedPrefer.getResultCode();
							} else if (response.optInt("result") == 401) {
								Toast.makeText(UserHomeActivity.this,
										"账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
								SharedPrefer.saveUserId("0");
								SharedPrefer.saveUserHeadUrl("0");
								SharedPrefer.saveUserAk("0");
								SharedPrefer.saveDefaultArtTyped(1);
								Intent intent = new Intent(UserHomeActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
							// Runs after every result code, so the dialog closes even after 400 or
							// 401.
							if(mProgressDialog!= null){
								mProgressDialog.dismiss();
							}
						}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Upload token from the last successful request; it is also placed on the shared authorizer.
	 */
	private String mQiniuToken = "";
	/**
	 * Static, so every instance of this activity shares one authorizer and the most recent token.
	 */
	public static Authorizer mQiniuAuth = new Authorizer();
	/**
	 * Requests an upload token in the same way as the OSS token request. On 100 it sends the given
	 * file to Qiniu.
	 */
	private void getQiniuTokenFromServer(final Uri uri) {
		Log.i(TAG, "kbg, getQiniuTokenFromServer");
		JSONObject jsonObject = new JSONObject();
		RequestParams params = new RequestParams();
		params.put("requestData", jsonObject.toString());
		params.put("userId", SharedPrefer.getUserId());
		params.put("ak", SharedPrefer.getUserAk());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(3000);
		client.post("https://api.server.example/ping/appInit/uploadToken", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.i(TAG, "kbg, onFailure");
						Toast.makeText(UserHomeActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
						if(mProgressDialog!= null){
							mProgressDialog.dismiss();
						}
						
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response.optInt("result") == 100) {
							mQiniuToken = response.optString("uploadToken");
							mQiniuAuth.setUploadToken(mQiniuToken);
							uploadFileToQiniu(uri);
						}else if (response.optInt("result") == 400) {
							AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
							SharedPrefer.getResultCode();
						} else if (response.optInt("result") == 401) {
							Toast.makeText(UserHomeActivity.this,
									"账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
							SharedPrefer.saveUserId("0");
							SharedPrefer.saveUserHeadUrl("0");
							SharedPrefer.saveUserAk("0");
							SharedPrefer.saveDefaultArtTyped(1);
							Intent intent = new Intent(UserHomeActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}else{
							if(mProgressDialog!= null){
								mProgressDialog.dismiss();
							}
						}
					}
				});
	}

	/**
	 * 上传文件到七牛
	 * @param uri
	 */
	private void uploadFileToQiniu(final Uri uri) {
		// Ignores a call made while an earlier upload is still running.
		if (!uploading) {
			uploading = true;
			PutExtra extra = new PutExtra();
			Date dtNow = new Date(System.currentTimeMillis());
			SimpleDateFormat format = new SimpleDateFormat ("yyMMddHHmmss");
			// Key format matches the OSS one, but with prefix "up_".
			final String headName = "up_"+SharedPrefer.getUserId()+"_"+format.format(dtNow)+"_"+getRandom()+".jpg";
			IO.putFile(this, mQiniuAuth, headName, uri, extra,
					new CallBack() {
						@Override
						public void onProcess(long current, long total) {
						}

						@Override
						public void onSuccess(UploadCallRet ret) {
							uploading = false;
							try {
								JSONObject res = new JSONObject(ret.getResponse());
								int fsize = Integer.parseInt(res.optString("fsize"));
								// A stored size under 5 bytes uploads the same Uri again; the flag
								// was already cleared, so the retry is allowed.
								if (fsize < 5) {
									uploadFileToQiniu(uri);
								} else {
									String key = ret.getKey();
									Log.e(TAG, "kbg, upload key:" + key);
									// The dialog closes before the save request, which checks for
									// it again in its own callbacks.
									mProgressDialog.dismiss();
									modifyHeadUrlToServer(key);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(CallRet ret) {
							Log.e(TAG, "kbg, onFailure:" + ret.getResponse());
							Toast.makeText(UserHomeActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
							// Clears the flag so a later attempt can start.
							uploading = false;
							if(mProgressDialog!= null){
								mProgressDialog.dismiss();
							}
						}
					});
		}
	}

	/**
	 * nextInt(9000) gives 0 to 8999, and adding 1000 makes 1000 to 9999, so the result always has
	 * four digits.
	 */
	public String getRandom(){
		Random random = new Random();
	    int  number = random.nextInt(9000) + 1000;
	    return number+"";
	}
	
}
