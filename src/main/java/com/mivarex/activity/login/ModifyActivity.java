/*
 * Lets the user change their nickname and avatar. Tapping the avatar offers a gallery or camera
 * choice, and the chosen image goes through a square crop. After the crop, handleCrop shows a
 * progress dialog and asks the server for temporary storage credentials, then builds an OSS client
 * from them and uploads a recompressed JPEG. The upload callback posts to mHandler, which shows
 * the new image and keeps its object key in uri. The modify button checks the nickname and sends
 * it, with uri, to the server; on success the saved name and avatar URL are updated locally.
 */
package com.mivarex.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.utils.Constants;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.ImageUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened with userName and userPhoto intent extras; it fills in the BaseActivity hooks for layout,
 * views, data and click wiring, and leaves loadData and viewSetAdapter empty.
 */
public class ModifyActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ModifyActivity";
	private ImageView image_back;
	// 上传头像
	private RelativeLayout relative_head;
	private CircleImageView circle_head;
	private EditText edit_name;
	private Button btn_modify;
	private Context context;
	private Activity activity;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Created only in handleCrop once a cropped image is ready, so the server callbacks check it
	 * for null before dismissing, because a nickname-only change never creates it.
	 */
	private ProgressDialog mProgressDialog;
	/** 上传图片时候，保存到数据库 */
	private String uri;

	/** 原来的用户名称 */
	private String userName;
	/** 原来的用户头像 */
	private String userPhoto;

	/** 昵称 */
	private String name;

	/**
	 * Built with no looper argument while the activity is constructed, so messages run on that
	 * thread's looper. The OSS callbacks post here: what 1 carries the object key on success and
	 * what 2 means any failure, and both cases close the progress dialog.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String key = (String) msg.obj;
				// Keeps the bare object key, not the full address; modifyHeadUrlToServer later
				// sends this key as photoUri.
				uri = key;
				// 尝试使用uri去显示图片
				imageLoader.displayImage(PingYiGuoApplication.getInstance().getPreUri() + key + "@114h_114w_0e", circle_head,
						options);

				Log.i(TAG, uri + "  " + PingYiGuoApplication.getInstance().getPreUri() + key);
				mProgressDialog.dismiss();
				break;
			case 2:
				Toast.makeText(context, "您的网络不给力，请重试", Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Request codes for the gallery and camera results; onActivityResult tells results apart by
	 * code, so these must differ from each other and from Crop.REQUEST_CROP.
	 */
	private final int FLAG_IMAGE_PICK = 170;

	private final int FLAG_IMAGE_CAPTURE = 187;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_modify);
	}

	@Override
	protected void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		// 上传头像
		relative_head = (RelativeLayout) findViewById(R.id.relative_head);
		circle_head = (CircleImageView) findViewById(R.id.circle_head);
		edit_name = (EditText) findViewById(R.id.edit_name);
		btn_modify = (Button) findViewById(R.id.btn_modify);
	}

	@Override
	protected void initData() {
		context = this;
		activity = this;
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.asyncImageCircle();

		// Either extra may be absent, which leaves the field null; the two values only seed the
		// avatar view and the name box.
		userName = getIntent().getStringExtra("userName");
		userPhoto = getIntent().getStringExtra("userPhoto");
		
		// Sizes the head area, avatar and name box with SystemUtils helpers, passing these fixed
		// numbers as they stand.
		SystemUtils.getAdaptationWidth(242, relative_head, activity);
		SystemUtils.getAdaptationHeight(258, relative_head, activity);
		SystemUtils.getAdaptationWH(242, circle_head, activity);
		SystemUtils.getAdaptationWidth(272, edit_name, activity);
		SystemUtils.getAdaptationHeight(92, edit_name, activity);

		imageLoader.displayImage(userPhoto, circle_head, options);
		edit_name.setText(userName);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void viewSetAdapter() {
	}

	@Override
	protected void widgetClick() {
		// relative_head is looked up but gets no listener, so only the avatar image opens the
		// picker.
		circle_head.setOnClickListener(this);
		image_back.setOnClickListener(this);
		btn_modify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.circle_head:
			handleUploadAvatarBtn();
			break;
		case R.id.btn_modify:
			// Length must be between 2 and 6 as measured on the field's text; the trimmed copy
			// kept in name is what modifyHeadUrlToServer sends.
			name = edit_name.getText().toString().trim();
			if (edit_name.getText().length() < 2) {
				Utils.shortToast(context, "昵称不得少于2个字符");
				break;
			}
			if (edit_name.getText().length() > 6) {
				Utils.shortToast(context, "昵称不得多于6个字符");
				break;
			}
			// Requires an avatar URL already saved in SharedPrefer, not the uri field, so a stored
			// avatar lets a nickname-only change go through with uri still null.
			String headUrl = SharedPrefer.getUserHeadUrl();
			if (headUrl == null || headUrl.length() <= 0 || "".equals(headUrl)) {
				Toast.makeText(context, "请上传头像", Toast.LENGTH_SHORT).show();
				break;
			}
			modifyHeadUrlToServer(uri);
			break;
		default:
			break;
		}
	}

	/**
	 * 判断SDCard是否存在
	 */
	private boolean ExistSDCard() {
		// True only when external storage is mounted with read and write access.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	private void handleUploadAvatarBtn() {
		String[] choose = { "从相册选择", "拍照上传" };
		AlertDialog uploadDialog = new AlertDialog.Builder(this).setItems(choose, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// Gallery branch: the picked image comes back as a content Uri in the returned
					// intent's data.
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, FLAG_IMAGE_PICK);
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With storage mounted, the camera writes to the fixed temp.jpg, creating its
					// folder first. Without it no output path is given, and onActivityResult then
					// shows the storage toast instead of cropping.
					if (ExistSDCard()) {
						File tempFile = new File(Constants.SaveAppFilePath + "temp.jpg");
						if (!tempFile.exists()) {
							tempFile.getParentFile().mkdirs();
						}
						Uri uri = Uri.fromFile(tempFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					}
					startActivityForResult(intent, FLAG_IMAGE_CAPTURE);
				}
			}
		}).setNegativeButton("取消", null).create();
		uploadDialog.show();

	}

	/**
	 * 截取图片 ----------外部从相册选择图片和拍照上传均需要调用此方法
	 */
	private void cropImageUri(Uri uri) {
		// Each crop goes to a new cache file named cropped plus four random digits, for example
		// cropped4821, and asSquare forces equal width and height.
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped" + getRandom()));
		new Crop(uri).output(outputUri).asSquare().start(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The photo is read back from the same fixed temp.jpg path given as EXTRA_OUTPUT, so the
		// two paths must stay identical.
		if (requestCode == FLAG_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
			if (ExistSDCard()) {
				// 拍摄及图片裁剪的路径是固定的
				File temp = new File(Constants.SaveAppFilePath + "temp.jpg");
				cropImageUri(Uri.fromFile(temp));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		}

		if (requestCode == FLAG_IMAGE_PICK) {
			// A cancelled pick returns null data, which skips cropping.
			if (data != null) {
				cropImageUri(data.getData());
			}
		}

		// The cropped image arrives here whichever source started the flow.
		if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			// The dialog stays up across the token request and the upload; the failure branches
			// and the handler both dismiss it.
			mProgressDialog = ProgressDialog.show(this, null, "正在发布图片中...");
			// 1.发送网络请求给服务器端，获取aliyun上传图片要的数据
			// 2.用这些数据去生成OSS客户端
			// 3.用这个客户端去上传图片，然后获取图片地址
			getAliyunTokenFromServer(Crop.getOutput(result));

		} else if (resultCode == Crop.RESULT_ERROR) {
			// RESULT_ERROR carries the crop library's exception in the result intent; a plain
			// cancel shows nothing.
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void getAliyunTokenFromServer(final Uri uri) {
		Log.i(TAG, "getAliyunTokenFromServer");
		JSONObject jsonObject = new JSONObject();
		// Sends an empty JSON body; the reply supplies short-lived credentials and the bucket
		// name.
		HttpUtils.postRequest("appInit/aliyunUploadToken", jsonObject, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.e(TAG, "error获取token：" + errorResponse);
				Toast.makeText(context, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "response获取token:" + response.optInt("result"));
				// Result code 100 means success here and in modifyHeadUrlToServer; any other code
				// goes to HttpUtils.handleCode.
				if (response.optInt("result") == 100) {
					String accessKeyId = response.optString("accessKeyId");
					String securityToken = response.optString("securityToken");
					String expiration = response.optString("expiration");
					String accessKeySecret = response.optString("accessKeySecret");
					String bucket = response.optString("bucket");
					// The crop output is a file Uri, so its path is the local file that gets
					// recompressed and uploaded.
					String filePath = uri.getPath();
					initAliYun(accessKeyId, securityToken, expiration, accessKeySecret, bucket, filePath);
				} else {
					HttpUtils.handleCode(response.optInt("result"), context, response);
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
				}
			}
		});

	}

	private void initAliYun(final String accessKeyId, final String securityToken, final String expiration,
			final String accessKeySecret, final String bucket, final String filePath) {
		Log.i(TAG, "initAliYun");
		String endpoint = "https://oss-cn-beijing.aliyuncs.com";

		// Returns the same server-issued token on every call; a new provider and client are built
		// for each upload, so no credentials carry over between uploads.
		OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
			@Override
			public OSSFederationToken getFederationToken() {
				return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);

			}
		};

		ClientConfiguration conf = new ClientConfiguration();
		// Connection timeout of 7 * 1000 = 7000 milliseconds.
		conf.setConnectionTimeout(7 * 1000); // 连接超时时间

		// The client holds the credentials and timeout; it is handed straight to the upload and
		// not kept in a field.
		OSS oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);

		// 进行上传操作
		uploadPicToAliYun(bucket, filePath, oss);
	}

	/**
	 * Runs once per cropped image, and runs again from its own success callback when the recorded
	 * size is not positive.
	 */
	private void uploadPicToAliYun(final String bucket, final String filePath, final OSS oss) {
		Log.i(TAG, "uploadPicToAliYun");

		// 读取图片，然后压缩过再保存到外存存去
		// 1.获取到图片
		Bitmap bitmap = ImageUtils.compressImageFromFile(filePath);
		// Overwrites the cropped file in place with the recompressed bitmap as JPEG at quality 90,
		// so the length check and the upload both see the smaller file. A write failure is only
		// printed, and the upload still sends whatever is on disk.
		try {
			// 2.保存到外存
			FileOutputStream fos = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Date dtNow = new Date(System.currentTimeMillis());
		String fmtStr = "yyMMddHHmmss";
		SimpleDateFormat format = new SimpleDateFormat(fmtStr);
		// The key is aup_, the user id, a twelve-digit yyMMddHHmmss stamp and four random digits:
		// user 42 with random 5371 gives aup_42_, then the stamp, then _5371.jpg. The random part
		// keeps two uploads in the same second from sharing a key.
		String objectKey = "aup_" + SharedPrefer.getUserId() + "_" + format.format(dtNow) + "_" + getRandom() + ".jpg";
		PutObjectRequest put = new PutObjectRequest(bucket, objectKey, filePath);
		Log.i(TAG, "bucket==" + bucket + ",objectKey==" + objectKey + ",filePath==" + filePath);

		// 设置请求头
		ObjectMetadata metadata = new ObjectMetadata();
		// 文件类型
		metadata.setContentType("image/jpeg");
		// 文件字节数，获取方式如下
		try {
			// For a local file opened just now, available() reports the bytes left to read, which
			// is the whole file size.
			FileInputStream fis = new FileInputStream(filePath);
			metadata.setContentLength(fis.available());
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		put.setMetadata(metadata);

		// 异步上传方法
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				Log.i(TAG, "code:" + result.getStatusCode());
				Log.i(TAG, "key:" + request.getObjectKey());
				Log.i(TAG, "size:" + request.getMetadata().getContentLength());
				String key = request.getObjectKey();
				long size = request.getMetadata().getContentLength();
				// A non-200 status posts the failure message. A zero or negative recorded length
				// reruns the whole compress-and-upload with the same file and client. Otherwise
				// the key is posted as what 1.
				if (result.getStatusCode() != 200) {
					mHandler.sendEmptyMessage(2);
				} else if (size <= 0) {
					// 服务器端返回异常情况，再次上传
					uploadPicToAliYun(bucket, filePath, oss);
				} else {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = key;
					mHandler.sendMessage(msg);
				}
			}

			// Client and service exceptions each post their own what 2, so if both are set the
			// handler runs twice.
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// 请求异常
				if (clientExcepion != null) {
					// 本地异常如网络异常等
					Message msg = Message.obtain();
					msg.what = 2;
					mHandler.sendMessage(msg);
					clientExcepion.printStackTrace();
				}
				if (serviceException != null) {
					// 服务异常
					Log.e(TAG, "errorCode==" + serviceException.getErrorCode());
					Log.e(TAG, "requestId==" + serviceException.getRequestId());
					Log.e(TAG, "hostId==" + serviceException.getHostId());
					Log.e(TAG, "rawMessage==" + serviceException.getRawMessage());
					Message msg = Message.obtain();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 修改用户资料, 仅仅修改 昵称和照片字段userId(String), name(String), photoUri(String)
	 */
	private void modifyHeadUrlToServer(final String uri) {
		Log.i(TAG, "kbg, sendDataToServer");

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("name", name);
			// Only an empty string skips photoUri; a null uri still reaches put, and org.json
			// stores nothing under a name given a null value.
			if (!"".equals(uri)) {
				jsonObject.put("photoUri", uri);
			}
			HttpUtils.postRequest("appUser/modify", jsonObject, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i(TAG, "kbg, onFailure");
					Toast.makeText(context, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "response上传头像:" + response);
					if (response.optInt("result") == 100) {
						Log.i(TAG, "  " + uri);
						// Only a finished upload updates the stored avatar, saved as the full
						// address built from getPreUri plus the key; the nickname is saved either
						// way.
						if (null != uri) {
							Log.i(TAG, "  " + uri);
							String photo = PingYiGuoApplication.getInstance().getPreUri() + uri;
							SharedPrefer.saveUserHeadUrl(photo);
						}
						Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
						SharedPrefer.saveUserName(name);
					
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					} else {
						HttpUtils.handleCode(response.optInt("result"), context, response);
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					}
				}

			});

		} catch (JSONException e) {
			// A JSON error is only printed, so no request goes out and no message is shown.
			e.printStackTrace();
		}

	}

	/** 获取随机数，在产生图片名称中使用 */
	public String getRandom() {
		int max = 9999;
		int min = 1000;
		Random random = new Random();
		// nextInt(9999 - 1000 + 1) gives 0 to 8999, so adding 1000 yields 1000 to 9999, always
		// four digits.
		int result = random.nextInt(max - min + 1) + min;
		return result + "";
	}

}
