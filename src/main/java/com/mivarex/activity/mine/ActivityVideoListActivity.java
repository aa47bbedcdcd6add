/*
 * Posts an empty JSON body to appActivity/myVideoList and lists the returned activity videos,
 * falling back to a placeholder image when there are none. initView finds the views, initData
 * stores the activity as both context and activity, viewSetAdapter binds the shared list to an
 * ActivityVideoListAdapter, and loadData starts the request. The response callback rewrites that
 * same list in place and notifies the adapter, so the adapter must already exist before a
 * successful non-empty response arrives. Tapping the back image closes the screen.
 */
package com.mivarex.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.adapter.ActivityVideoListAdapter;
import com.mivarex.entity.ActivityVideoListEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName ActivityVideoListActivity
 * @Description 我的活动
 */
public class ActivityVideoListActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "ActivityVideoListActivity";
	
	private Context context;
	private Activity activity;
	/**
	 * Shared with the adapter; the callback clears and refills this instance rather than replacing
	 * it, so the adapter keeps seeing the current rows.
	 */
	private List<ActivityVideoListEntity> list = new ArrayList<ActivityVideoListEntity>();
	private ActivityVideoListAdapter adapter;
	private ImageView image_back,image_default;
	private ListView list_videoList;
	private String preUri;
	
	@Override
	protected void setView() {
		setContentView(R.layout.activity_activityvideolist);
	}

	@Override
	protected void initView() {
		image_back = (ImageView)findViewById(R.id.image_back);
		list_videoList = (ListView)findViewById(R.id.list_videoList);
		image_default = (ImageView)findViewById(R.id.image_default);
	}

	@Override
	protected void initData() {
		activity = this;
		context = this;
	}

	@Override
	protected void loadData() {
		getVideoListFromServer();
	}

	@Override
	protected void viewSetAdapter() {
		adapter = new ActivityVideoListAdapter(context, activity, list);
		list_videoList.setAdapter(adapter);
	}

	@Override
	protected void widgetClick() {
		image_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		}
	}
	
	/** 获取视频列表从服务器*/
	public void getVideoListFromServer(){
		// The request is asynchronous and its body is an empty JSON object, so the server receives
		// no parameters and the method returns before any data is loaded.
		HttpUtils.postRequest("appActivity/myVideoList", new JSONObject(), new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Utils.shortToast(context, "你的网络不给力哦");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "我的活动：" + response);
				// optInt yields 0 when result is absent, which falls through to handleCode; only
				// 100 is treated as success.
				int result = response.optInt("result");
				if(result == 100){
					preUri = response.optString("preUri");
					JSONArray arr = response.optJSONArray("list");
					// The list is emptied before the array is inspected, so an old result is
					// dropped from the backing list even when the new one is empty or missing.
					if(list != null){
						list.clear();
					}
					if(arr != null){
						if(arr.length() == 0){
							image_default.setVisibility(View.VISIBLE);
							list_videoList.setVisibility(View.GONE);
						}else{
							image_default.setVisibility(View.GONE);
							list_videoList.setVisibility(View.VISIBLE);
							// Each array entry becomes one entity, and missing keys fall back to
							// org.json's opt defaults instead of throwing; for example, three
							// entries give three rows once notifyDataSetChanged runs.
							for(int i = 0; i < arr.length(); i++){
								JSONObject obj = arr.optJSONObject(i);
								ActivityVideoListEntity entity = new ActivityVideoListEntity();
								entity.setActivityId(obj.optInt("activityId"));
								entity.setActivityName(obj.optString("activityName"));
								entity.setCreateTime(obj.optString("createTime"));
								entity.setTitle(obj.optString("title"));
								entity.setVideoId(obj.optInt("videoId"));
								entity.setVideoImg(obj.optString("videoImg"));
								list.add(entity);
							}
							adapter.notifyDataSetChanged();
						}
					}else{
						// A response without a list array is treated like an empty one and shows
						// the placeholder.
						image_default.setVisibility(View.VISIBLE);
						list_videoList.setVisibility(View.GONE);
					}
				}else{
					HttpUtils.handleCode(result, context, response);
				}
			}
		});
	}
}
