/*
 * Builds a score card from Intent extras, snapshots it to a JPEG, uploads it with a token passed
 * in the Intent, and shares a link built from the returned key. onCreate reads the extras, sets
 * the shared authorizer's token, sets up the image loader and fills the views. Filling the views
 * posts a delayed handler message that starts the snapshot and upload. The uploading flag and the
 * progress dialog are shared by the handler path and the upload callbacks, and onDestroy drops any
 * pending message and dismisses the dialog.
 */
package com.ixrerix.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.R;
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
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.mivarex.utils.UmengShare;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareTaskActivity extends Activity {
	private static final String TAG = "ShareTaskActivity";
	/**
	 * Static, so one authorizer is shared by every instance; each onCreate overwrites its upload
	 * token with the one from its own Intent.
	 */
	public static Authorizer mQiniuAuth = new Authorizer();
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsDisPlayImage;
	private ProgressDialog mProgressDialog;

	private String mInputTaskId;
	private String mInputBanJi;
	private String mInputTime;
	private String mInputCoin;
	private String mInputTuyaUrl;
	private int mInputChaoYueNum;
	
	private TextView mUserNameTv;
	private TextView mBanJiTv;
	private TextView mTaskNameTv;
	private TextView mTaskChengJiTv;
	private TextView mTaskCoinTv;
	private ImageView mPicIv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_share);
		mInputTaskId = getIntent().getStringExtra("taskId");
		mInputBanJi = getIntent().getStringExtra("banJi");
		mInputTime = getIntent().getStringExtra("time");
		mInputCoin = getIntent().getStringExtra("coin");
		mInputTuyaUrl = getIntent().getStringExtra("tuyaUrl");
		// Defaults to 0 when the extra is absent; 0 later suppresses the percentage text.
		mInputChaoYueNum = getIntent().getIntExtra("chaoYueNum", 0);
		// A value of 79 is handled exactly like 0, so the card shows only the time.
		if(mInputChaoYueNum == 79 )
			mInputChaoYueNum = 0;
		
		mQiniuAuth.setUploadToken(getIntent().getStringExtra("uploadToken"));
		initAsyncImageLoader();
		initShareTaskView();
	}

	/**
	 * Rounded displayer with radius 0 draws square corners; images are cached on disk but not in
	 * memory, and the same placeholder covers the loading, empty-URI and failure cases.
	 */
	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		mOptionsDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.news_detail_default_tuya)
				.showImageForEmptyUri(R.drawable.news_detail_default_tuya)
				.showImageOnFail(R.drawable.news_detail_default_tuya)
				.cacheInMemory(false).cacheOnDisk(true)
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
		// Removes a pending upload trigger so the handler never snapshots views of a destroyed
		// activity.
		mHandler.removeMessages(0);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void initShareTaskView() {
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Html.fromHtml turns the font tag into a colour span, so only the bracketed middle part
		// is tinted.
		StringBuilder sb = new StringBuilder();
		sb.append("下载").append("<font color='#ff5544'>");
		sb.append("【虎妈育儿记APP】").append("</font>");
		sb.append("宝贝养成好习惯，快乐成长一起记！");
		Spanned spanned = Html.fromHtml(sb.toString());
		TextView tipsTv = (TextView) findViewById(R.id.tips_tv);
		tipsTv.setText(spanned);
		
		mUserNameTv = (TextView) findViewById(R.id.user_name_tv);
		mBanJiTv = (TextView) findViewById(R.id.banji_tv);
		mTaskNameTv = (TextView) findViewById(R.id.task_name_tv);
		mTaskChengJiTv = (TextView) findViewById(R.id.task_chengji_tv);
		mTaskCoinTv = (TextView) findViewById(R.id.task_coin_tv);
		mUserNameTv.setText(SharedPrefer.getUserName() + "同学");
		mBanJiTv.setText("【" + mInputBanJi +"】");
		// Looks up the display name by task id; an unknown id yields null and the text reads
		// "null".
		mTaskNameTv.setText("完成科目：" + Constants.mTaskStringMap.get(mInputTaskId));
		// A nonzero value appends a tab and the phrase with the percentage, e.g. 35 gives time
		// plus "超越35%同龄孩子".
		if(mInputChaoYueNum == 0 ) {
			mTaskChengJiTv.setText(mInputTime);
		} else {
			mTaskChengJiTv.setText(mInputTime + "\t超越" + mInputChaoYueNum + "%同龄孩子");
		}
		mTaskCoinTv.setText("奖励金币：" + mInputCoin + "个");
		mPicIv = (ImageView) findViewById(R.id.pic_iv);
		mImageLoader.displayImage(mInputTuyaUrl, mPicIv, mOptionsDisPlayImage);
		// The upload runs from a later message rather than inside onCreate, so the views have
		// already been filled when saveImage snapshots them.
		mHandler.sendEmptyMessageDelayed(0, 300);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				uploadFileToQiniu();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Guards against a second upload while one is in flight; each callback resets it so another
	 * share can start.
	 */
	volatile boolean uploading = false;
    private void uploadFileToQiniu() {
    	if(uploading == false) {
    		mProgressDialog = ProgressDialog.show(ShareTaskActivity.this, null, "正在分享中...");
        	uploading = true;
    		PutExtra extra = new PutExtra();
    		// The snapshot is written to disk first, and its file name is reused as the storage
    		// key for the upload.
    		File uploadFile = saveImage();
    		IO.putFile(mQiniuAuth, uploadFile.getName(), uploadFile, extra, new CallBack() {
    			@Override
    			public void onProcess(long current, long total) {
    			}
    			
    			@Override
    			public void onSuccess(UploadCallRet ret) {
    				// Clears the flag before sharing, so a later trigger can upload again.
    				uploading = false;
    				String key = ret.getKey();
    				Log.e(TAG,"kbg, upload key:" + key);
    				// The share link carries the current user id and the uploaded key; the card
    				// image URL from the Intent goes along as the thumbnail.
    				String shareUri = "appShare/baby?from=a&userId="
    						+ SharedPrefer.getUserId() 
    						+ "&uri=" + key;
    				UmengShare.getInstance().shareTaskDetailLink(ShareTaskActivity.this, 
    						SharedPrefer.getUserName() + "同学\t" + Constants.mTaskStringMap.get(mInputTaskId) + "成绩卡",
    						"宝贝养成好习惯，快乐家务一起记！", 
    						shareUri,
    						mInputTuyaUrl);
    				mProgressDialog.dismiss();
    			}

    			@Override
    			public void onFailure(CallRet ret) {
    				Log.e(TAG,"kbg, onFailure:" + ret);
    				uploading = false;
    				mProgressDialog.dismiss();
    			}
    		});
    	}
	}
    
    public File saveImage() {
		RelativeLayout shareRl = (RelativeLayout) findViewById(R.id.share_rl);
		// Destroying before building forces a fresh render, so the bitmap shows the current card
		// rather than an earlier cached one.
		shareRl.destroyDrawingCache();
		shareRl.buildDrawingCache();
		Bitmap drawingCacheBm = shareRl.getDrawingCache();
		
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		Log.e(TAG,"kbg, path:" + path);
		String imagePath = getFilePath();
		Log.e(TAG,"kbg, imagePath:" + imagePath);
		File file = new File(imagePath);
		try {
			// Creates the save directory if needed before the stream opens the file.
			file.getParentFile().mkdirs();
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 80 keeps the uploaded card small.
			drawingCacheBm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

 	private String getFilePath() {
		Date dtNow = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
		// For user id 42 the name is "42_s_" + a 12-digit yyMMddHHmmss stamp + "_" + a four-digit
		// random number + ".jpg", which makes clashes within one second unlikely.
		String strFilePath = Constants.SaveAppFilePath + String.format("%s_%s_%s", SharedPrefer.getUserId() +"_s", dateFormat.format(dtNow), GetRandom()) + ".jpg";
		return strFilePath;
	}
	
 	private int GetRandom() {
		// Redraws anything under 1000, so the result is always in 1000..9999 and always has four
		// digits.
		int intRandom = (int)(Math.random()*10000);
		while(intRandom < 1000)
			intRandom = (int)(Math.random()*10000);
		return intRandom;
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results from the share screens so the share helper can complete its flow.
		UmengShare.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
