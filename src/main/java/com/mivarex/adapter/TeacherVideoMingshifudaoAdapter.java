/*
 * Lists a teacher's tutoring courses, one row per entity in the given list, with no headers or
 * other row types. Each row shows the course name and price with lesson count. It scales the row
 * height from a 142 design unit. For users whose isTeacher flag is not 1, the sign-up icon opens
 * CourseDetailActivity for that course.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.course.CourseDetailActivity;
import com.mivarex.entity.TeacherVideoMingshifudaoEntity;
import com.mivarex.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师主页的名师辅导
 */
public class TeacherVideoMingshifudaoAdapter extends BaseAdapter {

	private List<TeacherVideoMingshifudaoEntity> list = new ArrayList<>();
	private Context context;
	private Activity activity;
	private int teacherId;
	private String teacherPhoto;
	
	public TeacherVideoMingshifudaoAdapter(Context context,Activity activity,List<TeacherVideoMingshifudaoEntity> list) {
		this.context=context;
		this.activity=activity;
		// Replaces the default empty list, so getCount and getItem read the caller's list
		// directly.
		this.list = list;
	}
	
	/**
	 * Stores a teacher id and photo on the adapter; the getView shown here does not read either.
	 */
	public void setData(int teacherId,String teacherPhoto){
		this.teacherId=teacherId;
		this.teacherPhoto=teacherPhoto;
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_mingshifudao, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
			viewHolder.iv_baoming = (ImageView) convertView.findViewById(R.id.iv_baoming);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.relative = (RelativeLayout) convertView.findViewById(R.id.relative);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//适配:142
		SystemUtils.getAdaptationHeight(142, viewHolder.relative , activity);
		
		viewHolder.tv_class.setText(list.get(position).getCourseName());
		viewHolder.tv_price.setText("￥"+list.get(position).getPrice()+" （"+list.get(position).getCourseNum()+"节）");
		
		// For teachers the listener is reset to null so a reused row cannot keep an earlier row's
		// handler.
		if (PingYiGuoApplication.getInstance().getIsTeacher() == 1) {
			viewHolder.iv_baoming.setOnClickListener(null);
		}else{
			viewHolder.iv_baoming.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CourseDetailActivity.class);
					// Reads the list at click time using the captured position, so it uses
					// whatever entry sits there when tapped.
					intent.putExtra("courseId", list.get(position).getCourseId());
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_class,tv_price;
		ImageView iv_baoming;
		RelativeLayout relative;
	}

}
