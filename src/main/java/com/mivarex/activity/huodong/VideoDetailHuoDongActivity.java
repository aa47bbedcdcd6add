/*
 * Shows one contest-entry video with its author, counts and related entries, and lets the user
 * like, report, comment on, share or tip it. onCreate binds views, reads the video id from the
 * intent and posts it to "appActivity/video". The success callback fills the header, installs the
 * share handler, configures the player and fills the related-video grid. When
 * VideoPlayerUtil.setVideoPlayer returns true, a background thread downloads the video into a
 * cache directory and moves it into a download directory once complete. The isDown flag is shared
 * between the lifecycle callbacks and that thread; onPause and onStop clear it to stop the
 * download loop.
 */
package com.mivarex.activity.huodong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.io.Files;
import com.mivarex.R;
import com.mivarex.activity.mine.UserHomeActivity;
import com.mivarex.activity.pay.DashangActivity;
import com.mivarex.adapter.VideoDetailHuoDongAdapter;
import com.mivarex.entity.VideoDetailHuoDongEntity;
import com.mivarex.utils.DeleteCache;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.UmengShare;
import com.mivarex.utils.Utils;
import com.mivarex.utils.VideoPlayerUtil;
import com.mivarex.view.CircleImageView;
import com.mivarex.view.NoScrollGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.sinavideo.sdk.VDVideoView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: VideoDetailHuoDongActivity
 * @Description: 活动作品详情播放页面
 * 
 */
