/*
 * Lets the user pick a cover frame from image paths passed in the intent, give a one-to-five star
 * rating and publish a video comment for an order. Pressing release copies the recorded video to a
 * new path, compresses the chosen frame to JPEG, and reads the video's duration and byte size. If
 * both upload keys are not yet held, it fetches temporary credentials, uploads the video and then
 * the image to OSS, and finally posts the keys and metadata to the comment endpoint. If both keys
 * are already held, it posts straight away. Upload callbacks report through a message handler that
 * chains each stage to the next. A second chain of methods does the same upload through Qiniu and
 * ends in the same submit.
 */
package com.mivarex.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.mivarex.R;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.DeleteCache;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.view.HorizontalListView;
import com.mivarex.view.MyImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.teltaro.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布评论
 */
public class FaBuCommentActivity extends Activity implements OnClickListener{

	/**
	 * Log tag taken from the class's simple name.
	 */
	private static String TAG = FaBuCommentActivity.class.getSimpleName();

	private ImageView image_back;
	/**
	 * Large preview showing the selected frame; a thumbnail tap replaces its bitmap.
	 */
	private ImageView image_bj;
	private HorizontalListView hor_list;
	private ImageAdapter adapter;
	private Button button_release;
	private TextView text_save;
	/**
	 * Frame image paths from the intent extra "list"; the index into this list chooses the file
	 * that is compressed and uploaded.
	 */
	private List<String> list;
	/**
	 * Index of the chosen frame, read from the release button's tag at publish time.
	 */
	private int position1;
	/**
	 * Bitmaps decoded from the first eight paths, shared by the preview and the thumbnail adapter.
	 */
	private List<Bitmap> listBit;
	private String videoPath;
	/**
	 * Path of the recorded video passed in as "path"; it is copied, not moved, to videoPath.
	 */
	private String videoPathOld;
	private String picPath;
	private int orderId;

	private ProgressDialog mProgressDialog;

	private OSS oss;
	/**
	 * Object key for the video: the last '/'-separated segment of videoPath.
	 */
	private String url;
	/**
	 * Object key for the image: the last segment of picPath.
	 */
	private String photoUrl;
	private Uri uri;
	/**
	 * Key returned by a finished video upload; together with picKey it decides whether a later
	 * release press uploads again.
	 */
	private String videoKey;
	private String picKey;
	private Uri photoUri;
	/**
	 * Bucket name from the token response, kept so the handler can start the image upload after
	 * the video finishes.
	 */
	private String bucket;
	/**
	 * Video size in bytes, sent to the server divided by 1024.
	 */
	private int size;


	private ImageView image_star1;
	private ImageView image_star2;
	private ImageView image_star3;
	private ImageView image_star4;
	private ImageView image_star5;
	/**
	 * All five star views in order, so a click can reset every star before lighting the chosen
	 * ones.
	 */
	private List<ImageView> list_image;

	// 添加评论的星级
	private int starNum = 1;

	/**
	 * Video duration in whole seconds, cut down from the retriever's millisecond value.
	 */
	private int videoSecond;

