/*
 * Shows a month calendar of the user's daily coin records and lets the user replace their avatar.
 * On creation and on each month change, it posts the user id and the displayed month to the
 * server. It fills mCalendarCoinJsonList from the reply and hands the list to the calendar card.
 * Tapping a day that has a positive coin count opens TaskListByDayActivity for that day's dateId.
 * Changing the avatar is a chain of callbacks: pick or capture an image, crop it square, fetch an
 * upload token, upload the file, send the returned key to the server, then redisplay the head.
 * Each step starts the next only on success, and mCropUri and mUploadPicUri carry the image
 * between steps.
 */
package com.ixrerix.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.R;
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
import com.wt.calendarcard.CalendarCardHuMa;
import com.wt.calendarcard.CardGridItem;
import com.wt.calendarcard.OnCellItemClick;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务日历
 *
 */
public class TaskCalendarActivity extends Activity {
	
	private static final String TAG = "TaskCalendarActivity";
	
	private ProgressDialog mProgressDialog;	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what) {
				default:
					break;
			}
		}
	};
	
	/**
	 * Holds the month currently on screen. The arrow buttons move it and
	 * getCurrentDateFormatToServer reads it, so each request names the visible month rather than
	 * today.
	 */
	private Calendar mCd;
	private CalendarCardHuMa mCalendarCardView;
	private CircleImageView mHeadCiv;
	private TextView mUserNameTv;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsUserHeadUrlDisPlayImage;
	
	/**
	 * Holds the server's per-day entries for the displayed month, each read for dateId and
	 * coinNum. It is refilled on every successful fetch and scanned from the start on every cell
	 * tap.
	 */
	private List<JSONObject> mCalendarCoinJsonList = new ArrayList<JSONObject>();
	
	/**
	 * These are the request codes for the album and camera intents. onActivityResult tells results
	 * apart by these values and by Crop.REQUEST_CROP.
	 */
	private final int FLAG_IMAGE_PICK = 170;
	private final int FLAG_IMAGE_CAPTURE = 187;
	
	private String mQiniuToken = "";
	
	/**
	 * Because this field is static, one authorizer is shared by every instance of the activity.
	 * getQiniuTokenFromServer sets a fresh token on it before each upload.
	 */
	public static Authorizer mQiniuAuth = new Authorizer();
	
	/**
	 * mCropUri keeps the crop source so handleCrop can fall back to it. mUploadPicUri is the file
	 * that uploadPicToQiniu sends.
	 */
	private Uri mCropUri;
	private Uri mUploadPicUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_calendar);
		
		initAsyncImageLoader();
		initTaskCalendarView();
		
		// Passing true makes the first load also show the avatar. Month changes pass false and
		// leave the head image as it is.
		getTaskCalendarInfoFromServer(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		
		// The default head picture covers the loading, empty and failed cases. Images are cached
		// on disk only, and the view is reset before each load so a previous avatar is not left
		// showing.
		mOptionsUserHeadUrlDisPlayImage = new DisplayImageOptions.Builder()// 创建配置过得DisplayImageOption对象
		.showImageOnLoading(R.drawable.user_default_head_pic)// 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.user_default_head_pic)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.user_default_head_pic)// 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片以如何的编码方式显示
		.displayer(new RoundedBitmapDisplayer(0))// 圆角显示，圆角半径为0
		.resetViewBeforeLoading(true)
		.build();
	}
	private void initTaskCalendarView() {
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mHeadCiv = (CircleImageView) findViewById(R.id.owner_head_iv);
		mHeadCiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleUploadAvatarBtn();
			}
		});
		
		mUserNameTv = (TextView) findViewById(R.id.user_name_tv);
		
		mCd = Calendar.getInstance();
		mCalendarCardView = (CalendarCardHuMa)findViewById(R.id.calendarCard);
		// 设置监听
		mCalendarCardView.setOnCellItemClick(new OnCellItemClick() {
			@Override
			public void onCellClick(View v, CardGridItem item) {
				Log.e(TAG, "kbg, onCellClick");
				
				// Formats the tapped cell as yyMMdd, two digits each for year, month and day, so
				// it can be compared with the dateId strings in the server list.
				SimpleDateFormat sdFormatter = new SimpleDateFormat("yyMMdd", Locale.getDefault());
				String selectDate = sdFormatter.format(item.getDate().getTime());
				
				boolean isFound = false;
				for (int i = 0; i < mCalendarCoinJsonList.size(); i++) {
					String dateId = mCalendarCoinJsonList.get(i).optString("dateId");
					int coin= mCalendarCoinJsonList.get(i).optInt("coinNum");
					
					// A day counts only if it is in the list with more than zero coins. The first
					// match opens the day list and ends the scan. If nothing matches, the toast
					// below reports that the day has no record.
					if (dateId.equals(selectDate) && coin > 0) {
						isFound = true;
						
						Intent intent = new Intent();
						intent.setClass(TaskCalendarActivity.this, TaskListByDayActivity.class);
						
						// 仅传递dateId
						intent.putExtra("dateId", dateId); 
						startActivity(intent);
						break;
					}
				}
				
				if (!isFound) {
					Toast.makeText(TaskCalendarActivity.this, "当天无记录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Highlights today using a yyyy-MM-dd string, a different format from the yyMMdd ids
		// compared on tap.
		mCalendarCardView.setSelectDate(getCurrentDate());
		
		ImageView lastMonthIv = (ImageView) findViewById(R.id.last_month_iv);
		lastMonthIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar.add rolls the year, so going back from January gives December of the
				// previous year. The card is redrawn first, then the month's coin data is
				// refetched without reloading the avatar.
				mCd.add(Calendar.MONTH, -1);
				mCalendarCardView.setDateDisplay(mCd);
				getTaskCalendarInfoFromServer(false);
			}
		});
		
		ImageView nextMonthIv = (ImageView) findViewById(R.id.next_month_iv);
		nextMonthIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the previous-month button, moving forward one month. Going forward from
				// December gives January of the next year.
				mCd.add(Calendar.MONTH, 1);
				mCalendarCardView.setDateDisplay(mCd);
				getTaskCalendarInfoFromServer(false);
			}
		});
	}
	
	private String getCurrentDate(){  
        Date nowTime=new Date(System.currentTimeMillis());  
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());  
        String currentDay = sdFormatter.format(nowTime);
        
        return currentDay;
    } 
	
	private String getCurrentDateFormatToServer(){  
        // Produces four digits, two for the year and two for the month, taken from mCd. This is
        // why the month buttons must update mCd before calling getTaskCalendarInfoFromServer.
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyMM", Locale.getDefault());
        String currentDay = sdFormatter.format(mCd.getTime());
        return currentDay;
    } 
	
	/**
	 * 根据userId从服务器获取日历中的有记录的日期及对应的金币数
	 */
	private void getTaskCalendarInfoFromServer(final boolean isUpdateHead) {
		Log.i(TAG, "kbg, getTaskCalendarInfoFromServer");
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			// Every post in this class sends one form field, requestData, carrying the JSON text.
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("num", getCurrentDateFormatToServer());
			
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			
			AsyncHttpClient client = new AsyncHttpClient();
			// The timeout is ten seconds. On failure, only a log line is written, so the calendar
			// keeps whatever it showed before.
			client.setTimeout(10000);
			client.post(Constants.URL + "appBaby/rili", params, new JsonHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, 
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i(TAG, "kbg, onFailure");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					// A result of 100 is the success value that each handler in this class checks.
					// Any other value leaves the views unchanged.
					int result = response.optInt("result");
					if (result == 100) {
						mUserNameTv.setText(response.optString("nickName"));
						
						if (isUpdateHead) {
							// The head URL is the returned prefix joined to photoUri, plus a fixed
							// query asking for 194 by 194.
							String headUrl = response.optString("preUserUri");
							headUrl += response.optString("photoUri");
							headUrl += "?imageView2/1/w/194/h/194";
							
							mImageLoader.displayImage(headUrl, mHeadCiv, mOptionsUserHeadUrlDisPlayImage);
						}
						
						int coinNum = response.optInt("totalCoinNum");
						TextView coinTv = (TextView)findViewById(R.id.coin_tv);
						coinTv.setText("金币" + coinNum + "个");
						
						/**
						 * 解析list，list存储着每天对应的dateId及金币数
						 */
						mCalendarCoinJsonList.clear();
						// Filling follows the clear above, so entries from the previously shown
						// month never mix in. Items keep the server's order.
						JSONArray itemArray = response.optJSONArray("list");
						for (int i = 0; i < itemArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) itemArray.opt(i);
							mCalendarCoinJsonList.add(jsonObject);
						}
						
						// The card gets the same list object that the tap handler scans, together
						// with registerDate. notifyChanges then redraws the card.
						mCalendarCardView.setCalendarInfoList(mCalendarCoinJsonList, 
								response.optString("registerDate"));
						mCalendarCardView.notifyChanges();
					}
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过判断ExtraStorage目录的状态是否为MEDIA_MOUNTED来判断存储卡是否存在
	 * @return true：存在sdcard false：未检测到sdcard
	 */
	private boolean ExistSDCard() { 
		// Only MEDIA_MOUNTED counts as present. Read-only or absent storage returns false.
		if (Environment.getExternalStorageState().equals( 
				Environment.MEDIA_MOUNTED)) { 
			return true; 
		} else {
			return false;
		}
	}
	
	/**
	 * 处理上传头像按钮被点击事件
	 */
	private void handleUploadAvatarBtn() {
		// Index 0 opens the gallery. Any other index, which here means 1, launches the camera.
		final String[] choose = {"从相册选择", "拍照上传"};
		
		AlertDialog uploadDialog = new AlertDialog.Builder(this)
		.setItems(choose, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK,  null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, FLAG_IMAGE_PICK);
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					
					// The camera is told to write to head_temp.jpg only when storage is mounted.
					// onActivityResult checks storage again and crops that same path.
					if (ExistSDCard()) {
						File tempFile = new File(Constants.SaveAppFilePath + "head_temp.jpg");
						Uri uri = Uri.fromFile(tempFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					}
					
					startActivityForResult(intent, FLAG_IMAGE_CAPTURE);
				}
			}
		})
		.setNegativeButton("取消", null)
		.create();
		
		uploadDialog.show();
	}
	
	private void cropImageUri(Uri uri) {
		// Scales a 127-pixel target on a 720-wide screen to the real width using integer division.
		// For example, a width of 1080 gives 1080 * 127 / 720 = 190.
		int sizeImageHead = SystemUtils.getScreenWidth(this) * 127 / 720;
		
		mCropUri = uri;
		long millonSecond = System.currentTimeMillis();
		// Naming the output with the current milliseconds gives each crop its own file in the
		// cache directory.
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"+millonSecond));
		new Crop(uri).output(outputUri).asSquare().withMaxSize(sizeImageHead, sizeImageHead).start(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The camera branch requires RESULT_OK. The album branch below checks only that data is
		// not null.
		if (requestCode == FLAG_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			if (ExistSDCard()) {
				File temp = new File(Constants.SaveAppFilePath + "head_temp.jpg");
				cropImageUri(Uri.fromFile(temp));
			} else {
				Toast.makeText(TaskCalendarActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} 
		
		if (requestCode == FLAG_IMAGE_PICK) {
			Log.e(TAG, "kbg, onActivityResult, from album");
			
			if (data != null) {
				cropImageUri(data.getData());
			}
		}
		
		// Crop results go to handleCrop with their own result code, which distinguishes success
		// from error.
		if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}
	}
	
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			Uri picUri = Crop.getOutput(result);
			// If the crop library gives back no output URI, the uncropped source image is uploaded
			// instead.
			if(picUri == null) {
				picUri = mCropUri;
			}
			
			mUploadPicUri = picUri;
			getQiniuTokenFromServer();
			
		} else if (resultCode == Crop.RESULT_ERROR) {
			// On RESULT_ERROR, the crop error message is shown. Any other non-OK code does
			// nothing.
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 从服务器端获取上传文件到七牛的token
	 */
	private void getQiniuTokenFromServer() {
		Log.i(TAG, "kbg, getQiniuTokenFromServer");
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			// type 1 requests the upload token. Only a result of 100 continues to the upload;
			// network failures and other results dismiss the progress dialog if one exists.
			jsonObject.put("type", 1);
			
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10000);
			client.post(Constants.URL + "appInit/uploadToken", params, new JsonHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, 
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i(TAG, "kbg, onFailure");
					Toast.makeText(TaskCalendarActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
					
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					int result = response.optInt("result");
					if (result == 100) {
						mQiniuToken = response.optString("uploadToken");
						// The token is stored on the shared static authorizer before
						// uploadPicToQiniu reads it.
						mQiniuAuth.setUploadToken(mQiniuToken);
						
						uploadPicToQiniu();
					} else {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					}
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops a second upload from starting while one is running. Both upload callbacks reset the
	 * flag, so an upload that failed can be started again.
	 */
	volatile boolean uploading = false;
	@SuppressWarnings("deprecation")
	private void uploadPicToQiniu() {
		if (uploading) {
			return;
		}
		
		uploading = true;
		PutExtra extra = new PutExtra();
		Date dtNow = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		// The object name is the user id, then _b_, then the current time as yyMMddHHmmss, then
		// .jpg. For example, user 42 gives 42_b_ followed by twelve digits and .jpg.
		String picName = SharedPrefer.getUserId() + "_b_" + format.format(dtNow) + ".jpg";
		
		IO.putFile(this, mQiniuAuth, picName, mUploadPicUri, extra, new CallBack() {
			@Override
			public void onProcess(long current, long total) {
			}

			@Override
			public void onSuccess(UploadCallRet ret) {
				uploading = false;
				
				// The key returned by the upload, not the local file name, is sent to the server
				// with type 3.
				String key = ret.getKey();
				modifyUserInfoToServerByType(3, key);
			}

			@Override
			public void onFailure(CallRet ret) {
				Log.e(TAG, "kbg, onFailure:" + ret.getResponse());
				Toast.makeText(TaskCalendarActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
				uploading = false;
				
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 修改用户个人信息到服务器
	 * @param type ：表示上传的是何种信息，3-头像
	 * @param str
	 */
	private void modifyUserInfoToServerByType(final int type, final String str) {
		Log.i(TAG, "kbg, modifyUserInfoToServerByType");
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			// type tells the server which field str updates. Only type 3 refreshes the head image
			// on success.
			jsonObject.put("type", type);
			jsonObject.put("str", str);
			
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10000);
			client.post(Constants.URL + "appUser/modify", params, new JsonHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, 
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i(TAG, "kbg, onFailure");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					int result = response.optInt("result");
					
					if (result == 100) {
						Toast.makeText(TaskCalendarActivity.this, "修改头像成功", Toast.LENGTH_SHORT).show();
						
						if (type == 3) {
							// Rebuilds the head URL from the returned prefix and the uploaded key,
							// adding the same 194 by 194 query used on first load. This shows the
							// new avatar without refetching the calendar.
							String headUrl = response.optString("preUserUri");
							headUrl += str;
							headUrl += "?imageView2/1/w/194/h/194";
							
							mImageLoader.displayImage(headUrl, mHeadCiv, mOptionsUserHeadUrlDisPlayImage);
						}
					}
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
