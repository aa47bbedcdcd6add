/*
 * Binds a teacher's course list, showing each student's course cover, avatar, name, lesson count
 * and homework progress, and lets the teacher act on each row's status. A status below 2 shows a
 * remind icon that calls tixing, which posts the course record id to the server and toasts the
 * outcome. Status 2 shows a review icon that opens TeacherCommentDetial, and any other status
 * hides both the icon and the text. Rows are recycled through a ViewHolder in the view tag. The
 * image URL prefix is read once from the application instance when the adapter is built.
 */
package com.mivarex.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.TeacherCommentDetial;
import com.mivarex.entity.TeacherCourseEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTeacherAdapter extends BaseAdapter {
	private static final String TAG = "CourseTeacherAdapter";
	private Context context;
	/**
	 * The constructor replaces this empty list with its argument, so getCount reports the caller's
	 * list.
	 */
	private List<TeacherCourseEntity> list=new ArrayList<>();


	private ImageLoader imageLoader=ImageLoader.getInstance();
	private DisplayImageOptions mOptionsVideoBjDisplay= ImageLoaderUtils.asyncImageFang();
	private DisplayImageOptions mOptionsHeadDisplay=ImageLoaderUtils.asyncImageCircle();

	/**
	 * Read at construction time; a prefix changed later in the application is not seen by this
	 * adapter.
	 */
	private String preUri = PingYiGuoApplication.getInstance().getPreUri();

	public CourseTeacherAdapter(List<TeacherCourseEntity> list, Context context) {
		super();
		this.list = list;
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null)
		{
			// View.inflate with a null root, so the inflater attaches no parent layout params.
			convertView=View.inflate(context, R.layout.item_courseteacher, null);
			viewHolder=new ViewHolder();
			viewHolder.circle_head=(CircleImageView) convertView.findViewById(R.id.circle_head);
			viewHolder.iv_tubiao=(ImageView) convertView.findViewById(R.id.iv_tubiao);
			viewHolder.text_courseName=(TextView) convertView.findViewById(R.id.text_courseName);
			viewHolder.text_state=(TextView) convertView.findViewById(R.id.text_state);
			viewHolder.text_teaName=(TextView) convertView.findViewById(R.id.text_teaName);
			viewHolder.tv_classNum=(TextView) convertView.findViewById(R.id.tv_classNum);
			viewHolder.image_img=(ImageView) convertView.findViewById(R.id.image_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}

		//课程封面图----------------------------------------------------------------------------------------
		String videoUri = preUri + list.get(position).getCourseImg() + "@164h_164w_1e_1c";
		// Cover URL joins the prefix, the course image path and a fixed suffix before the
		// asynchronous load.
		imageLoader.displayImage(videoUri,viewHolder.image_img, mOptionsVideoBjDisplay);

		//用户头像------------------------------------------------------------------------------------------
		String headUri = preUri + list.get(position).getUserPhoto() + "@62h_62w_1e_1c";
		// The avatar is built the same way with its own suffix and the circle-style display
		// options.
		imageLoader.displayImage(headUri,viewHolder.circle_head, mOptionsHeadDisplay);
		viewHolder.tv_classNum.setText("共"+list.get(position).getCourseNum()+"节");
		viewHolder.text_teaName.setText(list.get(position).getUserName());

		//当前课程进度，用状态来进行文字和图标变换，若小于2，提醒提交作业，若为2，则点评作业-------------------------------
		if (list.get(position).getCurrStatus()<2) {
			viewHolder.iv_tubiao.setVisibility(View.VISIBLE);
			viewHolder.text_state.setVisibility(View.VISIBLE);
			viewHolder.text_state.setText("状态：学习至第"+list.get(position).getCurrentNum()+"节  作业未提交");
			viewHolder.iv_tubiao.setImageResource(R.mipmap.tixing);
			viewHolder.iv_tubiao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tixing(list.get(position).getUserCourseId());
				}
			});
		}else if (list.get(position).getCurrStatus()==2) {
			viewHolder.iv_tubiao.setVisibility(View.VISIBLE);
			viewHolder.text_state.setVisibility(View.VISIBLE);
			viewHolder.text_state.setText("状态：学习至第"+list.get(position).getCurrentNum()+"节  作业已提交");
			viewHolder.iv_tubiao.setImageResource(R.mipmap.dianping);
			viewHolder.iv_tubiao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, TeacherCommentDetial.class);
					intent.putExtra("comefrom", 1);
					intent.putExtra("type", 2);
					// The current video id is sent under the orderId key, with comefrom 1 and type
					// 2 passed as fixed extras.
					intent.putExtra("orderId", list.get(position).getCurrVideoId());
					context.startActivity(intent);

				}

			});
		}else{
			viewHolder.iv_tubiao.setVisibility(View.GONE);
			viewHolder.text_state.setVisibility(View.GONE);
		}
		viewHolder.text_courseName.setText(list.get(position).getCourseName());
		return convertView;
	}

	/**
	 * Sends a reminder for one course record. It builds {"id": userCourseId} and posts it to the
	 * relative endpoint through HttpUtils.postRequest. A result code of 100 counts as success and
	 * shows a confirmation toast; any other code goes to HttpUtils.handleCode with the full
	 * response. The method returns at once, and the toast appears only when the response arrives.
	 */
	public void tixing(int userCourseId){
		String uri = "appCourse/teacherRemind";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", userCourseId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Utils.shortToast(context, "您的网络不给力哦！");
				Log.e(TAG, TAG+":"+errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optInt("result") == 100) {
					Log.e(TAG, TAG+":"+"");
					Utils.shortToast(context, "已提醒成功！");
				} else {
					HttpUtils.handleCode(response.optInt("result"),context, response);
				}
			}
		};
		HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);

	}

	/**
	 * Cached child views for one row.
	 */
	class ViewHolder
	{
		private CircleImageView circle_head;
		private ImageView iv_tubiao;
		private TextView text_courseName;
		private TextView text_state;
		private TextView text_teaName;
		private TextView tv_classNum;
		private ImageView image_img;
	}

}
