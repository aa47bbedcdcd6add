/*
 * Shows a student card (name, avatar, gender, birthday, level, school age, homework record and up
 * to eight task labels) loaded from the server, and lets the user edit the name or replace the
 * avatar. onCreate sets up the image loader and views, then posts the card request, whose success
 * callback fills every view. Avatar changes run as a chain of callbacks: a chooser dialog starts
 * the gallery or camera, onActivityResult sends the image to the crop screen, the crop result
 * triggers a token request, the token triggers the cloud upload, and the uploaded key is sent to
 * the modify endpoint. Name edits go straight to that same modify endpoint with type 1.
 */
package com.ixrerix.main;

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
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.soundcloud.android.crop.Crop;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XueJiKaActivity extends Activity {
	private static final String TAG = "XueJiKaActivity";

	/**
	 * Static, so every instance of this activity shares one authorizer; getQiniuTokenFromServer
	 * stores the new upload token in it just before each upload.
	 */
	public static Authorizer mQiniuAuth = new Authorizer();// 七牛上传凭证

	private ImageLoader mImageLoader;// 异步加载图片类
	private DisplayImageOptions mOptionsUserHeadUrlDisPlayImage;// 加载图片选项

	private ImageView mHeadIv;
	private TextView mNameTv;

	// ====================handler==============================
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

	private ProgressDialog mProgressDialog;

	/**
	 * Task ids from the latest card response, in server order; initTaskListView maps them by
	 * position onto the eight task views.
	 */
	private List<String> mTaskStringList = new ArrayList<String>();

	/**
	 * 处理onActivityResult
	 */
	private Uri mCropUri;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them, together with
	 * Crop.REQUEST_CROP, to tell which screen returned.
	 */
	private final int FLAG_IMAGE_PICK = 170;
	private final int FLAG_IMAGE_CAPTURE = 187;
	/**
	 * Holds the most recent upload token from the token endpoint; it starts empty until a token
	 * request succeeds.
	 */
	private String mQiniuToken = "";
	/**
	 * Image chosen for upload, set by handleCrop and read by uploadPicToQiniu, so it must be
	 * assigned before the token request is sent.
	 */
	private Uri mUploadPicUri;
	/**
	 * Guards uploadPicToQiniu so that only one upload runs at a time; it is cleared in both the
	 * success and failure callbacks, and a call made while it is set is dropped, not queued.
	 */
	volatile boolean uploading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuejika);

		// The image loader and its options must exist before the request is sent, because the
		// success callback uses them to show the avatar.
		initAsyncImageLoader();

		initXueJiKaView();

		getXueJiKaInfoFromServer();
	}

	/**
	 * 异步加载图片
	 */
	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();

		// Every avatar load shows the default head picture while loading, for an empty URL and on
		// failure; images are cached on disk only and are downsampled by powers of two.
		mOptionsUserHeadUrlDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_default_head_pic)
				.showImageForEmptyUri(R.drawable.user_default_head_pic)
				.showImageOnFail(R.drawable.user_default_head_pic)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true).build();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 初始化
	 */
	private void initXueJiKaView() {
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XueJiKaActivity.this.finish();
			}
		});

		mNameTv = (TextView) findViewById(R.id.name_tv);
		mNameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyNameDialog();
			}
		});

		mHeadIv = (ImageView) findViewById(R.id.head_iv);
		mHeadIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 修改用户头像
				handleUploadAvatarBtn();
			}
		});

	}

	/**
	 * 获取用户详情信息
	 */
	private void getXueJiKaInfoFromServer() {
		Log.i(TAG, "kbg, getXueJiKaInfoFromServer");
		try {
			JSONObject jsonObject = new JSONObject();
			// The server takes one form field, requestData, holding a JSON string; here it carries
			// only the stored user id.
			jsonObject.put("userId", SharedPrefer.getUserId());

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			// Ten-second timeout; the failure callback only logs, so on timeout the views keep
			// their layout defaults.
			client.setTimeout(10000);
			client.post(Constants.URL + "appBaby/card", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i(TAG, "kbg, onFailure");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Only a result of 100 fills the views; any other result leaves the
							// screen unchanged.
							if (response.optInt("result") == 100) {

								// 清空任务列表
								mTaskStringList.clear();

								// 设置姓名
								mNameTv.setText("姓名：" + response.optString("nickName"));

								// 加载头像
								String headUrl = response.optString("preUserUri")
										+ response.optString("babyUri")
										+ "?imageView2/1/w/204/h/204";

								// Avatar URL is preUserUri, then babyUri, then a fixed query
								// suffix, all from this response; if both fields are missing, only
								// the suffix is left and the loader shows the default picture on
								// failure.
								mImageLoader.displayImage(headUrl, mHeadIv,
										mOptionsUserHeadUrlDisPlayImage);

								// 性别、出生日期、级别
								TextView simpleInfoTv = (TextView) findViewById(R.id.simple_info_tv);
								// Only gender 1 or 2 sets this text; any other value leaves the
								// view with its layout text.
								if (response.optInt("gender") == 1) {
									simpleInfoTv.setText("性别：男" + "\n生日："
											+ response.optString("birthday")
											+ "\n当前级别："
											+ response.optString("className"));
								} else if (response.optInt("gender") == 2) {
									simpleInfoTv.setText("性别：女" + "\n生日："
											+ response.optString("birthday")
											+ "\n当前级别："
											+ response.optString("className"));
								}

								// 校龄
								TextView xiaoLingTv = (TextView) findViewById(R.id.xiaoling_tv);
								xiaoLingTv.setText("宝贝校龄："
										+ response.optString("schoolAge") + "天");

								// 任务完成情况
								TextView taskRecordTv = (TextView) findViewById(R.id.task_record_tv);
								// The day counts are placed between font tags, and Html.fromHtml
								// turns them into red spans; the tabs only add space between the
								// two parts.
								Spanned spanned = Html
										.fromHtml("作业记录：完成<font color='#ff0000'>"
												+ response
														.optString("finishDay")
												+ "</font>天"
												+ "\t\t\t未完成<font color='#ff0000'>"
												+ response
														.optString("unfinishDay")
												+ "</font>天");
								taskRecordTv.setText(spanned);

								// 任务列表
								JSONArray itemArray = response
										.optJSONArray("taskList");
								// A missing taskList leaves the list empty, because the list was
								// cleared above and the null check ends the loop at once.
								for (int i = 0; itemArray != null && i < itemArray.length(); i++) {
									String taskId = itemArray.optString(i);
									mTaskStringList.add(taskId);
								}

								// Runs after the list is rebuilt, so the task views always reflect
								// this response.
								initTaskListView();
							}
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化任务列表信息
	 */
	private void initTaskListView() {
		TextView task1Tv = (TextView) findViewById(R.id.task1_tv);
		TextView task2Tv = (TextView) findViewById(R.id.task2_tv);
		TextView task3Tv = (TextView) findViewById(R.id.task3_tv);
		TextView task4Tv = (TextView) findViewById(R.id.task4_tv);
		TextView task5Tv = (TextView) findViewById(R.id.task5_tv);
		TextView task6Tv = (TextView) findViewById(R.id.task6_tv);
		TextView task7Tv = (TextView) findViewById(R.id.task7_tv);
		TextView task8Tv = (TextView) findViewById(R.id.task8_tv);

		// Index 0 goes to task1_tv and index 7 to task8_tv; ids past the eighth are ignored. A
		// view is only made visible here, and its text is the label that Constants.mTaskStringMap
		// gives for the id.
		for (int i = 0; i < mTaskStringList.size(); i++) {
			String taskId = mTaskStringList.get(i);
			if (i == 0) {
				task1Tv.setVisibility(View.VISIBLE);
				task1Tv.setText(Constants.mTaskStringMap.get(taskId));
			} else if (i == 1) {
				task2Tv.setVisibility(View.VISIBLE);
				task2Tv.setText(Constants.mTaskStringMap.get(taskId));
			} else if (i == 2) {
				task3Tv.setVisibility(View.VISIBLE);
				task3Tv.setText(Constants.mTaskStringMap.get(taskId));
			} else if (i == 3) {
				task4Tv.setVisibility(View.VISIBLE);
				task4Tv.setText(Constants.mTaskStringMap.get(taskId));
			} else if (i == 4) {
				task5Tv.setVisibility(View.VISIBLE);
				task5Tv.setText(Constants.mTaskStringMap.get(taskId));
			} else if (i == 5) {
				task6Tv.setVisibility(View.VISIBLE);
				task6Tv.setText(Constants.mTaskStringMap.get(taskId));
			} else if (i == 6) {
				task7Tv.setVisibility(View.VISIBLE);
				task7Tv.setText(Constants.mTaskStringMap.get(taskId));
			} else if (i == 7) {
				task8Tv.setVisibility(View.VISIBLE);
				task8Tv.setText(Constants.mTaskStringMap.get(taskId));
			}
		}
	}

	/**
	 * 弹出框修改姓名
	 */
	private void modifyNameDialog() {
		View inputTextView = LayoutInflater.from(XueJiKaActivity.this).inflate(
				R.layout.input_text_dialog, null);

		final EditText name = (EditText) inputTextView.findViewById(R.id.input_name_et);
		// Prefilled with the stored user name, which this screen itself does not update after a
		// successful edit.
		name.setText(SharedPrefer.getUserName());

		AlertDialog modifyAlertDialog = new AlertDialog.Builder(XueJiKaActivity.this)
				.setMessage("请输入要修改的宝宝姓名").setView(inputTextView)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The trimmed name must be 1 to 4 characters long; for example, "  abcde "
						// trims to 5 characters and is rejected, while " ab " is sent as "ab".
						if (name.getText().toString().trim().length() <= 0) {
							Toast.makeText(XueJiKaActivity.this, "修改失败，昵称不能为空", Toast.LENGTH_SHORT).show();
						} else if (name.getText().toString().trim().length() > 4) {
							Toast.makeText(XueJiKaActivity.this, "修改失败，昵称最大长度为4", Toast.LENGTH_SHORT).show();
						} else {
							//修改姓名
							modifyUserInfoToServerByType(1, name.getText().toString().trim());
						}

					}
				}).create();
		modifyAlertDialog.show();

	}

	/**
	 * 判断有无SD卡
	 * 
	 * @return
	 */
	private boolean ExistSDCard() {
		// True only when external storage is reported as mounted; both the camera launch and the
		// camera result check it.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 修改用户头像
	 */
	private void handleUploadAvatarBtn() {
		// 点击事件触发的对话框
		String[] choose = {"从相册选择", "拍照上传"};
		AlertDialog uploadDialog = new AlertDialog.Builder(XueJiKaActivity.this)
				.setItems(choose, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is the gallery and item 1 is the camera, in the order of the choose
				// array.
				if (which == 0) {
					// 开启一个相册程序
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, FLAG_IMAGE_PICK);

				} else {
					// 启动相机程序
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 如果SD卡存在就把拍摄的照片保存在指定位置
					if (ExistSDCard()) {
						// With storage mounted, the camera writes to a fixed head_temp.jpg under
						// the app path, and onActivityResult reads that same path back, so the two
						// file names must match.
						File tempFile = new File(Constants.SaveAppFilePath
								+ "head_temp.jpg");

						// 照片地址
						Uri uritempFile = Uri.fromFile(tempFile);
						// 设定相机拍摄的照片保存地址
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
					}
					// Without storage no output path is given, and the result handler then shows
					// the no-storage toast instead of cropping.
					startActivityForResult(intent, FLAG_IMAGE_CAPTURE);

				}
			}
		}).setNegativeButton("取消", null).create();
		uploadDialog.show();
	}

	/**
	 * 裁剪图片Uri
	 */
	private void cropImageUri(Uri uri) {
		// 裁剪图片的大小和屏幕宽度有关
		int sizeImageHead = SystemUtils.getScreenWidth(XueJiKaActivity.this) * 127
				/ 720;

		// Keeps the source image so handleCrop can fall back to it if the crop screen returns no
		// output.
		mCropUri = uri;
		long millonSecond = System.currentTimeMillis();
		// The timestamp gives every crop its own file in the cache dir; for example, two crops a
		// millisecond apart produce two different files.
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"
				+ millonSecond));

		// The square crop is capped at width*127/720 pixels; for a 1080-pixel-wide screen that is
		// 137160/720 = 190 after integer division.
		new Crop(uri).output(outputUri).asSquare()
				.withMaxSize(sizeImageHead, sizeImageHead).start(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The camera branch needs RESULT_OK, while the gallery branch below runs whenever data is
		// non-null, whatever the result code.
		if (requestCode == FLAG_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
			// 调用相机拍照时操作
			// 判断有无SD卡
			if (ExistSDCard()) {
				File temp = new File(Constants.SaveAppFilePath + "head_temp.jpg");

				// 照片Uri
				Uri uri = Uri.fromFile(temp);
				// 裁剪图片
				cropImageUri(uri);
			} else {
				Toast.makeText(XueJiKaActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		}
		if (requestCode == FLAG_IMAGE_PICK) {
			Log.e(TAG, "kbg, onActivityResult, from album");
			if (data != null) {
				Uri uri = data.getData();
				cropImageUri(uri);
			}
		}
		// The crop screen reports back with Crop.REQUEST_CROP; handleCrop continues the upload
		// chain from here.
		if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}

	}

	/**
	 * 上传头像图片至服务器
	 * 
	 * @param resultCode
	 * @param result
	 */
	private void handleCrop(int resultCode, Intent result) {
		// Any result other than OK or Crop.RESULT_ERROR, such as a cancel, ends the chain
		// silently.
		if (resultCode == Activity.RESULT_OK) {
			Uri picUri = Crop.getOutput(result);
			if (picUri == null) {
				picUri = mCropUri;
			}
			mUploadPicUri = picUri;
			// 上传头像图片至七牛云
			getQiniuTokenFromServer();

		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(XueJiKaActivity.this,
					Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取七牛云储存token
	 */
	private void getQiniuTokenFromServer() {
		Log.i(TAG, "kbg, getQiniuTokenFromServer");
		try {
			JSONObject jsonObject = new JSONObject();
			// Type 1 is the only parameter the token request sends.
			jsonObject.put("type", 1);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10000);
			client.post(Constants.URL + "appInit/uploadToken", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i(TAG, "kbg, onFailure");
							Toast.makeText(XueJiKaActivity.this, "你的网络不给力噢",
									Toast.LENGTH_SHORT).show();
							// mProgressDialog is only dismissed if it exists, so these calls are
							// skipped when it is null.
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response.optInt("result") == 100) {

								// The token goes into the shared authorizer before
								// uploadPicToQiniu runs, because the upload reads it from there.
								mQiniuToken = response.optString("uploadToken");
								mQiniuAuth.setUploadToken(mQiniuToken);

								// 上传图片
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
	 * 上传头像图片到七牛云储存
	 */
	private void uploadPicToQiniu() {
		if (!uploading) {
			uploading = true;

			PutExtra extra = new PutExtra();
			Date dtNow = new Date(System.currentTimeMillis());
			SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
			// Object key is the user id, "_b_", then twelve digits of two-digit year, month, day,
			// hour, minute and second, then ".jpg"; for example, user 42 gives "42_b_" plus twelve
			// digits plus ".jpg".
			String picName = SharedPrefer.getUserId() + "_b_" + format.format(dtNow)
					+ ".jpg";

			IO.putFile(XueJiKaActivity.this, mQiniuAuth, picName, mUploadPicUri, extra,
					new CallBack() {
						@Override
						public void onProcess(long current, long total) {
						}

						@Override
						public void onSuccess(UploadCallRet ret) {
							// Cleared before the server update, so a new upload can start even if
							// that update later fails.
							uploading = false;

							String key = ret.getKey();

							// 上传头像信息至服务器
							modifyUserInfoToServerByType(2, key);

						}

						@Override
						public void onFailure(CallRet ret) {
							Log.e(TAG, "kbg, onFailure:" + ret.getResponse());
							Toast.makeText(XueJiKaActivity.this, "你的网络不给力噢",
									Toast.LENGTH_SHORT).show();
							uploading = false;
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
						}
					});
		}

	}

	/**
	 * 上传用户相关信息至服务器，type = 1（nickName）、2(userUri)
	 */
	private void modifyUserInfoToServerByType(final int type, final String value) {
		Log.i(TAG, "kbg, modifyUserInfoToServerByType");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			// The type selects the field: 1 sends a nickname as str, and 2 sends the uploaded
			// object key.
			jsonObject.put("type", type);
			jsonObject.put("str", value);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10000);
			client.post(Constants.URL + "appUser/modify", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i(TAG, "kbg, onFailure");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// The same success toast is shown for both types; only the view that
							// is updated depends on type.
							if (response.optInt("result") == 100) {
								Toast.makeText(XueJiKaActivity.this, "修改昵称成功",
										Toast.LENGTH_SHORT).show();
								
								// For type 1 the label is rebuilt from the value that was sent;
								// for type 2 the avatar URL is built from this response's
								// preUserUri, the key and the same fixed suffix used by the card
								// request.
								if (type == 1) {
									mNameTv.setText("姓名：" + value);
								} else if (type == 2) {
									// 加载头像
									String headUrl = response.optString("preUserUri") 
											+ value + "?imageView2/1/w/204/h/204";

									mImageLoader.displayImage(headUrl, mHeadIv,
											mOptionsUserHeadUrlDisPlayImage);
								}
							}
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
