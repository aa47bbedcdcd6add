/*
 * Shows the daily task screen. On create it sets up the layout, the push service, the avatar image
 * options, a location client and an update check. On every resume it posts the stored user id to
 * the server and fills eight fixed task slots from the returned list. mTaskJsonList is shared by
 * the network callback that refills it, initTaskListView that draws it slot by slot, and the slot
 * click handlers that read a task id at a fixed index. Location fixes go through
 * MyLocationListener, which saves them to SharedPrefer and reports a startup record. Back must be
 * pressed twice within two seconds to leave.
 */
package com.ixrerix.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.igexin.sdk.PushManager;
import com.mivarex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.ixrerix.calendar.TaskCalendarActivity;
import com.ixrerix.quan.HuMaQuanActivity;
import com.ixrerix.setting.AboutActivity;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements OnClickListener, but every view wired in initMainView gets its own
 * anonymous listener; this class's own onClick reacts only to the back_iv id.
 */
public class MainActivity extends Activity implements OnClickListener  {
	private final static String TAG = "MainActivity";
	
	/**
	 * Kept as a field so onDestroy can unregister the same instance that initBaiduMapLocation
	 * registered.
	 */
	private MyLocationListener mMyLocationListener;
	
    /**
     * Created in initBaiduMapLocation from onCreate, then stopped in onDestroy, so onDestroy
     * depends on onCreate having run to the end.
     */
    private LocationClient mLocationClient;  

    private ImageLoader mImageLoader;
    
    private CircleImageView mHeadCiv;
    
    /**
     * Eight task icons, one per slot: list index n-1 maps to mTaskNIv, both when drawing and when
     * reading the task id on click.
     */
    private ImageView mTask1Iv;
    private ImageView mTask2Iv;
    private ImageView mTask3Iv;
    private ImageView mTask4Iv;
    private ImageView mTask5Iv;
    private ImageView mTask6Iv;
    private ImageView mTask7Iv;
    private ImageView mTask8Iv;
    
    /**
     * Done markers: initTaskListView shows one when that slot's finishFlg is non-zero and hides it
     * otherwise.
     */
    private ImageView mTask1DoneIv;
    private ImageView mTask2DoneIv;
    private ImageView mTask3DoneIv;
    private ImageView mTask4DoneIv;
    private ImageView mTask5DoneIv;
    private ImageView mTask6DoneIv;
    private ImageView mTask7DoneIv;
    private ImageView mTask8DoneIv;
    
    /**
     * Slot containers, made visible by initTaskListView only for indices that have a list entry.
     */
    private RelativeLayout mTask1Rl;
    private RelativeLayout mTask2Rl;
    private RelativeLayout mTask3Rl;
    private RelativeLayout mTask4Rl;
    private RelativeLayout mTask5Rl;
    private RelativeLayout mTask6Rl;
    private RelativeLayout mTask7Rl;
    private RelativeLayout mTask8Rl;
	
