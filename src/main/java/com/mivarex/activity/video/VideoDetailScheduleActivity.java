/*
 * Shows details for one schedule entry and plays its video, picking one of two server endpoints by
 * the intentType extra. onCreate runs the setup steps in a fixed order, and the detail response
 * then fills the text views, the head image and the player. When the player helper reports a
 * network source, a background thread downloads the same video into a cache file and moves it into
 * the download folder once the byte count matches. The isDown flag is shared between the lifecycle
 * callbacks and that thread, letting onPause and onStop cut the download short.
 */
package com.mivarex.activity.video;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.io.Files;
import com.mivarex.R;
import com.mivarex.utils.DeleteCache;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.Utils;
import com.mivarex.utils.VideoPlayerUtil;
import com.mivarex.view.CircleImageView;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailScheduleActivity extends Activity implements
		View.OnClickListener {
	private VDVideoView video_videoPlayer;
	private RelativeLayout relative_videoPlayer;
	private ImageView image_back;
	private TextView text_exam, text_title, text_name, text_progress,
			text_question, text_info;
	private CircleImageView circle_head;
	private LinearLayout linear_1, linear_2;
	private Activity activity;
	private String uri, preUri, preVideoUri, videoPath, videoUri;
	private int intentType;
	private Context context;
	private int videoId;
	private static final String TAG = "VideoDetailSchedule";
	private ImageLoader imageLoader;
	private DisplayImageOptions optionsPhoto, optionsPhoto2;
	/**
	 * Read by the download thread before each chunk is written; once onPause or onStop clears it,
	 * the loop stops and the partial file is not moved.
	 */
	private boolean isDown=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are found before initData configures them, and loadData sends the request whose
		// callback writes into them.
		setView();
		initView();
		initData();
		loadData();
		viewSetAdapter();
		widgetClick();
	}

	protected void setView() {
		setContentView(R.layout.activity_videodetailschedule);
	}

	protected void initView() {
		relative_videoPlayer = (RelativeLayout) findViewById(R.id.relative_videoPlayer);
		video_videoPlayer = (VDVideoView) findViewById(R.id.video_videoPlayer);
		image_back = (ImageView) findViewById(R.id.image_back);
		text_exam = (TextView) findViewById(R.id.text_exam);
		text_title = (TextView) findViewById(R.id.text_title);
		circle_head = (CircleImageView) findViewById(R.id.circle_head);
		text_name = (TextView) findViewById(R.id.text_name);
		text_progress = (TextView) findViewById(R.id.text_progress);
		text_question = (TextView) findViewById(R.id.text_question);
		text_info = (TextView) findViewById(R.id.text_info);
		linear_1 = (LinearLayout) findViewById(R.id.linear_1);
		linear_2 = (LinearLayout) findViewById(R.id.linear_2);

	}

	protected void initData() {
		intentType = getIntent().getIntExtra("intentType", 0);
		videoId = getIntent().getIntExtra("videoId", 0);
		context = this;
		activity = this;
		imageLoader = ImageLoader.getInstance();
		optionsPhoto = ImageLoaderUtils.asyncImageCircle();
		optionsPhoto2 = ImageLoaderUtils.asyncImageCircle();
		SystemUtils.getAdaptationWH(720, relative_videoPlayer, activity);
		video_videoPlayer.setVDVideoViewContainer((ViewGroup) video_videoPlayer
				.getParent());
		// Value 1 shows linear_1; every other value, including the default 0, shows linear_2.
		if (intentType == 1) {
			linear_1.setVisibility(View.VISIBLE);
		} else {
			linear_2.setVisibility(View.VISIBLE);
		}
	}

	protected void loadData() {
		// Same split as in initData: 1 picks appKao/videoDetail, every other value
		// appV4/teacherOrderInfo.
		if (intentType == 1) {
			getVideoInfoFromServer("appKao/videoDetail");
		} else {
			getVideoInfoFromServer("appV4/teacherOrderInfo");
		}
	}

	protected void viewSetAdapter() {
		image_back.setOnClickListener(this);
	}

	protected void widgetClick() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_back:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		video_videoPlayer.pause();
		//删除缓存
		DeleteCache.deleteFilesByDirectory(new File(Environment.getExternalStorageDirectory()+File.separator+"com.mivarex"+File.separator+"cache"));
		isDown=false;
	}
	@Override
	protected void onStop() {
		super.onStop();
		isDown=false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		video_videoPlayer.release(true);// 释放播放内核占用的内存
		video_videoPlayer.unRegisterSensorManager();// 注销横竖屏切换的监听
	}

	private void getVideoInfoFromServer(String loadUri) {
		try {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", videoId);
			// Only intentType 2 adds a type field; other values send just the id.
			if(intentType==2){
				jsonObject.put("type", intentType);
			}
			Log.i(TAG, videoId + "");
			HttpUtils.postRequest(loadUri, jsonObject,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.e(TAG, "课程表视频详情：" + errorResponse);
							Utils.shortToast(context, "你的网络不给力哦");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "课程表视频详情：" + response);
							int result = response.optInt("result");
							if (result == 100) {
								preUri = response.optString("preUri");
								preVideoUri = response.optString("preVideoUri");
								JSONObject info = response
										.optJSONObject("info");
								// The two endpoints differ. For intentType 2 the photo and video
								// are prefixed with preUri and preVideoUri. For intentType 1 the
								// video uses preVideoUri and the photo is the current user's own
								// head image.
								if(intentType == 2){
									text_exam.setText(info
											.optString("courseName"));
									text_title.setText(info
											.optString("title"));
									text_name.setText(info
											.optString("userName"));
									String photo = preUri
											+ info.optString("userPhoto")
											+ "@90h_90w_0e";
									imageLoader.displayImage(photo, circle_head,
											optionsPhoto);
									videoUri = preVideoUri
											+ info.optString("videoUri");
								}else if (intentType == 1) {
									text_exam.setText(info
											.optString("kaoChangName"));
									text_title.setText(info
											.optString("title"));
									text_name.setText(info
											.optString("userName"));
									String photo = SharedPrefer
											.getUserHeadUrl() + "@90h_90w_0e";
									imageLoader.displayImage(photo, circle_head,
											optionsPhoto2);
									videoUri = preVideoUri
											+ info.optString("videoUri");
								}
								// uri keeps the raw videoUri value from the response and names
								// both the cache file and the final file, while videoUri is the
								// full remote address. If intentType is neither 1 nor 2, neither
								// branch above runs and videoUri keeps its previous value.
								uri = info.optString("videoUri");
								videoPath = Environment.getExternalStorageDirectory()+File.separator+"com.mivarex"+File.separator+"videoDownload"+ File.separator +uri;
								// 设置视频
								boolean isNet=VideoPlayerUtil.setVideoPlayer(uri, videoUri, video_videoPlayer, context);
								if(isNet){
									//如果是网络资源那么保存一份本地缓存
									putVideoCache(videoPath, videoUri, uri);
								}
								// Status 1 or 2 shows progress so far and 3 shows it finished; any
								// other status leaves the progress text unchanged.
								if (info.optInt("status") == 1
										|| info.optInt("status") == 2) {
									text_progress.setText("学习至"
											+ info.optString("content"));
								} else if (info.optInt("status") == 3) {
									text_progress.setText(info
											.optString("content") + "学习结束");
								}
								text_question.setText(info.optString("issue"));
								text_info.setText("面试考场：" + info.optString("kaoChangName") + "\n学员志愿："
										+ info.optString("content"));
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
	 * Compares canonical paths, so segments such as .. are resolved before the check, and the
	 * appended separator stops a sibling such as cache2 from matching by prefix. Example: uri ../x
	 * resolves outside the cache folder, the check fails and the download is skipped.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Runs on a new thread and touches no views. The body goes to the cache folder first and is
	 * moved to videoPath only when the bytes written equal the reported length, so a short
	 * transfer stays in the cache folder.
	 */
	private void putVideoCache(final String videoPath,final String videoUri,final String uri) {
		new Thread(new Runnable(){

			@Override
			public void run() {
				HttpURLConnection conn = null;
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				int cashSize = 0;
				// 下载中的临时缓存文件，下载完整后移动到 videoPath
				String cachePath = Environment.getExternalStorageDirectory() + File.separator + "com.mivarex"
						+ File.separator + "cache" + File.separator
						+ uri;
				try {
					File cacheFile = new File(cachePath);
					File videoFile = new File(videoPath);
					File cacheDir = new File(Environment.getExternalStorageDirectory() + File.separator + "com.mivarex"
							+ File.separator + "cache");
					File downloadDir = new File(Environment.getExternalStorageDirectory() + File.separator + "com.mivarex"
							+ File.separator + "videoDownload");
					// Both paths are built from the server-supplied uri, so both are checked
					// before any file is created.
					if (!isInsideDirectory(cacheDir, cacheFile)
							|| !isInsideDirectory(downloadDir, videoFile)) {
						return;
					}
					if (!cacheFile.exists()) {
						cacheFile.getParentFile().mkdirs();
						cacheFile.createNewFile();
					}
					// The output file is opened, and truncated, before connecting, so a non-200
					// response leaves an empty cache file behind.
					bos = new BufferedOutputStream(new FileOutputStream(
							cacheFile));
					URL url = new URL(videoUri);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.setConnectTimeout(5000);
					// 长度
					int size = conn.getContentLength();
					conn.connect();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						bis = new BufferedInputStream(conn.getInputStream());
						int c;
						byte[] buff = new byte[1024 * 8];
						while ((c = bis.read(buff)) != -1) {
							if(!isDown){
								break;
							}
							bos.write(buff, 0, c);
							cashSize += c;
							bos.flush();
						}
						// Example: a 1,000,000-byte body read in full gives cashSize 1,000,000 and
						// is moved; a break after 500,000 bytes leaves it in the cache folder.
						if(size==cashSize){
							Files.move(cacheFile, videoFile);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs whether the loop finished, broke early or threw, so the connection and
					// both streams are released in each case.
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
}
