/*
 * Collects a new user's profile (nickname, avatar, one of four category images and a study-length
 * level) and posts it to the server, then opens MainActivity. The avatar flows from a gallery or
 * camera choice through onActivityResult and cropImageUri into the Crop screen. handleCrop then
 * requests temporary storage credentials in getAliyunTokenFromServer, builds an OSS client in
 * initAliYun and uploads in uploadPicToAliYun. The upload result reaches mHandler, which saves the
 * object key as the user's head URL in SharedPrefer. The submit button reads that saved head URL,
 * the selected state of the category images and the saved study time, so these must be set before
 * submitting. A second upload path through Qiniu has its own token request and an uploading guard
 * flag.
 */
package com.mivarex.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mivarex.R;
import com.mivarex.main.MainActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.Constants;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.SystemUtils;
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
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the four category images and the study-time text share one onClick
 * that dispatches on view id; other views get their own anonymous listeners.
 */
public class FinishZiliaoActivity extends Activity implements OnClickListener{
	
	private ImageView image_wudao;
	private ImageView image_qiyue;
	private ImageView image_xiju;
	private ImageView image_shengyue;
	
	private TextView text_time;

	private ImageView image_back;
	
	/**
	 * Study level 1 to 4 set by selectDengji, which also persists it; modifyInfoToServer sends the
	 * persisted value from SharedPrefer, and this field only appears in its log line.
	 */
	private int num = 1; // 学琴时间
	/**
	 * Category code 1 to 4 set by onClick; it stays 0 until an image is tapped, but submission is
	 * refused unless one image is selected.
	 */
	private int type;   // 类别选择  

	private CircleImageView mHeadCiv;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsUserHeadUrlDisPlayImage;
	private EditText mInputNameEt;
	private Button mGoMainBt;

	private ProgressDialog mProgressDialog;

	private final static String TAG = "FinishZiliaoActivity";

	/**
	 * Static, so one authorizer is shared by every instance; getQiniuTokenFromServer stores the
	 * upload token in it before uploadFileToQiniu passes it to IO.putFile.
	 */
	public static Authorizer mQiniuAuth = new Authorizer();

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a gallery pick from a camera capture.
	 */
	private final int FLAG_IMAGE_PICK = 170;
	private final int FLAG_IMAGE_CAPTURE = 187;

