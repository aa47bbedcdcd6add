/*
 * Feeds a list of teachers, taken from the caller, to a list view. getCount and getItem read that
 * list directly. getView inflates or recycles a row through a ViewHolder and fills in the round
 * photo, name, level and tag text. The photo is loaded in the background by the shared
 * ImageLoader, from a URL made of the preUri prefix passed to the constructor plus each entry's
 * photo path. Tapping a row starts FamousTeacherHomepage for that row's teacher.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.activity.FamousTeacherHomepage;
import com.mivarex.entity.MoreTeacherEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 名师列表页面
 */
public class MoreTeacherAdapter extends BaseAdapter {

	/**
	 * The caller's list is stored as given rather than copied, so the caller's later edits show up
	 * once the view redraws.
	 */
	private List<MoreTeacherEntity> list;
	private Context context;
	private Activity activity;
	private String preUri;

	private ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Display options are built once per adapter and reused for every photo load.
	 */
	private DisplayImageOptions mOptionsTeacHeadUrlDisPlayImage = ImageLoaderUtils
			.asyncImageCircle();

	public MoreTeacherAdapter(List<MoreTeacherEntity> list, Context context,
			Activity activity, String preUri) {
		this.list = list;
		this.context = context;
		this.activity = activity;
		this.preUri = preUri;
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

		// The row position is also the item id; ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// The first bind of a row inflates the layout and caches its child views in a ViewHolder
		// kept as the view tag. A recycled row reads the tag back and skips findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_more_teacher, null);
			viewHolder.relative_teacher = (RelativeLayout) convertView
					.findViewById(R.id.relative_teacher);
			viewHolder.moreteacher_head = (CircleImageView) convertView
					.findViewById(R.id.moreteacher_head);// 头像
			viewHolder.text_name = (TextView) convertView
					.findViewById(R.id.text_name);// 姓名
			viewHolder.text_level = (TextView) convertView
					.findViewById(R.id.text_level);// 认证
			viewHolder.text_tag = (TextView) convertView
					.findViewById(R.id.text_tag);// 简介
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The sizing helpers run on every bind, so recycled rows get them too.
		SystemUtils.getAdaptationHeight(144, viewHolder.relative_teacher, activity);
		SystemUtils.getAdaptationWH(90, viewHolder.moreteacher_head, activity);
		
		// For example, preUri "P" and photo path "x.jpg" give "Px.jpg@90h_90w_0e".
		String userPhotoUri = preUri + list.get(position).getPhotoUri()
				+ "@90h_90w_0e";
		Log.i("000", userPhotoUri);
		mImageLoader.displayImage(userPhotoUri, viewHolder.moreteacher_head,
				mOptionsTeacHeadUrlDisPlayImage);
		viewHolder.text_tag.setText(list.get(position).getVtag());
		viewHolder.text_name.setText(list.get(position).getTeacherName());
		viewHolder.text_level.setText(list.get(position).getLevelName());
		
		// The listener is replaced on every bind, so a recycled row opens the teacher at its
		// current position, not the one it first showed.
		convertView.setClickable(true);
		convertView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FamousTeacherHomepage.class);
				intent.putExtra("teacherId", list.get(position).getTeacherId());
				activity.startActivity(intent);
			}
		});
		
		return convertView;
	}

	class ViewHolder {

		private RelativeLayout relative_teacher;
		private CircleImageView moreteacher_head;
		private TextView text_name;
		private TextView text_level;
		private TextView text_tag;
	}

}