public class VideoDetailHuoDongActivity extends Activity implements
		OnClickListener {

	/**
	 * Log tag for the server callbacks; the reward dialog logs under a literal of the same text.
	 */
	private static final String TAG = "VideoDetailHuoDong";

	private VDVideoView video_videoPlayer;// 视频播放控件
	private RelativeLayout relative_videoPlayer, rl_dashang;// 视频view，打赏layout
	private ImageView image_play, image_back, image_share, image_report,
			image_comment;// 播放按钮，返回键，分享，举报,评论
	private TextView text_title, text_name, text_commentNum, text_zanNum,
			text_dashangNum;// 标题，名字，评论数，点赞数，打赏数
	private CircleImageView circle_head;// 头像
	private VideoDetailHuoDongAdapter adapter;// 视频适配器
	/**
	 * Filled from the "list" array of each detail response and handed to the grid adapter; entries
	 * are appended, never cleared.
	 */
	private List<VideoDetailHuoDongEntity> list = new ArrayList<VideoDetailHuoDongEntity>();
	private DisplayImageOptions optionsPhoto;// 头像options
	private ImageLoader imageLoader;// imageLoader对象
	/**
	 * All set in the detail success callback. uri is the relative video name and is used as the
	 * file name in both the cache and download directories, while videoUri is preVideoUri plus
	 * that name.
	 */
	private String title, userName, videoUri, photo, price, uri, videoPath,
			preUri, preVideoUri;// 标题，用户名，视频地址，头像，打赏金额,视频名称，视频缓存地址
	private Context context;
	private Activity activity;
	/**
	 * likeNum holds the server count from the detail response; a successful like displays likeNum
	 * + 1 without changing the field.
	 */
	private int videoId, userId, likeNum;// 视频id，用户id，点赞数
	private NoScrollGridView grid_video;// 相关活动视频展示
	private ImageView image_default;
	private LinearLayout linear_list;
	/**
	 * Read by the download thread before each chunk is written; starts true, and onPause and
	 * onStop set it false.
	 */
	private boolean isDown = true;

	// 打赏对话框控件
	private TextView text_close;
	/**
	 * Reassigned each time the reward dialog is built in onClick.
	 */
	private EditText et_price;
	private ImageView iv_dashang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		initView();
		initData();
		loadData();
		widgetClick();
	}

	protected void setView() {
		setContentView(R.layout.activity_videodetailhuodong);
	};

	protected void initView() {
		video_videoPlayer = (VDVideoView) findViewById(R.id.video_videoPlayer);
		relative_videoPlayer = (RelativeLayout) findViewById(R.id.relative_videoPlayer);
		rl_dashang = (RelativeLayout) findViewById(R.id.rl_dashang);
		image_play = (ImageView) findViewById(R.id.image_play);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_share = (ImageView) findViewById(R.id.image_share);
		image_report = (ImageView) findViewById(R.id.image_report);
		text_title = (TextView) findViewById(R.id.text_title);
		circle_head = (CircleImageView) findViewById(R.id.circle_head);
		text_name = (TextView) findViewById(R.id.text_name);
		image_comment = (ImageView) findViewById(R.id.image_comment);
		text_commentNum = (TextView) findViewById(R.id.text_commentNum);
		text_zanNum = (TextView) findViewById(R.id.text_zanNum);
		text_dashangNum = (TextView) findViewById(R.id.text_dashangNum);
		grid_video = (NoScrollGridView) findViewById(R.id.grid_video);
		image_default = (ImageView) findViewById(R.id.image_default);
		linear_list = (LinearLayout) findViewById(R.id.linear_list);
	};

	protected void initData() {
		// Defaults to 0 when the extra is missing, and that 0 is then sent as the request id.
		videoId = getIntent().getIntExtra("videoId", 0);
		context = this;
		activity = this;
		imageLoader = ImageLoader.getInstance();
		optionsPhoto = ImageLoaderUtils.asyncImageCircle();
		grid_video.setFocusable(false);

		// 设置视频view的宽高
		int videoWH = 720;
		SystemUtils.getAdaptationWH(videoWH, relative_videoPlayer, activity);

		video_videoPlayer.setVDVideoViewContainer((ViewGroup) video_videoPlayer
				.getParent());

	};

	protected void loadData() {
		getVideoInfoFromServer("appActivity/video");
	};

	protected void widgetClick() {
		image_back.setOnClickListener(this);
		image_comment.setOnClickListener(this);
		image_report.setOnClickListener(this);
		text_zanNum.setOnClickListener(this);
		circle_head.setOnClickListener(this);
		rl_dashang.setOnClickListener(this);
	};

	@Override
	public void onClick(View v) {
		// The share button is absent here because its listener is attached only after the detail
		// response succeeds, so tapping it earlier does nothing.
		switch (v.getId()) {
		case R.id.image_back: {
			finish();
			break;
		}
		case R.id.circle_head: {
			Intent intent = new Intent(context, UserHomeActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("userName", userName);
			intent.putExtra("userPhoto", photo);
			intent.putExtra("intentType", 1);
			startActivity(intent);
			break;
		}
		case R.id.image_report: {
			if (Utils.checkIfNeedToGoRegister(context)) {
				Utils.shortToast(context, "只有登录了才可以举报");
			} else {
				HttpUtils.reportToServer(videoId, 1, context);
			}
			break;
		}
		case R.id.rl_dashang: {

			if (Utils.checkIfNeedToGoRegister(context)) {
				Utils.shortToast(context, "只有登录了才可以打赏");
			} else {
				// Playback is paused before the dialog opens so the video doesn't keep running
				// behind it.
				if (video_videoPlayer.getIsPlaying()) {
					video_videoPlayer.pause();
				}
				final Dialog dialog = new Dialog(this, R.style.dialog);
				View views = View.inflate(this, R.layout.dialog_dashang, null);
				text_close = (TextView) views.findViewById(R.id.text_close);
				et_price = (EditText) views.findViewById(R.id.et_price);
				iv_dashang = (ImageView) views.findViewById(R.id.iv_dashang);
				dialog.setContentView(views);
				// Outside taps leave the dialog open, but the back key still cancels it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(true);
				dialog.show();
				// Any focus change on the amount field asks the dialog window to keep the soft
				// keyboard visible.
				et_price.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						dialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				});
				text_close.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				iv_dashang.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						price = et_price.getText().toString();
						Log.e("VideoDetailHuoDong", "price==" + price);
						// Length check first: empty input or five or more characters is rejected,
						// so "10000" fails here while "1000" reaches the numeric range checks.
						if (price.length() == 0 || price.length() >= 5) {
							Utils.shortToast(VideoDetailHuoDongActivity.this,
									"请输入大于0小于1000的打赏金额");
						} else {
							// Range 1 to 1000 inclusive: "0" gets the too-low toast, "1000" is
							// accepted.
							if (Integer.parseInt(price) < 1) {
								Utils.shortToast(VideoDetailHuoDongActivity.this,"您的打赏金额不能低于1元");

							} else if(Integer.parseInt(price) > 1000) {
								Utils.shortToast(VideoDetailHuoDongActivity.this,"您的打赏金额不能大于1000元");
								
							} else {
								// The amount is passed on as the original string, and this page
								// finishes, which runs onPause and its cache cleanup.
								Intent mintent = new Intent(context, DashangActivity.class);
								mintent.putExtra("videoId", videoId);
								mintent.putExtra("price", price);
								startActivity(mintent);
								Log.e("dashang", "1");
								finish();
							}
						}
					}
				});

			}
			break;
		}
		case R.id.image_comment: {
			Intent intent = new Intent(context,
					ActivityVideoCommentActivity.class);
			intent.putExtra("videoId", videoId);
			startActivity(intent);
			break;
		}
		case R.id.text_zanNum:
			if (Utils.checkIfNeedToGoRegister(context)) {
				Utils.shortToast(context, "只有登录了才可以点赞");
			} else {
				getLikeToServer();
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		// Pauses playback, deletes the files in the cache directory that putVideoCache writes
		// partial downloads into, and clears isDown so a running download stops at its next chunk.
		super.onPause();
		video_videoPlayer.pause();
		// 清除缓存
		DeleteCache.deleteFilesByDirectory(new File(Environment
				.getExternalStorageDirectory()
				+ File.separator
				+ "com.mivarex"
				+ File.separator + "cache"));
		isDown = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isDown = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player and its sensor registration; this runs only after onPause has already
		// paused it.
		video_videoPlayer.release(true);
		video_videoPlayer.unRegisterSensorManager();
	}

	/**
	 * 
	 * @Title: getVideoInfoFromServer
	 * @Description: (获取视频详情)
	 * @param stringUri
	 * @return void
	 */
	private void getVideoInfoFromServer(final String stringUri) {
		JSONObject jsonObject;
		try {
			// Request body is {"id": videoId}.
			jsonObject = new JSONObject();
			jsonObject.put("id", videoId);
			HttpUtils.postRequest(stringUri, jsonObject,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.e(TAG, "视频详情：" + errorResponse);
							Utils.shortToast(context, "你的网络不给力哦");
							// On failure the content area is swapped for the default image.
							linear_list.setVisibility(View.GONE);
							image_default.setVisibility(View.VISIBLE);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "视频详情：" + response);
							// Only result 100 populates the page; any other result leaves the
							// views unchanged without a message.
							if (response.optInt("result") == 100) {
								preUri = response.optString("preUri");
								preVideoUri = response.optString("preVideoUri");
								final JSONObject obj1 = response.optJSONObject("video");
								userId = obj1.optInt("userId");
								text_title.setText(obj1.optString("title"));
								text_dashangNum.setText(obj1.optInt("awardNum")+"");
								userName = obj1.optString("userName");
								text_name.setText(userName);
										likeNum = obj1.optInt("likeNum");
								text_zanNum.setText(likeNum+"");
								text_commentNum.setText(obj1.optInt("commentNum")+"");
						
										// The avatar URL is also the photo passed to
										// UserHomeActivity when the head is tapped.
										photo = preUri
												+ obj1.optString("userPhoto")
												+ "@90h_90w_0e";
										imageLoader.displayImage(photo,
												circle_head, optionsPhoto);

										final String activityName = obj1
												.optString("activityName");
										final String title = obj1
												.optString("title");
										final String videoImg = preUri
												+ obj1.optString("videoImg");
										videoUri = preVideoUri
												+ obj1.optString("videoUri");
										uri = obj1.optString("videoUri");
										// Final location of a fully downloaded copy, under
										// external storage.
										videoPath = Environment
												.getExternalStorageDirectory()
												+ File.separator
												+ "com.mivarex"
												+ File.separator
												+ "videoDownload"
												+ File.separator + uri;
										// The share text and link are captured from this response;
										// the link carries the video id and the entry's
										// activityId.
										image_share
												.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(View v) {
														String shareUri = "appShare/eventVideo?id="
																+ videoId
																+ "&eventId="
																+ obj1.optInt("activityId");
														UmengShare
																.getInstance()
																.shareVideo(
																		activity,
																		"学员"
																				+ userName
																				+ "正在参加活动《"
																				+ activityName
																				+ "》--来自评艺果",
																		"参加活动作品《"
																				+ title
																				+ "》",
																		shareUri,
																		videoImg);
													}
												});
										// Only when this returns true is a background copy of the
										// video downloaded.
										boolean isNet = VideoPlayerUtil
												.setVideoPlayer(uri, videoUri,
														video_videoPlayer,
														context);
							if (isNet) {
								putVideoCache(videoPath, videoUri, uri);
							}
							// Related entries keep relative image and photo names; the adapter
							// receives preUri to build full URLs.
							JSONArray arr = response.optJSONArray("list");
							if (arr != null) {
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.optJSONObject(i);
									VideoDetailHuoDongEntity entity = new VideoDetailHuoDongEntity();
									entity.setVideoImg(obj
											.optString("videoImg"));
									entity.setVideoId(obj
											.optInt("videoId"));
									entity.setTitle(obj.optString("title"));
									entity.setActivityId(obj
											.optInt("activityId"));
									entity.setUserId(obj.optInt("userId"));
									entity.setUserName(obj
											.optString("userName"));
									entity.setUserPhoto(obj
											.optString("userPhoto"));
									entity.setVideoUri(obj
											.optString("videoUri"));
									list.add(entity);
								}
								// A new adapter is built over the shared list on every successful
								// response.
								adapter = new VideoDetailHuoDongAdapter(context,
										activity, preUri, list, 1);
								grid_video.setAdapter(adapter);
							}
						}
					}
				});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @Title: getLikeToServer
	 * @Description: (作品点赞)
	 * @param
	 * @return void
	 */
	private void getLikeToServer() {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("id", videoId);
			HttpUtils.postRequest("appActivity/like", jsonObject,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Utils.shortToast(context, "你的网络不给力哦");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "点赞:" + response);
							// On success the shown count is the loaded count plus one, e.g. 41
							// becomes 42; other results go to HttpUtils.handleCode.
							if (response.optInt("result") == 100) {
								Utils.shortToast(context, "点赞成功");
								text_zanNum.setText(likeNum + 1 + "");
							} else {
								HttpUtils.handleCode(response.optInt("result"), context, response);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Title: putVideoCache
	 * @Description: (缓存视频)
	 * @param
	 * @return void
	 */
	private void putVideoCache(final String videoPath, final String videoUri,
			final String uri) {
		// The download runs off the UI thread and coordinates with the activity only through
		// isDown.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection conn = null;
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				int cashSize = 0;
				// Partial data is written under the cache directory first, using the relative
				// video name as the file name.
				String cachePath = Environment.getExternalStorageDirectory()
						+ File.separator + "com.mivarex" + File.separator
						+ "cache" + File.separator + uri;
				try {
					File cashFile = new File(cachePath);
					File cacheDir = new File(Environment
							.getExternalStorageDirectory()
							+ File.separator + "com.mivarex"
							+ File.separator + "cache");
					File downloadDir = new File(Environment
							.getExternalStorageDirectory()
							+ File.separator + "com.mivarex"
							+ File.separator + "videoDownload");
					// Both targets must resolve inside their directories; for example, a uri of
					// "../x.mp4" resolves outside the cache directory, so the thread returns
					// before writing anything.
					if (!isInsideDir(cacheDir, cashFile)
							|| !isInsideDir(downloadDir, new File(videoPath))) {
						return;
					}
					// Parent directories and an empty file are created on first use; an existing
					// cache file is overwritten by the stream below.
					if (!cashFile.exists()) {
						cashFile.getParentFile().mkdirs();
						cashFile.createNewFile();
					}
					bos = new BufferedOutputStream(new FileOutputStream(cashFile));

					URL url = new URL(videoUri);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.setConnectTimeout(5 * 1000);
					// Content length is read before any bytes arrive; it is -1 when the server
					// sends no length, in which case the completeness check below never matches.
					int size = conn.getContentLength();
					conn.connect();
					int responeCode = conn.getResponseCode();
					if (responeCode == HttpURLConnection.HTTP_OK) {
						bis = new BufferedInputStream(conn.getInputStream());

						byte[] buff = new byte[8 * 1024];
						int c = 0;
						// 页面离开后停止下载
						while ((c = bis.read(buff)) != -1 && isDown) {
							bos.write(buff, 0, c);
							cashSize += c;
							bos.flush();
						}
						// 下载完整后移动到下载目录
						if (size == cashSize) {
							// Guava creates the parent folders and then moves the cache file to
							// videoPath.
							Files.createParentDirs(new File(videoPath));
							Files.move(cashFile, new File(videoPath));
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs on every exit path, including the early return from the directory
					// check, when nothing has been opened yet.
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
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// The trailing separator stops a sibling such as "cache2" from matching "cache", and it
		// also rejects the directory itself.
		String dirPath = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

}