	// 1：视频上传进度，2：图片上传进度，3：视频上传完成，4：图片上传完成，5：上传失败
	private Handler handler = new Handler(){
		// Created with no explicit looper, so it runs on the thread that built the activity;
		// upload callbacks post here so dialog and toast work happens on that thread. A value of
		// 100 or more is not applied, so the bar stops at the last lower value until the stage
		// ends.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				int c = msg.arg1;
				if (c < 100) {
					mProgressDialog.setProgress(c);//缺省模式和样式为 缺省模式下会显示 %符号
				}
			}if (msg.what == 2) {
				int c = msg.arg2;
				if (c < 100) {
					mProgressDialog.setProgress(c);
				}
			}else if (msg.what == 3) {
				mProgressDialog.dismiss();
				// Video finished, so the image upload starts with the bucket and client kept from
				// the token step.
				uploadPicToAliYun(bucket, oss);
			}else if (msg.what == 4) {
				// The image progress dialog is left open here; the submit callbacks dismiss it.
				sendPicVideoToServer();
			}else if (msg.what == 5) {
				mProgressDialog.dismiss();
				Toast.makeText(FaBuCommentActivity.this, "您的网络不给力，请重试", Toast.LENGTH_SHORT).show();
			}
		};
	};

	
	
	
	/**
	 * Reads the order id before building views, because initData uses it to name the copied video
	 * file.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabucomment);

		// Defaults to 0 when the caller gives no "orderId"; the value goes into file names and the
		// submitted "id".
		orderId = getIntent().getIntExtra("orderId", 0);
		Log.i(TAG, "orderId==" + orderId);

		initView();
		initData();
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		image_bj = (ImageView) findViewById(R.id.image_bj);
		hor_list = (HorizontalListView) findViewById(R.id.hor_list);
		button_release = (Button) findViewById(R.id.button_release);
		text_save = (TextView) findViewById(R.id.text_save);

		list_image = new ArrayList<ImageView>();
		image_star1 = (ImageView) findViewById(R.id.image_star1);
		list_image.add(image_star1);
		image_star2 = (ImageView) findViewById(R.id.image_star2);
		list_image.add(image_star2);
		image_star3 = (ImageView) findViewById(R.id.image_star3);
		list_image.add(image_star3);
		image_star4 = (ImageView) findViewById(R.id.image_star4);
		list_image.add(image_star4);
		image_star5 = (ImageView) findViewById(R.id.image_star5);
		list_image.add(image_star5);
		image_star1.setOnClickListener(this);
		image_star2.setOnClickListener(this);
		image_star3.setOnClickListener(this);
		image_star4.setOnClickListener(this);
		image_star5.setOnClickListener(this);
	}

	/**
	 * Loads the frame paths and the source video path, builds the copy target as "atv_" plus order
	 * id inside the done-video folder, decodes eight thumbnails and wires the preview and release
	 * buttons.
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		listBit = new ArrayList<Bitmap>();
		Intent intent = getIntent();
		// The intent must carry "list" with at least eight entries, or the loop below throws
		// IndexOutOfBoundsException.
		list = (List<String>) intent.getExtras().getStringArrayList("list");
		videoPathOld = intent.getStringExtra("path");
		//制定存储视频路径
		videoPath = FileUtils.getDoneVideoPath()+File.separator+"atv_"+orderId+FileUtils.newOutgoingFilePath();

		
		// Opens the preview screen on the original recording, not on the copy.
		text_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent_video = new Intent(FaBuCommentActivity.this, PreviewActivity.class);
				intent_video.putExtra("videoPathOld", videoPathOld);
				startActivity(intent_video); 
			}
		});
		
		// A path that cannot be opened gives null from getLocalBitmap; the null is still stored,
		// and the adapter then sets no click listener for that thumbnail.
		for (int i = 0; i < 8; i++) {
			Bitmap bitmap = getLocalBitmap(list.get(i));

			listBit.add(bitmap);
		}

		// The first frame is shown until the user taps another thumbnail.
		image_bj.setImageBitmap(listBit.get(0));

		adapter = new ImageAdapter(this, listBit);
		hor_list.setAdapter(adapter);

		button_release.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//考虑用户未点击的情况，默认第一张为选中图片
				if (arg0.getTag() == null) {
					// The tag is only set by a thumbnail click, so with no click the first frame
					// is used.
					position1 = 0;
				}else {
					position1 = (Integer) arg0.getTag();
				}
				//发布过程中保持屏幕常亮
        		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				//拷贝视频
				try {
					// The copy runs on every press, overwriting videoPath; an IOException is only
					// printed and the later steps still run.
					com.google.common.io.Files.copy(new File(videoPathOld),new File(videoPath));
				} catch (IOException e) {
					e.printStackTrace();
				}
				//生成图片拷贝到指定路径，上传阿里
				picPath = FileUtils.getDonePicPath()+File.separator+"ati_"+orderId+FileUtils.newOutgoingPicFilePath();
				//进行压缩上传
				Bitmap bitmap = compressImageFromFile(list.get(position1));
				// Writes the downscaled frame to picPath as JPEG at quality 90, then opens it
				// again only to log its length.
				try {
					FileOutputStream fos = new FileOutputStream(picPath);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.flush();
					fos.close();
					FileInputStream fis = new FileInputStream(picPath);
					Log.i(TAG, "picSize=="+fis.available());
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// Object keys are bare file names without folders; for example
				// "/x/done/atv_7_abc.mp4" gives key "atv_7_abc.mp4".
				String[] key1 = videoPath.split("/");
				String[] key2 = picPath.split("/");
				url = key1[key1.length-1];
				// Uri.parse on a plain path keeps it as the Uri path, which the upload methods
				// read back with getPath().
				uri = Uri.parse(videoPath);
				
				photoUrl = key2[key2.length-1];
				photoUri = Uri.parse(picPath);
				//获取视频的时长和文件大小
				try {
					// The duration is given in milliseconds as a string, e.g. "12500" becomes 12
					// seconds. A missing or non-numeric value throws in Integer.valueOf, which the
					// IllegalArgumentException catch covers, leaving videoSecond and size at their
					// earlier values.
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();   
					retriever.setDataSource(videoPath);   
					String tim = retriever.extractMetadata(retriever.METADATA_KEY_DURATION);   
					videoSecond = Integer.valueOf(tim)/1000;

					FileInputStream fileInputStream = new FileInputStream(videoPath);
					size = fileInputStream.available();
					fileInputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				
				// 视频、图片都已上传过时直接提交，否则重新获取token上传
				if (videoKey == null || "".equals(videoKey) || picKey == null|| "".equals(picKey)){
					// Keys from a successful earlier upload stay in the fields, so a repeat press
					// after a failed submit posts again without uploading; any empty or null key
					// restarts the whole credential and upload chain.
					getAliyunTokenFromServer();
				} else{
					sendPicVideoToServer();
				}
			}
		});
	}

	/**
	 * A new dialog replaces the field on each call, so a later dismiss only closes the newest one.
	 * Back can cancel it, but a touch outside cannot.
	 */
	private void setProgressDialog(String msg) {
		mProgressDialog = new ProgressDialog(this);//****:上下文不能传getApplicationContext() ****
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgress(0);
		mProgressDialog.show();
	}

	/**
	 * Posts the user id and ak with a 3-second timeout to fetch temporary OSS credentials. When
	 * result is 100 it builds the client and starts the video upload. Results 400 and 401 run the
	 * re-login steps, and any other result closes the dialog.
	 */
	private void getAliyunTokenFromServer() {
		Log.i(TAG, "getAliyunTokenFromServer");
		setProgressDialog("上传视频中，请稍候...");

		JSONObject jsonObject = new JSONObject();

		RequestParams params = new RequestParams();
		params.put("requestData", jsonObject.toString());
		params.put("userId", SharedPrefer.getUserId());
		params.put("ak", SharedPrefer.getUserAk());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(3000);
		client.post("https://api.example/ping/appInit/aliyunUploadToken", params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.e(TAG, "error获取token：" + errorResponse);
				Toast.makeText(FaBuCommentActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "response获取token:" + response.optInt("result"));

				// Credential fields and the bucket are read with optString, so a missing field
				// gives an empty string.
				if (response.optInt("result") == 100) {
					String accessKeyId     = response.optString("accessKeyId");
					String securityToken   = response.optString("securityToken");
					String expiration      = response.optString("expiration");
					String accessKeySecret = response.optString("accessKeySecret");
					bucket = response.optString("bucket");

					initAliYun(accessKeyId, securityToken, expiration, accessKeySecret, bucket);
				} else if (response.optInt("result") == 400) {
					AutoLogin.autoLogin(SharedPrefer.getUserId(),SharedPrefer.getToken());
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
				} else if (response.optInt("result") == 401) {

					Toast.makeText(FaBuCommentActivity.this, "账号存在异常，请重新登录",
							Toast.LENGTH_SHORT).show();
					// Clears the stored user id, head url and ak to "0", resets the default type
					// to 1, and opens the login screen; the progress dialog is left as it is.
					SharedPrefer.saveUserId("0");
					SharedPrefer.saveUserHeadUrl("0");
					SharedPrefer.saveUserAk("0");
					SharedPrefer.saveDefaultArtTyped(1);

					Intent intent = new Intent(FaBuCommentActivity.this,
							LoginActivity.class);
					startActivity(intent);

				} else {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Builds an OSS client whose credential provider returns a token made from the four fetched
	 * values each time it is asked, with a 7-second connection timeout, then starts the video
	 * upload at once.
	 */
	private void initAliYun(final String accessKeyId, final String securityToken, final String expiration, final String accessKeySecret, final String bucket) {
		Log.i(TAG, "initAliYun");
		String endpoint = "https://oss-cn-beijing.aliyuncs.com";//阿里云所在区域的外网域名。
		// STS
		OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
			@Override
			public OSSFederationToken getFederationToken() {// 返回OSSFederationToken然后对Http的访问凭证进行赋值
				return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
			}
		};

		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(7000);// 连接超时7秒

		// The client is kept in a field because uploadPicToAliYun reuses it through the handler.
		oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);

		uploadVideoToAliYun(bucket, oss);
	}

	/**
	 * Uploads the file at uri's path under key url as video/mp4, with its length set from
	 * available(). Progress goes to the handler as message 1 in arg1. A non-200 status sends 5. A
	 * recorded length of zero or less re-runs this method, and any other success sends 3.
	 */
	private void uploadVideoToAliYun(final String bucket, final OSS oss) {
		Log.i(TAG, "uploadVideoToAliYun");

		PutObjectRequest put = new PutObjectRequest(bucket, url, uri.getPath());
		ObjectMetadata metadata = new ObjectMetadata();  
		metadata.setContentType("video/mp4"); 
		try {
			FileInputStream file = new FileInputStream(uri.getPath());
			metadata.setContentLength(file.available());
		} catch (IOException e) {
			e.printStackTrace();
		}
		put.setMetadata(metadata);  

		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize,
					long totalSize) {
				// For example, 3,000,000 of 12,000,000 bytes gives 0.25, sent as 25.
				double d =(double) currentSize/totalSize;
				Message msg = Message.obtain(); 
				msg.arg1 = (int) (d*100);
				msg.what = 1;
				handler.sendMessage(msg);
			}

		});


		oss.asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

					@Override
					public void onSuccess(PutObjectRequest request,
							PutObjectResult result) {
						uploading = false;

						Log.i(TAG, "code:" + result.getStatusCode());
						Log.i(TAG, "key:" + request.getObjectKey());
						Log.i(TAG, "size:" + request.getMetadata().getContentLength() );

						// The key is stored before the status is checked, so a non-200 reply still
						// leaves videoKey set.
						videoKey = request.getObjectKey();
						long l = request.getMetadata().getContentLength();

						if (result.getStatusCode() != 200) {
							handler.sendEmptyMessage(5);
						} else {
							if (l <= 0) {
								uploadVideoToAliYun(bucket, oss);
							} else {
								Message msg = Message.obtain(); 
								msg.what = 3;
								handler.sendMessage(msg);
							}
						}
					}

					@Override
					public void onFailure(PutObjectRequest request,
							ClientException clientExcepion,
							ServiceException serviceException) {
						// The client and service branches are checked one after the other, so when
						// both are set, two failure messages are sent.
						if (clientExcepion != null) {
							Log.e(TAG, "e==" + clientExcepion.getMessage());
							Message msg = Message.obtain(); 
							msg.what = 5;
							handler.sendMessage(msg);
						}
						if (serviceException != null) {
							Log.e(TAG, "errorCode==" + serviceException.getErrorCode());
							Log.e(TAG, "requestId==" + serviceException.getRequestId());
							Log.e(TAG, "hostId==" + serviceException.getHostId());
							Log.e(TAG, "rawMessage==" + serviceException.getRawMessage());
							Message msg = Message.obtain(); 
							msg.what = 5;
							handler.sendMessage(msg);
						}
					}
				});
	}

	/**
	 * Same steps as the video upload, but for the JPEG at photoUri under key photoUrl. It opens
	 * its own progress dialog and reports progress as message 2 in arg2. Success with a positive
	 * length sends 4, which starts the submit.
	 */
	private void uploadPicToAliYun(final String bucket, final OSS oss) {
		Log.i(TAG, "uploadVideoToAliYun");
		setProgressDialog("上传图片中，请稍候...");

		PutObjectRequest put = new PutObjectRequest(bucket, photoUrl, photoUri.getPath());
		Log.i(TAG, "bucket=="+bucket+",objectKey=="+photoUrl+",filePath=="+photoUri.getPath());

		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentType("image/jpeg"); 
		try {
			FileInputStream file = new FileInputStream(photoUri.getPath());
			metadata.setContentLength(file.available());
		} catch (IOException e) {

			e.printStackTrace();
		}
		put.setMetadata(metadata);

		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize,
					long totalSize) {
				double d =(double) currentSize/totalSize;
				Message msg = Message.obtain(); 
				// Image progress uses arg2, the field the handler reads for message 2.
				msg.arg2 = (int) (d*100);
				msg.what = 2;
				handler.sendMessage(msg);
			}
		});

		oss.asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

					@Override
					public void onSuccess(PutObjectRequest request,
							PutObjectResult result) {
						Log.i(TAG, "codePic:" + result.getStatusCode());
						Log.i(TAG, "keyPic:" + request.getObjectKey());
						Log.i(TAG, "sizePic:" + request.getMetadata().getContentLength() );

						uploading = false;
						// picKey is set before the status check, as with videoKey.
						picKey = request.getObjectKey();
						long l = request.getMetadata().getContentLength();

						if (result.getStatusCode() != 200) {
							handler.sendEmptyMessage(5);
						} else {
							if (l <= 0) {
								uploadVideoToAliYun(bucket, oss);
							} else {
								Message msg = Message.obtain(); 
								msg.what = 4;
								handler.sendMessage(msg);
							}
						}
					}

					@Override
					public void onFailure(PutObjectRequest request,
							ClientException clientExcepion,
							ServiceException serviceException) {
						uploading = false;
						if (clientExcepion != null) {
							Message msg = Message.obtain(); 
							msg.what = 5;
							handler.sendMessage(msg);
						}
						if (serviceException != null) {
							Log.e(TAG, "errorCode==" + serviceException.getErrorCode());
							Log.e(TAG, "requestId==" + serviceException.getRequestId());
							Log.e(TAG, "hostId==" + serviceException.getHostId());
							Log.e(TAG, "rawMessage==" + serviceException.getRawMessage());
							Message msg = Message.obtain(); 
							msg.what = 5;
							handler.sendMessage(msg);
						}
					}
				});
	}

	//上传视频
	volatile boolean uploading = false;
	/**
	 * Qiniu upload token from the server; it is also stored in the shared static authorizer that
	 * IO.putFile uses.
	 */
	private String  mQiniuToken = "";
	/**
	 * Static, so every instance of this activity shares one authorizer and the last token set
	 * wins.
	 */
	public static Authorizer mQiniuAuth = new Authorizer();

	// 从服务器获取七牛的token
	private void getQiniuTokenFromServer() {
		// Fetches a Qiniu upload token the same way as the OSS token; when result is 100 it stores
		// the token and starts the video upload to Qiniu.
		Log.i(TAG, "kbg, getQiniuTokenFromServer");
		setProgressDialog("上传视频中，请稍候...");
		JSONObject jsonObject = new JSONObject();

		RequestParams params = new RequestParams();
		params.put("requestData", jsonObject.toString());
		params.put("userId", SharedPrefer.getUserId());
		params.put("ak", SharedPrefer.getUserAk());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(3000);
		client.post("https://api.example/ping/appInit/uploadToken", params,
				new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable,
						errorResponse);
				// Here the failure overload takes a JSONArray and puts its text into the toast.
				Toast.makeText(FaBuCommentActivity.this, "你的网络不给力噢"+errorResponse.toString(), Toast.LENGTH_LONG).show();
				if (mProgressDialog != null) {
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
					uploadVideoToQiniu();
				} else if (response.optInt("result") == 400) {
					AutoLogin.autoLogin(SharedPrefer.getUserId(),
							SharedPrefer.getToken());
					SharedPrefer.getResultCode();
				} else if (response.optInt("result") == 401) {

					Toast.makeText(FaBuCommentActivity.this,
							"账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
					SharedPrefer.saveUserId("0");
					SharedPrefer.saveUserHeadUrl("0");
					SharedPrefer.saveUserAk("0");
					SharedPrefer.saveDefaultArtTyped(1);

					Intent intent = new Intent(FaBuCommentActivity.this,
							LoginActivity.class);
					startActivity(intent);

				} else {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
				}
			}
		});
	}
	// 上传视频文件到七牛
	private void uploadVideoToQiniu() {
		// Only starts when no upload is marked running. The volatile flag is set before IO.putFile
		// and cleared in every callback, so a second call during an upload does nothing.
		Log.e(TAG, "kbg, uploadVideoToQiniu");

		if (uploading == false) {
			uploading = true;

			final PutExtra extra = new PutExtra();
			IO.putFile(this, mQiniuAuth, url, uri, extra,
					new CallBack() {
				@Override
				public void onProcess(long current, long total) {
					Message msg = Message.obtain(); 
					msg.arg1 = (int) (((double)current / total)*100);
					msg.what = 1;
					handler.sendMessage(msg);
				}

				@Override
				public void onSuccess(UploadCallRet res) {
					uploading = false;
					// On success the video key is kept, the video dialog is closed and the image
					// upload follows.
					videoKey = res.getKey();
					Log.e(TAG, "videoKey--->" + videoKey);
					mProgressDialog.dismiss();
					uploadPicToQiniu();
				}

				@Override
				public void onFailure(CallRet res) {
					Toast.makeText(FaBuCommentActivity.this, "你的网络不给力噢", Toast.LENGTH_LONG).show();
					uploading = false;
					mProgressDialog.dismiss();
				}
			});
		}
	}
	private void uploadPicToQiniu() {
		Log.e(TAG, "kbg, uploadPicToQiniu");
		// The dialog opens even when the uploading flag blocks the upload.
		setProgressDialog("上传图片中，请稍候...");

		if (uploading == false) {
			uploading = true;
			final PutExtra extra = new PutExtra();
			IO.putFile(this, mQiniuAuth, photoUrl, photoUri, extra,
					new CallBack() {

				@Override
				public void onProcess(long current, long total) {
					Message msg = Message.obtain(); 
					msg.arg2 = (int) (((double)current / total)*100);
					msg.what = 2;
					handler.sendMessage(msg);
				}

				@Override
				public void onSuccess(UploadCallRet res) {
					uploading = false;
					Log.e(TAG, "pic--->" + res.getResponse());

					//取到图片的大小，判断图片是否上传成功
					String s;
					// The reply's "fsize" decides success. Below 500 the user is asked whether to
					// retry, and "yes" sets a new "tv_" key and calls this method again. A missing
					// or non-numeric fsize throws NumberFormatException, which the JSONException
					// catch does not cover.
					try {
						JSONObject response = new JSONObject(res.getResponse());
						s = response.optString("fsize");
						int pictureSize = Integer.parseInt(s);
						if (pictureSize < 500) {
							mProgressDialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(FaBuCommentActivity.this);
							builder.setMessage("图片上传失败，是否重新上传？");
							builder.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									photoUrl = "tv_"+orderId+FileUtils.newOutgoingFilePath();
									uploadPicToQiniu();
								}
							});
							builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which){
								}
							});
							builder.create();
							builder.show();
						}else {
							// A frame of 500 or more reported bytes counts as uploaded and goes
							// straight to the submit.
							picKey = res.getKey();
							Log.e(TAG, "picKey--->" + picKey);
							sendPicVideoToServer();
						}
					} catch (JSONException e) {
						e.printStackTrace(); 
					}
				}

				@Override
				public void onFailure(CallRet res) {
					Toast.makeText(FaBuCommentActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					uploading = false;
					mProgressDialog.dismiss();
				}
			});
		}
	}

	// 从阿里或者七牛把信息发送到服务器
	private void sendPicVideoToServer() {
		// Sends order id, both object keys, the star count as "type", seconds as "num" and
		// kilobytes as "number"; e.g. 2,560,000 bytes is sent as "2500". Both response callbacks
		// dismiss the current progress dialog, which is still open from the image upload.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", orderId);
			jsonObject.put("uri", videoKey+"");
			jsonObject.put("photoUri", picKey+"");
			jsonObject.put("type", starNum);
			jsonObject.put("num", videoSecond+"");
			jsonObject.put("number", size/1024+"");

			Log.e(TAG, ""+orderId +" "+ uri+" "+ photoUri +" "+ starNum +" "+ videoSecond+" "+size/1024);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://api.example/ping/appTeacher/comment", params,new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,errorResponse);
					Log.i(TAG, "kbg, onFailure");
					Toast.makeText(FaBuCommentActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
					mProgressDialog.dismiss();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "kbg, onSuccess, response我来点评:"+response);
					mProgressDialog.dismiss();

					// On result 100 the result code 1001 is set for the caller, the camera
					// workspace folder and the app's external cache are deleted, and the screen
					// closes. Other codes only show a message or run the re-login steps, and the
					// keys stay set for a retry.
					if (response.optInt("result") == 100) {
						Intent intent = new Intent();
						setResult(1001, intent);

						Toast.makeText(FaBuCommentActivity.this, "点评成功", Toast.LENGTH_SHORT).show();

						//清空相机拍摄的缓存
						//返回qupai_workspace目录的路径
						String PATH = Environment.getExternalStorageDirectory()+ File.separator + "Android"+ File.separator + "data"+ File.separator +"com.mivarex" +File.separator+"files"+ File.separator+ "teltaro_workspace";
						File file = new File(PATH);
						DeleteCache.delete(file);
						DeleteCache.cleanExternalCache(FaBuCommentActivity.this);
						finish();
					} else if (response.optInt("result") == 101) {
						Toast.makeText(FaBuCommentActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
					} else if (response.optInt("result") == 102) {
						Toast.makeText(FaBuCommentActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
					} else if (response.optInt("result") == 103) {
						Toast.makeText(FaBuCommentActivity.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
					} else if (response.optInt("result") == 400) {
						AutoLogin.autoLogin(SharedPrefer.getUserId(),SharedPrefer.getToken());
						SharedPrefer.getResultCode();
					} else if (response.optInt("result") == 401) {

						Toast.makeText(FaBuCommentActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
						SharedPrefer.saveUserId("0");
						SharedPrefer.saveUserHeadUrl("0");
						SharedPrefer.saveUserAk("0");
						SharedPrefer.saveDefaultArtTyped(1);

						Intent intent = new Intent(FaBuCommentActivity.this, LoginActivity.class);
						startActivity(intent);
					}

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the whole file at full size with no scaling; it returns null when the file cannot be
	 * opened, and the stream is always closed in finally.
	 */
	public Bitmap getLocalBitmap(String url) {
		Bitmap bitmap;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片

			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{  
			if(fis!=null){  
				try{  
					fis.close();  
				}catch(IOException e){  
					e.printStackTrace();  
				}  
			}  
		}  
		return null;
	}
	
	/**
	 * The first decode only reads the bounds. A sample size is then chosen against 480 for
	 * landscape width or 800 for portrait height: 1920x1080 gives 1920/480 = 4, 1080x1920 gives
	 * 1920/800 = 2, and a square image keeps 1. The second decode returns the scaled RGB_565
	 * bitmap.
	 */
	private Bitmap compressImageFromFile(String srcPath) {  
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;  
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath,opts);

		opts.inJustDecodeBounds = false;  
		int w = opts.outWidth;  
		int h = opts.outHeight;  

		float hh = 800f;
		float ww = 480f;
		int be = 1;  
		if (w > h && w > ww) {  
			be = (int) (opts.outWidth / ww);  
		} else if (w < h && h > hh) {  
			be = (int) (opts.outHeight / hh);  
		}  
		// Integer division below the limits can give 0, which is raised to 1 here.
		if (be <= 0)  
			be = 1;  
		opts.inSampleSize = be;  
		opts.inPreferredConfig = Bitmap.Config.RGB_565;//降低图片从ARGB888到RGB565  
		opts.inPurgeable = true;// 同时设置才会有效  
		opts.inInputShareable = true;// 当系统内存不够时候图片自动被回收  

		bitmap = BitmapFactory.decodeFile(srcPath, opts);
		return bitmap;
	}

	/**
	 * Shows the decoded frames in the horizontal list and marks one tapped item with an overlay
	 * image; tapping also updates the large preview and the release button's tag.
	 */
	class ImageAdapter extends BaseAdapter {
		private Context context;
		private List<Bitmap> list;
		/**
		 * -1 means no item is marked; a tap on the marked item sets it back to -1.
		 */
		private int expandPosition = -1;// 这里的-1表示默认没有展开
		public ImageAdapter(Context context, List<Bitmap> list) {
			this.context = context;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// Inflated with a null parent, and the holder is cached in the view's tag so
				// recycled views skip the findViewById calls.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_photo, null);
				viewHolder = new ViewHolder();
				viewHolder.image_bj = (ImageView) convertView.findViewById(R.id.image_bj);
				viewHolder.image_photo = (MyImageView) convertView.findViewById(R.id.image_photo);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.image_photo.setImageBitmap(list.get(position));

			Bitmap bitmap = (Bitmap) list.get(position);
			// For a null bitmap no listener is set and the overlay's visibility is left unchanged,
			// so a recycled view keeps its old state.
			if (bitmap != null) {
				viewHolder.image_photo.setOnClickListener(new OnLvItemClickListener(position));
				if (expandPosition == position) {
					viewHolder.image_bj.setVisibility(View.VISIBLE);
				} else {
					viewHolder.image_bj.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView image_bj;
			MyImageView image_photo;
		}

		class OnLvItemClickListener implements OnClickListener {
			private int position;

			public OnLvItemClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// image_bj here is the activity's large preview, not the holder's overlay of the
				// same name.
				image_bj.setImageBitmap(listBit.get(position));
				// The tag is set even when this tap un-marks the item, so the frame stays chosen
				// for publishing.
				button_release.setTag(position);
				if (expandPosition == position) {
					expandPosition = -1;
				} else {
					expandPosition = position;
				}
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every star is reset first, then stars 1 to N are lit for a click on star N, so the
		// display always matches starNum.
		for (int i = 0; i < list_image.size(); i++) {
			list_image.get(i).setImageResource(R.mipmap.comment_star_normal);
		}
		switch (v.getId()) {
		case R.id.image_star1:
			starNum = 1;
			image_star1.setImageResource(R.mipmap.comment_star_press);
			break;
		case R.id.image_star2:
			starNum = 2;
			image_star1.setImageResource(R.mipmap.comment_star_press);
			image_star2.setImageResource(R.mipmap.comment_star_press);
			break;
		case R.id.image_star3:
			starNum = 3;
			image_star1.setImageResource(R.mipmap.comment_star_press);
			image_star2.setImageResource(R.mipmap.comment_star_press);
			image_star3.setImageResource(R.mipmap.comment_star_press);
			break;
		case R.id.image_star4:
			starNum = 4;
			image_star1.setImageResource(R.mipmap.comment_star_press);
			image_star2.setImageResource(R.mipmap.comment_star_press);
			image_star3.setImageResource(R.mipmap.comment_star_press);
			image_star4.setImageResource(R.mipmap.comment_star_press);
			break;
		case R.id.image_star5:
			starNum = 5;
			image_star1.setImageResource(R.mipmap.comment_star_press);
			image_star2.setImageResource(R.mipmap.comment_star_press);
			image_star3.setImageResource(R.mipmap.comment_star_press);
			image_star4.setImageResource(R.mipmap.comment_star_press);
			image_star5.setImageResource(R.mipmap.comment_star_press);
			break;
		}
	}
}
