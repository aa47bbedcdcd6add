/*
 * Fetches the user's audition list from appTing/my and shows it, opening a video detail screen
 * when an entry is tapped. initData builds the AuditListAdapter over auditList and attaches it, so
 * initView must have found list_auditList first; viewSetAdapter is therefore left empty. A
 * successful response adds one AuditListEntity per array element, notifies the adapter and
 * installs the item click listener, so rows only become tappable after the first successful load.
 * Any result other than 100 is passed to HttpUtils.handleCode, and network failures show a toast.
 */
package com.mivarex.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.activity.video.TeacherVideoDetialActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.adapter.AuditListAdapter;
import com.mivarex.entity.AuditListEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的试听活动
 */
public class AuditListActivity extends BaseActivity {

	private static final String TAG = "AuditListActivity";
	
	private ListView list_auditList;
	private ImageView image_default;
	private Context context;
	private Activity activity;
	private ImageView image_back;

	private AuditListAdapter adapter;
	/**
	 * Backs the adapter and is read by position in the click listener, so adapter rows and list
	 * indices must stay aligned.
	 */
	private List<AuditListEntity> auditList = new ArrayList<AuditListEntity>();
	@Override
	protected void setView() {
		setContentView(R.layout.activity_auditlist);

}

	@Override
	protected void initView() {
		list_auditList = (ListView) findViewById(R.id.list_auditList);
		image_default = (ImageView) findViewById(R.id.image_default);
		image_back = (ImageView) findViewById(R.id.image_back);

}

	@Override
	protected void initData() {
		context = this;
		activity = this;
		// The adapter is created over the still-empty list; the later notifyDataSetChanged call
		// makes it render what onSuccess adds.
		adapter = new AuditListAdapter(auditList, context, activity);
		list_auditList.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		getInfoFromServer();
	}

	@Override
	protected void viewSetAdapter() {
		

	}

	@Override
	protected void widgetClick() {
		image_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}
	/**获取我的试听列表*/
	public void getInfoFromServer(){
		
		String uri="appTing/my";
		JSONObject jsonObject = new JSONObject();
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Uses AuditListActivity.this directly, so this toast does not depend on the
				// context field.
				Utils.shortToast(AuditListActivity.this, "您的网络不给力哦！");
				Log.e(TAG, TAG + ":"+ errorResponse);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e(TAG, "response:"+response);
				// 在请求成功的情况下执行
						if(response.optInt("result") == 100){
							
							// 成功
							JSONArray joy= response.optJSONArray("list");
								// A missing list array adds nothing, but the adapter is still
								// notified and the click listener still installed.
								if(joy !=null){
									for (int i = 0; i < joy.length(); i++) {
										JSONObject job = joy.optJSONObject(i);
										AuditListEntity entity = new AuditListEntity();
										// Fields come from opt accessors, so absent keys give
										// defaults instead of exceptions; videoType decides the
										// click target below.
										entity.setCreateTime(job.optString("createTime"));
										entity.setID(job.optInt("ID"));
										entity.setNickName(job.optString("nickName"));
										entity.setTitle(job.optString("title"));
										entity.setVideoId(job.optInt("videoId"));
										entity.setVideoImg(job.optString("videoImg"));
										entity.setVideoId(job.optInt("videoId"));
										entity.setVideoUri(job.optString("videoUri"));
										entity.setVideoType(job.optInt("videoType"));
										auditList.add(entity);
									}
								} 
								adapter.notifyDataSetChanged();
								//列表点击事件
								list_auditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										
										// videoType selects the target: 1 and 3 open
										// VideoDetailInterviewActivity with videoId and videoImg,
										// while 2 and 4 open TeacherVideoDetialActivity with the
										// id under tvideoId; 1 and 2 send intentType 2, 3 and 4
										// send intentType 1. For example, an entry with videoType
										// 4 and videoId 57 starts the teacher screen with tvideoId
										// 57 and intentType 1. Any other type starts nothing and
										// only logs.
										if(auditList.get(position).getVideoType()==1){
											
											Intent mintent=new Intent(context,VideoDetailInterviewActivity.class);
											mintent.putExtra("videoId", auditList.get(position).getVideoId());
											mintent.putExtra("intentType", 2);
											mintent.putExtra("userName", auditList.get(position).getNickName());
											mintent.putExtra("videoImg",auditList.get(position).getVideoImg());
											startActivity(mintent);
										}
										else if(auditList.get(position).getVideoType()==2){
											
											// The teacher screen receives the id under the key
											// tvideoId and gets no videoImg extra, unlike the
											// interview branches.
											Intent mintent=new Intent(context,TeacherVideoDetialActivity.class);
											mintent.putExtra("tvideoId", auditList.get(position).getVideoId());
											mintent.putExtra("intentType", 2);
											mintent.putExtra("userName", auditList.get(position).getNickName());
											startActivity(mintent);
											
										}
										else if (auditList.get(position).getVideoType()==3) {
									Intent mintent=new Intent(context,VideoDetailInterviewActivity.class);
									mintent.putExtra("videoId", auditList.get(position).getVideoId());
									mintent.putExtra("intentType", 1);
									mintent.putExtra("userName", auditList.get(position).getNickName());
									mintent.putExtra("videoImg",auditList.get(position).getVideoImg());
									startActivity(mintent);
							    }
										else if (auditList.get(position).getVideoType()==4) {
											Intent mintent=new Intent(context,TeacherVideoDetialActivity.class);
											mintent.putExtra("tvideoId", auditList.get(position).getVideoId());
											mintent.putExtra("intentType", 1);
											mintent.putExtra("userName", auditList.get(position).getNickName());
											startActivity(mintent);
								}
							// Runs on every tap, including types that open no screen.
							Log.e(TAG, "tvideoId:"+auditList.get(position).getVideoId()+"  videoImg:"+auditList.get(position).getVideoImg()+"  userName:"+auditList.get(position).getNickName());
									}	
								});
								
								} else {
								
							// Non-100 results leave the list untouched and install no click
							// listener.
							HttpUtils.handleCode(response.optInt("result"),AuditListActivity.this, response);
						}
				
				
			}};
			// The handler is fully built before the request is sent; its callbacks run later,
			// after this method has returned.
			HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
	}

}
