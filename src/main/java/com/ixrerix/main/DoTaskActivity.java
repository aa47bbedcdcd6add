/*
 * Runs one task screen. On create it fetches the task's state from the preDoing endpoint, fills
 * the labels, and loads any drawing and voice clip, and only then enables the start button.
 * Pressing start switches the button to its end state, starts a one-second Timer whose ticks
 * mHandler handles on the main thread, and may start looping background music. The clock counts
 * down from the server's initTime, or counts up to an hour when initTime is zero or less. Reaching
 * zero, reaching 3600 seconds, or an allowed tap on end calls finishTaskToServer, and a successful
 * finish refreshes the text labels.
 */
package com.ixrerix.main;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrerix.YuErApplication;
import com.ixrerix.tuya.DrawTuyaActivity;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页，待办的一个任务界面
 */
public class DoTaskActivity extends Activity {
	private static final String TAG = "DoTaskActivity";

	/**
	 * Task key from the launching Intent. It selects the title and background music from the
	 * Constants maps and is sent with every request.
	 */
	private String mInputTaskId;

	private ImageView mStartTaskIv;

	private TextView mDaoJiShiTv;
	private TextView mTaskCiShuTv;
	private TextView mEveryTaskCoinTv;
	private TextView mTaskTimeTv;
	private TextView mTaskCoinTv;
	private TextView mTaskDescriptionTv;

	private RelativeLayout mPicRl;
	private ImageView mPicIv;
	private ImageView mUploadPicIv;

	private ImageView mMarkVoiceIv;

	private SimpleDateFormat mDataFormat;

	// 播放服务器上的mp3
	private MediaPlayer mMp3Player;
	// 任务的背景音乐
	private MediaPlayer mBackGroundMusicPlayer;
	// 还没达成目标
	private MediaPlayer mUnFinishPlayer;
	// 达成目标了
	private SoundPool mFinishTaskSoundPool;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsDisPlayImage;

	private String mDateId;

	private String mMp3Url;

	private String mShareBanJiInfo;
	private String mShareCoinNum;
	private String mShareTuyaUrl;
	private String mUploadToken;

	/**
	 * Created on the main thread, so the Timer's background ticks are applied to the views here.
	 * Message 0 is the only one handled, and it means one second has passed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// In count-up mode, 3600 seconds (one hour) is the cap. In countdown mode the
				// clock stops at 0. In both cases the Timer is cancelled before
				// finishTaskToServer, so no further ticks arrive while the request runs.
				if (mIsAdd) {
					if(mDaoJiShiTime < 3600){
						mDaoJiShiTime++;
					}else{
						//时间超过一个小时，自动完成
						if(mTimer != null){
							mTimer.cancel();
							mTimer = null;
						}
						finishTaskToServer();
					}
				} else {
					if (mDaoJiShiTime > 0) {
						mDaoJiShiTime--;
					} else {
						if(mTimer != null){
							mTimer.cancel();
							mTimer = null;
						}
						finishTaskToServer();
					}
				}
				// The clock is shown in seconds and converted to milliseconds for formatTime.
				mDaoJiShiTv.setText(formatTime(mDaoJiShiTime * 1000));
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Delay in milliseconds between the two frames of the voice icon animation.
	 */
	private int TIME = 500;
	private Runnable mChangeMarkVoiceRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Reposts itself before touching the view, so the blink keeps running every 500 ms
				// even if the code below throws. Only onDestroy's removeCallbacks stops it.
				mHandler.postDelayed(this, TIME);
				// The view tag records which drawable is showing, so each run swaps between the
				// two voice images.
				int tag = (Integer) mMarkVoiceIv.getTag();
				if (tag == R.drawable.qiandao_mark_voice) {
					mMarkVoiceIv.setImageResource(R.drawable.qiandao_mark_voice_1);
					mMarkVoiceIv.setTag(R.drawable.qiandao_mark_voice_1);
				} else if (tag == R.drawable.qiandao_mark_voice_1) {
					mMarkVoiceIv.setImageResource(R.drawable.qiandao_mark_voice);
					mMarkVoiceIv.setTag(R.drawable.qiandao_mark_voice);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Non-null only while a task is being timed. The voice toggle uses this to decide whether to
	 * start or pause the background music.
	 */
	private Timer mTimer;
	/**
	 * True means the clock counts up. It becomes false only when the server sends an initTime
	 * greater than 0.
	 */
	private boolean mIsAdd = true;
	/**
	 * -1 means no server data yet, and beginDaoJiShiTimer does nothing while it holds that value.
	 * Afterwards it holds the seconds shown on the clock.
	 */
	private int mDaoJiShiTime = -1;
	/**
	 * Countdown length from the server. It is reported as num when a countdown finishes, because
	 * the live value has reached 0 by then.
	 */
	private int mInitDaoJiShiTime = -1;
	/**
	 * Random 1..16 after a successful finish, and 0 before. Adding 79 gives the displayed and
	 * shared percentage, 80..95 after a finish or 79 before.
	 */
	private int mChaoYueRnum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 保持屏幕常亮
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_do_task);

