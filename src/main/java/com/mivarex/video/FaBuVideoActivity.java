/*
 * Lets a signed-in user publish a recorded video. The screen shows eight candidate cover frames, a
 * title field capped at 30 characters, and four category icons whose child types come from a JSON
 * string kept in preferences. The release click copies the source video to a new file, compresses
 * the chosen frame to a JPEG and reads the video's duration and size. After the title and
 * child-type checks it runs a chain: fetch temporary object-storage credentials, upload the video,
 * upload the cover, then post the title, keys, seconds and kilobytes to the server. Upload
 * callbacks report to the shared handler by message code, so each step starts the next on the main
 * thread. Fields such as url, uri, photoUrl, photoUri, videoKey, picKey, childType and the single
 * progress dialog are written by one step and read by later ones.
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
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.common.io.Files;
import com.mivarex.R;
import com.mivarex.entity.ArtList1;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.DeleteCache;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.view.GridViewForScrollView;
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
 * Acts as the click listener for the back icon, the release button and the four category icons.
 * The text_save view gets its own listener in initData, which replaces the one set in initView.
 */
public class FaBuVideoActivity extends Activity implements OnClickListener {
	private static final String TAG = "FaBuVideoActivity";
	private ImageView image_back, image_photo, image_wudao, image_qiyue,
			image_xiju, image_shengyue;
	private TextView text_num, text_save;
	private Button btn_release;
	private EditText edit_name;
	/**
	 * Destination of the copy made on release; its last path segment becomes the video object key
	 * in url.
	 */
	private String videoPath;
	private int childType;
	private String childTypeStr;
	private Uri uri;
	private Uri photoUri;
	/**
	 * num holds the current title length for the counter. intentType records which extras initData
	 * read: 1 means the pictures arrive as one space-separated string under picUri.
	 */
	private int num = 0, intentType;
	/**
	 * Path of the source video as received; it is previewed, copied and saved to preferences, but
	 * uploads read the copy at videoPath.
	 */
	private String videoPathOld;
	private GridViewForScrollView gridView;
	private ImageAdapter adapter;
	private List<Bitmap> listBit;
	private List<String> list;
	private ProgressDialog mProgressDialog;
	/**
	 * size is the copied video's byte count and videoSecond its duration in whole seconds; the
	 * release click fills both and sendPicVideoToServer sends them.
	 */
	private int size, videoSecond;
	private HorizontalListView list_photo;
	private OSS oss;
	/**
	 * url and photoUrl are the object keys chosen for the video and the cover, videoKey and picKey
	 * are the keys the upload results report back, and bucket comes from the token reply.
	 */
	private String url, picKey, videoKey, bucket, photoUrl, picPath,
			videoIntent, picIntent;
	private String jsonString;// 类型数据
	private String userId;
	/**
	 * Index into list of the frame chosen as cover, taken from the release button's tag.
	 */
	private int position1 = 0;
	/**
	 * Static, so the Qiniu upload token set on it is shared by every instance of this activity.
	 */
	public static Authorizer mQiniuAuth = new Authorizer();
	private String mQiniuToken = "";
	private int type = 1;// 大类型ID
	/**
	 * Created on the thread that builds the activity, so upload callbacks from background threads
	 * post here and all dialog and toast work happens on that thread. Codes must match the
	 * senders: 1 and 2 carry a percentage, 3 follows a finished video upload, 4 a finished cover
	 * upload, and 5 any failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				int progress = msg.arg1;// 得到主线程传过来的进度
				// A value of 100 is skipped, so the bar never fills; the dialog is closed instead
				// by code 3 or 5, or by the later server reply.
				if (progress < 100) {
					mProgressDialog.setProgress(progress);// 设置进度条的进度
				}
			}
			if (msg.what == 2) {
				// Code 2 takes its percentage from arg2, which is where uploadPicToQiniu puts it.
				int progress = msg.arg2;
				if (progress < 100) {
					mProgressDialog.setProgress(progress);
				}
			}
			if (msg.what == 3) {
				// Closes the video dialog before uploadPicToAliYun opens a new one, using the
				// bucket and client that the token step left in fields.
				mProgressDialog.dismiss();
				uploadPicToAliYun(bucket, oss);
			}
			if(msg.what == 4){
				// The cover dialog stays open here; sendPicVideoToServer closes it when the server
				// replies.
				sendPicVideoToServer();
			}
			if(msg.what == 5){
				mProgressDialog.dismiss();
				Toast.makeText(FaBuVideoActivity.this, "您的网络不给力，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Holds the split picture paths when intentType is 1; list then refers to this same object.
	 */
	private List<String> list1;

