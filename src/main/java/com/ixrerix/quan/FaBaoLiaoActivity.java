/*
 * Lets the user compose a post with a title, body text, a location and two to four square-cropped
 * photos, each with its own description, and then publishes it. Photos come from the gallery or
 * the camera and go through the Crop library. Each cropped photo is added both to mUploadPicList
 * and as an inflated row in mMultiUploadPicLL, and the two must stay index-aligned because the
 * send step reads descriptions from the rows and image URIs from the list. Publishing first
 * fetches an upload token, then uploads the photos one at a time through the chained
 * uploadPic1ToQiniu to uploadPic4ToQiniu. The last upload hands off to sendBaoLiaoToServer, which
 * posts the joined descriptions and stored keys. The progress dialog shown on confirm is dismissed
 * on every failure path and on the final server reply.
 */
package com.ixrerix.quan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.soundcloud.android.crop.Crop;
import com.ixrerix.YuErApplication;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FaBaoLiaoActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "FaBaoLiaoActivity";

	/**
	 * One entry per cropped photo. uri is the crop output file. description is always created as
	 * "", and the descriptions actually sent are read from each row's EditText.
	 */
	public class UploadPicEntity {
		public String description;
		public Uri uri;
	}

	private LinearLayout mMultiUploadPicLL;
	private TextView mLeftContentSizeTv;
	private EditText mTitleEt;
	private EditText mContentEt;
	private TextView mLocationTv;
	/**
	 * Seeded from SharedPrefer in onCreate and replaced when the location picker returns data. All
	 * three are sent as strings in the address, lat and lng fields.
	 */
	private String mAddress;
	private String mLatitude;
	private String mLongitude;
	/**
	 * This Handler is created with the activity, so handleMessage runs on the main thread. The
	 * only message, what 0, is posted 100 ms after a row is added, which gives layout a pass so
	 * getY reflects the container's real position. It scrolls to the container's top offset.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				// scroll so the newly added picture item is visible
				ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
				scrollView.scrollTo(0, (int) mMultiUploadPicLL.getY());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Request codes that let onActivityResult tell the three callers apart. They must differ from
	 * each other and from Crop.REQUEST_CROP, which is checked in the same method.
	 */
	private final int FLAG_IMAGE_PICK = 170;
	private final int FLAG_IMAGE_CAPTURE = 187;
	private final int FLAG_BAOLIAO_LOCATION = 204;

	/**
	 * Kept in crop order. Index i supplies the URI for upload step i+1, and the onClick checks cap
	 * its size at 4.
	 */
	private List<UploadPicEntity> mUploadPicList = new ArrayList<UploadPicEntity>();

	/**
	 * Storage keys returned by each successful upload. sendBaoLiaoToServer pairs them with rows by
	 * position, so key 1 goes with row 0, and so on.
	 */
	private String mUploadPic1Key;
	private String mUploadPic2Key;
	private String mUploadPic3Key;
	private String mUploadPic4Key;

	/**
	 * Static, so it is shared by every instance of this activity. The token from
	 * appInit/uploadToken is set on it before any putFile call uses it.
	 */
	public static Authorizer mQiniuAuth = new Authorizer();
	private String mQiniuToken = "";

	/**
	 * True while a putFile is in flight, and every upload step returns without doing anything
	 * while it is set. Both callbacks clear it before chaining, because otherwise the next step
	 * would see true and the chain would stall.
	 */
	volatile boolean uploading = false;
	private ProgressDialog mProgressDialog;

	private SoundPool mJinBiSoundPool;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fa_baoliao);

		mLatitude = SharedPrefer.getLatitude();
		mLongitude = SharedPrefer.getLongitude();
		mAddress = SharedPrefer.getCity();

		initFaBaoLiaoView();

		// The pool allows up to 10 streams. The sample id returned by load is not stored, and the
		// later play(1, ...) relies on this being the first sample loaded into the pool.
		mJinBiSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		mJinBiSoundPool.load(YuErApplication.getContext(), R.raw.jinbi, 1);
	}

	private void initFaBaoLiaoView() {
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(this);

		mMultiUploadPicLL = (LinearLayout) findViewById(R.id.multi_upload_pic_ll);

		Button sendBaoLiaoBt = (Button) findViewById(R.id.send_baoliao_bt);
		sendBaoLiaoBt.setOnClickListener(this);

		mLocationTv = (TextView)findViewById(R.id.location_tv);
		mLocationTv.setText(SharedPrefer.getCity());
		mLocationTv.setOnClickListener(this);
		
		initSearchMingXingResultView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.send_baoliao_bt:
			sendBaoLiaoDialog();
			break;
		case R.id.pick_pic_iv:
			// The cap of 4 matches the four key fields and the four upload steps. Both the pick
			// and the camera paths check it before launching.
			if (mUploadPicList.size() >= 4) {
				Toast.makeText(FaBaoLiaoActivity.this, "最多上传4张照片", Toast.LENGTH_SHORT).show();
			} else {
				Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
				pickIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(pickIntent, FLAG_IMAGE_PICK);
			}
			break;
		case R.id.take_photo_iv:
			if (mUploadPicList.size() >= 4) {
				Toast.makeText(FaBaoLiaoActivity.this, "最多上传4张照片", Toast.LENGTH_SHORT).show();
			} else {
				Intent takePicIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// When storage is mounted, the camera writes the full image to temp.jpg. Otherwise
				// no EXTRA_OUTPUT is set, and the capture result then only triggers a toast.
				if (ExistSDCard()) {
					File tempFile = new File(Constants.SaveAppFilePath
							+ "temp.jpg");
					Uri uri = Uri.fromFile(tempFile);
					takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				}
				startActivityForResult(takePicIntent, FLAG_IMAGE_CAPTURE);
			}
			break;
		case R.id.location_tv:
			Log.e(TAG, "kbg, click location");
			Intent locIntent = new Intent();
			locIntent.setClass(this, FaBaoLiaoLocListActivity.class);
			startActivityForResult(locIntent, FLAG_BAOLIAO_LOCATION);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when the state equals MEDIA_MOUNTED, so a read-only mount counts as false.
	 */
	private boolean ExistSDCard() {
		if (android.os.Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())) {
			return true;
		} else
			return false;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled capture is ignored. On success, storage is checked again and the same
		// temp.jpg path is handed to the cropper.
		if (requestCode == FLAG_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			if (ExistSDCard()) {
				File temp = new File(Constants.SaveAppFilePath + "temp.jpg");
				cropImageUri(Uri.fromFile(temp));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
						.show();
			}
		}
		// Runs whatever the resultCode is. A cancelled pick gives null data, which the null check
		// skips.
		if (requestCode == FLAG_IMAGE_PICK) {
			Log.e(TAG, "kbg, onActivityResult, from album");
			if (data != null) {
				cropImageUri(data.getData());
			}
		}

		// handleCrop adds a photo on RESULT_OK and shows a toast on RESULT_ERROR. A cancelled crop
		// changes nothing.
		if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}
		
		// The picker returns address, latitude and longitude extras. Null data, for example after
		// a back press, keeps the previous location.
		if(requestCode == FLAG_BAOLIAO_LOCATION){
			Log.e(TAG, "kbg, onActivityResult, from baoliao location");
			if(data != null){
				mAddress = data.getStringExtra("address");
				mLatitude = data.getStringExtra("latitude");
				mLongitude = data.getStringExtra("longitude");
				
				Log.e(TAG, "kbg, onActivityResult, mAddress:" + mAddress);
				Log.e(TAG, "kbg, onActivityResult, mLatitude:" + mLatitude);
				Log.e(TAG, "kbg, onActivityResult, mLongitude:" + mLongitude);
				
				mLocationTv.setText(mAddress);
			}
		}
	}

	/**
	 * Each crop writes to its own cache file named "cropped" plus a 12-digit yyMMddHHmmss stamp,
	 * so earlier photos' URIs stay valid. Two crops within the same second would share a file
	 * name. asSquare forces a 1:1 crop.
	 */
	private void cropImageUri(Uri uri) {
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"
				+ getTimeString()));
		new Crop(uri).output(outputUri).asSquare().start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			// The list entry and the view row are added in the same call, so list index i always
			// matches child i of mMultiUploadPicLL.
			UploadPicEntity entity = new UploadPicEntity();
			entity.description = "";
			entity.uri = Crop.getOutput(result);
			mUploadPicList.add(entity);
			updateUploadPicView(entity);

			mHandler.sendEmptyMessageDelayed(0, 100);

		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(FaBaoLiaoActivity.this,
					Crop.getError(result).getMessage(), 0).show();
		}
	}

	/**
	 * The row is inflated with no parent and then appended. The delete listener captures this row
	 * and its entity, so deletion removes the right pair wherever it now sits.
	 */
	private void updateUploadPicView(final UploadPicEntity entity) {

		final RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.baoliao_upload_pic_item, null);

		ImageView baoliaoPicIv = (ImageView) rl.findViewById(R.id.upload_pic_iv);
		baoliaoPicIv.setImageURI(entity.uri);

		TextView deleteItemIv = (TextView) rl.findViewById(R.id.delete_tv);
		deleteItemIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "kbg, xxx, id:" + v.getId());
				deleteAlbumDialog(rl, entity);
			}
		});

		mMultiUploadPicLL.addView(rl);
	}

	private void deleteAlbumDialog(final RelativeLayout rl,
			final UploadPicEntity entity) {

		AlertDialog deleteAlertDialog = new AlertDialog.Builder(this)
				.setMessage("是否删除照片？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Removing both the view and the entity keeps them aligned. Later photos
						// shift down one index and so move to the earlier upload step.
						mMultiUploadPicLL.removeView(rl);
						mUploadPicList.remove(entity);
					}
				}).create();
		deleteAlertDialog.show();
	}

	private void initSearchMingXingResultView() {
		mTitleEt = (EditText) findViewById(R.id.input_biaoti_et);

		mLeftContentSizeTv = (TextView) findViewById(R.id.left_content_text_size_tv);

		mContentEt = (EditText) findViewById(R.id.input_content_et);
		mContentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the current length against 800, for example "37/800" after 37 characters.
				// Nothing here limits the input.
				mLeftContentSizeTv.setText(mContentEt.length() + "/800");
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ImageView pickImageIv = (ImageView) findViewById(R.id.pick_pic_iv);
		pickImageIv.setOnClickListener(this);

		ImageView takePhotoIv = (ImageView) findViewById(R.id.take_photo_iv);
		takePhotoIv.setOnClickListener(this);
	}

	private void sendBaoLiaoDialog() {
		Log.e(TAG, "kbg, sendBaoLiaoDialog");

		// Checks run in order: the title needs at least 5 characters, the content at least 10,
		// there must be at least 2 photo rows, and every row needs a non-empty description. The
		// first check that fails shows a toast and stops.
		if (mTitleEt.getText().toString().length() < 5) {
			Toast.makeText(this, "标题至少填写5个字", Toast.LENGTH_SHORT).show();
		} else if (mContentEt.getText().toString().length() < 10) {
			Toast.makeText(this, "内容至少填写10个字", Toast.LENGTH_SHORT).show();
		} else {
			int size = mMultiUploadPicLL.getChildCount();
			// Counts view rows rather than mUploadPicList. The two are kept equal by handleCrop
			// and the delete dialog.
			if (size >= 2) {
				for (int i = 0; i < size; i++) {
					RelativeLayout rl = (RelativeLayout) mMultiUploadPicLL
							.getChildAt(i);
					EditText et = (EditText) rl
							.findViewById(R.id.input_miaoshu_et);
					if (et.getText().toString().length() <= 0) {
						Toast.makeText(FaBaoLiaoActivity.this, "图片描述不能为空", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}

				AlertDialog sendBaoliaoAlertDialog = new AlertDialog.Builder(
						this).setMessage("是否发布照片？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// With at least one photo, the token fetch starts the upload
								// chain. Either way the request runs asynchronously, and its
								// callbacks dismiss the dialog shown just below.
								if (mUploadPicList.size() >= 1)
									getQiniuTokenFromServer();
								else
									sendBaoLiaoToServer();

								mProgressDialog = ProgressDialog.show(
										FaBaoLiaoActivity.this, null, "正在发布照片中...");
							}
						}).create();
				sendBaoliaoAlertDialog.show();
			} else {
				Toast.makeText(FaBaoLiaoActivity.this, "至少上传两张图片", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts requestData {"type":1} to appInit/uploadToken with a 10 s timeout. Only result 100
	 * stores uploadToken on mQiniuAuth and continues. Any other result or an HTTP failure just
	 * dismisses the dialog, with no message. The JSONException can only come from building the
	 * request.
	 */
	private void getQiniuTokenFromServer() {
		Log.i(TAG, "kbg, getQiniuTokenFromServer");
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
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
							mProgressDialog.dismiss();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							Log.i(TAG, "kbg, onFailure");
							mProgressDialog.dismiss();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response.optInt("result") == 100) {
								mQiniuToken = response.optString("uploadToken");
								mQiniuAuth.setUploadToken(mQiniuToken);

								if (mUploadPicList.size() >= 1)
									uploadPic1ToQiniu();
								else
									sendBaoLiaoToServer();
							} else {
								mProgressDialog.dismiss();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads list index 0 under the key userId + "_s_1_" + a 12-digit timestamp + ".jpg", so user
	 * 42 gets "42_s_1_" followed by the stamp. With 3 photos the chain runs steps 1, 2 and 3, and
	 * step 3 sees a size below 4 and sends.
	 */
	private void uploadPic1ToQiniu() {
		Log.e(TAG, "kbg, uploadPic1ToQiniu");
		if (!uploading) {
			uploading = true;

			PutExtra extra = new PutExtra();
			Uri uri = mUploadPicList.get(0).uri;
			String saveKey = SharedPrefer.getUserId() + "_s_1_"
					+ getTimeString() + ".jpg";

			IO.putFile(FaBaoLiaoActivity.this, mQiniuAuth, saveKey, uri, extra,
					new CallBack() {
						public void onProcess(long current, long total) {
						}

						public void onSuccess(UploadCallRet ret) {
							uploading = false;

							// The key reported by the upload result is stored, not the saveKey
							// built above.
							String path = ret.getKey();
							mUploadPic1Key = path;

							if (mUploadPicList.size() >= 2)
								uploadPic2ToQiniu();
							else
								sendBaoLiaoToServer();
						}

						public void onFailure(CallRet ret) {
							uploading = false;
							mProgressDialog.dismiss();
						}
					});
		}
	}

	/**
	 * Same as step 1 for list index 1 with "_s_2_". It continues to step 3 only when there are at
	 * least 3 photos.
	 */
	private void uploadPic2ToQiniu() {
		Log.e(TAG, "kbg, uploadPic2ToQiniu");
		if (!uploading) {
			uploading = true;

			PutExtra extra = new PutExtra();
			Uri uri = mUploadPicList.get(1).uri;
			String saveKey = SharedPrefer.getUserId() + "_s_2_"
					+ getTimeString() + ".jpg";

			IO.putFile(FaBaoLiaoActivity.this, mQiniuAuth, saveKey, uri, extra,
					new CallBack() {
						public void onProcess(long current, long total) {
						}

						public void onSuccess(UploadCallRet ret) {
							uploading = false;

							String path = ret.getKey();
							mUploadPic2Key = path;

							if (mUploadPicList.size() >= 3)
								uploadPic3ToQiniu();
							else
								sendBaoLiaoToServer();
						}

						public void onFailure(CallRet ret) {
							uploading = false;
							mProgressDialog.dismiss();
						}
					});
		}
	}

	/**
	 * Handles list index 2 with "_s_3_". It goes on to step 4 only when all four slots are used.
	 */
	private void uploadPic3ToQiniu() {
		Log.e(TAG, "kbg, uploadPic3ToQiniu");
		if (!uploading) {
			uploading = true;

			PutExtra extra = new PutExtra();
			Uri uri = mUploadPicList.get(2).uri;
			String saveKey = SharedPrefer.getUserId() + "_s_3_"
					+ getTimeString() + ".jpg";

			IO.putFile(FaBaoLiaoActivity.this, mQiniuAuth, saveKey, uri, extra,
					new CallBack() {
						public void onProcess(long current, long total) {
						}

						public void onSuccess(UploadCallRet ret) {
							uploading = false;

							String path = ret.getKey();
							mUploadPic3Key = path;

							if (mUploadPicList.size() >= 4)
								uploadPic4ToQiniu();
							else
								sendBaoLiaoToServer();
						}

						public void onFailure(CallRet ret) {
							uploading = false;
							mProgressDialog.dismiss();
						}
					});
		}
	}

	/**
	 * Handles list index 3 with "_s_4_". It always ends the chain by sending the post.
	 */
	private void uploadPic4ToQiniu() {
		Log.e(TAG, "kbg, uploadPic4ToQiniu");
		if (!uploading) {
			uploading = true;

			PutExtra extra = new PutExtra();
			Uri uri = mUploadPicList.get(3).uri;
			String saveKey = SharedPrefer.getUserId() + "_s_4_"
					+ getTimeString() + ".jpg";

			IO.putFile(FaBaoLiaoActivity.this, mQiniuAuth, saveKey, uri, extra,
					new CallBack() {
						public void onProcess(long current, long total) {
						}

						public void onSuccess(UploadCallRet ret) {
							uploading = false;

							String path = ret.getKey();
							mUploadPic4Key = path;

							sendBaoLiaoToServer();
						}

						public void onFailure(CallRet ret) {
							uploading = false;
							mProgressDialog.dismiss();
						}
					});
		}
	}

	/**
	 * Builds a new formatter on each call and returns 12 digits with one-second resolution. Both
	 * crop file names and upload keys use it.
	 */
	private String getTimeString() {
		Date dtNow = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		return format.format(dtNow);
	}

	/**
	 * Each description and key is followed by "<>", including the last one. Two rows with
	 * descriptions "a" and "b" and keys k1 and k2 give str "a<>b<>" and uri "k1<>k2<>".
	 */
	private void sendBaoLiaoToServer() {
		Log.e(TAG, "kbg, sendBaoLiaoToServer");

		String miaoshu = "";
		String photoUri = "";

		// descriptions and uploaded keys are joined with "<>" in picture order
		int size = mMultiUploadPicLL.getChildCount();
		for (int i = 0; i < size; i++) {
			RelativeLayout rl = (RelativeLayout) mMultiUploadPicLL.getChildAt(i);
			EditText et = (EditText) rl.findViewById(R.id.input_miaoshu_et);

			miaoshu += et.getText().toString() + "<>";

			if (i == 0) {
				photoUri += mUploadPic1Key + "<>";
			} else if (i == 1) {
				photoUri += mUploadPic2Key + "<>";
			} else if (i == 2) {
				photoUri += mUploadPic3Key + "<>";
			} else if (i == 3) {
				photoUri += mUploadPic4Key + "<>";
			}
		}

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			// The post body is wrapped the same way as the token request, as a JSON string in the
			// requestData parameter.
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("title", mTitleEt.getText().toString());
			jsonObject.put("content", mContentEt.getText().toString());
			jsonObject.put("str", miaoshu);
			jsonObject.put("uri", photoUri);
			jsonObject.put("address", mAddress);
			jsonObject.put("lat", mLatitude);
			jsonObject.put("lng", mLongitude);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10000);
			client.post(Constants.URL + "appBabyNews/add", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.i(TAG, "kbg, onFailure");
							Toast.makeText(FaBaoLiaoActivity.this,
									"你的网络不给力噢", 0).show();
							mProgressDialog.dismiss();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							Log.i(TAG, "kbg, onFailure");
							Toast.makeText(FaBaoLiaoActivity.this,
									"你的网络不给力噢", 0).show();
							mProgressDialog.dismiss();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "kbg, onSuccess, response:" + response);
							// The dialog is dismissed before the result code is checked, so every
							// server reply closes it.
							mProgressDialog.dismiss();
							// Result 100 returns RESULT_OK with extra result=100 to the caller and
							// finishes. The coin toast and sound after finish() still run, because
							// finish does not end this method. Result 103 shows the server's
							// errorMessage. Any other code only closes the dialog.
							if (response.optInt("result") == 100) {
								Toast.makeText(FaBaoLiaoActivity.this, "发布照片成功", Toast.LENGTH_SHORT)
										.show();

								Intent intent = new Intent();
								intent.putExtra("result", 100);
								setResult(RESULT_OK, intent);
								finish();
								
								SystemUtils.popGetJinbiToast(response.optInt("addCoinNum"));
								mJinBiSoundPool.play(1, 1, 1, 0, 0, 1);
							} else if (response.optInt("result") == 103) {
								String errMsg = response.optString("errorMessage");
								Toast.makeText(FaBaoLiaoActivity.this, errMsg, Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Hides the soft keyboard for the focused view's window, and does nothing when the service or
	 * the focus is null.
	 */
	private void collapseSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null) {
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

}