		mInputTaskId = getIntent().getStringExtra("taskId");

		initAsyncImageLoader();

		mMp3Player = new MediaPlayer();
		// Background track looked up by task id and created from a resource. It loops until it is
		// paused or released.
		mBackGroundMusicPlayer = MediaPlayer.create(DoTaskActivity.this, Constants.mTaskBackGroundMusicMap.get(mInputTaskId));
		mBackGroundMusicPlayer.setLooping(true);

		mUnFinishPlayer = MediaPlayer.create(DoTaskActivity.this, R.raw.unfinish_voice);

		initDoTaskView();

		// Runs after initDoTaskView, because the response handler writes into the views found
		// there.
		getDoTaskInfoFromServer();
	}

	private void initAsyncImageLoader(){
		//异步加载图片
		mImageLoader = ImageLoader.getInstance();
		
		// Images are cached on disk but not in memory, downsampled by powers of two, and drawn
		// with a corner radius of 0. The same placeholder is shown while loading, for an empty URI
		// and on failure.
		mOptionsDisPlayImage = new DisplayImageOptions
				.Builder()
				.showImageOnLoading(R.drawable.news_detail_default_tuya)
				.showImageForEmptyUri(R.drawable.news_detail_default_tuya)
				.showImageOnFail(R.drawable.news_detail_default_tuya)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true)
				.build();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Releases every player and the SoundPool, stops the Timer and the icon animation. Without
		// this, ticks and reposts would keep touching views after the screen is gone.
		if (mMp3Player != null) {
			mMp3Player.release();
			mMp3Player = null;
		}

		if (mBackGroundMusicPlayer != null) {
			mBackGroundMusicPlayer.release();
			mBackGroundMusicPlayer = null;
		}
		
		if (mUnFinishPlayer != null) {
			mUnFinishPlayer.release();
			mUnFinishPlayer = null;
		}
		
		if (mFinishTaskSoundPool != null) {
			mFinishTaskSoundPool.release();
			mFinishTaskSoundPool = null;
		}

		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}

		mHandler.removeCallbacks(mChangeMarkVoiceRunnable);
	}

	private void initDoTaskView() {
		ImageView backIv = (ImageView) this.findViewById(R.id.back_iv);
		backIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DoTaskActivity.this.finish();
			}
		});
		ImageView shareIv = (ImageView) this.findViewById(R.id.share_iv);
		shareIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs a drawing. The picture area becomes visible only once the server
				// has returned an imguri, which also sets mShareTuyaUrl.
				if(mPicRl.getVisibility() == View.GONE){
					Toast.makeText(DoTaskActivity.this, "请上传宝宝照片", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					intent.setClass(DoTaskActivity.this, ShareTaskActivity.class);
					intent.putExtra("taskId", mInputTaskId);
					intent.putExtra("banJi", mShareBanJiInfo);
					intent.putExtra("time", mTaskTimeTv.getText().toString());
					intent.putExtra("coin", mShareCoinNum);
					intent.putExtra("tuyaUrl", mShareTuyaUrl);
					intent.putExtra("uploadToken", mUploadToken);
					// Sends 79 if no finish has happened on this screen yet, otherwise 80..95.
					intent.putExtra("chaoYueNum", mChaoYueRnum + 79);
					DoTaskActivity.this.startActivity(intent);
				}
			}
		});

		TextView taskTitleTv = (TextView) this.findViewById(R.id.task_title_tv);
		taskTitleTv.setText(Constants.mTaskStringMap.get(mInputTaskId));

		mTaskCiShuTv = (TextView) this.findViewById(R.id.task_cishu_tv);
		mEveryTaskCoinTv = (TextView) this.findViewById(R.id.every_task_coin_tv);
		mTaskTimeTv = (TextView) this.findViewById(R.id.task_time_tv);
		mTaskCoinTv = (TextView) this.findViewById(R.id.task_coin_tv);
		mTaskDescriptionTv = (TextView) this.findViewById(R.id.task_description_tv);
		mDaoJiShiTv = (TextView) this.findViewById(R.id.task_daojishi_tv);
		mStartTaskIv = (ImageView) this.findViewById(R.id.start_task_iv);
		mStartTaskIv.setTag(R.drawable.do_task_start_icon);
		// Stays disabled until preDoing succeeds. This keeps the timer from starting before
		// mDaoJiShiTime and mIsAdd are known, and it is disabled again after a successful finish.
		mStartTaskIv.setEnabled(false);
		mStartTaskIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 开始做任务/finish任务
				Log.e(TAG, "kbg, click start task");
				// The tag tells whether the button is in its start state or its end state. Only
				// the first tap starts the timer; later taps try to finish.
				int tag = (Integer) mStartTaskIv.getTag();
				if (tag == R.drawable.do_task_end_icon) {
					// finish task
					if (!mIsAdd) {
						Log.e(TAG, "kbg, is not add");
						// 表示时间没到
						Toast.makeText(DoTaskActivity.this, "宝贝！时间没有到！继续加油耶！", Toast.LENGTH_SHORT).show();
						// 播放时间没有到的声音
						mUnFinishPlayer.start();
					} else {
						// 先做出限制，10秒才能点击finish按钮
						if (mDaoJiShiTime < 10) {
							// 表示时间没到
							Toast.makeText(DoTaskActivity.this, "宝贝！别着急，继续加油耶！", Toast.LENGTH_SHORT).show();
							// 播放时间没有到的声音
							mUnFinishPlayer.start();
						} else {
							if(mTimer != null){
								mTimer.cancel();
								mTimer = null;
							}
							finishTaskToServer();
						}
					}
				} else {
					// start task
					mStartTaskIv.setImageResource(R.drawable.do_task_end_icon);
					mStartTaskIv.setTag(R.drawable.do_task_end_icon);

					beginDaoJiShiTimer();

					// Preference 0 means sound is on, and 1 means muted. This convention is used
					// throughout the file.
					if(SharedPrefer.getDoTaskActivityVoice() == 0){
						mBackGroundMusicPlayer.start();
					}
				}
			}
		});

		mPicRl = (RelativeLayout) this.findViewById(R.id.pic_rl);
		mPicIv = (ImageView) this.findViewById(R.id.pic_iv);
		mUploadPicIv = (ImageView) this.findViewById(R.id.upload_pic_iv);
		mUploadPicIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 上传图片
				Intent intent = new Intent();
				intent.setClass(DoTaskActivity.this, DrawTuyaActivity.class);
				intent.putExtra("taskId", mInputTaskId);
				intent.putExtra("dateId", mDateId);
				// Request code 0 is the one onActivityResult checks for when the drawing screen
				// returns.
				DoTaskActivity.this.startActivityForResult(intent, 0);
			}
		});

		// Shows only minutes and seconds, so for example 125 seconds → 125000 ms → "0205". Whole
		// hours are not shown.
		mDataFormat = new SimpleDateFormat("mmss", Locale.getDefault());
		mMarkVoiceIv = (ImageView) this.findViewById(R.id.mark_voice_iv);
		mMarkVoiceIv.setTag(R.drawable.qiandao_mark_voice);
		mMarkVoiceIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击播放mp3
				Log.e(TAG, "kbg, click mark voice");
				playMp3FromServer();
			}
		});
		// Starts the voice icon blink immediately, even before the server says whether a voice
		// clip exists.
		mHandler.postDelayed(mChangeMarkVoiceRunnable, TIME);

		final ImageView stopTTSVoiceIv = (ImageView) this.findViewById(R.id.stop_voice_icon_iv);
		if(SharedPrefer.getDoTaskActivityVoice() == 1){
			stopTTSVoiceIv.setImageResource(R.drawable.voice_stop_tts_icon);
		}
		stopTTSVoiceIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(SharedPrefer.getDoTaskActivityVoice() == 1){
					SharedPrefer.saveDoTaskActivityVoice(0);
					stopTTSVoiceIv.setImageResource(R.drawable.voice_play_tts_icon);
					// Music is started or paused only while a task is being timed. Changing the
					// setting before start simply decides whether pressing start will play it.
					if(mTimer != null && mBackGroundMusicPlayer != null){
						mBackGroundMusicPlayer.start();
					}
				}else{
					SharedPrefer.saveDoTaskActivityVoice(1);
					stopTTSVoiceIv.setImageResource(R.drawable.voice_stop_tts_icon);
					if(mTimer != null && mBackGroundMusicPlayer != null){
						mBackGroundMusicPlayer.pause();
					}
				}
			}
		});

		//soundpool加载声音，finish的时候播放
		mFinishTaskSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
		Log.i(TAG, "kbg, load raw");
		// Loaded ahead of time so the finish sound can play without delay. This single load is the
		// sample later played by finishTaskToServer.
		mFinishTaskSoundPool.load(YuErApplication.getContext(), R.raw.m40, 1);
	}

	private void beginDaoJiShiTimer(){
		// Only schedules once server data has replaced the -1 sentinel. The first tick fires
		// immediately and then one follows every 1000 ms.
		if(mDaoJiShiTime != -1){
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			}, 0, 1000);
		}
	}
	
	private String formatTime(long time) {
		Date date = new Date(time);
		String formatDate = mDataFormat.format(date);
		return formatDate;
	}

	private void playMp3FromServer() {
		Log.e(TAG, "kbg, playMp3FromServer");
		if (mMp3Url != null && mMp3Url.length() > 0) {
			Uri uri = Uri.parse(mMp3Url);

			// The player is reset to idle before setDataSource, so a clip can be replayed or
			// replaced by a new click mid-playback.
			if(mMp3Player.isPlaying()){
				mMp3Player.stop();
			}
			mMp3Player.reset();

			try {
				mMp3Player.setDataSource(DoTaskActivity.this, uri);
				mMp3Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				// Preparation runs in the background, and playback starts in the prepared
				// callback. Errors in this setup are only logged, leaving the click with no
				// effect.
				mMp3Player.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			mMp3Player.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.e(TAG, "kbg, mp3 player onCompletion");
					// Returns the player to idle after playback, ready for the next setDataSource.
					mp.reset();
				}
			});
		}
	}

	private void getDoTaskInfoFromServer() {
		Log.i(TAG, "kbg, getDoTaskInfoFromServer");

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("taskId", mInputTaskId);
            jsonObject.put("appType", "3");
			RequestParams requestParams = new RequestParams();
			requestParams.put("requestData", jsonObject.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10000);
			client.post(Constants.URL + "appBaby/preDoing", requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);

					Log.i(TAG, "kbg, onFailure");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					// Fields are read only when result equals 100. Any other value, or a failed
					// request, leaves the start button disabled.
					if (response.optInt("result") == 100) {
						mDateId = response.optString("dateId");
						mInitDaoJiShiTime = response.optInt("initTime");
						mDaoJiShiTime = response.optInt("initTime");
						// A positive initTime selects countdown mode. Zero or less keeps count-up,
						// starting from that value.
						if(mDaoJiShiTime > 0){
							mIsAdd = false;
						}
						mDaoJiShiTv.setText(formatTime(mDaoJiShiTime * 1000));
						mTaskCiShuTv.setText("今天还有" + response.optString("times") + "次任务");
						mEveryTaskCoinTv.setText("每次奖励" + response.optString("coinNum") + "个金币");

						mShareBanJiInfo = response.optString("className");
						mShareCoinNum = response.optString("nowCoinNum");

						// bestTime is in seconds; for example 125 gives 2分5秒.
						int min = response.optInt("bestTime") / 60;
						int second = response.optInt("bestTime") % 60;
						mTaskTimeTv.setText("今日成绩：" + min + "分" + second + "秒");
						mTaskCoinTv.setText("已获得" + response.optString("nowCoinNum") + "个金币");
						mTaskDescriptionTv.setText("任务说明：" + response.optString("comment"));

						String imguri = response.optString("imguri");
						if(imguri != null && imguri.length() > 0){
							mUploadPicIv.setVisibility(View.GONE);
							mPicRl.setVisibility(View.VISIBLE);
							// The displayed and shared image URL is built from the server prefix,
							// the image path and a fixed sizing query.
							String tuyaUrl = response.optString("preUserUri") + response.optString("imguri")+"?imageView2/1/w/326/h/458";
							mImageLoader.displayImage(tuyaUrl, mPicIv,mOptionsDisPlayImage);
							mShareTuyaUrl = tuyaUrl;
						}else{
							mUploadPicIv.setVisibility(View.VISIBLE);
							mPicRl.setVisibility(View.GONE);
						}

						String voiceUri = response.optString("voiceUri");
						if(voiceUri != null && voiceUri.length() > 0){
							mMarkVoiceIv.setVisibility(View.VISIBLE);
							// The voice icon is shown and playable only when voiceUri is
							// non-empty. The URL uses the same prefix as the image.
							mMp3Url = response.optString("preUserUri") + voiceUri;
						}else{
							mMarkVoiceIv.setVisibility(View.GONE);
						}

						mStartTaskIv.setEnabled(true);
						mUploadToken = response.optString("uploadToken");
					}
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls the same preDoing endpoint but updates only the picture, voice and upload token. The
	 * running clock and button state are left unchanged.
	 */
	private void getDoTaskImageAndVoiceFromServer() {
		Log.i(TAG, "kbg, getDoTaskImageAndVoiceFromServer");

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("taskId", mInputTaskId);
			RequestParams requestParams = new RequestParams();
			requestParams.put("requestData", jsonObject.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10000);
			client.post(Constants.URL + "appBaby/preDoing", requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);

					Log.i(TAG, "kbg, onFailure");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					if (response.optInt("result") == 100) {
						String imguri = response.optString("imguri");
						if(imguri != null && imguri.length() > 0){
							mUploadPicIv.setVisibility(View.GONE);
							mPicRl.setVisibility(View.VISIBLE);
							String tuyaUrl = response.optString("preUserUri") + response.optString("imguri")+"?imageView2/1/w/326/h/458";
							mImageLoader.displayImage(tuyaUrl, mPicIv,mOptionsDisPlayImage);
							mShareTuyaUrl = tuyaUrl;
						}else{
							mUploadPicIv.setVisibility(View.VISIBLE);
							mPicRl.setVisibility(View.GONE);
						}

						String voiceUri = response.optString("voiceUri");
						if(voiceUri != null && voiceUri.length() > 0){
							mMarkVoiceIv.setVisibility(View.VISIBLE);
							mMp3Url = response.optString("preUserUri") + voiceUri;
						}else{
							mMarkVoiceIv.setVisibility(View.GONE);
						}

						mUploadToken = response.optString("uploadToken");
					}
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes only the counters, share fields, best time, coin totals and description after a
	 * finish. The timer fields are not touched, so a finished clock is not restarted.
	 */
	private void getDoTaskTxtInfoFromServer() {
		Log.i(TAG, "kbg, getDoTaskTxtInfoFromServer");

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("taskId", mInputTaskId);
			RequestParams requestParams = new RequestParams();
			requestParams.put("requestData", jsonObject.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10000);
			client.post(Constants.URL + "appBaby/preDoing", requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);

					Log.i(TAG, "kbg, onFailure");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					if (response.optInt("result") == 100) {
						mTaskCiShuTv.setText("今天还有" + response.optString("times") + "次任务");
						mEveryTaskCoinTv.setText("每次奖励" + response.optString("coinNum") + "个金币");

						mShareBanJiInfo = response.optString("className");
						mShareCoinNum = response.optString("coinNum");

						int min = response.optInt("bestTime") / 60;
						int second = response.optInt("bestTime") % 60;
						mTaskTimeTv.setText("今日成绩：" + min + "分" + second + "秒");
						mTaskCoinTv.setText("已获得" + response.optString("nowCoinNum") + "个金币");
						mTaskDescriptionTv.setText("任务说明：" + response.optString("comment"));

						mUploadToken = response.optString("uploadToken");
					}
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Guards against sending the finish request twice while one is in flight, for example from a
	 * timer tick and a tap together. It is cleared in both callbacks so that a failed request can
	 * be retried.
	 */
	volatile boolean mRequesting = false;

	private void finishTaskToServer() {
		Log.i(TAG, "kbg, finishTaskToServer");
		if(!mRequesting){
			mRequesting = true;
			int num;
			// Count-up reports the elapsed seconds. Countdown reports the full initial length.
			if(mIsAdd){
				num = mDaoJiShiTime;
			}else{
				num = mInitDaoJiShiTime;
			}
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userId", SharedPrefer.getUserId());
				jsonObject.put("taskId", mInputTaskId);
				jsonObject.put("dateId", mDateId);
				jsonObject.put("num", num);
                jsonObject.put("appType", "3");
				RequestParams requestParams = new RequestParams();
				requestParams.put("requestData", jsonObject.toString());

				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(10000);
				client.post(Constants.URL + "appBaby/finish", requestParams, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);

						Log.i(TAG, "kbg, onFailure");
						mRequesting = false;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						mRequesting = false;
						if (response.optInt("result") == 100) {
							// Disabling start prevents a second run on this screen. The Timer was
							// already cancelled by whichever path called this method.
							mStartTaskIv.setEnabled(false);

							int addCoinNum = response.optInt("addCoinNum");
							if (addCoinNum > 0) {
								SystemUtils.popGetJinbiToast(addCoinNum);
							}

							//播放完成的声音
							if(SharedPrefer.getDoTaskActivityVoice() == 0 && mFinishTaskSoundPool != null){
								// Plays sample 1 at full volume on both sides, with priority 0, no
								// loop and normal rate, and only when sound is on.
								mFinishTaskSoundPool.play(1, 1, 1, 0, 1, 1);
							}
							if (mBackGroundMusicPlayer != null) {
								// Released rather than paused, because no later task on this
								// screen can restart it.
								mBackGroundMusicPlayer.release();
								mBackGroundMusicPlayer = null;
							}

							getDoTaskTxtInfoFromServer();
							
							Random r = new Random();
							// nextInt(16) gives 0..15, so the value is 1..16 and the text shows
							// 80..95%.
							mChaoYueRnum= r.nextInt(16)+1;
							
							TextView beiZhuTv = (TextView) findViewById(R.id.beizhu_tv);
							beiZhuTv.setText(SharedPrefer.getUserName() + "同学今日成绩超越了"+ (mChaoYueRnum + 79) +"% 同龄孩子");
							beiZhuTv.setTextColor(0xFFFF0000);
						}
					}

				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "kbg, request code:"+requestCode+", resultCode:"+resultCode);
		// Refetches only when the drawing screen returns OK with result 100. Otherwise the current
		// picture and voice stay as they are.
		if(requestCode == 0 && resultCode == RESULT_OK){
			int code = data.getIntExtra("result", 0);
			Log.e(TAG, "kbg, code:"+ code);
			if(code == 100){
				getDoTaskImageAndVoiceFromServer();
			}
		}
	}
}
