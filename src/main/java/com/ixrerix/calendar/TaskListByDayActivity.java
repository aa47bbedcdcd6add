/*
 * Shows one day's task results. The date id from the launching intent is posted to the server with
 * the stored user id. The reply fills the coin totals, up to eight task labels and a two-column
 * grid of picture tiles. onCreate must set the layout, build the image options and the
 * MediaPlayer, and wire the views before the request goes out, because the response callback
 * writes into those views and the adapter. The adapter reads the shared mPicJsonList and
 * mPrePicUri, and its play buttons feed URLs to one shared MediaPlayer, which onDestroy releases.
 */
package com.ixrerix.calendar;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivarex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListByDayActivity extends Activity {
	private static final String TAG = "TaskListByDayActivity";
	
	/**
	 * Date id from the launching intent's "dateId" extra; it is null if the extra is absent, and
	 * it is sent as is in the request.
	 */
	private String mInputDateId;
	
	private PullToRefreshScrollView mPullRefreshScrollView;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
            }
        }
    };
    
    private GridView mTaskGridView;
    private TaskContentAdapter mTaskContentAdapter;
    
    /**
     * Background colours for tiles whose entry has no picture. getView draws a random index from 0
     * to length minus 1 each time such a tile is bound, so a tile can change colour when it is
     * bound again.
     */
    private static int[] mRandomColorBg = {-6697780, -3342388, -3355393, -154,
    	-10053121, -6697933, -13159, -26266, -13108, -10040167,
    	-26164, -39322, -3355444, -10066177, -26368, -6697729,
    	-103, -3342592, -3608336, -36, -2328336, -2297716,
    	-52, -1028016, -3342337, -26215, -6697780, -10040116,
    	-6697933, -13382503, -10066330, -6736999, -3355495, -6697831,
    	-6229856, -44976, -6240001, -4955096};
    
    private DisplayImageOptions mOptionsDisPlayImage;
    private ImageLoader mImageLoader;
    
    /**
     * Prefix from "preUserUri" that is joined to each entry's relative image and voice paths; it
     * stays null until the first successful response.
     */
    private String mPrePicUri;
    
    /**
     * Height of one grid row in pixels, set when the views are wired and multiplied by the row
     * count once pictures arrive.
     */
    private int mSinglePicItemHeight = 0;
    
    /**
     * Entries from "taskList"; only updateTaskListView reads them, and it shows at most the first
     * eight.
     */
    private List<JSONObject> mTaskJsonList = new ArrayList<JSONObject>();
    /**
     * Entries from "list" that back the adapter; both lists are only appended to and never
     * cleared.
     */
    private List<JSONObject> mPicJsonList = new ArrayList<JSONObject>();
	
    /**
     * One player shared by every tile's play button, so starting a clip stops any clip already
     * playing.
     */
    private MediaPlayer mMp3Player;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_list_by_day);
		mInputDateId = getIntent().getStringExtra("dateId");
		initAsyncImageLoader();
		
		mMp3Player = new MediaPlayer();
		initTaskListByDayView();
		
		// Called last because the response handler fills the views and the adapter created just
		// above.
		getTaskListInfoFromServer();
	}
	
	private void initAsyncImageLoader(){
        // Shows the same placeholder while loading, for an empty URI and on failure, caches on
        // disk but not in memory, and downsamples by powers of two. The view is reset before each
        // load so a recycled tile does not keep the previous picture.
        mImageLoader = ImageLoader.getInstance();
        mOptionsDisPlayImage = new DisplayImageOptions.Builder() 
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
    public void onPause(){  
        super.onPause();  
    }  
           
	@Override
    public void onDestroy() {
        super.onDestroy();
        // After release the player can no longer be used, so nothing may play a clip once the
        // activity is destroyed.
        if (mMp3Player != null) {
        	mMp3Player.release();
        }
    }
	
	private void initTaskListByDayView() {
		ImageView backIv = (ImageView)findViewById(R.id.back_iv);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mPullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.scrollpullrefreshview);
		// Pull gestures are turned off, so the view only scrolls and never starts a refresh.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		// Row height scales with screen width: on a 720-pixel-wide screen it is 720 * 321 * 2 /
		// 720 = 642. The multiplications happen before the integer division, so the result is
		// truncated only once.
		mSinglePicItemHeight = SystemUtils.getScreenWidth(this) * 321 * 2 / 720;
        
        mTaskGridView = (GridView) findViewById(R.id.task_list_gv);
        mTaskContentAdapter = new TaskContentAdapter(TaskListByDayActivity.this);
        mTaskGridView.setAdapter(mTaskContentAdapter);
        // Tapping a tile does nothing; only a tile's voice button reacts.
        mTaskGridView.setOnItemClickListener(null);
        mTaskGridView.setFocusable(false);
	}
	
	/**
	 * Gives the two-digit minute field of a duration. UTC is set so the device's zone offset
	 * cannot shift the value; 125,000 ms gives "02".
	 */
	private String formatMinuteTime(long milliseconds) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date(milliseconds);   
		String time = simpleDateFormat.format(date);
		return time;
	}
	
	/**
	 * Gives the two-digit seconds field in the same way; 125,000 ms gives "05".
	 */
	private String formatSecondTime(long milliseconds) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ss", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date(milliseconds);   
		String time = simpleDateFormat.format(date);
		return time;
	}
	
	private void playMp3FromServer(String mp3Url) {
		if (mp3Url!=null && mp3Url.length()>0) {
			Uri uri = Uri.parse(mp3Url);
			
			// setDataSource only accepts a new source once the player is idle again, so a playing
			// clip is stopped and reset is called in every case.
			if (mMp3Player.isPlaying()) {
				mMp3Player.stop();
			}
			mMp3Player.reset();
			
			//播放音乐
	        try {
	        	mMp3Player.setDataSource(this, uri);
	            mMp3Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	            	@Override
	            	public void onPrepared(MediaPlayer mp) {
	            		mp.start();
	            	}
	            });
	            // Preparation runs in the background and onPrepared starts playback, so the UI
	            // thread does not wait for the stream. Any exception is only logged, which leaves
	            // the player with no clip.
	            mMp3Player.prepareAsync();
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (SecurityException e) {
	            e.printStackTrace();
	        } catch (IllegalStateException e) {
	            e.printStackTrace();
	        } catch (IOException e3) {
	            e3.printStackTrace();
	        }
	        
	        // Resetting after a clip ends returns the player to idle so that the next tap can set
	        // a new source.
	        mMp3Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        	@Override
	        	public void onCompletion(MediaPlayer mp) {
	        		Log.e(TAG, "kbg, mp3 player onCompletion");
	        		mp.reset();
	        	}
	        });
		}
	}
	
	private void getTaskListInfoFromServer() {
        Log.i(TAG, "kbg, getTaskCalendarInfoFromServer");
        
        try {
			JSONObject jsonObject = new JSONObject();
			// The request body is this JSON object as a string, sent as the single form field
			// "requestData".
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("dateId", mInputDateId);
			
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			
			AsyncHttpClient client = new AsyncHttpClient();
			// The timeout is 10,000 ms. A timeout or an HTTP error reaches onFailure, which only
			// logs, so the screen keeps its layout defaults.
			client.setTimeout(10000);
			client.post(Constants.URL + "appBaby/day", params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i(TAG, "kbg, onFailure");
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {                   
					super.onSuccess(statusCode, headers, response);
					
					// Only a "result" of 100 updates the screen; any other value is dropped with
					// no feedback. Missing fields come back from the opt getters as empty strings
					// or zero.
					if (response.optInt("result") == 100) {
						mPrePicUri = response.optString("preUserUri");
						
						TextView todayCoinTv = (TextView)findViewById(R.id.today_coin_tv);
						todayCoinTv.setText("当日已获：" + response.optString("nowCoinNum") + "个金币");
						
						TextView totalCoinTv = (TextView)findViewById(R.id.total_coin_tv);
						totalCoinTv.setText(response.optString("totalCoinNum"));
						
						JSONArray taskArray = response.optJSONArray("taskList");
						// Because of the null check in the loop condition, a missing "taskList"
						// adds nothing.
						for (int i=0; taskArray != null && i<taskArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) taskArray.opt(i);
							mTaskJsonList.add(jsonObject);
						}
						updateTaskListView();
						
						JSONArray picArray = response.optJSONArray("list");
						for (int j=0; j<picArray.length(); j++) {
							JSONObject jsonObject = (JSONObject) picArray.opt(j);
							mPicJsonList.add(jsonObject);
						}
						
						// Two tiles per row, so the row count is the picture count divided by two
						// and rounded up. For example, 5 pictures give 2 + 1 = 3 rows, and with
						// 642-pixel rows the grid is set to 1926 pixels so that every row fits.
						int itemRow = 0;
						if (mPicJsonList.size() % 2 == 0) { //item每行2张，故而进行下面的计算
							itemRow = mPicJsonList.size() / 2;
						} else {
							itemRow = mPicJsonList.size() / 2 + 1;
						}
						
						mTaskGridView.getLayoutParams().height = mSinglePicItemHeight * itemRow; //动态调整grid高度
						
						//Call this when the adapter's data has changed.
						mTaskContentAdapter.notifyDataSetChanged();
					}
				}
			});
        } catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void updateTaskListView() {
		TextView task1Tv = (TextView)findViewById(R.id.task1_tv);
		TextView task2Tv = (TextView)findViewById(R.id.task2_tv);
		TextView task3Tv = (TextView)findViewById(R.id.task3_tv);
		TextView task4Tv = (TextView)findViewById(R.id.task4_tv);
		TextView task5Tv = (TextView)findViewById(R.id.task5_tv);
		TextView task6Tv = (TextView)findViewById(R.id.task6_tv);
		TextView task7Tv = (TextView)findViewById(R.id.task7_tv);
		TextView task8Tv = (TextView)findViewById(R.id.task8_tv);
		
		String taskId;
		int coinNum;
		
		// An entry's position picks one of eight fixed labels. Entries after the eighth are
		// skipped, and labels with no entry keep the visibility set in the layout. Each label
		// shows the name found in Constants.mTaskStringMap for its taskId, a newline, then the
		// coin count.
		for (int i=0; i<mTaskJsonList.size(); i++) {
			JSONObject jsonObject = mTaskJsonList.get(i);
			taskId = jsonObject.optString("taskId");
			coinNum = jsonObject.optInt("coinNum");
			
			if (i == 0) {
				task1Tv.setVisibility(View.VISIBLE);
				task1Tv.setText(Constants.mTaskStringMap.get(taskId) + "\n" + coinNum + "个");
			} else if (i == 1) {
				task2Tv.setVisibility(View.VISIBLE);
				task2Tv.setText(Constants.mTaskStringMap.get(taskId) + "\n" + coinNum + "个");
			} else if (i == 2) {
				task3Tv.setVisibility(View.VISIBLE);
				task3Tv.setText(Constants.mTaskStringMap.get(taskId) + "\n" + coinNum + "个");
			} else if (i == 3) {
				task4Tv.setVisibility(View.VISIBLE);
				task4Tv.setText(Constants.mTaskStringMap.get(taskId) + "\n" + coinNum + "个");
			} else if (i == 4) {
				task5Tv.setVisibility(View.VISIBLE);
				task5Tv.setText(Constants.mTaskStringMap.get(taskId) + "\n" + coinNum + "个");
			} else if (i == 5) {
				task6Tv.setVisibility(View.VISIBLE);
				task6Tv.setText(Constants.mTaskStringMap.get(taskId) + "\n" + coinNum + "个");
			} else if (i == 6) {
				task7Tv.setVisibility(View.VISIBLE);
				task7Tv.setText(Constants.mTaskStringMap.get(taskId) + "\n" + coinNum + "个");
			} else if (i == 7) {
				task8Tv.setVisibility(View.VISIBLE);
				task8Tv.setText(Constants.mTaskStringMap.get(taskId) + "\n" + coinNum + "个");
			}
		}
	}
	
	/**
	 * Binds each entry of mPicJsonList to a tile. getItem and getItemId return fixed placeholders,
	 * so only the position identifies an entry.
	 */
	private class TaskContentAdapter extends BaseAdapter {  
		private LayoutInflater inflater;
		
		public TaskContentAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
		}
		
		@Override  
		public int getCount() {  
			return mPicJsonList.size();
		} 
		  
		@Override  
		public Object getItem(int position) {  
			return null;  
		}  
		  
		@Override  
		public long getItemId(int position) {  
			return 0;  
		}  
		  
		@Override  
		public View getView(final int position, View convertView, ViewGroup parent) {
			//进行优化,用convertView来优化listview
			final ViewHolder viewHolder;
			// A view is inflated only when none is offered for reuse. The holder stored as its tag
			// saves the findViewById calls on later binds.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.task_pic_view_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.taskNameTv = (TextView)convertView.findViewById(R.id.task_name_tv);
				viewHolder.taskCiShuTv = (TextView)convertView.findViewById(R.id.task_cishu_tv);
				viewHolder.taskChengJiTv = (TextView)convertView.findViewById(R.id.task_chengji_tv);
				viewHolder.taskPicIv = (ImageView)convertView.findViewById(R.id.task_pic_iv);
				viewHolder.taskPlayVoiceIv = (ImageView)convertView.findViewById(R.id.task_play_voice_iv);
				viewHolder.taskDefaultRl = (RelativeLayout)convertView.findViewById(R.id.task_default_pic_rl);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			viewHolder.taskNameTv.setText(Constants.mTaskStringMap.get(
					mPicJsonList.get(position).optString("taskId")));
			
			viewHolder.taskCiShuTv.setText("完成次数：" + mPicJsonList.get(position).optString("times") + "次");
			
			int bestTime = mPicJsonList.get(position).optInt("bestTime");
			// bestTime is in seconds and is turned into milliseconds for the formatters: 125 shows
			// as 02 minutes 05 seconds.
			viewHolder.taskChengJiTv.setText("当日成绩：" + formatMinuteTime(bestTime*1000) + "分" + formatSecondTime(bestTime*1000) + "秒");
			
			String voiceUri = mPicJsonList.get(position).optString("voiceUri");
			// optString returns an empty string when "voiceUri" is absent, and that hides the play
			// button.
			if (voiceUri!=null && voiceUri.length()>0) {
				viewHolder.taskPlayVoiceIv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.taskPlayVoiceIv.setVisibility(View.GONE);
			}
			// A new listener is set on every bind, so a reused tile always plays the clip of the
			// position it now shows. The URL is built at click time from mPrePicUri and that
			// entry's "voiceUri".
			viewHolder.taskPlayVoiceIv.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	String mp3Url = mPrePicUri + mPicJsonList.get(position).optString("voiceUri");
		        	playMp3FromServer(mp3Url);
		        }
		    });
			
			String picUri = mPicJsonList.get(position).optString("imgUri");
			
			if (picUri!=null && picUri.length()>0) {
				viewHolder.taskDefaultRl.setVisibility(View.GONE);
				viewHolder.taskPicIv.setVisibility(View.VISIBLE);
				// The same fixed query suffix is added after the prefix and relative path of every
				// picture URL.
				mImageLoader.displayImage(mPrePicUri + picUri + "?imageView2/1/w/300/h/440", 
						viewHolder.taskPicIv, mOptionsDisPlayImage);
			} else {
				// With no picture, the placeholder layout takes the image view's place and gets a
				// random colour from the palette.
				viewHolder.taskDefaultRl.setVisibility(View.VISIBLE);
				viewHolder.taskPicIv.setVisibility(View.GONE);
				Random r = new Random();
				int rnum = r.nextInt(mRandomColorBg.length);
				Log.e(TAG, "kbg, rnum:" + rnum);
				viewHolder.taskDefaultRl.setBackgroundColor(mRandomColorBg[rnum]);
			}
			
			return convertView;
       }
		  
		/**
		 * Holds a tile's child views and is stored as the tile's tag.
		 */
		private class ViewHolder {  
			public TextView taskNameTv;  
			public TextView taskCiShuTv;  
			public TextView taskChengJiTv;  
			public ImageView taskPicIv; 
			public ImageView taskPlayVoiceIv;
			public RelativeLayout taskDefaultRl;
		}
	}
}