	// 头像显示选项
	private DisplayImageOptions mOptionsUserHeadUrlDisPlayImage;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			default:
				break;
			}
		}
	};
	
	// 每日任务列表
	private List<JSONObject> mTaskJsonList = new ArrayList<JSONObject>();
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_main);
		// Initialised with the application context, so it is not tied to this activity instance.
		PushManager.getInstance().initialize(getApplicationContext());
		
		// Views must be bound here before onResume starts the task fetch, because the response
		// callback writes to these fields and to mImageLoader.
		initMainView();
		initAsyncImageLoader();
		
		// 初始化地图位置服务
		initBaiduMapLocation();
		
		// 初始化友盟更新
		UmengUpdateAgent.update(this);
	}
	
	/**
	 * Avatar options: the default head drawable while loading, for an empty URI and on failure;
	 * disk cache but no memory cache; power-of-two subsampling when decoding; a rounded displayer
	 * with radius 0.
	 */
	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();  
		mOptionsUserHeadUrlDisPlayImage = new DisplayImageOptions.Builder()  
        .showImageOnLoading(R.drawable.user_default_head_pic)  
        .showImageForEmptyUri(R.drawable.user_default_head_pic)
        .showImageOnFail(R.drawable.user_default_head_pic)  
        .cacheInMemory(false) 
        .cacheOnDisk(true)
        .considerExifParams(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)  
        .displayer(new RoundedBitmapDisplayer(0))
        .resetViewBeforeLoading(true)                // 在载入之前进行reset是否打开
        .build();	
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, not only on create, so coming back from DoTaskActivity refetches
		// the list and redraws the done markers.
		getTaskListFromServer();

		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before stopping, so that no further fix reaches a listener that belongs to a
		// destroyed activity.
		mLocationClient.unregisterLocationListener(mMyLocationListener);
		mLocationClient.stop();
		super.onDestroy();
	}
	
	private void initMainView() {	
		// 头像
		mHeadCiv = (CircleImageView)findViewById(R.id.owner_head_iv);
		// Tapping the avatar opens XueJiKaActivity.
		mHeadCiv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, XueJiKaActivity.class);
				MainActivity.this.startActivity(intent);	
			}
		});

		
		ImageView titleIv = (ImageView) findViewById(R.id.title_iv);
		titleIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, AboutActivity.class);
				MainActivity.this.startActivity(intent);
			}
        	
        });
		
		ImageView calendarIv = (ImageView) findViewById(R.id.calendar_iv);
		calendarIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, TaskCalendarActivity.class);
				MainActivity.this.startActivity(intent);
			}
        	
        });
		
		ImageView humaQuanIv = (ImageView) findViewById(R.id.huma_quan_iv);
		humaQuanIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, HuMaQuanActivity.class);
				MainActivity.this.startActivity(intent);
			}
        	
        });
		
		// Each slot handler reads mTaskJsonList when clicked, not when bound, so it sends the task
		// id from the latest response. optString yields an empty string if the entry has no
		// taskId.
		mTask1Iv = (ImageView) findViewById(R.id.task1_iv);
		mTask1Iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(0).optString("taskId"));
				MainActivity.this.startActivity(intent);
			}
		});
		mTask2Iv = (ImageView) findViewById(R.id.task2_iv);
		mTask2Iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(1).optString("taskId"));
				MainActivity.this.startActivity(intent);		
			}
		});
		mTask3Iv = (ImageView) findViewById(R.id.task3_iv);
		mTask3Iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(2).optString("taskId"));
				MainActivity.this.startActivity(intent);		
			}
		});
		mTask4Iv = (ImageView) findViewById(R.id.task4_iv);
		mTask4Iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(3).optString("taskId"));
				MainActivity.this.startActivity(intent);		
			}
		});
		mTask5Iv = (ImageView) findViewById(R.id.task5_iv);
		mTask5Iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(4).optString("taskId"));
				MainActivity.this.startActivity(intent);		
			}
		});
		mTask6Iv = (ImageView) findViewById(R.id.task6_iv);
		mTask6Iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(5).optString("taskId"));
				MainActivity.this.startActivity(intent);		
			}
		});
		mTask7Iv = (ImageView) findViewById(R.id.task7_iv);
		mTask7Iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(6).optString("taskId"));
				MainActivity.this.startActivity(intent);		
			}
		});
		mTask8Iv = (ImageView) findViewById(R.id.task8_iv);
		mTask8Iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DoTaskActivity.class);
				intent.putExtra("taskId", mTaskJsonList.get(7).optString("taskId"));
				MainActivity.this.startActivity(intent);		
			}
		});
			
		// Done markers and containers are only looked up here; their visibility is set later, in
		// initTaskListView.
		mTask1DoneIv = (ImageView) findViewById(R.id.task1_done_iv);
		mTask2DoneIv = (ImageView) findViewById(R.id.task2_done_iv);
		mTask3DoneIv = (ImageView) findViewById(R.id.task3_done_iv);
		mTask4DoneIv = (ImageView) findViewById(R.id.task4_done_iv);
		mTask5DoneIv = (ImageView) findViewById(R.id.task5_done_iv);
		mTask6DoneIv = (ImageView) findViewById(R.id.task6_done_iv);
		mTask7DoneIv = (ImageView) findViewById(R.id.task7_done_iv);
		mTask8DoneIv = (ImageView) findViewById(R.id.task8_done_iv);
		
		mTask1Rl = (RelativeLayout) findViewById(R.id.task1_rl);
		mTask2Rl = (RelativeLayout) findViewById(R.id.task2_rl);
		mTask3Rl= (RelativeLayout) findViewById(R.id.task3_rl);
		mTask4Rl= (RelativeLayout) findViewById(R.id.task4_rl);
		mTask5Rl= (RelativeLayout) findViewById(R.id.task5_rl);
		mTask6Rl= (RelativeLayout) findViewById(R.id.task6_rl);
		mTask7Rl= (RelativeLayout) findViewById(R.id.task7_rl);
		mTask8Rl= (RelativeLayout) findViewById(R.id.task8_rl);
	}
	
	/**
	 * Battery-saving mode, with the address requested so that each fix carries the address and
	 * city that the listener saves. start() begins delivery to the registered listener.
	 */
	private void initBaiduMapLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");	//返回的定位结果是百度经纬度
        
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
	}
	
	/**
	 * Every received fix, not just the first, saves latitude and longitude as strings plus address
	 * and city, then sends a startup record. Later fixes overwrite the saved values.
	 */
	public class MyLocationListener implements BDLocationListener {
		 
        @Override
        public void onReceiveLocation(BDLocation location) {
        	// save
        	SharedPrefer.saveLatitude(String.valueOf(location.getLatitude()));
        	SharedPrefer.saveLongitude(String.valueOf(location.getLongitude()));
        	SharedPrefer.saveAddress(location.getAddrStr());
        	SharedPrefer.saveCity(location.getCity());
        	
        	// Passes the raw doubles, not the strings just saved.
        	recordAppStartUp(location.getLatitude(), location.getLongitude());
        }

	}
	
	/*
	 * 用户打开APP，上报启动记录。
	 **/
	private void recordAppStartUp(double latitude, double longitude) {
		  // Builds the body {userId, lat, lng, type: 1, appType: "3"} and sends it as one form
		  // field, requestData. If a put throws JSONException, the stack trace is printed and no
		  // request is made.
		  try {
		    JSONObject jsonObject = new JSONObject();
		    jsonObject.put("userId", SharedPrefer.getUserId());
		    jsonObject.put("lat", latitude);
		    jsonObject.put("lng", longitude);
		    jsonObject.put("type", 1);
		    jsonObject.put("appType", "3");

		    RequestParams params = new RequestParams();
		    params.put("requestData", jsonObject.toString());
		    AsyncHttpClient client = new AsyncHttpClient();
		    // 10000 ms, so a silent server gives up after ten seconds and reaches onFailure.
		    client.setTimeout(10000);
		    client.post(Constants.URL + "appRecord/startup", params,
		      new JsonHttpResponseHandler() {
		       @Override
		       public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		    	   super.onFailure(statusCode, headers, throwable, errorResponse);
		    	   // Failures are only logged and are not retried.
		    	   Log.i(TAG, "kbg, onFailure");
		       }

		       @Override
		       public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		        super.onSuccess(statusCode, headers, response);
		        
		        if (response.optInt("result") == 100) {

		        } 
		       }
		      });
		  } catch (JSONException e) {
		   e.printStackTrace();
		  }
	}
	
	/*
	 * 查询宝宝当天的每日一记任务列表,包括任务是否完成
	 */
	private void getTaskListFromServer() {
		Log.i(TAG, "kbg, getTaskListFromServer");
		
		// The body carries only the stored userId, wrapped in the requestData form field as in
		// recordAppStartUp.
		try {
		      JSONObject jsonObject = new JSONObject();
		      jsonObject.put("userId", SharedPrefer.getUserId());

		      RequestParams params = new RequestParams();
		      params.put("requestData", jsonObject.toString());
		      AsyncHttpClient client = new AsyncHttpClient();
		      client.setTimeout(10000);
		      client.post(Constants.URL + "appBaby/today", params,
		        new JsonHttpResponseHandler() {
		         @Override
		         public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		        	 super.onFailure(statusCode, headers, throwable, errorResponse);
		        	 Log.i(TAG, "kbg, onFailure");
		         }

		         @Override
		         public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		        	super.onSuccess(statusCode, headers, response);
		        	// Only result 100 updates the screen and list, and 103 shows the server's
		        	// errorMessage as a toast. Any other result code leaves everything unchanged.
		        	if (response.optInt("result") == 100) {
		        		TextView nameTv = (TextView) findViewById(R.id.name_tv);
		        		nameTv.setText(response.optString("nickName"));
		        		// 保存用户名字
		        		SharedPrefer.saveUserName(response.optString("nickName"));
		        		
		        		// URL built as preUserUri + babyUri + a fixed query suffix. For example,
		        		// "a/" and "b.jpg" give "a/b.jpg?imageView2/1/w/90/h/90".
		        		String headUrl = response.optString("preUserUri") + response.optString("babyUri") + "?imageView2/1/w/90/h/90";
		        		mImageLoader.displayImage(headUrl, mHeadCiv, mOptionsUserHeadUrlDisPlayImage);

		        		// Cleared first so tasks do not pile up across repeated resumes.
		        		mTaskJsonList.clear();
		        		JSONArray itemArray = response.optJSONArray("list");
	        			for(int i = 0; i < itemArray.length();i++){ 
	        				// Entries keep the server's order, and that order decides which slot
	        				// each task occupies.
	        				JSONObject jsonObject = (JSONObject)itemArray.opt(i);
	        				mTaskJsonList.add(jsonObject);
	        			}
	        			// Drawn only after the list is complete, because the status count compares
	        			// against the list size.
	        			initTaskListView();
		        	} else if (response.optInt("result") == 103) {
		        		String errMsg = response.optString("errorMessage");
		        		Toast.makeText(MainActivity.this, errMsg, Toast.LENGTH_SHORT).show();
		        	}
		         }
		        });
		} catch (JSONException e) {
		   e.printStackTrace();
		}		
	}
	
	/**
	 * Walks the list, and indices 0 to 7 fill slots 1 to 8. finishTaskNum counts only finished
	 * tasks in those slots. For example, 3 tasks with 2 finished show a count of 2. With all 3
	 * finished, or with an empty list (0 equals 0), the all-done text is shown.
	 */
	private void initTaskListView() {
		int finishTaskNum = 0;
		for (int i = 0; i < mTaskJsonList.size(); i++) {
			JSONObject jsonObject = mTaskJsonList.get(i);
			String taskId = jsonObject.optString("taskId");
			// 0 means not finished; any other value counts as finished.
			int finishFlag = jsonObject.optInt("finishFlg");// 0 - no; 1 - yes
			if (i == 0) {
				mTask1Rl.setVisibility(View.VISIBLE);
				// The icon is looked up in Constants.mTaskdrawableMap by taskId.
				mTask1Iv.setImageResource(Constants.mTaskdrawableMap.get(taskId));
				if (finishFlag == 0) {
					// INVISIBLE rather than GONE, so the marker keeps its space and the slot
					// layout does not shift.
					mTask1DoneIv.setVisibility(View.INVISIBLE);
				} else {
					finishTaskNum++;
					mTask1DoneIv.setVisibility(View.VISIBLE);
				}
			} else if (i == 1) {
				mTask2Rl.setVisibility(View.VISIBLE);
				mTask2Iv.setImageResource(Constants.mTaskdrawableMap.get(taskId));
				if (finishFlag == 0) {
					mTask2DoneIv.setVisibility(View.INVISIBLE);
				} else {
					finishTaskNum++;
					mTask2DoneIv.setVisibility(View.VISIBLE);
				}
			} else if (i == 2) {
				mTask3Rl.setVisibility(View.VISIBLE);
				mTask3Iv.setImageResource(Constants.mTaskdrawableMap.get(taskId));
				if (finishFlag == 0) {
					mTask3DoneIv.setVisibility(View.INVISIBLE);
				} else {
					finishTaskNum++;
					mTask3DoneIv.setVisibility(View.VISIBLE);
				}
			} else if (i == 3) {
				mTask4Rl.setVisibility(View.VISIBLE);
				mTask4Iv.setImageResource(Constants.mTaskdrawableMap.get(taskId));
				if (finishFlag == 0) {
					mTask4DoneIv.setVisibility(View.INVISIBLE);
				} else {
					finishTaskNum++;
					mTask4DoneIv.setVisibility(View.VISIBLE);
				}
			} else if (i == 4) {
				mTask5Rl.setVisibility(View.VISIBLE);
				mTask5Iv.setImageResource(Constants.mTaskdrawableMap.get(taskId));
				if (finishFlag == 0) {
					mTask5DoneIv.setVisibility(View.INVISIBLE);
				} else {
					finishTaskNum++;
					mTask5DoneIv.setVisibility(View.VISIBLE);
				}
			} else if (i == 5) {
				mTask6Rl.setVisibility(View.VISIBLE);
				mTask6Iv.setImageResource(Constants.mTaskdrawableMap.get(taskId));
				if (finishFlag == 0) {
					mTask6DoneIv.setVisibility(View.INVISIBLE);
				} else {
					finishTaskNum++;
					mTask6DoneIv.setVisibility(View.VISIBLE);
				}
			} else if (i == 6) {
				mTask7Rl.setVisibility(View.VISIBLE);
				mTask7Iv.setImageResource(Constants.mTaskdrawableMap.get(taskId));
				if (finishFlag == 0) {
					mTask7DoneIv.setVisibility(View.INVISIBLE);
				} else {
					finishTaskNum++;
					mTask7DoneIv.setVisibility(View.VISIBLE);
				}
			} else if (i == 7) {
				mTask8Rl.setVisibility(View.VISIBLE);
				mTask8Iv.setImageResource(Constants.mTaskdrawableMap.get(taskId));
				if (finishFlag == 0) {
					mTask8DoneIv.setVisibility(View.INVISIBLE);
				} else {
					finishTaskNum++;
					mTask8DoneIv.setVisibility(View.VISIBLE);
				}
			}
			
		}
		
		// task status
		TextView taskStatusTv = (TextView) findViewById(R.id.task_status_tv);
		// Shows the finished count when some listed task is unfinished, otherwise the all-done
		// message.
		if (finishTaskNum != mTaskJsonList.size()) {
			taskStatusTv.setText("已完成" + finishTaskNum + "项");
		} else {
			taskStatusTv.setText("已完成所有今日作业");
		}
	}

	@Override
	public void onClick(View v) {
		// Only back_iv is handled, and it closes the activity; other ids are ignored.
		switch (v.getId()) {

		case R.id.back_iv:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Time of the last back press that showed the toast. Starting at 0 makes the first press
	 * always show it, since current time minus 0 exceeds 2000.
	 */
	private long firstTime=0;
	@Override  
    public void onBackPressed(){
		Log.e(TAG, "kbg, onBackPressed");
		
		long secondTime=System.currentTimeMillis();  
        // For example, a press at t=10000 shows the toast and stores 10000. A press at 11500 (gap
        // 1500) exits. A press at 12500 instead (gap 2500) shows the toast again and restarts the
        // window.
        if(secondTime-firstTime>2000){  
        	Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();                                  
            firstTime=secondTime;  
        }else{
        	super.onBackPressed();
        }
    }
}
