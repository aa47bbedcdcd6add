/*
 * Lists a user's signed-up courses, showing each course's name, a status label and a progress line
 * chosen from the course's current status. A holder stored in the view tag caches the three texts
 * and one layout. The layout is shown only when the course status is 1.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.entity.CourseSignEntity;

import java.util.List;

public class CourseDynamicAdapter extends BaseAdapter {
	private Context context;
	private String preUri;
	private List<CourseSignEntity> list;
	private Activity activity;
	
	public CourseDynamicAdapter(Context context, List<CourseSignEntity> list,String preUri,Activity activity) {
		this.context = context;
		this.list = list;
		this.preUri = preUri;
		this.activity = activity;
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

	/**
	 * The progress line reads "学习至第N节" for every status except 3, which reads as lesson N
	 * finished.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_course_dynamic, null);
			viewHolder = new ViewHolder();
			viewHolder.text_courseName = (TextView) convertView.findViewById(R.id.text_courseName);
			viewHolder.text_currNum = (TextView) convertView.findViewById(R.id.text_currNum);
			viewHolder.text_state = (TextView) convertView.findViewById(R.id.text_state);
			viewHolder.relative = (RelativeLayout) convertView.findViewById(R.id.relative);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//布局中添加课程名称
		viewHolder.text_courseName.setText(list.get(position).getCourseName());
		//布局中添加学习至第几节
		//0、1：未提交, 2：未点评, 3：已点评, 4：已超时
		if(list.get(position).getCurrStatus() == 0 || list.get(position).getCurrStatus() == 1){
			viewHolder.text_state.setText("未提交");
			viewHolder.text_currNum.setText("学习至第"+list.get(position).getCurrentNum()+"节");
		}else if(list.get(position).getCurrStatus() == 2){
			viewHolder.text_state.setText("未点评");
			viewHolder.text_currNum.setText("学习至第"+list.get(position).getCurrentNum()+"节");
		}else if(list.get(position).getCurrStatus() == 3){
			viewHolder.text_state.setText("已点评");
			viewHolder.text_currNum.setText("第"+list.get(position).getCurrentNum()+"节学习结束");
		}else if(list.get(position).getCurrStatus() == 4){
			viewHolder.text_state.setText("已超时");
			viewHolder.text_currNum.setText("学习至第"+list.get(position).getCurrentNum()+"节");
		}
		// Only a course status of 1 shows the layout; both branches set visibility so a recycled
		// row does not keep the previous row's state.
		if(list.get(position).getCourseStatus() == 1){
			viewHolder.relative.setVisibility(View.VISIBLE);
		}else{
			viewHolder.relative.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so each bind skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView text_courseName,text_currNum,text_state;
		RelativeLayout relative;
	}
}
