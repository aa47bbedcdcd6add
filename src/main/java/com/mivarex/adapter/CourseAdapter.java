/*
 * Lists courses as clickable rows, sizing each row and its square course image from the screen
 * width, since the layouts are worked out against a 720-wide design. A holder cached in the view
 * tag avoids repeated lookups, and the course image and teacher photo load asynchronously from the
 * caller-supplied prefix plus each path, with square and circle display options. Tapping a row's
 * layout starts the course detail screen with that row's courseId.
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
import com.mivarex.activity.course.CourseDetailActivity;
import com.mivarex.entity.CourseEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

//课程界面的课程列表
public class CourseAdapter extends BaseAdapter {
	private Context context;
	private List<CourseEntity> list;
	private String preUri;
	private Activity activity;
	/**
	 * A single instance field reused as scratch space; it holds whichever view's layout params
	 * were fetched last.
	 */
	private ViewGroup.LayoutParams params;//用来获取布局的宽和高
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions optionImg = ImageLoaderUtils.asyncImageFang(),//方形图片的显示配置
						   					optionPhoto = ImageLoaderUtils.asyncImageCircle();//用框架获取圆形的头像
	//初始化
	public CourseAdapter(Context context, List<CourseEntity> list,String preUri,Activity activity) {
		this.context = context;
		this.list = list;
		this.preUri = preUri;
		this.activity = activity; 
	}
	//返回list.size()
	@Override
	public int getCount() {
		return list.size();
	}
	//返回list中对应的项
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	//返回position
	@Override
	public long getItemId(int position) {
		return position;
	}
	//复用缓存的视图
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_course, null);
			viewHolder = new ViewHolder();
			viewHolder.relative = (RelativeLayout) convertView.findViewById(R.id.relative);
			viewHolder.image_img = (ImageView) convertView.findViewById(R.id.image_img);
			viewHolder.text_course = (TextView) convertView.findViewById(R.id.text_course);
			viewHolder.circle_head = (CircleImageView) convertView.findViewById(R.id.circle_head);
			viewHolder.text_name = (TextView) convertView.findViewById(R.id.text_name);
			viewHolder.text_level = (TextView) convertView.findViewById(R.id.text_level);
			viewHolder.text_tag = (TextView) convertView.findViewById(R.id.text_tag);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		//适配布局
		int height = SystemUtils.getScreenWidth(activity) * 227/720;		
		params = viewHolder.relative.getLayoutParams();
		params.height = height;
		viewHolder.relative.setLayoutParams(params);
		
		// Width and height are both set to this value, so the image stays square; 1080 × 164 / 720
		// = 246.
		int height2 = SystemUtils.getScreenWidth(activity) * 164/720;		
		params = viewHolder.image_img.getLayoutParams();
		params.height = height2;
		params.width = height2;
		viewHolder.image_img.setLayoutParams(params);
		
		//加载相应的图片和首相应的文字信息
		String img = preUri + list.get(position).getCourseImg()+ "@164h_164w_0e";
		imageLoader.displayImage(img, viewHolder.image_img, optionImg);
		String photo = preUri + list.get(position).getTeacherPhoto()+ "@60h_60w_0e";
		imageLoader.displayImage(photo, viewHolder.circle_head, optionPhoto);
		viewHolder.text_name.setText(list.get(position).getTeacherName());
		viewHolder.text_level.setText(list.get(position).getLevelName());
		viewHolder.text_tag.setText(list.get(position).getVtag());
		viewHolder.text_course.setText(list.get(position).getCourseName());		
		//设置监听：点击一项进入这个课程的详情页
		viewHolder.relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CourseDetailActivity.class);
				intent.putExtra("courseId", list.get(position).getCourseId());
				// NEW_TASK is required when the context is not an Activity; EXCLUDE_FROM_RECENTS
				// keeps the new task out of the recent apps list.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	//缓存每一项的控件
	class ViewHolder {
		/**
		 * Course name, teacher name, level and tag texts, in that order.
		 */
		TextView text_course,text_name,text_level,text_tag;
		ImageView image_img;//课程图片
		CircleImageView circle_head;//教练头像
		RelativeLayout relative;//整项的布局
	}
}
