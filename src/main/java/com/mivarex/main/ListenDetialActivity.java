/*
 * Shows one teacher video with a player, like, comment, share and booking controls, a paged list
 * of the same teacher's other videos and a list of other teachers. onCreate reads the video and
 * teacher ids from the Intent, builds the art-type id-to-name map from stored JSON, wires the
 * views and requests both lists. onResume requests the video details, and that response fills the
 * header and passes the stream path to setVideoPlayer. setVideoPlayer plays a local cached copy
 * when one exists; otherwise it streams the network URI and schedules a TimerTask that downloads
 * the same file to a temporary directory and moves it into the cache only when the download is
 * complete. Network callbacks, the Timer thread and both adapters share activity fields such as
 * uri, videoUri, preUri, page and the two entity lists.
 */
package com.mivarex.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.common.io.Files;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivarex.R;
import com.mivarex.entity.ArtTypeEntity;
import com.mivarex.entity.MoreTeacherEntity;
import com.mivarex.entity.TeacherMoreClassEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.DeleteCache;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.Utils;
import com.mivarex.utils.UmengShare;
import com.mivarex.activity.video.VideoCommentTeacherActivity;
import com.mivarex.view.ListViewForScrollView;
import com.mivarex.view.VideoView;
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
import com.teltaro.utils.AppGlobalSetting;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenDetialActivity extends Activity {
	private RelativeLayout his_class_title;
	private GoogleApiClient client2;
	private ImageView home_listen_image_back;// 返回
	private CircleImageView listen_head;// 头像
	private TextView listen_name;// 名称
	private TextView listen_classfy;// 类型
	private TextView listen_declare;// 老师标签
	private TextView listen_vediodeclare;// 视频标签
	private ListViewForScrollView listen_moreclass_list;
	private ListViewForScrollView listen_moreteacher_list;
	private ImageView iv_default_video;
	private RelativeLayout rl_default_bj;
	private LinearLayout relative_bj;// 视频大背景
	private LinearLayout relative_videoPlayer;// 视频小背景
	private RelativeLayout listen_relative_assess;
	private RelativeLayout listen_image_wonderful;// 赞
	private ImageView listen_image_yueping;// 约评
	private ImageView listen_image_share, listen_image_comment;// 分享、评论
	private TextView listen_text_zanNum, text_msgNum;// 赞数量,评论数量
	private ImageView listen_image_loading; // 旋转刷新
	private RelativeLayout listen_relative_loading;
	private Animation rotateAnimation;
	private String videoPath, title;
	/**
	 * Read from SharedPrefer in onCreate. The value 1 hides the booking button in initView and
	 * sends booking taps in MoreTeacherAdapter to TeacherNotCommentActivity instead of the
	 * recording dialog.
	 */
	private int isTeacher;
	/**
	 * teacherId and videoId come from the Intent. currPage and totalPages are copied from the last
	 * successful other-videos response. page is the last page requested. width and height are both
	 * set to the screen width.
	 */
	private int teacherId, videoId, totalPages, commentNum, height, width,
			type, currPage, page;
	/**
	 * uri is the relative videoUri from the details response and becomes the file name under both
	 * cache directories. videoUri is preVideoUri followed by that same path, and it is the full
	 * address used for both streaming and downloading.
	 */
	private String uri, videoUri, waterMarkPath, preVideoUri, photoUri,
			videoImg, teacherName, vtag;
	/**
	 * Each successful response appends to these lists, and the lists are passed by reference to
	 * new adapters, so every loaded page grows the list already on screen.
	 */
	private List<MoreTeacherEntity> moreTeacherList = new ArrayList<MoreTeacherEntity>();
	private List<TeacherMoreClassEntity> moreClassList = new ArrayList<TeacherMoreClassEntity>();
	/**
	 * Prefix for every image path. It starts from the value SharedPrefer kept from an earlier
	 * details response; the current response then replaces it. The adapters read it again on every
	 * getView.
	 */
	private String preUri;
	private final static String TAG = "ListenDetialActivity";
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsVideoBgUrlDisPlayImage;
	private DisplayImageOptions mOptionsBgUrlDisPlayImage;
	private DisplayImageOptions mOptionsReleaseHeadUrlDisPlayImage;
	private DisplayImageOptions mOptionsTeacHeadUrlDisPlayImage;
	private VideoView videoView;
	private ImageView imageView, iv_moreclass;
	/**
	 * Set to true when a tap on the player paused playback and to false when a tap resumed it.
	 * setVideoPlayer installs the buffering pause/resume listener only while this is false.
	 */
	private boolean isPlay;
	private boolean isStop;
	/**
	 * Playback position saved in onPause and passed to seekTo by the prepared listener that
	 * onRestart installs.
	 */
	private int position;
	/**
	 * Like count from the latest details response. A successful like displays this value plus one
	 * but does not change the field.
	 */
	private int likeNum;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private String jsonString;
	/**
	 * Runs on the main thread. what 0 ends the pull-to-refresh animation, and both pagination
	 * paths send it whether or not they request a new page. what 1 shows the spinner and what 2
	 * hides it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				pullToRefreshScrollView.onRefreshComplete();
				break;
			case 1:
				initLoadingView();
				break;
			case 2:
				cancelLoadingView();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen_detial);
		videoImg = getIntent().getStringExtra("videoImg");
		videoId = getIntent().getIntExtra("videoId", 0);
		teacherId = getIntent().getIntExtra("teacherId", 0);
		type = getIntent().getIntExtra("type", 0);
		// parseJson must run before any details response arrives, because getArtName reads the map
		// it fills.
		jsonString = SharedPrefer.getLittleArtType();
		parseJson();
		isTeacher = SharedPrefer.getIsTeacher();
		preUri = SharedPrefer.getPreUri();
		listen_moreclass_list = (ListViewForScrollView) findViewById(R.id.listen_moreclass_list);
		listen_moreteacher_list = (ListViewForScrollView) findViewById(R.id.listen_moreteacher_list);
		// The image options and mImageLoader must exist before the requests start, because their
		// callbacks and the adapters display images with them.
		initAsyncImageLoader();
		initView();
		// Both list requests are sent only once, here. The details request is sent from onResume,
		// so it repeats every time the activity returns to the foreground.
		getMoreTeacherFromServer(teacherId, type);
		// Pagination starts at page 1. The button and the pull gesture increment it, and a failed
		// request rolls it back.
		page = 1;
		getMoreClassFromServer(videoId, teacherId, page);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing here and saving the position lets onRestart seek back to the same point once the
		// player prepares again.
		if (videoView != null && videoView.isPlaying() == true) {
			videoView.pause();
			position = videoView.getCurrentPosition();
		}
		// Passes the temporary download directory to DeleteCache. Downloads that finished were
		// already moved into .pingyiguo_videoCache, which is not touched here, so only unfinished
		// temporary files are at stake.
		DeleteCache.deleteFilesByDirectory(new File(Environment
				.getExternalStorageDirectory()
				+ File.separator
				+ ".pingyiguo_cache"));
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		// TimerTask.cancel stops a scheduled run that has not started yet. A run that is already
		// downloading continues until it finishes.
		timerTask.cancel();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and after every return to the foreground. Each successful response
		// calls setVideoPlayer again with the fresh paths.
		getVideoInfoFromServer(videoId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null || videoView.isPlaying()) {
			videoView.stop();
		}
		timerTask.cancel();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onRestart() {
		super.onRestart();
		// Shows the cover and spinner again until the player reports that it is prepared.
		imageView.setVisibility(View.VISIBLE);
		relative_bj.setVisibility(View.VISIBLE);
		initLoadingView();
		// When the player is prepared, playback starts, seeks to the position saved in onPause,
		// and then the cover and spinner are hidden.
		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.start();
				videoView.seekTo(position);
				imageView.setVisibility(View.GONE);
				relative_bj.setVisibility(View.GONE);
				cancelLoadingView();
			}
		});
	}

	/**
	 * 获取初始化控件
	 */
	private void initView() {
		his_class_title = (RelativeLayout) findViewById(R.id.his_class_title);
		home_listen_image_back = (ImageView) findViewById(R.id.home_listen_image_back);
		home_listen_image_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listen_head = (CircleImageView) findViewById(R.id.listen_head);
		listen_name = (TextView) findViewById(R.id.listen_name);
		listen_classfy = (TextView) findViewById(R.id.listen_classfy);
		listen_declare = (TextView) findViewById(R.id.listen_declare);
		listen_vediodeclare = (TextView) findViewById(R.id.listen_vediodeclare);
		listen_moreclass_list = (ListViewForScrollView) findViewById(R.id.listen_moreclass_list);
		listen_moreteacher_list = (ListViewForScrollView) findViewById(R.id.listen_moreteacher_list);
		relative_videoPlayer = (LinearLayout) findViewById(R.id.relative_videoPlayer);
		relative_bj = (LinearLayout) findViewById(R.id.relative_bj);
		listen_image_yueping = (ImageView) findViewById(R.id.listen_image_yueping);
		// Teachers do not see the booking button. Everyone else sees it, and its click listener is
		// attached only after a successful details response.
		if (isTeacher == 1) {
			listen_image_yueping.setVisibility(View.GONE);
		} else {
			listen_image_yueping.setVisibility(View.VISIBLE);
		}
		listen_image_share = (ImageView) findViewById(R.id.listen_image_share);
		listen_image_comment = (ImageView) findViewById(R.id.listen_image_comment);
		text_msgNum = (TextView) findViewById(R.id.text_msgNum);
		listen_image_wonderful = (RelativeLayout) findViewById(R.id.listen_image_wonderful);
		listen_text_zanNum = (TextView) findViewById(R.id.listen_text_zanNum);
		listen_image_wonderful.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When checkIfNeedToGoRegister returns true it has already opened LoginActivity,
				// so the toast only explains why the like was not sent.
				if (checkIfNeedToGoRegister()) {
					Toast.makeText(ListenDetialActivity.this, "您需要登录之后才能点赞！",
							Toast.LENGTH_SHORT).show();
				} else {
					getZanToServer();
				}
			}

		});
		listen_text_zanNum = (TextView) findViewById(R.id.listen_text_zanNum);

		// 播放器背景图宽高都取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.widthPixels;
		// The player and the cover image are created in code and placed in two separate
		// containers. relative_bj with the square cover hides the video until playback actually
		// starts.
		videoView = new VideoView(ListenDetialActivity.this);
		videoView.setLayoutParams(new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		imageView = new ImageView(ListenDetialActivity.this);
		imageView.setLayoutParams(new LayoutParams(width, height));
		relative_videoPlayer.addView(videoView);
		relative_videoPlayer.setDrawingCacheEnabled(false);
		relative_bj.addView(imageView);
		// 点击播放器暂停与播放
		relative_videoPlayer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A tap toggles between pause and play, and isPlay records which way the tap went.
				if (videoView != null && videoView.isPlaying() == true) {

					videoView.pause();
					isPlay = true;
				} else {

					videoView.start();
					isPlay = false;
				}
			}
		});

		iv_moreclass = (ImageView) findViewById(R.id.iv_moreclass);
		iv_moreclass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// currPage and totalPages come from the last successful response and are both 0
				// before it arrives, so an early tap shows the last-page toast. For example, with
				// currPage 2 and totalPages 3, page goes from 2 to 3 and page 3 is requested; with
				// currPage 3 only the toast appears.
				if (currPage >= totalPages) {
					Toast.makeText(ListenDetialActivity.this, "已经是最后一页啦", Toast.LENGTH_SHORT)
							.show();
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
					page++;
					getMoreClassFromServer(videoId, teacherId, page);
				}
			}
		});

		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_list_detail);
		// Only pulling up from the bottom triggers a refresh, and that refresh loads the next page
		// exactly as the iv_moreclass button does.
		pullToRefreshScrollView.setMode(Mode.PULL_FROM_END);
		pullToRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
							if (currPage >= totalPages) {
								Toast.makeText(ListenDetialActivity.this,
										"已经是最后一页啦", 0).show();
								Message msg = Message.obtain();
								msg.what = 0;
								handler.sendMessage(msg);
							} else {
								Message msg = Message.obtain();
								msg.what = 0;
								handler.sendMessage(msg);
								page++;
								getMoreClassFromServer(videoId, teacherId, page);
							}
						}
					}
				});
		// On a playback error the spinner and cover are shown again. They stay visible until a
		// later prepare or buffering callback hides them.
		videoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// 播放出错时显示加载和背景
				listen_relative_loading.setVisibility(View.VISIBLE);
				relative_bj.setVisibility(View.VISIBLE);
				return true;
			}
		});
		// This call has to come at the end of initView, because the error listener and
		// cancelLoadingView use the two loading views that initLoadingView assigns.
		initLoadingView();
	}

	/**
	 * 旋转控件初始化
	 */
	private void initLoadingView() {
		// The views are looked up again on every call. cancelLoadingView depends on this method
		// having run at least once, otherwise its fields are still null.
		listen_relative_loading = (RelativeLayout) findViewById(R.id.listen_relative_loading);
		listen_image_loading = (ImageView) findViewById(R.id.listen_image_loading);
		listen_relative_loading.setVisibility(View.VISIBLE);
		rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		listen_image_loading.startAnimation(rotateAnimation);
	}

	/**
	 * 隐藏旋转控件
	 */
	private void cancelLoadingView() {
		// Precondition: initLoadingView has already assigned both views.
		listen_image_loading.clearAnimation();
		listen_relative_loading.setVisibility(View.GONE);
	}

	/**
	 * 图片处理
	 */
	private void initAsyncImageLoader() {
		// Builds four option sets, all with memory caching off and disk caching on. The two
		// video-cover sets use the square default image for empty or failed loads. The two head
		// sets also show the head default while loading and stretch the image exactly to the view
		// size.
		mImageLoader = ImageLoader.getInstance();
		mOptionsVideoBgUrlDisPlayImage = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.main_item_default_fang)
				.showImageOnFail(R.mipmap.main_item_default_fang)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
		mOptionsBgUrlDisPlayImage = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.main_item_default_fang)
				.showImageOnFail(R.mipmap.main_item_default_fang)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
		mOptionsReleaseHeadUrlDisPlayImage = new DisplayImageOptions.Builder()
				// 设置正在加载
				.showImageOnLoading(R.mipmap.main_content_item_default_head_pic)
				// 设置图片为空
				.showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic)
				// 设置图片失败
				.showImageOnFail(R.mipmap.main_content_item_default_head_pic)
				// 设置在内存中不缓存
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
		mOptionsTeacHeadUrlDisPlayImage = new DisplayImageOptions.Builder()
				// 设置正在加载
				.showImageOnLoading(R.mipmap.main_content_item_default_head_pic)
				// 设置图片为空
				.showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic)
				// 设置图片失败
				.showImageOnFail(R.mipmap.main_content_item_default_head_pic)
				// 设置在内存中不缓存
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
	}

	private void setVideoPlayer(String uri, String videoUri) {
		// The cache file name is the relative video path. For example, uri "v/7.mp4" resolves to
		// the external storage directory followed by /.pingyiguo_videoCache/v/7.mp4.
		videoPath = Environment.getExternalStorageDirectory() + File.separator
				+ ".pingyiguo_videoCache" + File.separator + uri;
		File file = new File(videoPath);
		// A uri such as "../x.mp4" resolves outside the cache directory. cacheable then becomes
		// false, so the video streams without creating any directory, and downloadTask returns
		// without writing anything.
		boolean cacheable = isInsideDirectory(file, new File(
				Environment.getExternalStorageDirectory(),
				".pingyiguo_videoCache"));

		// The network branch is taken when the path is not inside the cache directory or when
		// nothing has been cached yet for this uri.
		if (!cacheable || !file.exists()) {
			if (cacheable) {
				// The parent directory is created now so that the download task can later move the
				// finished file into it.
				file.getParentFile().mkdirs();
			}
			Uri videoUriNet = Uri.parse((videoUri));
			if (isPlay == false) {
				// On buffering start the player pauses and shows the spinner; on buffering end it
				// resumes and hides the spinner. This listener is installed only if the user has
				// not paused with a tap.
				videoView.setOnInfoListener(new OnInfoListener() {

					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
							// 开始缓存，暂停播放
							videoView.pause();
							initLoadingView();
						}
						if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
							// 缓存完成，继续播放
							videoView.start();
							cancelLoadingView();
						}
						return true;
					}
				});
			}

			videoView.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					videoView.start();

					// The buffering listener is installed only after prepare. The cover is hidden
					// once some data has buffered and playback has moved past position 0.
					videoView
							.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

								@Override
								public void onBufferingUpdate(MediaPlayer mp,
										int percent) {
									if (percent > 0
											&& mp.getCurrentPosition() > 0) {
										imageView.setVisibility(View.GONE);
										relative_bj.setVisibility(View.GONE);
									}
								}
							});
				}
			});
			videoView.setVideoURI(videoUriNet);
			videoView.requestFocus();
			// A fresh TimerTask is needed because a Java TimerTask can be scheduled only once. The
			// task runs 100 ms later and reads uri and videoUri, which are assigned before
			// setVideoPlayer is called.
			timerTask = downloadTask();
			timer.schedule(timerTask, 100);

		} else {
			// A file already in the cache is played from its local path, and the cover and spinner
			// are hidden immediately instead of waiting for buffering.
			Uri videoUriLocal = Uri.parse(videoPath);
			videoView.start();
			videoView.setVideoURI(videoUriLocal);
			imageView.setVisibility(View.GONE);
			relative_bj.setVisibility(View.GONE);
			cancelLoadingView();
		}
	}

	private void getVideoInfoFromServer(final int videoId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", videoId);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client = new AsyncHttpClient();
			// Applies a 3000 ms timeout on this request, as in the other three requests.
			client.setTimeout(3000);
			client.post("https://ping.app.example/ping/appShow/detailTeacherVideo", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Toast.makeText(ListenDetialActivity.this, "你的网络不给力噢",
									Toast.LENGTH_SHORT).show();
						}

						public void onSuccess(int statusCode, Header[] headers,
								final JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e(TAG, "response详情：" + response);
							// result 100 fills the screen, 103 shows the server's errorMessage,
							// 400 calls AutoLogin, and 401 clears the stored account and opens
							// LoginActivity. Any other value is ignored.
							if (response.optInt("result") == 100) {
								// preUri is saved to SharedPrefer so that the next onCreate gives
								// the adapters a usable prefix before this request answers.
								SharedPrefer.savePreUri(response
										.optString("preUri"));
								preUri = response.optString("preUri");
								preVideoUri = response.optString("preVideoUri");
								String userPhotoUri = null;
								userPhotoUri = preUri
										+ response.optJSONObject("list")
												.optString("photoUri")
										+ "@90h_90w_0e";
								mImageLoader
										.displayImage(
												userPhotoUri,
												listen_head,
												mOptionsReleaseHeadUrlDisPlayImage);
								// Click listeners are attached inside the success callback, so
								// they capture the current response and are replaced on every
								// refresh.
								listen_head
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														ListenDetialActivity.this,
														StarHomeActivity.class);
												intent.putExtra("teacherId",
														teacherId);
												Log.i(TAG, "teacherId=="
														+ teacherId);
												intent.putExtra("type", 2);

												startActivity(intent);
											}
										});

								listen_name
										.setText(response
												.optJSONObject("list")
												.optString("teacherName"));
								listen_image_comment
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														ListenDetialActivity.this,
														VideoCommentTeacherActivity.class);
												intent.putExtra("videoId",
														videoId);
												startActivity(intent);
											}
										});
								listen_image_yueping
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												if (checkIfNeedToGoRegister()) {
													Toast.makeText(
															ListenDetialActivity.this,
															"您需要登录之后才能进行约评",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													openYinDao();
												}
											}
										});
								listen_image_share
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												// The share link is a relative path built from
												// videoId. The title gets a fixed suffix, and the
												// image is preUri plus the video's videoImg.
												String shareUri = "appShare/teacherVideo?id="
														+ videoId;
												UmengShare
														.getInstance()
														.shareVideo(
																ListenDetialActivity.this,
																(response
																		.optJSONObject(
																				"list")
																		.optString(
																				"title") + "-来自评艺果"),
																("《评艺果》青少年艺术1+1名师教育"),
																(shareUri),
																(preUri
																		+ response
																				.optJSONObject(
																						"list")
																				.optString(
																						"videoImg")));

											}
										});
								// getArtName returns null for a subArtType id that is not in the
								// map.
								listen_classfy.setText(getArtName(response
										.optJSONObject("list").optInt("subArtType")));
								likeNum = response.optJSONObject("list")
										.optInt("likeNum");

								listen_text_zanNum.setText(likeNum + "");
								text_msgNum
										.setText(response.optJSONObject("list")
												.optInt("commentNum")
												+ "");
								listen_declare.setText(response.optJSONObject(
										"list").optString("vtag"));
								listen_vediodeclare
										.setText(response.optJSONObject("list")
												.optString("title"));
								String videoImg = preUri
										+ response.optJSONObject("list")
												.optString("videoImg")
										+ "@200h_800w_0e";
								mImageLoader.displayImage(videoImg, imageView,
										mOptionsBgUrlDisPlayImage);

								videoUri = preVideoUri
										+ response.optJSONObject("list")
												.optString("videoUri");
								// uri keeps only the relative path, which names the cache file;
								// videoUri adds preVideoUri and is used for network access.
								uri = response.optJSONObject("list").optString(
										"videoUri");
								setVideoPlayer(uri, videoUri);

							} else if (response.optInt("result") == 103) {
								Toast.makeText(ListenDetialActivity.this,
										response.optString("errorMessage"), 0)
										.show();
							} else if (response.optInt("result") == 400) {
								// The screen is not refilled from this response; it is loaded
								// again on the next details request.
								AutoLogin.autoLogin(
										SharedPrefer.getUserId(),
										SharedPrefer.getToken());
								SharedPrefer.getResultCode();
							} else if (response.optInt("result") == 401) {
								Toast.makeText(ListenDetialActivity.this,
										"账号存在异常，请重新登录", 0).show();
								// Writing "0" as the user id makes checkIfNeedToGoRegister treat
								// the user as logged out from then on.
								SharedPrefer.saveUserId("0");
								SharedPrefer.saveUserHeadUrl("0");
								SharedPrefer.saveUserAk("0");
								SharedPrefer.saveDefaultArtTyped(1);
								Intent intent = new Intent(
										ListenDetialActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点赞
	 */
	private void getZanToServer() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", videoId);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://ping.app.example/ping/appShow/videoLike", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Toast.makeText(ListenDetialActivity.this, "你的网络不给力噢",
									Toast.LENGTH_SHORT).show();

						}

						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response.optInt("result") == 100) {
								Toast.makeText(ListenDetialActivity.this, "赞 + 1",
										Toast.LENGTH_SHORT).show();
								// Shows likeNum + 1 without storing it. For example, with likeNum
								// 7 every successful like shows 8 until the next details response
								// reloads likeNum.
								listen_text_zanNum.setText((likeNum + 1) + "");
							} else if (response.optInt("result") == 103) {
								Toast.makeText(ListenDetialActivity.this,
										response.optString("errorMessage"), 0)
										.show();
							} else if (response.optInt("result") == 400) {
								AutoLogin.autoLogin(
										SharedPrefer.getUserId(),
										SharedPrefer.getToken());
								SharedPrefer.getResultCode();
							} else if (response.optInt("result") == 401) {
								Toast.makeText(ListenDetialActivity.this,
										"账号存在异常，请重新登录", 0).show();
								SharedPrefer.saveUserId("0");
								SharedPrefer.saveUserHeadUrl("0");
								SharedPrefer.saveUserAk("0");
								SharedPrefer.saveDefaultArtTyped(1);
								Intent intent = new Intent(
										ListenDetialActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ta的课程
	 */
	private void getMoreClassFromServer(final int videoId, int teacherId,
			final int page) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", videoId);
			jsonObject.put("teacherId", teacherId);
			jsonObject.put("currPage", page);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://ping.app.example/ping/appShow/teacherOtherVideo", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// The rollback happens only if no later request has moved page on. For
							// example, a failure for page 3 while page is still 3 sets page back
							// to 2. Page 1 is never rolled back.
							if (page > 1 && ListenDetialActivity.this.page == page) {
								ListenDetialActivity.this.page = page - 1;
							}
							Toast.makeText(ListenDetialActivity.this, "你的网络不给力噢",
									Toast.LENGTH_SHORT).show();

						}

						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "responseTa的课程:" + response);
							if (response.optInt("result") == 100) {
								JSONArray arr = response.optJSONArray("list");
								// These values drive the last-page test in both pagination paths.
								currPage = response.optInt("currPage");
								totalPages = response.optInt("totalPages");
								if (arr != null) {
									// An empty list on any page hides the "his classes" header and
									// the more button, even if earlier pages already filled the
									// list.
									if (arr.length() == 0) {
										his_class_title
												.setVisibility(View.GONE);
										iv_moreclass.setVisibility(View.GONE);
									}
									for (int i = 0; i < arr.length(); i++) {
										JSONObject job = arr.optJSONObject(i);
										TeacherMoreClassEntity entity = new TeacherMoreClassEntity();
										entity.setCommentNum(job
												.optInt("commentNum"));
										entity.setArtType(job.optInt("artType"));
										entity.setLikeNum(job.optInt("likeNum"));
										entity.setVideoId(job.optInt("videoId"));
										entity.setClickNum(job
												.optInt("clickNum"));
										entity.setTeacherId(job
												.optInt("teacherId"));
										entity.setCreateTime(job
												.optLong("createTime"));
										entity.setVideoImg(job
												.optString("videoImg"));
										entity.setTitle(job.optString("title"));
										// Entries are appended, never replaced, so successive
										// pages accumulate in moreClassList.
										moreClassList.add(entity);
									}

								}
								// A new adapter is created over the same shared list each time,
								// and setAdapter makes the list show every page loaded so far.
								MoreClassAdapter moreClassAdapter = new MoreClassAdapter(
										ListenDetialActivity.this,
										moreClassList);
								moreClassAdapter.notifyDataSetChanged();
								listen_moreclass_list
										.setAdapter(moreClassAdapter);
							} else if (response.optInt("result") == 103) {
								Toast.makeText(ListenDetialActivity.this,
										response.optString("errorMessage"), 0)
										.show();
							} else if (response.optInt("result") == 400) {
								AutoLogin.autoLogin(
										SharedPrefer.getUserId(),
										SharedPrefer.getToken());
								if (SharedPrefer.getResultCode() == 100) {

								}
							} else if (response.optInt("result") == 401) {
								Toast.makeText(ListenDetialActivity.this,
										"账号存在异常，请重新登录", 0).show();
								SharedPrefer.saveUserId("0");
								SharedPrefer.saveUserHeadUrl("0");
								SharedPrefer.saveUserAk("0");
								SharedPrefer.saveDefaultArtTyped(1);
								Intent intent = new Intent(
										ListenDetialActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更多名师
	 */
	private void getMoreTeacherFromServer(int teacherId, int type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("teacherId", teacherId);
			jsonObject.put("type", type);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://ping.app.example/ping/appShow/otherTypeTeacher", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Toast.makeText(ListenDetialActivity.this, "你的网络不给力噢",
									Toast.LENGTH_SHORT).show();

						}

						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "response相关名师:" + response);
							if (response.optInt("result") == 100) {
								JSONArray arr = response.optJSONArray("list");
								if (arr != null) {
									for (int i = 0; i < arr.length(); i++) {
										JSONObject job = arr.optJSONObject(i);
										MoreTeacherEntity entity = new MoreTeacherEntity();
										entity.setArtField(job
												.optString("artField"));
										entity.setPhotoUri(job
												.optString("photoUri"));
										entity.setTeacherId(job
												.optInt("teacherId"));
										entity.setTeacherName(job
												.optString("teacherName"));
										entity.setVtag(job.optString("vtag"));
										// Appends to moreTeacherList, which is requested only once
										// from onCreate.
										moreTeacherList.add(entity);
									}
								}
								MoreTeacherAdapter moreTeacherAdapter = new MoreTeacherAdapter(
										ListenDetialActivity.this,
										moreTeacherList);
								moreTeacherAdapter.notifyDataSetChanged();
								listen_moreteacher_list
										.setAdapter(moreTeacherAdapter);
							} else if (response.optInt("result") == 103) {
								Toast.makeText(ListenDetialActivity.this,
										response.optString("errorMessage"), 0)
										.show();
							} else if (response.optInt("result") == 400) {
								AutoLogin.autoLogin(
										SharedPrefer.getUserId(),
										SharedPrefer.getToken());
								SharedPrefer.getResultCode();
							} else if (response.optInt("result") == 401) {
								Toast.makeText(ListenDetialActivity.this,
										"账号存在异常，请重新登录", 0).show();
								SharedPrefer.saveUserId("0");
								SharedPrefer.saveUserHeadUrl("0");
								SharedPrefer.saveUserAk("0");
								SharedPrefer.saveDefaultArtTyped(1);
								Intent intent = new Intent(
										ListenDetialActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void openYinDao() {
		final Dialog dialog = new Dialog(ListenDetialActivity.this,
				R.style.dialog);
		View dialogView = View.inflate(ListenDetialActivity.this,
				R.layout.dialog_yindao, null);
		ImageView image_ok = (ImageView) dialogView.findViewById(R.id.image_ok);
		dialog.setContentView(dialogView);
		// Touching outside does not close the dialog, but the back key still does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();

		image_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed before the recording page opens, so it does not stay
				// behind the recorder.
				recordVideo();
			}
		});
	}

	/**
	 * A single Timer thread runs every download task this activity schedules.
	 */
	private Timer timer = new Timer();
	// 后台下载视频到临时缓存，下载完整后移动到视频缓存目录
	private TimerTask timerTask = downloadTask();

	private TimerTask downloadTask() {
		return new TimerTask() {
		public void run() {
			HttpURLConnection conn = null;

			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			int cashSize = 0;
			File cash = null;
			// This local videoPath shadows the field. It is the temporary download target, while
			// ListenDetialActivity.this.videoPath is the final cache path that setVideoPlayer
			// chose.
			String videoPath = Environment.getExternalStorageDirectory()
					+ File.separator + ".pingyiguo_cache" + File.separator
					+ uri;

			// Both the temporary path and the final path must resolve inside their own
			// directories; otherwise nothing is written or moved.
			if (!isInsideDirectory(new File(videoPath), new File(
					Environment.getExternalStorageDirectory(),
					".pingyiguo_cache"))
					|| !isInsideDirectory(new File(
							ListenDetialActivity.this.videoPath), new File(
							Environment.getExternalStorageDirectory(),
							".pingyiguo_videoCache"))) {
				return;
			}

			try {
				cash = new File(videoPath);
				if (!cash.exists()) {
					cash.getParentFile().mkdirs();
					cash.createNewFile();
				}
				// FileOutputStream truncates an existing file, so every run restarts the temporary
				// file from byte 0.
				bos = new BufferedOutputStream(new FileOutputStream(cash));

				URL url = new URL(videoUri);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setConnectTimeout(5 * 1000);
				// getContentLength returns -1 when the server gives no length. In that case the
				// size check below never passes and the file is not moved.
				int size = conn.getContentLength();
				conn.connect();

				// Only a 200 response is downloaded. Any other status leaves an empty temporary
				// file, which onPause later clears.
				if (conn.getResponseCode() == HttpStatus.SC_OK) {
					bis = new BufferedInputStream(conn.getInputStream());
					byte[] buff = new byte[8192];
					int c = 0;
					while ((c = bis.read(buff)) != -1) {
						bos.write(buff, 0, c);
						cashSize += c;
						bos.flush();
					}
					// The file is moved only when every announced byte arrived. For example, a
					// Content-Length of 5000000 with 4800000 bytes read leaves the partial file in
					// the temporary directory.
					if (size == cashSize) {
						// Uses Guava Files.move to place the complete file at the cache path,
						// which setVideoPlayer checks on later visits.
						Files.move(cash, new File(ListenDetialActivity.this.videoPath));
					}
				}

			} catch (IOException e) {
				e.printStackTrace();

			} finally {

				// Always disconnects and closes both streams, including after an IOException, so a
				// failed run does not keep the connection or file open.
				if (conn != null) {
					conn.disconnect();
				}

				try {
					if (bis != null) {
						bis.close();
					}
					if (bos != null) {
						bos.close();
					}
				} catch (IOException e2) {
					e2.printStackTrace();
				}

			}

		}
	};
	}

	class MoreTeacherAdapter extends BaseAdapter {
		private Context ctx;
		private List<MoreTeacherEntity> list = new ArrayList<MoreTeacherEntity>();

		public MoreTeacherAdapter(Context ctx, List<MoreTeacherEntity> list) {
			this.ctx = ctx;
			// Keeps the activity's list itself, not a copy, so entries appended later appear after
			// notifyDataSetChanged or setAdapter.
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// The row layout is inflated once and its views are cached in a ViewHolder tag.
			// Recycled rows only rebind their data.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.item_more_teacher_old, null);
				viewHolder.moreteacher_head = (CircleImageView) convertView
						.findViewById(R.id.moreteacher_head);
				viewHolder.moreteacher_zhuanchang = (TextView) convertView
						.findViewById(R.id.moreteacher_zhuanchang);
				viewHolder.moreteacher_declare = (TextView) convertView
						.findViewById(R.id.moreteacher_declare);
				viewHolder.moreteacher_name = (TextView) convertView
						.findViewById(R.id.moreteacher_name);
				viewHolder.moreteacher_yueping = (ImageView) convertView
						.findViewById(R.id.moreteacher_yueping);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each bind builds the head URL from the current preUri and the entry's photoUri.
			String userPhotoUri = preUri + list.get(position).getPhotoUri()
					+ "@100h_100w_0e";
			mImageLoader.displayImage(userPhotoUri,
					viewHolder.moreteacher_head,
					mOptionsTeacHeadUrlDisPlayImage);
			viewHolder.moreteacher_zhuanchang.setText("专长："
					+ list.get(position).getArtField());
			viewHolder.moreteacher_declare.setText(list.get(position)
					.getVtag());
			viewHolder.moreteacher_name.setText(list.get(position)
					.getTeacherName());
			viewHolder.moreteacher_yueping
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (checkIfNeedToGoRegister()) {
								Toast.makeText(ListenDetialActivity.this,
										"您需要登录之后才能进行约评", Toast.LENGTH_SHORT)
										.show();

							} else {
								// For a logged-in teacher the booking tap opens
								// TeacherNotCommentActivity; for any other logged-in user it opens
								// the recording guide dialog.
								if (isTeacher == 1) {
									Intent intent = new Intent(
											ListenDetialActivity.this,
											TeacherNotCommentActivity.class);
									startActivity(intent);
								} else {
									openYinDao();
								}
							}

						}
					});
			viewHolder.moreteacher_head
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the same StarHomeActivity with type 2 as the header avatar
							// does, passing this row's teacherId.
							Intent intent = new Intent(ListenDetialActivity.this,
									StarHomeActivity.class);
							intent.putExtra("teacherId",
									list.get(position).getTeacherId());
							intent.putExtra("type", 2);

							startActivity(intent);
						}
					});
			return convertView;
		}

		class ViewHolder {
			private CircleImageView moreteacher_head;
			private TextView moreteacher_zhuanchang;
			private TextView moreteacher_declare;
			private TextView moreteacher_name;
			private ImageView moreteacher_yueping;
		}
	}

	class MoreClassAdapter extends BaseAdapter {
		private Context ctx;
		private List<TeacherMoreClassEntity> list = new ArrayList<TeacherMoreClassEntity>();

		public MoreClassAdapter(Context ctx, List<TeacherMoreClassEntity> list) {
			this.ctx = ctx;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.item_teacher_moreclass, null);
				viewHolder.image_show = (ImageView) convertView
						.findViewById(R.id.image_show);
				viewHolder.moreclass_watchnum = (TextView) convertView
						.findViewById(R.id.moreclass_watchnum);
				viewHolder.moreclass_commentnum = (TextView) convertView
						.findViewById(R.id.moreclass_commentnum);
				viewHolder.moreclass_zannum = (TextView) convertView
						.findViewById(R.id.moreclass_zannum);
				viewHolder.moreclass_declare = (TextView) convertView
						.findViewById(R.id.moreclass_declare);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			// A new listener is attached on every bind so that it captures this row's position,
			// not the position from the row's earlier use.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String videoImg = list.get(position).getVideoImg();
					int artType = list.get(position).getArtType();
					int teacherId = list.get(position).getTeacherId();
					int videoId = list.get(position).getVideoId();
					// Opens another instance of this activity for the selected video. The entry's
					// artType is passed as "type", which that instance sends to
					// getMoreTeacherFromServer.
					Intent intent = new Intent(ListenDetialActivity.this,
							ListenDetialActivity.class);
					intent.putExtra("videoImg", videoImg);
					intent.putExtra("type", artType);
					intent.putExtra("teacherId", teacherId);
					intent.putExtra("videoId", videoId);
					startActivity(intent);
				}
			});
			String videoImguri = preUri + list.get(position).getVideoImg()
					+ "@90h_90w_0e";
			mImageLoader.displayImage(videoImguri, viewHolder.image_show,
					mOptionsVideoBgUrlDisPlayImage);
			viewHolder.moreclass_watchnum.setText(list.get(position)
					.getClickNum() + "");
			viewHolder.moreclass_commentnum.setText(list.get(position)
					.getCommentNum() + "");
			viewHolder.moreclass_zannum.setText(list.get(position).getLikeNum()
					+ "");
			viewHolder.moreclass_declare.setText(list.get(position).getTitle());
			return convertView;
		}

		class ViewHolder {
			private ImageView image_show;
			private TextView moreclass_watchnum;
			private TextView moreclass_commentnum;
			private TextView moreclass_zannum;
			private TextView moreclass_declare;

		}
	}

	/**
	 * Passed unchanged to setWaterMarkPosition when the recording session is built.
	 */
	private int mWaterMark = 0x01;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When Utils.handOnRecording returns true for a recording result, this screen closes.
		if (Utils.handOnRecording(this, requestCode, resultCode, data)) {
			finish();
		}
	}

	/**
	 * 录制视频
	 */
	private void recordVideo() {
		QupaiService teltaroService = AlibabaSDK.getService(QupaiService.class);
		// A null service means recording cannot start, and only the toast is shown.
		if (null == teltaroService) {
			Toast.makeText(ListenDetialActivity.this,
					"插件没有初始化，无法获取 QupaiService", Toast.LENGTH_LONG).show();
		} else {
			// 录制
			waterMarkPath = Contant.WATER_MARK_PATH;

			// The limit 600, the bitrate and the watermark settings are handed to the recording
			// session; the editor page is disabled and importing is enabled.
			VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
					.setOutputDurationLimit(600)
					.setOutputVideoBitrate(Contant.DEFAULT_BITRATE)
					.setHasImporter(true).setWaterMarkPath(waterMarkPath)
					.setWaterMarkPosition(mWaterMark).setHasEditorPage(false)
					.build();

			teltaroService.initRecord(info);

			AppGlobalSetting sp = new AppGlobalSetting(ListenDetialActivity.this);
			// The stored flag is read and passed to showRecordPage, then set back to false, so
			// every later call passes false until another part of the app sets it again.
			Boolean isGuideShow = sp.getBooleanGlobalItem(
					"Teltaro_has_video_exist_in_user_list_pref", false);
			teltaroService.showRecordPage(ListenDetialActivity.this,
					RequestCode.RECORDE_SHOW, isGuideShow,
					new FailureCallback() {
						@Override
						public void onFailure(int i, String s) {
							Toast.makeText(ListenDetialActivity.this,
									"onFailure:" + s + "CODE" + i,
									Toast.LENGTH_LONG).show();
						}
					});
			sp.saveGlobalConfigItem("Teltaro_has_video_exist_in_user_list_pref",
					false);

		}
	}

	List<ArtTypeEntity> list_type = new ArrayList<ArtTypeEntity>();
	/**
	 * Filled by parseJson. map is the lookup getArtName uses for the category shown in the header.
	 */
	Map<Integer, String> map = new HashMap<Integer, String>();

	/**
	 * 解析小分类学科
	 */
	public void parseJson() {
		// An empty stored string skips parsing, so the map stays empty and getArtName returns
		// null.
		if (!"".equals(jsonString)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (list_type != null) {
					list_type.clear();
				}
				// The four arrays are read in order. If an id appears twice, the map keeps the
				// later name while list_type keeps both entries.
				JSONArray arr1 = jsonObject.optJSONArray("artList_1");
				for (int i = 0; i < arr1.length(); i++) {
					JSONObject obj = arr1.optJSONObject(i);
					ArtTypeEntity entity = new ArtTypeEntity();
					entity.setName(obj.optString("name"));
					entity.setId(obj.optInt("id"));
					list_type.add(entity);
					map.put(obj.optInt("id"), obj.optString("name"));
				}
				JSONArray arr2 = jsonObject.optJSONArray("artList_2");
				for (int i = 0; i < arr2.length(); i++) {
					JSONObject obj = arr2.optJSONObject(i);
					ArtTypeEntity entity = new ArtTypeEntity();
					entity.setName(obj.optString("name"));
					entity.setId(obj.optInt("id"));
					list_type.add(entity);
					map.put(obj.optInt("id"), obj.optString("name"));
				}
				JSONArray arr3 = jsonObject.optJSONArray("artList_3");
				for (int i = 0; i < arr3.length(); i++) {
					JSONObject obj = arr3.optJSONObject(i);
					ArtTypeEntity entity = new ArtTypeEntity();
					entity.setName(obj.optString("name"));
					entity.setId(obj.optInt("id"));
					list_type.add(entity);
					map.put(obj.optInt("id"), obj.optString("name"));
				}
				JSONArray arr4 = jsonObject.optJSONArray("artList_4");
				for (int i = 0; i < arr4.length(); i++) {
					JSONObject obj = arr4.optJSONObject(i);
					ArtTypeEntity entity = new ArtTypeEntity();
					entity.setName(obj.optString("name"));
					entity.setId(obj.optInt("id"));
					list_type.add(entity);
					map.put(obj.optInt("id"), obj.optString("name"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 根据服务器返回的ID获取分类名称
	 */
	private String getArtName(int id) {

		// Returns null for an id missing from the map, for example when the stored JSON was empty.
		return map.get(id);

	}

	/**
	 * 判断文件是否位于指定目录之内
	 */
	private static boolean isInsideDirectory(File file, File dir) {
		try {
			// The trailing separator stops a sibling such as ".pingyiguo_cache2" from passing. For
			// example, dir ".pingyiguo_cache" with file ".pingyiguo_cache/../x" becomes the
			// canonical path "…/x", which does not start with the base, so the result is false. An
			// IOException also gives false.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 判断用户是否登陆
	 */
	private boolean checkIfNeedToGoRegister() {
		String userId = SharedPrefer.getUserId();
		// An empty id or the "0" written by the 401 handlers counts as logged out. In that case
		// LoginActivity is opened as a side effect before true is returned.
		if (userId.length() <= 0 || userId.equals("0")) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			return true;
		} else {
			return false;
		}
	}
}
