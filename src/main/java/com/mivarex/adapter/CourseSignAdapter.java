/*
 * Binds a student's enrolled courses into list rows and opens ScheduleActivity for the tapped row.
 * Each row shows a course cover, teacher avatar, name, level, progress text and lesson count. Rows
 * are recycled through a ViewHolder stored as the view tag, so every bind must reset each visible
 * field. A status banner appears on the first row and wherever an item's course status differs
 * from the item before it, so items sharing a status must sit next to each other to fall under one
 * banner. Cover and row sizes are recomputed from the activity's screen width on every bind.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.activity.course.ScheduleActivity;
import com.mivarex.entity.CourseSignEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CourseSignAdapter extends BaseAdapter {
	private ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Scratch holder that getView reuses for the layout params of two different views; it carries
	 * nothing between calls.
	 */
	private ViewGroup.LayoutParams params;
	/**
	 * optionImg is used for the course cover and optionphoto for the teacher avatar.
	 */
	private DisplayImageOptions optionImg=ImageLoaderUtils.asyncImageFang();
	private DisplayImageOptions optionphoto=ImageLoaderUtils.asyncImageCircle();

	private Context context;
	private List<CourseSignEntity> list;
	/**
	 * Prefix put in front of every image path from the entities to form the full image URL.
	 */
	private String preUri;
	private Activity activity;

	/**
	 * The list is kept by reference, so changes to it appear after notifyDataSetChanged; activity
	 * is only used to read the screen width.
	 */
	public CourseSignAdapter(Context context, List<CourseSignEntity> list, String preUri, Activity activity) {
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


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with a null parent, so the inflater does not apply the root layout params
			// from the XML.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coursesign, null);
			viewHolder = new ViewHolder();
			viewHolder.relative_state = (RelativeLayout) convertView.findViewById(R.id.relative_state);
			viewHolder.relative_course = (RelativeLayout) convertView.findViewById(R.id.relative_course);
			viewHolder.circle_head = (CircleImageView) convertView.findViewById(R.id.circle_head);
			viewHolder.image_img = (ImageView) convertView.findViewById(R.id.image_img);
			viewHolder.image_state = (ImageView) convertView.findViewById(R.id.image_state);
			viewHolder.text_courseName = (TextView) convertView.findViewById(R.id.text_courseName);
			viewHolder.text_teaName = (TextView) convertView.findViewById(R.id.text_teaName);
			viewHolder.text_level = (TextView) convertView.findViewById(R.id.text_level);
			viewHolder.text_state = (TextView) convertView.findViewById(R.id.text_state);
			viewHolder.text_date = (TextView) convertView.findViewById(R.id.text_date);

			// Caching the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Row height scales with screen width at 226/720 of it; on a 1080-pixel-wide screen,
		// 1080*226/720 = 339 pixels. Multiplying before dividing keeps integer precision.
		int width = SystemUtils.getScreenWidth(activity) * 226 / 720;
		params = viewHolder.relative_course.getLayoutParams();
		params.height = width;
		viewHolder.relative_course.setLayoutParams(params);

		// Cover URL is prefix plus course image path plus a fixed suffix; the load is
		// asynchronous, so the image appears after this bind returns.
		String img = preUri + list.get(position).getCourseImg() + "@164h_164w_0e";
		imageLoader.displayImage(img, viewHolder.image_img, optionImg);

		// Cover is a square at 165/720 of screen width; 1080*165/720 = 247.5, truncated to 247 by
		// integer division.
		int hw = SystemUtils.getScreenWidth(activity) * 165 / 720;
		params = viewHolder.image_img.getLayoutParams();
		params.height = hw;
		params.width = hw;
		viewHolder.image_img.setLayoutParams(params);

		//老师头像
		String photo = preUri + list.get(position).getTeacherPhoto() + "@62h_62w_0e";
		imageLoader.displayImage(photo, viewHolder.circle_head, optionphoto);

		viewHolder.text_courseName.setText(list.get(position).getCourseName());
		viewHolder.text_teaName.setText(list.get(position).getTeacherName());
		viewHolder.text_level.setText(list.get(position).getLevelName());
		// Progress text by current status: 0 and 1 give the same submit-homework wording, 2 says
		// the tutor has not reviewed yet, 3 says the lesson is finished and reviewed, and 4 says
		// it expired; each embeds getCurrentNum.
		if (list.get(position).getCurrStatus() == 0) {
			String state = "该提交作业啦";
			viewHolder.text_state.setText("状态：学习至第" + list.get(position).getCurrentNum() + "节  " + state);
		} else if (list.get(position).getCurrStatus() == 1) {

			String state = "该提交作业啦";
			viewHolder.text_state.setText("状态：学习至第" + list.get(position).getCurrentNum() + "节  " + state);
		} else if (list.get(position).getCurrStatus() == 2) {

			String state = "导师未点评";
			viewHolder.text_state.setText("状态：学习至第" + list.get(position).getCurrentNum() + "节  " + state);
		} else if (list.get(position).getCurrStatus() == 3) {

			String state = "导师已点评";
			viewHolder.text_state.setText("状态：第" + list.get(position).getCurrentNum() + "节学习结束  " + state);
		} else if (list.get(position).getCurrStatus() == 4) {

			String state = "超时过期";
			viewHolder.text_state.setText("状态：学习至第" + list.get(position).getCurrentNum() + "节  " + state);
		}
		viewHolder.text_date.setText("共" + list.get(position).getCourseNum() + "节");

		// The first row always shows the banner; later rows show it only when their course status
		// differs from the previous item's. Status 1 picks the in-progress icon and any other
		// value picks the completed icon. Example: statuses 1, 1, 2 show banners on rows 0 and 2
		// only.
		if (position == 0) {
			viewHolder.relative_state.setVisibility(View.VISIBLE);
			if (list.get(position).getCourseStatus() == 1) {
				viewHolder.image_state.setImageResource(R.mipmap.course_processing);
			} else {
				viewHolder.image_state.setImageResource(R.mipmap.course_complete);
			}
		} else {
			int now = list.get(position).getCourseStatus();
			int preStatus = list.get(position - 1).getCourseStatus();
			if (now == preStatus) {
				viewHolder.relative_state.setVisibility(View.GONE);
			} else {
				viewHolder.relative_state.setVisibility(View.VISIBLE);
				if (list.get(position).getCourseStatus() == 1) {
					viewHolder.image_state.setImageResource(R.mipmap.course_processing);
				} else {
					viewHolder.image_state.setImageResource(R.mipmap.course_complete);
				}
			}
		}

		// A new listener is set on each bind, so a recycled row uses the position it currently
		// shows. The extras carry the course record id and the current lesson number.
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-activity context, and
		// EXCLUDE_FROM_RECENTS keeps the new task out of the recents list.
		viewHolder.relative_course.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ScheduleActivity.class);
				intent.putExtra("userCourseId", list.get(position).getUserCourseId());
				intent.putExtra("currentNum", list.get(position).getCurrentNum());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(intent);
			}
		});

		return convertView;
	}


	/**
	 * Cached child views of one row, looked up once when the row is inflated.
	 */
	class ViewHolder {
		RelativeLayout relative_state;
		RelativeLayout relative_course;

		CircleImageView circle_head;
		ImageView image_img;
		ImageView image_state;

		TextView text_courseName;
		TextView text_teaName;
		TextView text_level;
		TextView text_state;
		TextView text_date;
	}

}
