/*
 * Shows the teachers taking part in a small class, identified by the long "id" intent extra, as a
 * pull-to-refresh list. Both the first load and each pull call getTeacherInfoFromServer. That
 * method posts the id and, when the reply's result is 100, refills the shared list field from the
 * reply's "list" array and installs a new SelectTeacherAdapter over it. Tapping a row opens
 * FamousTeacherHomepage with that row's teacher id, read from the same list field. The back image
 * finishes the activity.
 */
package com.mivarex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.adapter.SelectTeacherAdapter;
import com.mivarex.entity.KaoChangEntity;
import com.mivarex.entity.SelectTeacherEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.RefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamousTeacherListActivity extends BaseActivity {

	private static final String TAG = "FamousTeacherListActivity";
	private ImageView image_back;
	private RefreshLayout refresh_famous;
	private ListView list_teacher;
	/**
	 * Reused across loads: each successful reply clears it in place and refills it, and both the
	 * adapter and the item-click listener read this same instance.
	 */
	private List<SelectTeacherEntity> list = new ArrayList<SelectTeacherEntity>();
	private SelectTeacherAdapter famousTeacherListAdapter;
	private Context context;
	/**
	 * Read from the "id" extra with 0 when the extra is absent, and sent unchanged as "id" in
	 * every teacher-list request.
	 */
	private long littleClassId; // 小班课id

	/**
	 * Image URL prefix from the latest successful reply, handed to the adapter together with the
	 * teacher photo paths.
	 */
	private String preUri;

	private ImageLoader imageLoader;
	private DisplayImageOptions mOptionsHeadDisPlayImage;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_famousteacherlist);

	}

	@Override
	protected void initView() {
		refresh_famous = (RefreshLayout) findViewById(R.id.refresh_famous);
		list_teacher = (ListView) findViewById(R.id.list_teacher);
		image_back = (ImageView) findViewById(R.id.image_back);
	}

	@Override
	protected void initData() {
		littleClassId = getIntent().getLongExtra("id", 0);
		context = this;

		imageLoader = ImageLoader.getInstance(); // 图片

		mOptionsHeadDisPlayImage = ImageLoaderUtils.asyncImageCircle();

		refresh_famous.setColorSchemeResources(R.color.swipe_color_1,
				R.color.swipe_color_2, R.color.swipe_color_3,
				R.color.swipe_color_4);

		refresh_famous.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getTeacherInfoFromServer();

				// Posted right after the request is issued, so the refresh indicator is cleared at
				// once rather than when the reply callback runs.
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});

		Log.e(TAG, "littleClassId:" + littleClassId);

	}

	/**
	 * Message 0 stops the pull-to-refresh indicator; any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				refresh_famous.setRefreshing(false);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void loadData() {
		getTeacherInfoFromServer();

	}

	@Override
	protected void viewSetAdapter() {

	}

	@Override
	protected void widgetClick() {
		list_teacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FamousTeacherListActivity.this,
						FamousTeacherHomepage.class);
				// position indexes the list field directly, so this relies on the adapter showing
				// rows in the same order as list.
				intent.putExtra("teacherId", list.get(position).getTeacherId());
				startActivity(intent);
			}
		});
		
		image_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 找到小班课id所对应的examid
	 * */
	private int getExamIdfromLittleclass(long LittleClassId) {
		// Stays 0 when no entry in any list has a matching sub type.
		int examId = 0;

		Map<String, List<KaoChangEntity>> kaoChangMap = new HashMap<String, List<KaoChangEntity>>();
		kaoChangMap = PingYiGuoApplication.getInstance().getKaoChangMap();

		// For a map of size 3 this reads kaoList_1, kaoList_2 and kaoList_3 and no other keys.
		for (int i = 1; i < kaoChangMap.size() + 1; i++) {

			List<KaoChangEntity> kaoChangEntitieslist = kaoChangMap
					.get("kaoList_" + i);

			for (int j = 0; j < kaoChangEntitieslist.size(); j++) {
				if (LittleClassId == kaoChangEntitieslist.get(j)
						.getSubArtType()) {
					examId = kaoChangEntitieslist.get(j).getId();
					// Ends only the inner loop; the outer loop goes on, so a match in a later list
					// overwrites examId.
					break;
				}
			}

		}

		return examId;
	}

	/**
	 * 获取参与教师信息
	 * 
	 */
	private void getTeacherInfoFromServer() {

		try {
			JSONObject jsonObject = new JSONObject();
			// The request body is just the id; a JSONException from put skips the request entirely
			// because both are in the same try.
			jsonObject.put("id", littleClassId);

			HttpUtils.postRequest("appV4/teacherList", jsonObject,
					new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// Any failure shows the same toast and leaves the current rows as they
							// are.
							Utils.shortToast(FamousTeacherListActivity.this,
									"您的网络不给力噢");
							Log.e(TAG, "error预约：" + errorResponse);

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "success预约：" + response);
							// Only result 100 fills the list; any other code is passed to
							// HttpUtils.handleCode below.
							if (response.optInt("result") == 100) {

								preUri = response.optString("preUri");

								JSONArray arr = response.optJSONArray("list");

								// Clearing first makes each reply replace the rows instead of
								// appending to them.
								if (list != null) {
									list.clear();
									// With no "list" array, re-setting the existing adapter over
									// the now-empty list makes the ListView redraw with zero rows;
									// before any adapter exists nothing is redrawn.
									if (arr == null && famousTeacherListAdapter != null) {
										list_teacher.setAdapter(famousTeacherListAdapter);
									}
								}

								if (arr != null) {
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.optJSONObject(i);

										SelectTeacherEntity entity = new SelectTeacherEntity();
										entity.setLevelName(obj.optString("levelName")); 
										entity.setPreferential(obj.optInt("preferential"));
										// optDouble yields NaN when the key is missing, while
										// optInt yields 0.
										entity.setPrice(obj.optDouble("price"));
										entity.setTeacherId(obj.optInt("teacherId"));
										entity.setTeacherName(obj.optString("teacherName"));
										entity.setTeacherPhoto(obj.optString("teacherPhoto"));
										entity.setBasePrice(obj.optDouble("basePrice")); 
										entity.setVtag(obj.optString("vtag"));
										entity.setStatus(obj.optInt("status"));

										list.add(entity);
									}

									// A new adapter is built on every successful reply that
									// carries an array, so it picks up the latest preUri.
									famousTeacherListAdapter = new SelectTeacherAdapter(context, list, preUri,
											mOptionsHeadDisPlayImage, imageLoader,2);

									list_teacher.setAdapter(famousTeacherListAdapter);

								}

							} else {
								HttpUtils.handleCode(response.optInt("result"),
										FamousTeacherListActivity.this, response);
							}

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