	/**
	 * Created during field initialization on the thread that builds the activity, so upload
	 * callbacks can post here and have toasts and dialog changes run on that thread. The message
	 * what codes are 0 (open MainActivity with loginStatus true and close this screen), 1 (obj
	 * holds the uploaded object key) and 2 (upload failed).
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(FinishZiliaoActivity.this, MainActivity.class);
					intent.putExtra("loginStatus", true);
					startActivity(intent);
					finish();
					break;
				case 1:
					String key = (String)msg.obj;
					Log.e(TAG, "kbg, upload key:" + key);
					Toast.makeText(FinishZiliaoActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
					// Dismisses the dialog that handleCrop created before starting the upload that
					// led to this message.
					mProgressDialog.dismiss();
					// The object key, not a full URL, becomes the saved head URL that the submit
					// check and modifyInfoToServer read.
					SharedPrefer.saveUserHeadUrl(key);
					break;
				case 2:
					Toast.makeText(FinishZiliaoActivity.this, "您的网络不给力，请重试", Toast.LENGTH_SHORT).show();
					mProgressDialog.dismiss();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish_ziliao);
		initAsyncImageLoader();
		initFinishZiliaoView();
	}

	private void initAsyncImageLoader () {
		mImageLoader = ImageLoader.getInstance();
		// Every case (loading, empty URI, failure) falls back to the default head picture; images
		// are cached on disk but not in memory.
		mOptionsUserHeadUrlDisPlayImage = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.user_default_head_pic)
				.showImageForEmptyUri(R.mipmap.user_default_head_pic)
				.showImageOnFail(R.mipmap.user_default_head_pic)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true)
				.build();
	}
	
	private void initFinishZiliaoView() {
		image_wudao = (ImageView) findViewById(R.id.image_wudao);
		image_wudao.setOnClickListener(this);

		image_qiyue = (ImageView) findViewById(R.id.image_qiyue);
		image_qiyue.setOnClickListener(this);

		image_xiju = (ImageView) findViewById(R.id.image_xiju);
		image_xiju.setOnClickListener(this);

		image_shengyue = (ImageView) findViewById(R.id.image_shengyue);
		image_shengyue.setOnClickListener(this);
		
		text_time=(TextView)findViewById(R.id.text_time);
		text_time.setOnClickListener(this);
	
		image_back = (ImageView) findViewById(R.id.image_back);
		// The back arrow only finishes this screen, the same as onBackPressed.
		image_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FinishZiliaoActivity.this.finish();
			}
		});

		/**
		 * 点击布局让输入法消失
		 */
		LinearLayout finishZiliaoLL = (LinearLayout) findViewById(R.id.finish_ziliao_ll);
		// Tapping the background layout hides the soft keyboard.
		finishZiliaoLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				collapseSoftInputMethod();
			}
		});

		mHeadCiv = (CircleImageView) findViewById(R.id.owner_head_pic_iv);
		mHeadCiv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleUploadAvatarBtn();
			}
		});
		// Shows any avatar already saved from an earlier upload; an empty stored value shows the
		// placeholder from the display options.
		mImageLoader.displayImage(SharedPrefer.getUserHeadUrl(), mHeadCiv, mOptionsUserHeadUrlDisPlayImage);

		mInputNameEt = (EditText) findViewById(R.id.owner_name_et);

		mGoMainBt = (Button) findViewById(R.id.go_main_bt);
		mGoMainBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and stop at the first failure: non-empty name, more
				// than one character, not the one reserved nickname, a saved head URL, a selected
				// category. For example "a" is reported as too short, and "ab" with no saved
				// avatar gets the upload prompt.
				String nameEditText = mInputNameEt.getText().toString().trim();
				if (nameEditText != null && nameEditText.length() > 0 && !"".equals(nameEditText)) {
					if (1 >= nameEditText.length()) {
						Toast.makeText(FinishZiliaoActivity.this, "您的昵称太短了", Toast.LENGTH_SHORT).show();
					} else if (nameEditText.equals("星客")) {
						Toast.makeText(FinishZiliaoActivity.this, "您的昵称已经被注册，请换一个吧", Toast.LENGTH_SHORT).show();
					} else {
						String headUrl = SharedPrefer.getUserHeadUrl();
						if (headUrl != null && headUrl.length() > 0 && !"".equals(headUrl)) {
							// Uses the images' selected state, not the type field, to decide
							// whether a category was chosen.
							if (!image_wudao.isSelected() && !image_qiyue.isSelected() && !image_xiju.isSelected() && !image_shengyue.isSelected()) {
								Toast.makeText(FinishZiliaoActivity.this, "请选择艺术类型", Toast.LENGTH_SHORT).show();
							} else {
								// The name is stored locally before the request is sent, so it
								// stays saved even if the request fails.
								SharedPrefer.saveUserName(nameEditText);
								modifyInfoToServer(nameEditText);
							}
						} else {
							Toast.makeText(FinishZiliaoActivity.this, "请上传头像", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(FinishZiliaoActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
/**
 * Sends the profile as a JSON string in requestData, with userId and ak as separate form fields.
 * Result 100 goes to MainActivity through handler message 0. Result 400 calls AutoLogin. Result
 * 401 overwrites the stored identity fields and opens LoginActivity. Whatever the result, a
 * success callback dismisses the progress dialog if one exists.
 */
private void modifyInfoToServer(String name) {
		Log.i(TAG, "kbg, sendDataToServer");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("name", name);
			jsonObject.put("photoUri", SharedPrefer.getUserHeadUrl());
			jsonObject.put("type", type);
			jsonObject.put("num", SharedPrefer.getStudyTime());

			Log.i(TAG,"userId=="+SharedPrefer.getUserId()+",name=="+name+",photoUri=="+SharedPrefer.getUserHeadUrl()+",type=="+type+",num=="+num);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());

			AsyncHttpClient client = new AsyncHttpClient();
			// Three-second request timeout; a timeout arrives in onFailure and only shows a toast.
			client.setTimeout(3000);
			client.post("https://api.server.example/ping/appUser/modify", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.i(TAG, "kbg, onFailure");
						Toast.makeText(FinishZiliaoActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i(TAG, "response:上传服务器"+response);
						if (response.optInt("result") == 100) {
							// The one-second delay lets the success toast show before the handler
							// starts MainActivity and finishes this screen.
							mHandler.sendEmptyMessageDelayed(0, 1000);
							Toast.makeText(FinishZiliaoActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
							// optInt returns 0 when the response has no defaultArtType, and that 0
							// is what gets saved.
							int defaultArtType=response.optInt("defaultArtType");
							SharedPrefer.saveDefaultArtTyped(defaultArtType);
						} else if (response.optInt("result") == 400) {
							AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
							SharedPrefer.getResultCode();
						} else if (response.optInt("result") == 401) {
							Intent intent = new Intent(FinishZiliaoActivity.this, LoginActivity.class);
							Toast.makeText(FinishZiliaoActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
							// Overwrites the stored user id, head URL and ak with "0" and resets
							// the default art type to 1 before returning to login.
							SharedPrefer.saveUserId("0");
							SharedPrefer.saveUserHeadUrl("0");
							SharedPrefer.saveUserAk("0");
							SharedPrefer.saveDefaultArtTyped(1);
							startActivity(intent);
						}
						if (FinishZiliaoActivity.this.mProgressDialog != null) {
							FinishZiliaoActivity.this.mProgressDialog.dismiss();
						}
					}
				});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the keyboard only when some view has focus, because the window token comes from the
	 * focused view.
	 */
	private void collapseSoftInputMethod() {
		Log.e(TAG, "kbg, collapseSoftInputMethod");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private boolean ExistSDCard() 
	{
		// True only when the external storage state is exactly MEDIA_MOUNTED; read-only or absent
		// storage counts as unavailable.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return true;
		else
			return false;
	}


	/**
	 * Maps the tapped row index to num as index plus one, so the third row (which 2) gives 3. Any
	 * index outside 0 to 3 falls back to level 1. The label and the SharedPrefer value update as
	 * soon as a row is tapped, and cancelling leaves both unchanged.
	 */
	private void selectDengji() {
		String [] choose={"初出茅庐（1月以内）","小有成就（半年左右）","游刃有余（1至2年）","大显身手（3年以上）"};
		 AlertDialog uploadDialog = new AlertDialog.Builder(this).setItems(choose,new DialogInterface.OnClickListener()
         {
              public void onClick(DialogInterface dialog, int which)
              {
            	  if(which==0){
                  	num = 1;
                  	text_time.setText("初出茅庐（1月以内）");
                  	
                  }else if(which==1){
                  	num = 2;
                  	text_time.setText("小有成就（半年左右）");
                  }else if(which==2){
                  	num = 3;
                  	text_time.setText("游刃有余（1至2年）");
                  }else if(which==3){
                  	num = 4;
                  	text_time.setText("大显身手（3年以上）");
                  }else{
                   	num = 1;
                   	text_time.setText("初出茅庐（1月以内）");
                  }
            	  SharedPrefer.saveStudyTime(num);
              }
         }).setNegativeButton("取消", null).create();
		 uploadDialog.show();
	}


	/**
	 * Row 0 opens the gallery picker; any other row opens the camera. With mounted storage, the
	 * camera is told to write to the fixed head_temp.jpg path, and onActivityResult reads the
	 * photo back from that same path. Without mounted storage no output location is passed.
	 */
	private void handleUploadAvatarBtn() {
		String [] choose={"从相册选择","拍照上传"};
		 AlertDialog uploadDialog = new AlertDialog.Builder(this).setItems(choose,new DialogInterface.OnClickListener() 
         {
              public void onClick(DialogInterface dialog, int which)
              {
            	  if(which==0){
	                  /* 開啟Pictures画面Type设定为image */
	                  Intent intent = new Intent(Intent.ACTION_PICK, null);
	                  intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	                  startActivityForResult(intent, FLAG_IMAGE_PICK);
	                  
                  }else{
	                  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                  /* 取得相片后返回本画面 */
	                  if (ExistSDCard())
	          		{	
	                	  File f =  new File(Constants.SaveAppFilePath+"head_temp.jpg");
	          			// Parent directories are created only when the file is missing, so the
	          			// camera app can write the file into an existing folder.
	          			if (!f.exists()) {
	          				f.getParentFile().mkdirs();
	          			}
	          			Uri u = Uri.fromFile(f);
	          			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
	          		}
	                  startActivityForResult(intent, FLAG_IMAGE_CAPTURE);
                  }
              }

         }).setNegativeButton("取消", null).create();
		 uploadDialog.show();
	}

	/**
	 * Returns the number as a decimal string; callers append it to file names and object keys so
	 * names made in the same second still differ.
	 */
	public String getRandom() {
		Random rand = new Random();
		int x = rand.nextInt(9000) + 1000; // 产生1000到 9999 的随机数
		return "" + x;
	}
	
	private void cropImageUri(Uri uri)
	{

		// Sizes the square crop at 100 pixels per 720 pixels of screen width, using integer math;
		// a 1080-pixel-wide screen gives 1080*100/720 = 150.
		int sizeImageHead= SystemUtils.getScreenWidth(this)*100/720;
		// Each crop writes to a new file in the app cache dir with a random suffix, so a new crop
		// does not reuse the previous output file.
		Uri output = Uri.fromFile(new File(getCacheDir(), "cropped" + getRandom()));
		new Crop(uri).output(output).asSquare().withMaxSize(sizeImageHead, sizeImageHead).start(this);
		Log.i(TAG, "111=="+output);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The three request-code checks are independent. Camera results need RESULT_OK and mounted
		// storage. Gallery results are used whenever data is non-null. Crop results go to
		// handleCrop with their result code.
		super.onActivityResult(requestCode, resultCode, data);
		 /* 拍照所得的相片 */
		
		if(requestCode==FLAG_IMAGE_CAPTURE)
		{
			if(resultCode==Activity.RESULT_OK)
			{
				if (ExistSDCard())
				{
					// This path must match the EXTRA_OUTPUT file given to the camera in
					// handleUploadAvatarBtn.
					File temp = new File(Constants.SaveAppFilePath + "head_temp.jpg");
					if (!temp.exists()) {
						temp.getParentFile().mkdirs();
					}
					Uri u = Uri.fromFile(temp);
					
					cropImageUri(u);
				}
				else
				{
					Toast.makeText(FinishZiliaoActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
			}
		}
		if(requestCode==FLAG_IMAGE_PICK)
		{
			Log.e(TAG, "kbg, onActivityResult, from album");
			if(data!=null)
			{
				cropImageUri(data.getData());
			}
		}
		if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}
	}
	
	/**
	 * On success, the cropped image is previewed at once and a progress dialog is opened; the
	 * handler messages or the token-request callbacks close it later. Crop.RESULT_ERROR shows the
	 * crop error message, and any other code, such as a cancel, does nothing.
	 */
	private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            mHeadCiv.setImageURI(Crop.getOutput(result));
			mProgressDialog = ProgressDialog.show(FinishZiliaoActivity.this, null, "正在发布图片中...");
			getAliyunTokenFromServer(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Posts an empty JSON body with userId and ak. Result 100 reads the five credential fields and
	 * uploads the local file path of the cropped file URI. Result 400 re-runs AutoLogin and closes
	 * the dialog. Result 401 clears the stored identity fields and opens LoginActivity. Other
	 * result codes only close the dialog.
	 */
	private void getAliyunTokenFromServer(final Uri uri) {
		Log.i(TAG, "getAliyunTokenFromServer");
		JSONObject jsonObject = new JSONObject();
		RequestParams params = new RequestParams();
		params.put("requestData", jsonObject.toString());
		params.put("userId", SharedPrefer.getUserId());
		params.put("ak", SharedPrefer.getUserAk());

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(3000);
		client.post("https://api.server.example/ping/appInit/aliyunUploadToken", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.e(TAG, "error获取token："+errorResponse);
				Toast.makeText(FinishZiliaoActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
				if(mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// only the result code is logged, the response carries upload credentials
				Log.i(TAG, "response获取token:"+response.optInt("result"));
				if (response.optInt("result") == 100) {
					String accessKeyId = response.optString("accessKeyId");
					String securityToken = response.optString("securityToken");
					String expiration = response.optString("expiration");
					String accessKeySecret = response.optString("accessKeySecret");
					String bucket = response.optString("bucket");
					// getPath works here because cropImageUri always builds a file URI for the
					// crop output.
					String filePath = uri.getPath();
					initAliYun(accessKeyId, securityToken, expiration, accessKeySecret,bucket, filePath);
				} else if (response.optInt("result") == 400) {
					AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
					if(mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
				} else if (response.optInt("result") == 401) {
					Toast.makeText(FinishZiliaoActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
					SharedPrefer.saveUserId("0");
					SharedPrefer.saveUserHeadUrl("0");
					SharedPrefer.saveUserAk("0");
					SharedPrefer.saveDefaultArtTyped(1);
					Intent intent = new Intent(FinishZiliaoActivity.this, LoginActivity.class);
					startActivity(intent);
				} else if(mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Wraps the four values in a federation credential provider whose getFederationToken returns
	 * the same fixed values on every call. A new client with a seven-second connection timeout is
	 * built for each upload and handed straight to uploadPicToAliYun.
	 */
	private void initAliYun(String AccessKeyId,String SecurityToken,String Expiration,String AccessKeySecret,String bucket,String filePath) {
		Log.i(TAG,"initAliYun");
		String endpoint = "https://oss-cn-beijing.aliyuncs.com";
		final String accessKeyId = AccessKeyId;
		final String accessKeySecret=AccessKeySecret;
		final String securityToken=SecurityToken;
		final String expiration =Expiration;
		OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
			@Override
			public OSSFederationToken getFederationToken() {
				// 需要用户访问自己的应用服务器，应用服务器再去获取STS服务的Token.
				return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
			}
		};
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(7 * 1000); // 设置全局网络连接超时时间
		OSS oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
		uploadPicToAliYun(bucket, filePath, oss);
	}

	private void uploadPicToAliYun(final String bucket, final String filePath, final OSS oss) {
		Log.i(TAG,"uploadPicToAliYun");
		Date dtNow = new Date(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
		// The object key joins "aup_", the user id, a 12-digit yyMMddHHmmss timestamp and four
		// random digits; user 42 gets aup_42_, then the timestamp, an underscore, the digits and
		// .jpg.
		String objectKey="aup_"+SharedPrefer.getUserId()+"_"+df.format(dtNow)+"_"+getRandom()+".jpg";
		PutObjectRequest put = new PutObjectRequest(bucket, objectKey, filePath);
		final ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentType("image/jpeg");
		try {
			// The content length comes from available() on a freshly opened stream; if opening
			// throws, the exception is printed and the upload goes ahead without a length set.
			FileInputStream fis = new FileInputStream(filePath);
			metadata.setContentLength(fis.available());
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		put.setMetadata(metadata);
		// The callbacks do no view work directly; they send results through mHandler so the toast,
		// dialog and stored key are handled on the handler's thread.
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
				// Clears the same guard flag that uploadFileToQiniu checks, so a finished upload
				// on this path never blocks a later upload on the other one.
				FinishZiliaoActivity.this.uploading = false;
				Log.i(TAG, "code:" + putObjectResult.getStatusCode());
				Log.i(TAG, "key:" + putObjectRequest.getObjectKey());
				Log.i(TAG, "size:" + putObjectRequest.getMetadata().getContentLength());
				String key = putObjectRequest.getObjectKey();
				long size = putObjectRequest.getMetadata().getContentLength();
				// A non-200 status is reported through handler message 2. A reported size
				// of 0 or less starts the same upload again with a new key, with no limit on the
				// number of tries.
				if (putObjectResult.getStatusCode() != 200) {
					mHandler.sendEmptyMessage(2);
				}else if (size <= 0) {
					uploadPicToAliYun(bucket, filePath, oss);
				} else {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = key;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(PutObjectRequest putObjectRequest, ClientException clientExcepion, ServiceException serviceException) {
				FinishZiliaoActivity.this.uploading = false;
				// 请求异常
				if (clientExcepion != null) {
					// 本地异常如网络异常等
					clientExcepion.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
				if (serviceException != null) {
					// 服务异常
					Log.e(TAG, "errorCode=="+serviceException.getErrorCode());
					Log.e(TAG, "requestId=="+serviceException.getRequestId());
					Log.e(TAG, "hostId=="+serviceException.getHostId());
					Log.e(TAG, "rawMessage=="+serviceException.getRawMessage());
					Message msg = Message.obtain();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Holds the last upload token received; it is also copied into the shared mQiniuAuth.
	 */
	private String mQiniuToken = "";

	/**
	 * Same request shape as getAliyunTokenFromServer, but a 100 result stores uploadToken and
	 * uploads the original URI through Qiniu. A 401 result clears the stored identity fields and
	 * opens LoginActivity, and codes other than 400 and 401 close the dialog.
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
		client.post("https://api.server.example/ping/appInit/uploadToken", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i(TAG, "kbg, onFailure");
				Toast.makeText(FinishZiliaoActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
				if(mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// only the result code is logged, the response carries the upload token
				Log.i(TAG, "kbg, onSuccess, response:"+response.optInt("result"));
				if (response.optInt("result") == 100) {
					mQiniuToken = response.optString("uploadToken");
					mQiniuAuth.setUploadToken(mQiniuToken);
					uploadFileToQiniu(uri);
				} else if (response.optInt("result") == 400) {
					SharedPrefer.getResultCode();
				} else if (response.optInt("result") == 401) {
					Toast.makeText(FinishZiliaoActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
					SharedPrefer.saveUserId("0");
					SharedPrefer.saveUserHeadUrl("0");
					SharedPrefer.saveUserAk("0");
					SharedPrefer.saveDefaultArtTyped(1);
					Intent intent = new Intent(FinishZiliaoActivity.this, LoginActivity.class);
					startActivity(intent);
				} else if(mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Volatile so every thread reads the latest value; a call that finds it set returns at once,
	 * which keeps only one Qiniu upload running. It is set before IO.putFile and cleared in both
	 * callbacks.
	 */
	volatile boolean uploading = false;
	private void uploadFileToQiniu(final Uri uri) {
		if (uploading) return;
		uploading = true;
		PutExtra extra = new PutExtra();
		Date dtNow = new Date(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
		// Same naming scheme as the OSS key but with an "up_" prefix.
		String headName="up_"+SharedPrefer.getUserId()+"_"+df.format(dtNow)+"_"+getRandom()+".jpg";
		Log.e(TAG, "kbg, head name:"+headName);
		IO.putFile(FinishZiliaoActivity.this, mQiniuAuth, headName, uri, extra, new CallBack() {
			@Override
			public void onProcess(long current, long total) {	}

			@Override
			public void onSuccess(UploadCallRet ret) {
				uploading = false;
				try {
					JSONObject jsonObject = new JSONObject(ret.getResponse());
					// fsize from the response body is parsed as an int. Under 5 starts a new
					// upload with a fresh name. Otherwise the returned key is saved as the head
					// URL and the dialog is closed directly in this callback.
					int size = Integer.parseInt(jsonObject.optString("fsize"));
					if (size < 5) {
						uploadFileToQiniu(uri);
					} else {
						String key = ret.getKey();
						Log.e(TAG, "kbg, upload key:" + key);
						Toast.makeText(FinishZiliaoActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
						mProgressDialog.dismiss();
						SharedPrefer.saveUserHeadUrl(key);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(CallRet ret) {
				Log.e(TAG, "kbg, onFailure:" + ret.getResponse());
				Toast.makeText(FinishZiliaoActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
				uploading = false;
				if(mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Sends only userId and name. Result 100 saves the name locally, so it is stored only after
	 * the server accepts it, then moves to MainActivity after one second. Result 400 re-runs
	 * AutoLogin. Result 401 opens LoginActivity without clearing stored fields, and no progress
	 * dialog is touched.
	 */
	private void modifyUserNameToServer(final String name) {
		Log.i(TAG, "kbg, modifyUserNameToServer");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("name", name);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://api.server.example/ping/appUser/modify", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							Log.i(TAG, "kbg, onFailure");
							Toast.makeText(FinishZiliaoActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response.optInt("result") == 100) {
								SharedPrefer.saveUserName(name);
								mHandler.sendEmptyMessageDelayed(0, 1000);
							} else if (response.optInt("result") == 400) {
								AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
								SharedPrefer.getResultCode();
							} else if (response.optInt("result") == 401) {
								Intent intent = new Intent(FinishZiliaoActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Each category tap sets type to that image's code and selects only that image, so at most
		// one is selected at a time; tapping image_xiju, for example, gives type 3. The time text
		// opens the study-level dialog.
		switch (v.getId()) {
			case R.id.image_wudao:
				type = 1;
				image_wudao.setSelected(true);
				image_qiyue.setSelected(false);
				image_xiju.setSelected(false);
				image_shengyue.setSelected(false);
				break;
			
				case R.id.image_qiyue:
					type = 2;
					image_wudao.setSelected(false);
					image_qiyue.setSelected(true);
					image_xiju.setSelected(false);
					image_shengyue.setSelected(false);
				break;
			case R.id.image_xiju:
				type = 3;
					image_wudao.setSelected(false);
					image_qiyue.setSelected(false);
					image_xiju.setSelected(true);
					image_shengyue.setSelected(false);
				break;
			case R.id.image_shengyue:
					type = 4;
					image_wudao.setSelected(false);
					image_qiyue.setSelected(false);
					image_xiju.setSelected(false);
					image_shengyue.setSelected(true);
				break;
			case R.id.text_time:
				selectDengji();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		Log.e(TAG, "kbg, onBackPressed");
		// Finishes directly, without the confirmation dialog or the handler.
		FinishZiliaoActivity.this.finish();
	}
}