	/**
	 * Reused by every getData call: it is cleared and refilled, and each new TypeAdapter keeps a
	 * reference to it.
	 */
	List<ArtList1> list_type = new ArrayList<ArtList1>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabuvideo);
		// Must be loaded before initView, whose getData call parses it.
		jsonString = SharedPrefer.getLittleArtType();
		Log.i(TAG, "jsonString=" + jsonString);
		list1 = new ArrayList<String>();
		// initView must run first, because initData writes to text_save, list_photo and
		// image_photo, which initView looks up.
		initView();
		initData();
		// Keeps the title within 30 characters and updates the n/30 counter after each edit.
		edit_name.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				num = s.length();
				text_num.setText("" + num + "/30");
				selectionStart = edit_name.getSelectionStart();
				selectionEnd = edit_name.getSelectionEnd();
				// temp is the text seen in onTextChanged. When it passes 30 characters, the
				// character before the cursor is removed and the text and cursor are set again,
				// which runs this watcher once more on the shorter text.
				if (temp.length() > 30) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					edit_name.setText(s);
					edit_name.setSelection(tempSelection);
				}
			}
		});
		// The release click is handled by onClick below.
		btn_release.setOnClickListener(this);
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		text_save = (TextView) findViewById(R.id.text_save);
		text_save.setOnClickListener(this);
		btn_release = (Button) findViewById(R.id.btn_release);
		edit_name = (EditText) findViewById(R.id.edit_name);
		text_num = (TextView) findViewById(R.id.text_num);
		image_photo = (ImageView) findViewById(R.id.image_photo);
		list_photo = (HorizontalListView) findViewById(R.id.list_photo);
		image_wudao = (ImageView) findViewById(R.id.image_wudao);
		// The first category icon starts selected to match the initial type of 1.
		image_wudao.setSelected(true);
		image_wudao.setOnClickListener(this);
		image_qiyue = (ImageView) findViewById(R.id.image_qiyue);
		image_qiyue.setOnClickListener(this);
		image_xiju = (ImageView) findViewById(R.id.image_xiju);
		image_xiju.setOnClickListener(this);
		image_shengyue = (ImageView) findViewById(R.id.image_shengyue);
		image_shengyue.setOnClickListener(this);
		gridView = (GridViewForScrollView) findViewById(R.id.gridView);

		getData(type);

	}

	/**
	 * Fills list_type from the array whose name is artList_ followed by the category number, then
	 * installs a fresh TypeAdapter on the grid. A type outside 1 to 4 leaves the list empty. A
	 * string that is not valid JSON is caught and leaves the previous adapter in place. The new
	 * adapter starts with nothing selected, but childType and childTypeStr keep whatever an
	 * earlier adapter last drew as selected.
	 */
	private void getData(int type) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);// 解析成JSONObject
			if (list_type != null) {
				list_type.clear();
			}
			if (type == 1) {
				JSONArray arr1 = jsonObject.optJSONArray("artList_1");
				// optJSONArray returns null when the key is absent, so the stored JSON must
				// contain this category's array. A missing name becomes an empty string and a
				// missing id becomes 0.
				for (int i = 0; i < arr1.length(); i++) {
					JSONObject obj = arr1.optJSONObject(i);
					ArtList1 entity = new ArtList1();
					entity.setName(obj.optString("name"));
					entity.setId(obj.optInt("id"));
					list_type.add(entity);
				}
			} else if (type == 2) {
				JSONArray arr1 = jsonObject.optJSONArray("artList_2");
				for (int i = 0; i < arr1.length(); i++) {
					JSONObject obj = arr1.optJSONObject(i);
					ArtList1 entity = new ArtList1();
					entity.setName(obj.optString("name"));
					entity.setId(obj.optInt("id"));
					list_type.add(entity);
				}
			} else if (type == 3) {
				JSONArray arr1 = jsonObject.optJSONArray("artList_3");
				for (int i = 0; i < arr1.length(); i++) {
					JSONObject obj = arr1.optJSONObject(i);
					ArtList1 entity = new ArtList1();
					entity.setName(obj.optString("name"));
					entity.setId(obj.optInt("id"));
					list_type.add(entity);
				}
			} else if (type == 4) {
				JSONArray arr1 = jsonObject.optJSONArray("artList_4");
				for (int i = 0; i < arr1.length(); i++) {
					JSONObject obj = arr1.optJSONObject(i);
					ArtList1 entity = new ArtList1();
					entity.setName(obj.optString("name"));
					entity.setId(obj.optInt("id"));
					list_type.add(entity);
				}
			}
			// This local adapter hides the ImageAdapter field of the same name.
			TypeAdapter adapter = new TypeAdapter(list_type);
			gridView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		listBit = new ArrayList<Bitmap>();
		Intent intent = getIntent();
		// Type 1 carries the pictures as one space-separated string in picUri and the video under
		// videoUri. Any other value expects a string list under list and the video under path.
		intentType = intent.getIntExtra("type", 0);
		if (intentType == 1) {
			picIntent = intent.getStringExtra("picUri");
			// Matches the format saved before the login redirect, where each path is followed by a
			// space. For example, "a.jpg b.jpg " splits into two entries because split drops
			// trailing empty strings.
			String[] pic = picIntent.split(" ");
			for (int i = 0; i < pic.length; i++) {
				list1.add(pic[i]);
			}
			list = list1;
			videoPathOld = intent.getStringExtra("videoUri");
		} else {
			list = intent.getExtras().getStringArrayList("list");// 接收传递过来的数组
			videoPathOld = intent.getStringExtra("path");
		}

		// Builds a new copy target in the done-video folder, with a file name that starts with
		// auv_ and the user id.
		videoPath = FileUtils.getDoneVideoPath() + File.separator + "auv_"
				+ SharedPrefer.getUserId() + FileUtils.newOutgoingFilePath();

		// Replaces the listener that initView set, so tapping text_save opens PreviewActivity with
		// the original video path instead of reaching onClick.
		text_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_video = new Intent(FaBuVideoActivity.this,
						PreviewActivity.class);
				intent_video.putExtra("videoPathOld", videoPathOld);
				startActivity(intent_video);
			}
		});

		// Decodes exactly eight frames, so list must hold at least eight paths or get throws
		// IndexOutOfBoundsException. A frame that cannot be read adds null, and ImageAdapter gives
		// that thumbnail no click listener.
		for (int i = 0; i < 8; i++) {
			Bitmap bitmap = getLocalBitmap(list.get(i));
			listBit.add(bitmap);
		}
		adapter = new ImageAdapter(this, listBit);
		list_photo.setAdapter(adapter);
		// The large preview shows the first frame until a thumbnail is tapped.
		image_photo.setImageBitmap(listBit.get(0));
		userId = SharedPrefer.getUserId();
	}

	/**
	 * 上传视频进度（水平）
	 * 
	 * @param message
	 */
	private void setProgressDialog(String message) {
		// Each call puts a new dialog in the field without closing the old one, so both chains
		// dismiss the old dialog before calling again.
		mProgressDialog = new ProgressDialog(FaBuVideoActivity.this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage(message); // 信息设置，null代表无多余信息
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(true); // 可以被取消
		mProgressDialog.setCanceledOnTouchOutside(false); // 点击不会取消
		mProgressDialog.setMax(100); // 设置进度最大值
		mProgressDialog.setProgress(0);
		mProgressDialog.show(); // 开始显示

	}

	/**
	 * 上传视频到阿里云，下面步骤先从服务器获取token
	 */

	private void getAliyunTokenFromServer() {
		Log.i(TAG, "getAliyunTokenFromServer");
		// The dialog opened here is the one that video progress updates and that handler code 3
		// later closes.
		setProgressDialog("上传视频中，请稍候...");

		JSONObject jsonObject = new JSONObject();
		RequestParams params = new RequestParams();
		// requestData is an empty JSON object; the user id and ak identify the caller.
		params.put("requestData", jsonObject.toString());
		params.put("userId", SharedPrefer.getUserId());
		params.put("ak", SharedPrefer.getUserAk());

		AsyncHttpClient client = new AsyncHttpClient();
		// Three-second limit; a timeout ends in onFailure, which closes the dialog.
		client.setTimeout(3000);
		client.post(
				"https://api.videoapp.example/ping/appInit/aliyunUploadToken",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.e(TAG, "error获取token：" + errorResponse);
						Toast.makeText(FaBuVideoActivity.this, "你的网络不给力噢",
								Toast.LENGTH_SHORT).show();
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// 响应中含临时密钥，只记录结果码
						Log.i(TAG, "response获取token:" + response.optInt("result"));
						// Result 100 carries temporary credentials and the bucket. Result 400 asks
						// for a background re-login and ends the attempt. Result 401 clears the
						// stored login and opens LoginActivity. Any other code just closes the
						// dialog.
						if (response.optInt("result") == 100) {
							String accessKeyId = response
									.optString("accessKeyId");
							String securityToken = response
									.optString("securityToken");
							String expiration = response
									.optString("expiration");
							String accessKeySecret = response
									.optString("accessKeySecret");
							bucket = response.optString("bucket");

							// The bucket field is set before this call, so the cover upload and
							// the retry paths can reuse it.
							initAliYun(accessKeyId, securityToken, expiration,
									accessKeySecret, bucket);

						} else if (response.optInt("result") == 400) {
							AutoLogin.autoLogin(SharedPrefer.getUserId(),
									SharedPrefer.getToken());
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
						} else if (response.optInt("result") == 401) {
							Toast.makeText(FaBuVideoActivity.this,
									"账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
							SharedPrefer.saveUserId("0");// 保存用户ID作为判断是否登录的标准
							SharedPrefer.saveUserHeadUrl("0");// 保存用户头像下载路径
							SharedPrefer.saveUserAk("0");
							SharedPrefer.saveDefaultArtTyped(1);
							Intent intent = new Intent(FaBuVideoActivity.this,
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

	private void initAliYun(final String accessKeyId,
			final String securityToken, final String expiration,
			final String accessKeySecret, String bucket) {
		Log.i(TAG, "initAliYun");

		String endpoint = "https://oss-cn-beijing.aliyuncs.com";
		// Gives the SDK the same four values each time it asks for credentials; new ones come only
		// from another getAliyunTokenFromServer call.
		OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
			@Override
			public OSSFederationToken getFederationToken() {
				return new OSSFederationToken(accessKeyId, accessKeySecret,
						securityToken, expiration);
			}
		};
		ClientConfiguration conf = new ClientConfiguration();
		// Seven-second connection timeout for the storage client.
		conf.setConnectionTimeout(7 * 1000);
		oss = new OSSClient(getApplicationContext(), endpoint,
				credentialProvider, conf);

		// The client is kept in the oss field and passed along so the cover upload reuses it.
		uploadVideoToAliYun(bucket, oss);

	}

	private void uploadVideoToAliYun(String bucket, OSS oss) {
		Log.i(TAG, "uploadVideoToAliYun");

		// Uploads the copied file at videoPath under key url. uri was parsed from a plain path, so
		// getPath returns that path.
		PutObjectRequest put = new PutObjectRequest(bucket, url, uri.getPath());
		Log.i(TAG, "bucket==" + bucket + ",objectKey==" + url + ",filePath=="
				+ uri.getPath());
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentType("video/mp4");
		try {
			// available on a freshly opened local file stream gives its full byte count; for
			// example, a 5,242,880-byte video sets that as the content length.
			metadata.setContentLength(new FileInputStream(uri.getPath())
					.available());
		} catch (IOException e) {
			e.printStackTrace();
		}
		put.setMetadata(metadata);
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

			@Override
			public void onProgress(PutObjectRequest putObjectRequest,
					long bytesDone, long totalBytes) {
				Message msg = Message.obtain();
				// Percentage of bytes sent, for example 1,048,576 of 4,194,304 gives 25.
				msg.arg1 = (int) (((double) bytesDone / (double) totalBytes) * 100);
				msg.what = 1;
				handler.sendMessage(msg);

			}
		});
		// Both callbacks run off the main thread, which is why results go through handler instead
		// of touching the dialog here.
		oss.asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request,
							PutObjectResult result) {
						Log.i(TAG, "code:" + result.getStatusCode());
						Log.i(TAG, "key:" + request.getObjectKey());
						Log.i(TAG, "size:"
								+ request.getMetadata().getContentLength());

						videoKey = request.getObjectKey();
						final long size = request.getMetadata()
								.getContentLength();
						// A non-200 status reports failure with code 5. A zero content length
						// sends the same upload again. Anything else moves on to the cover with
						// code 3.
						if (result.getStatusCode() != 200) {
							handler.sendEmptyMessage(5);
						} else if (size <= 0) {
							uploadVideoToAliYun(bucket, oss);
						} else {
							Message msg = Message.obtain();
							msg.what = 3;
							handler.sendMessage(msg);

						}

					}

					@Override
					public void onFailure(PutObjectRequest request,
							ClientException clientExcepion,
							ServiceException serviceException) {
						// The two exceptions are checked separately, so if both are set the
						// handler receives code 5 twice.
						if (clientExcepion != null) {
							// 本地异常如网络异常等
							Log.e(TAG, "e==" + clientExcepion.getMessage());
							Message msg = Message.obtain();
							msg.what = 5;
							handler.sendMessage(msg);
						}
						if (serviceException != null) {
							// 服务异常
							Log.e(TAG,
									"errorCode==" + serviceException.getErrorCode());
							Log.e(TAG,
									"requestId==" + serviceException.getRequestId());
							Log.e(TAG, "hostId==" + serviceException.getHostId());
							Log.e(TAG,
									"rawMessage==" + serviceException.getRawMessage());
							Message msg = Message.obtain();
							msg.what = 5;
							handler.sendMessage(msg);
						}
					}
				});
	}

	private void uploadPicToAliYun(String bucket, OSS oss) {
		Log.i(TAG, "uploadPicToAliYun");
		// Opens the cover dialog; handler code 3 has already closed the video dialog.
		setProgressDialog("上传图片中，请稍候...");
		// Uploads the JPEG written at picPath under key photoUrl, marked as image/jpeg.
		PutObjectRequest put = new PutObjectRequest(bucket, photoUrl,
				photoUri.getPath());
		Log.i(TAG, "bucket==" + bucket + ",objectKey==" + photoUrl
				+ ",filePath==" + photoUri.getPath());

		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentType("image/jpeg");
		try {
			metadata.setContentLength(new FileInputStream(photoUri.getPath())
					.available());
		} catch (IOException e) {
			e.printStackTrace();
		}
		put.setMetadata(metadata);
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

			@Override
			public void onProgress(PutObjectRequest putObjectRequest,
					long bytesDone, long totalBytes) {
				Message msg = Message.obtain();
				msg.arg1 = (int) (((double) bytesDone / (double) totalBytes) * 100);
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
						Log.i(TAG, "sizePic:"
								+ request.getMetadata().getContentLength());

						// Resets the same flag that the Qiniu upload methods check.
						uploading = false;
						picKey = request.getObjectKey();
						long size = request.getMetadata().getContentLength();
						// Runs the same status and size checks as the video upload; on success,
						// code 4 starts sendPicVideoToServer.
						if (result.getStatusCode() != 200) {
							handler.sendEmptyMessage(5);
						} else if (size <= 0) {
							uploadVideoToAliYun(bucket, oss);
						} else {
							Message msg = Message.obtain();
							msg.what = 4;
							handler.sendMessage(msg);

						}

					}

					@Override
					public void onFailure(PutObjectRequest request,
							ClientException clientExcepion,
							ServiceException serviceException) {
						if (clientExcepion != null) {
							// 本地异常如网络异常等
							clientExcepion.printStackTrace();
							Message msg = Message.obtain();
							msg.what = 5;
							handler.sendMessage(msg);
						}
						if (serviceException != null) {
							// 服务异常
							Log.e(TAG,
									"errorCode==" + serviceException.getErrorCode());
							Log.e(TAG,
									"requestId==" + serviceException.getRequestId());
							Log.e(TAG, "hostId==" + serviceException.getHostId());
							Log.e(TAG,
									"rawMessage==" + serviceException.getRawMessage());
							Message msg = Message.obtain();
							msg.what = 5;
							handler.sendMessage(msg);
						}
					}
				});
	}

	/**
	 * 是否正在上传
	 */
	volatile boolean uploading = false;

	/**
	 * Sends the same request shape with the same timeout as getAliyunTokenFromServer. The reply
	 * carries a single upload token, which is stored on the static authorizer before the video
	 * upload starts.
	 */
	private void getQiniuTokenFromServer() {
		Log.i(TAG, "kbg, getQiniuTokenFromServer");
		setProgressDialog("上传视频中，请稍候...");

		JSONObject jsonObject = new JSONObject();
		RequestParams params = new RequestParams();
		params.put("requestData", jsonObject.toString());
		params.put("userId", SharedPrefer.getUserId());
		params.put("ak", SharedPrefer.getUserAk());

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(3000);
		client.post("https://api.videoapp.example/ping/appInit/uploadToken", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);

						Toast.makeText(FaBuVideoActivity.this,
								"你的网络不给力噢" + errorResponse.toString(),
								Toast.LENGTH_LONG).show();
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						// Result 100 stores the token and uploads. Result 400 asks for a
						// background re-login. Result 401 clears the stored login and opens
						// LoginActivity.
						if (response.optInt("result") == 100) {
							mQiniuToken = response.optString("uploadToken");
							mQiniuAuth.setUploadToken(mQiniuToken);
							uploadVideoToQiniu();
						} else if (response.optInt("result") == 400) {
							AutoLogin.autoLogin(SharedPrefer.getUserId(),
									SharedPrefer.getToken());
							SharedPrefer.getResultCode();
						} else if (response.optInt("result") == 401) {
							Toast.makeText(FaBuVideoActivity.this,
									"账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
							SharedPrefer.saveUserId("0");// 保存用户ID作为判断是否登录的标准
							SharedPrefer.saveUserHeadUrl("0");// 保存用户头像下载路径
							SharedPrefer.saveUserAk("0");
							SharedPrefer.saveDefaultArtTyped(1);
							Intent intent = new Intent(FaBuVideoActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}

				});

	}

	/**
	 * 七牛云：上传视频文件
	 */
	private void uploadVideoToQiniu() {
		Log.e(TAG, "kbg, uploadVideoToQiniu");
		// uploading keeps a second Qiniu upload from starting while one is running; each callback
		// clears it so the next step can pass.
		if (!uploading) {
			uploading = true;

			PutExtra extra = new PutExtra();
			IO.putFile(this, mQiniuAuth, url, uri, extra, new CallBack() {

				@Override
				public void onProcess(long current, long total) {
					Message msg = Message.obtain();
					// Video progress uses arg1 with code 1, the same slot the storage upload uses.
					msg.arg1 = (int) (((double) current / (double) total) * 100);
					msg.what = 1;
					handler.sendMessage(msg);
				}

				@Override
				public void onSuccess(UploadCallRet ret) {
					uploading = false;
					videoKey = ret.getKey();
					Log.e(TAG, "videoKey--->" + videoKey);
					Log.e(TAG, "video--->" + ret.getResponse());
					// The video dialog closes before uploadPicToQiniu opens the cover dialog;
					// uploading is already false, so the cover upload can start.
					mProgressDialog.dismiss();
					uploadPicToQiniu();
				}

				@Override
				public void onFailure(CallRet ret) {
					uploading = false;
					mProgressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 七牛云：上传图片文件
	 */
	private void uploadPicToQiniu() {
		// The dialog opens before the guard, so it shows even when another upload holds the flag.
		setProgressDialog("上传图片中，请稍候...");
		Log.e(TAG, "kbg, uploadPicToQiniu");
		if (!uploading) {
			uploading = true;

			PutExtra extra = new PutExtra();
			IO.putFile(this, mQiniuAuth, photoUrl, photoUri, extra,
					new CallBack() {

						@Override
						public void onProcess(long current, long total) {
							Message msg = Message.obtain();
							msg.arg2 = (int) (((double) current / (double) total) * 100);
							msg.what = 2;

							handler.sendMessage(msg);
						}

						@Override
						public void onSuccess(UploadCallRet ret) {
							uploading = false;

							Log.e(TAG, "pic--->" + ret.getResponse());
							int ee;
							try {
								// Reads fsize, the size reported in the JSON reply, as an integer.
								ee = Integer
										.parseInt(new JSONObject(ret
												.getResponse())
												.optString("fsize"));
								// A size under 500 counts as a failed cover: the dialog closes and
								// the user may retry with a new key. For example, 480 leads to the
								// retry prompt, while 20480 records picKey and registers the work.
								if (ee < 500) {
									mProgressDialog.dismiss();
									AlertDialog.Builder ab = new AlertDialog.Builder(
											FaBuVideoActivity.this);
									ab.setMessage("图片上传失败，是否重新上传？");
									ab.setPositiveButton("是",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// A new key keeps the retry from reusing the
													// rejected upload's name; photoUri still points at
													// the same local JPEG.
													photoUrl = "ui_"
															+ userId
															+ FileUtils
																	.newOutgoingPicFilePath();
													uploadPicToQiniu();
												}
											});
									ab.setNegativeButton("否",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											});
									ab.create();
									ab.show();

								} else {
									picKey = ret.getKey();
									Log.e(TAG, "picKey--->" + picKey);
									sendPicVideoToServer();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(CallRet ret) {
							uploading = false;
							mProgressDialog.dismiss();
							Toast.makeText(FaBuVideoActivity.this, "上传失败",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * 向服务器发送信息
	 */
	private void sendPicVideoToServer() {
		// The title is trimmed; on the release path, onClick has already refused an empty one.
		final String title = edit_name.getText().toString().trim();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			// childType is the id of the selected child type; the log line below prints the
			// category type, not this id.
			jsonObject.put("type", childType);
			jsonObject.put("title", title);
			jsonObject.put("uri", videoKey);
			jsonObject.put("photoUri", picKey);
			jsonObject.put("num", videoSecond);
			// Size is sent in whole kilobytes as a string, so 5,242,880 bytes gives "5120"; num
			// carries the duration in seconds.
			jsonObject.put("number", "" + (size / 1024));
			Log.e(TAG, userId + " " + type + " " + picKey + " " + videoKey
					+ " " + title + " " + videoSecond + " " + (size / 1024));

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://api.videoapp.example/ping/appVideo/add", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i(TAG, "kbg, onFailure");

							Toast.makeText(FaBuVideoActivity.this, "你的网络不给力噢",
									Toast.LENGTH_SHORT).show();
							mProgressDialog.dismiss();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							Log.i(TAG, "kbg, onSuccess, response0000:"
									+ response);

							// Closes the cover dialog whatever the result code.
							mProgressDialog.dismiss();
							if (response.optInt("result") == 100) {
								final int videoId = response.optInt("videoId");
								Intent intent = new Intent(
										FaBuVideoActivity.this,
										SelectTeacherActivity.class);
								intent.putExtra("childType", childType);
								intent.putExtra("videoId", videoId);
								intent.putExtra("title", title);
								intent.putExtra("childTypeStr", childTypeStr);
								intent.putExtra("intentType", 2);
								// Cover address for the next screen, built from a fixed base
								// address, picKey and a fixed suffix.
								intent.putExtra("imgUri",
										"http://img.videoapp.example/" + picKey
												+ "@346h_346w_0e");
								startActivity(intent);
								// finish runs before the toast and the cache cleanup, which still
								// use this activity as context while it closes.
								finish();
								Toast.makeText(FaBuVideoActivity.this, "上传成功",
										Toast.LENGTH_SHORT).show();

								// 删除缓存
								String path = Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "Android"
										+ File.separator
										+ "data"
										+ File.separator
										+ "com.mivarex"
										+ File.separator
										+ "files"
										+ File.separator + "teltaro_workspace";
								// Deletes the working folder under the app's external files
								// directory, then the external cache, once the upload has been
								// registered.
								File file = new File(path);
								DeleteCache.delete(file);
								DeleteCache
										.cleanExternalCache(FaBuVideoActivity.this);
							} else if (response.optInt("result") == 102) {
								Toast.makeText(FaBuVideoActivity.this, "参数错误",
										Toast.LENGTH_SHORT).show();
							} else if (response.optInt("result") == 400) {
								// Result 400 asks for a background re-login; the attempt is not
								// retried here.
								AutoLogin.autoLogin(SharedPrefer.getUserId(),
										SharedPrefer.getToken());
								SharedPrefer.getResultCode();
							} else if (response.optInt("result") == 401) {
								Toast.makeText(FaBuVideoActivity.this,
										"账号存在异常，请重新登录", Toast.LENGTH_SHORT)
										.show();
								SharedPrefer.saveUserId("0");// 保存用户ID作为判断是否登录的标准
								SharedPrefer.saveUserHeadUrl("0");// 保存用户头像下载路径
								SharedPrefer.saveUserAk("0");
								SharedPrefer.saveDefaultArtTyped(1);
								Intent intent = new Intent(
										FaBuVideoActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}

						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据图片的url路径获得Bitmap对象
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap getLocalBitmap(String url) {
		// Opens the file directly from a path string. A missing file is logged and returns null,
		// and decodeStream also returns null for data it cannot decode. The stream is closed in
		// finally either way.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 针对特定的图片，这一步可以有效压缩图片
	/**
	 * 压缩图片
	 * 
	 * @param srcPath
	 * @return
	 */
	public Bitmap compressImageFromFile(String srcPath) {
		// Works in two passes: the first, with inJustDecodeBounds set, reads only the size; the
		// second decodes with a whole-number sample factor chosen against a 480 by 800 target.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		int be = 1;// be=1表示不缩放
		// For 1920x1080, the width leads and exceeds 480, so be = (int)(1920/480) = 4. For
		// 1080x1920, the height exceeds 800, so be = (int)(1920/800) = 2. A square image takes
		// neither branch and stays at 1.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// Keeps 1 as the lowest factor.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// RGB_565 uses two bytes per pixel instead of four.
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收

		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		// Switches on the view id; the category icons each select one of four types and rebuild
		// the child-type grid.
		switch (v.getId()) {
		case R.id.image_back:
			AlertDialog.Builder ab = new AlertDialog.Builder(
					FaBuVideoActivity.this);
			ab.setMessage("是否要放弃上传？");
			ab.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			ab.setNegativeButton("否", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			ab.create();
			ab.show();
			break;
		case R.id.btn_release:
			// A stored id that is empty or "0" counts as logged out. If the user chooses to log
			// in, the video path and the picture paths are saved to preferences in the format
			// initData reads for type 1.
			if (checkUserIdIsInValid()) {
				AlertDialog.Builder b = new AlertDialog.Builder(
						FaBuVideoActivity.this);
				b.setMessage("登录之后才能发布视频，是否需要登录？");
				b.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(FaBuVideoActivity.this,
								LoginActivity.class);// 转到登录界面
						startActivity(intent);
						SharedPrefer.saveVideoUri(videoPathOld);// 保存视频uri
						StringBuilder bu = new StringBuilder();
						for (int i = 0; i < list.size(); i++) {
							bu.append(list.get(i) + " ");
						}
						SharedPrefer.savePicUri(bu.toString());// 保存图片uri

					}
				});
				b.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				b.create();
				b.show();
			} else {
				// Keeps the screen on while the upload chain runs.
				getWindow()
						.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				try {
					// Copies the source video to videoPath; a failed copy is only logged, and the
					// later steps read whatever is at videoPath.
					Files.copy(new File(videoPathOld), new File(videoPath));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// The tag is set by tapping a thumbnail; with no tag set, the first frame becomes
				// the cover.
				if (v.getTag() == null) {
					position1 = 0;
				} else {
					position1 = (Integer) v.getTag();
				}
				// Cover JPEG path in the done-picture folder, named with aui_ and the user id.
				picPath = FileUtils.getDonePicPath() + File.separator + "aui_"
						+ userId + FileUtils.newOutgoingPicFilePath();

				// Decodes the chosen frame again from its path at reduced size, then writes it as
				// JPEG at quality 90; reading the file back only logs its size.
				Bitmap bitmap = compressImageFromFile(list.get(position1));
				try {
					FileOutputStream fos = new FileOutputStream(picPath);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.flush();
					fos.close();
					FileInputStream fis=new FileInputStream(picPath);
					Log.i(TAG, "picSize=="+fis.available());
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Object keys are the file names after the last slash of each path; uri and
				// photoUri keep the full paths for reading.
				String[] key1 = videoPath.split("/");
				String[] key2 = picPath.split("/");

				url = key1[key1.length - 1];// 视频key
				uri = Uri.parse(videoPath);// 视频uri
				photoUrl = key2[key2.length - 1];
				photoUri = Uri.parse(picPath);

				// Duration comes back in milliseconds and is cut to whole seconds, so "65400"
				// gives 65; size is the copied file's byte count. Failures are logged and leave
				// the previous values.
				try {
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(videoPath);
					String videoTime = retriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					videoSecond = Integer.valueOf(videoTime) / 1000;

					FileInputStream fis = new FileInputStream(videoPath);
					size = fis.available();
					fis.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}

				// These checks run after the copy and compression, so those files are written even
				// when the title or child type is missing. A childType of 0 means no child type
				// has been drawn as selected.
				if ("".equals(edit_name.getText().toString().trim())
						|| edit_name.getText().toString() == null) {
					Toast.makeText(FaBuVideoActivity.this, "请输入作品名称",
							Toast.LENGTH_SHORT).show();
				} else if (childType == 0 || "".equals(childTypeStr)) {
					Toast.makeText(FaBuVideoActivity.this, "请选择子类型",
							Toast.LENGTH_SHORT).show();
				} else {
					// Starts the upload chain; everything after this runs from callbacks and
					// handler messages.
					getAliyunTokenFromServer();
				}
			}

			break;
		case R.id.image_wudao:
			// Each category icon sets type, marks only itself selected and reloads the grid from
			// the matching array.
			type = 1;
			image_wudao.setSelected(true);
			image_qiyue.setSelected(false);
			image_xiju.setSelected(false);
			image_shengyue.setSelected(false);
			getData(type);
			break;
		case R.id.image_qiyue:
			type = 2;
			image_wudao.setSelected(false);
			image_qiyue.setSelected(true);
			image_xiju.setSelected(false);
			image_shengyue.setSelected(false);
			getData(type);
			break;
		case R.id.image_xiju:
			type = 3;
			image_wudao.setSelected(false);
			image_qiyue.setSelected(false);
			image_xiju.setSelected(true);
			image_shengyue.setSelected(false);
			getData(type);
			break;
		case R.id.image_shengyue:
			type = 4;
			image_wudao.setSelected(false);
			image_qiyue.setSelected(false);
			image_xiju.setSelected(false);
			image_shengyue.setSelected(true);
			getData(type);
			break;

		default:
			break;
		}
	}

	private boolean checkUserIdIsInValid() {
		// Reads the stored id again instead of using the userId field set in initData; "0" is also
		// what the 401 branches write.
		String userId = SharedPrefer.getUserId();
		return userId.length() <= 0 || userId.equals("0");
	}

	/**
	 * 子类型适配器
	 */
	class TypeAdapter extends BaseAdapter {
		private List<ArtList1> list;
		/**
		 * Row last tapped, or -1 for none. getView copies that row's id and name into childType
		 * and childTypeStr, so the choice takes effect only when the row is drawn.
		 */
		private int expandPosition = -1;

		public TypeAdapter(List<ArtList1> list) {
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(FaBuVideoActivity.this)
						.inflate(R.layout.item_fabu, null);

				viewHolder = new ViewHolder();
				viewHolder.text_type = (TextView) convertView
						.findViewById(R.id.text_type);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.text_type.setText(list.get(position).getName());
			if (list.get(position) != null) {
				viewHolder.text_type
						.setOnClickListener(new OnLvItemClickListener(position));
				// The selected row gets the highlight colour and, as a side effect of drawing,
				// sets the activity's child-type fields.
				if (expandPosition == position) {
					viewHolder.text_type.setSelected(true);
					viewHolder.text_type.setTextColor(Color.rgb(165, 209, 49));// 设置文字颜色
					childType = list.get(position).getId();// 获取子类型ID
					childTypeStr = list.get(position).getName();// 获取子类型名称
				} else {
					viewHolder.text_type.setSelected(false);
					viewHolder.text_type.setTextColor(Color.rgb(175, 175, 175));// 设置文字颜色
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView text_type;
		}

		/**
		 * 子类型项选择
		 */
		class OnLvItemClickListener implements OnClickListener {
			private int position;

			public OnLvItemClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Takes focus off the title field, then redraws the grid so getView applies the
				// new selection.
				edit_name.clearFocus();
				if (expandPosition != position) {
					expandPosition = position;// 记录点击的子视图项
				}
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * 封面图片适配器
	 */
	class ImageAdapter extends BaseAdapter {
		private Context context;
		private List<Bitmap> list;
		/**
		 * Thumbnail last tapped, or -1 for none; the release click reads the button tag, not this
		 * value.
		 */
		private int expandPosition = -1;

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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_photo, null);

				viewHolder = new ViewHolder();
				viewHolder.image_bj = (ImageView) convertView
						.findViewById(R.id.image_bj);
				viewHolder.image_photo = (MyImageView) convertView
						.findViewById(R.id.image_photo);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A null bitmap still clears the thumbnail but gets no click listener, so it cannot be
			// chosen.
			viewHolder.image_photo.setImageBitmap(list.get(position));
			Bitmap bitmap = list.get(position);
			if (bitmap != null) {
				viewHolder.image_photo
						.setOnClickListener(new OnLvItemClickListener(position,
								viewHolder.image_photo));
				if (expandPosition == position) {
					viewHolder.image_bj.setVisibility(View.VISIBLE);
					// Drawing the selected thumbnail also updates the activity's large preview.
					image_photo.setImageBitmap(listBit.get(position));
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

		/**
		 * 封面图片项选择
		 */
		class OnLvItemClickListener implements OnClickListener {
			private int position;
			private ImageView image_photo;

			public OnLvItemClickListener(int position, ImageView image_photo) {
				this.position = position;
				this.image_photo = image_photo;
			}

			@Override
			public void onClick(View v) {
				image_photo.setFocusable(true);
				edit_name.clearFocus();
				// The button tag carries the chosen index to the release click, which reads it
				// into position1.
				btn_release.setTag(position);
				if (expandPosition != position) {
					expandPosition = position;// 记录点击的子视图项
				}
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity first; a progress dialog still showing is then dismissed
		// along with it.
		super.onBackPressed();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();// 取消dialog表单
		}
	}
}
