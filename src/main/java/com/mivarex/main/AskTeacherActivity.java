/*
 * Lists teachers for one art type and lets the user start a video recording from a row. onCreate
 * reads the type and problem ids from the intent, shows a dialog for three seconds, maps the type
 * id to a name from locally stored JSON, and then initView wires the back image and requests the
 * teacher list. The reply fills mingShiEntityList, which HotTeacherAdapter shares by reference and
 * renders with preUri from the same reply. The back key and the back image both reopen
 * KnowDetialActivity with the problem id and type name, while a row's button calls recordVideo,
 * whose result returns through onActivityResult.
 */
package com.mivarex.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.mivarex.R;
import com.mivarex.activity.MainActivity;
import com.mivarex.activity.know.KnowDetialActivity;
import com.mivarex.entity.MingShiEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teltaro.comment.Contant;
import com.teltaro.comment.RequestCode;
import com.teltaro.utils.AppGlobalSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class AskTeacherActivity extends Activity {

	private ListView listView;
	/**
	 * Appended to on each result-100 reply and never cleared; the adapter holds this same list
	 * object.
	 */
	private List<MingShiEntity> mingShiEntityList = new ArrayList<MingShiEntity>();
	/**
	 * Base prefix from the server reply, prepended to every photoUri in getView; it is null until
	 * a result-100 reply arrives.
	 */
	private String preUri;
	private ImageView home_ask_image_back;
	private ImageLoader mImageLoader;
	/**
	 * Art type id from the intent's "type" extra (0 if absent); it is sent to the server and
	 * matched against stored ids to find artTypeName.
	 */
	private int type;
	private DisplayImageOptions mOptionsReleaseHeadUrlDisPlayImage;
	private int problemId;
	/**
	 * Name of the art type whose stored id equals type; it stays null when no stored id matches
	 * and is passed back as the "type" extra on leaving.
	 */
	private String artTypeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_teacher);
		type = getIntent().getIntExtra("type", 0);
		problemId = getIntent().getIntExtra("problemId", 0);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.view_knowask_success, null);
		dialog.setContentView(view);
		dialog.show();
		// The timer dismisses the dialog after 3000 ms and then cancels itself so its thread does
		// not linger.
		final Timer time = new Timer();
		time.schedule(new TimerTask() {

			@Override
			public void run() {
				dialog.dismiss();
				time.cancel();
			}
		}, 3000);
		String strLittleClass = SharedPrefer.getLittleArtType();
		List LittleIdList = new ArrayList();
		List LittleNameList = new ArrayList();
		// The stored JSON is read as keys artList_1 through artList_n, where n is its key count,
		// each an array of objects with id and name; ids and names land at the same index in the
		// two lists, and a null parse leaves both empty.
		JSONObject artListJob = JSON.parseObject(strLittleClass);
		if (artListJob != null) {
			for (int i = 0; i < artListJob.size(); i++) {
				JSONArray arr = artListJob.getJSONArray("artList_" + (i + 1));
				for (int j = 0; j < arr.size(); j++) {
					JSONObject typeobj = arr.getJSONObject(j);
					int typeid = typeobj.getIntValue("id");
					LittleIdList.add(typeid);// id
					String typename = typeobj.getString("name");
					LittleNameList.add(typename);// name
				}
			}
		}
		// Scans all pairs without breaking, so a duplicated id resolves to the last name; e.g.
		// type 3 with entries (3,"A") and (3,"B") gives "B".
		for (int i = 0; i < LittleIdList.size(); i++) {
			if (type == ((Integer) LittleIdList.get(i)).intValue()) {
				this.artTypeName = (LittleNameList.get(i).toString());
			}
		}
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press (repeat count 0) is handled, returning true so the default back
		// action does not also run; the extra carries the type name, not the numeric id.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Intent intent = new Intent(AskTeacherActivity.this,
					KnowDetialActivity.class);
			intent.putExtra("problemId", problemId);
			intent.putExtra("type", artTypeName);
			startActivity(intent);
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		home_ask_image_back = (ImageView) findViewById(R.id.home_ask_image_back);
		home_ask_image_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AskTeacherActivity.this,
						KnowDetialActivity.class);
				intent.putExtra("problemId", problemId);
				intent.putExtra("type", artTypeName);
				startActivity(intent);
				AskTeacherActivity.this.finish();
			}
		});
		initAsyncImageLoader();
		getAskTeacherListToServer(type);
	}

	private void initAsyncImageLoader() {

		mImageLoader = ImageLoader.getInstance();
		// Head image options: the same default picture while loading, for an empty URI and on
		// failure; disk caching only; stretched to the view; the view is cleared before each load
		// so a recycled row shows no stale picture.
		mOptionsReleaseHeadUrlDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_content_item_default_head_pic)
				.showImageForEmptyUri(
						R.mipmap.main_content_item_default_head_pic)
				.showImageOnFail(R.mipmap.main_content_item_default_head_pic)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
	}

	private void getAskTeacherListToServer(int type) {
		org.json.JSONObject jsonObject = new org.json.JSONObject();
		try {
			jsonObject.put("type", type);
			RequestParams params = new RequestParams();
			// The server takes the type inside a JSON string under requestData, with the stored
			// user id and ak as separate form fields.
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client = new AsyncHttpClient();
			// The timeout is 3000 ms; on failure only a network toast appears and the list stays
			// empty.
			client.setTimeout(3000);
			client.post("https://app.example/ping/appProblem/yueTeacher", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, org.json.JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Toast.makeText(AskTeacherActivity.this, "你的网络不给力噢",
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								org.json.JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.e("123456789", "askteacheractivity:"
									+ response);
							// Result 100 carries the data, 400 calls AutoLogin with the stored
							// user id and token, and 401 clears stored user fields and opens
							// LoginActivity; any other value leaves the screen unchanged.
							if (response.optInt("result") == 100) {
								preUri = response.optString("preUri");
								org.json.JSONArray arr = response.optJSONArray("list");
								if (arr != null) {
									for (int i = 0; i < arr.length(); i++) {
										org.json.JSONObject job = arr.optJSONObject(i);
										MingShiEntity entity = new MingShiEntity();
										entity.setArtField(job
												.optString("artField"));
										entity.setPhotoUri(job
												.optString("photoUri"));
										entity.setTeacherName(job
												.optString("teacherName"));
										entity.setVtag(job.optString("vtag"));
										entity.setTeacherId(job
												.optInt("teacherId"));
										mingShiEntityList.add(entity);
									}
								}
								HotTeacherAdapter hotTeacherAdapter = new HotTeacherAdapter(
										AskTeacherActivity.this,
										mingShiEntityList);
								listView.setAdapter(hotTeacherAdapter);
							} else if (response.optInt("result") == 400) {
								AutoLogin.autoLogin(SharedPrefer.getUserId(),
										SharedPrefer.getToken());
								SharedPrefer.getResultCode();
							} else if (response.optInt("result") == 401) {
								Toast.makeText(AskTeacherActivity.this,
										"账号存在异常，请重新登录", Toast.LENGTH_SHORT)
										.show();
								// The value "0" is written to the user id, head URL and ak, and
								// the default art type is reset to 1; this activity itself is not
								// finished.
								SharedPrefer.saveUserId("0");
								SharedPrefer.saveUserHeadUrl("0");
								SharedPrefer.saveUserAk("0");
								SharedPrefer.saveDefaultArtTyped(1);
								Intent intent = new Intent(
										AskTeacherActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 水印位置
	 */
	private int mWaterMark = 1;
	private String waterMarkPath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, including the recording page that recordVideo opens with
		// RequestCode.RECORDE_SHOW, goes to Utils.handOnRecording.
		Utils.handOnRecording(this, requestCode, resultCode, data);
	}

	private void recordVideo() {
		QupaiService teltaroService = AlibabaSDK
				.getService(QupaiService.class);
		// A null service only produces a long toast (duration value 1, Toast.LENGTH_LONG), and
		// nothing is recorded.
		if (teltaroService == null) {
			Toast.makeText(AskTeacherActivity.this,
					"插件没有初始化，无法获取 QupaiService", 1).show();

		} else {

			waterMarkPath = Contant.WATER_MARK_PATH;

			// Session settings are an output duration limit of 600.0, the default bitrate
			// constant, the importer enabled, the watermark from Contant.WATER_MARK_PATH at
			// position mWaterMark, and no editor page; initRecord receives them before
			// showRecordPage opens the page.
			VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
					.setOutputDurationLimit(600.0F)
					.setOutputVideoBitrate(Contant.DEFAULT_BITRATE)
					.setHasImporter(true).setWaterMarkPath(waterMarkPath)
					.setWaterMarkPosition(mWaterMark)
					.setHasEditorPage(false).build();
			teltaroService.initRecord(info);

			AppGlobalSetting sp = new AppGlobalSetting(AskTeacherActivity.this);
			// The flag defaults to false when never saved and is passed to showRecordPage as
			// isGuideShow; it is then saved as false, so later calls also pass false.
			Boolean isGuideShow = sp.getBooleanGlobalItem(
					"Teltaro_has_video_exist_in_user_list_pref", false);
			teltaroService.showRecordPage(AskTeacherActivity.this,
					RequestCode.RECORDE_SHOW, isGuideShow,
					new FailureCallback() {
						@Override
						public void onFailure(int code, String msg) {
							Toast.makeText(AskTeacherActivity.this,
									"onFailure:" + msg + "CODE" + code, 1)
									.show();
						}
					});
			// 标记，不再显示本地视频提示框
			sp.saveGlobalConfigItem(
					"Teltaro_has_video_exist_in_user_list_pref", false);

		}
	}

	class HotTeacherAdapter extends BaseAdapter {

		private Context ctx;
		private List<MingShiEntity> list = new ArrayList<MingShiEntity>();
		/**
		 * Holds the row most recently bound; getView assigns it before use on every call, so it
		 * carries nothing between rows.
		 */
		ViewHolder viewHolder;

		/**
		 * The field initializer's list is replaced by the caller's list, so the adapter reads the
		 * activity's list directly rather than a copy.
		 */
		public HotTeacherAdapter(Context ctx, List<MingShiEntity> list) {
			this.ctx = ctx;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are inflated once with their child views cached in a ViewHolder tag, and
			// recycled rows reuse the tag instead of looking the views up again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.item_more_teacher_old, null);
				viewHolder.moreteacher_head = (CircleImageView) convertView
						.findViewById(R.id.moreteacher_head);
				viewHolder.moreteacher_zhuanchang = (TextView) convertView
						.findViewById(R.id.moreteacher_zhuanchang);
				viewHolder.moreteacher_declare = (TextView) convertView
						.findViewById(R.id.moreteacher_declare);
				viewHolder.moreteacher_name = (TextView) convertView
						.findViewById(R.id.moreteacher_name);
				viewHolder.moreteacher_yueping = (ImageView) convertView
						.findViewById(R.id.moreteacher_yueping);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The image URL joins preUri, the entry's photoUri and a fixed suffix; e.g. preUri
			// "p/" and photoUri "a.jpg" give "p/a.jpg@90h_90w_0e".
			String userPhotoUri = preUri + list.get(position).getPhotoUri()
					+ "@90h_90w_0e"
			;
			mImageLoader.displayImage(userPhotoUri,
					viewHolder.moreteacher_head,
					mOptionsReleaseHeadUrlDisPlayImage);
			viewHolder.moreteacher_zhuanchang.setText("专长："
					+ list.get(position).getArtField());
			viewHolder.moreteacher_declare
					.setText(list.get(position).getVtag());
			viewHolder.moreteacher_name.setText(list.get(position)
					.getTeacherName());
			// A listener is set on each bind; it opens MainActivity and then starts recording from
			// this activity.
			viewHolder.moreteacher_yueping
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
                            startActivity(new Intent(AskTeacherActivity.this, MainActivity.class));
                            recordVideo();
						}
					});
			return convertView;
		}

		class ViewHolder {
			private CircleImageView moreteacher_head;
			private TextView moreteacher_zhuanchang;
			private TextView moreteacher_declare;
			private TextView moreteacher_name;
			private ImageView moreteacher_yueping;
		}
	}
}
