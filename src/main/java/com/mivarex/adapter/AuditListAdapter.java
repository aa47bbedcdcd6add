/*
 * Fills a list with one row per audit entry, inflating a row layout only when no recycled view is
 * offered and caching its child views in a holder kept as the view's tag. Each row loads a square
 * thumbnail asynchronously from the shared prefix plus the entry's image path, then sets a title,
 * a name with a role label and a category label, all chosen by the entry's video type. A month-day
 * header shows on the first row and on any row whose creation date differs from the row above, so
 * rows group by date only when the list is sorted by creation time.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.entity.AuditListEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AuditListAdapter extends BaseAdapter {
	/**
	 * The caller's list is stored by reference, so changes to it appear once the adapter is told
	 * the data changed.
	 */
	private List<AuditListEntity> list;
	private Context context;
	private Activity activity;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions optionsImg = ImageLoaderUtils.asyncImageFang();
	/**
	 * Read once at construction; every image URL in this adapter is this prefix plus the entry's
	 * path.
	 */
	private String preUri = PingYiGuoApplication.getInstance().getPreUri();	
	
	public AuditListAdapter(List<AuditListEntity> list, Context context,Activity activity) {
		this.list = list;
		this.context = context;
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
		// The id is just the position, so ids do not stay attached to an entry when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_auditlist, null);
			viewHolder = new ViewHolder();
			viewHolder.text_date = (TextView) convertView.findViewById(R.id.text_date);
			viewHolder.image_img = (ImageView) convertView.findViewById(R.id.image_img);
			viewHolder.relative_img = (RelativeLayout) convertView.findViewById(R.id.relative_img);
			viewHolder.tv_videoName = (TextView) convertView.findViewById(R.id.tv_videoName);
			viewHolder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 230 is the same figure that appears in the size suffix of the image URL below.
		SystemUtils.getAdaptationWH(230, viewHolder.relative_img, activity);
		
		// The part before the first space is taken as the date and split on "-", so a date part
		// shaped yyyy-MM-dd shows as MM-dd; the date part needs at least two hyphens, otherwise
		// reading d[2] throws.
		String []t = list.get(position).getCreateTime().split(" ");//将日期按空格切割，然后获取到[0]
		String []d = t[0].split("-");//将t[0]的日期按-切割
		//判断这一项是否是第一项
		if(position == 0){
			//如果是第一项显示日期
			viewHolder.text_date.setVisibility(View.VISIBLE);
			viewHolder.text_date.setText(d[1]+"-"+d[2]);
		}else{
			//获取当前日期
			viewHolder.text_date.setText(d[1]+"-"+d[2]);
			//与上一项的日期比较，相同则隐藏日期
			String []t1 = list.get(position-1).getCreateTime().split(" ");
			// The whole date part, year included, is compared with the previous entry's;
			// visibility is set in both branches because a recycled row may still be GONE from the
			// row it showed before.
			if(t[0].equals(t1[0])){
				viewHolder.text_date.setVisibility(View.GONE);
			}else{
				viewHolder.text_date.setVisibility(View.VISIBLE);
			}
		}
		
		
		//加载图片
		String img = preUri + list.get(position).getVideoImg()+ "@230h_230w_1e_1c";
		imageLoader.displayImage(img, viewHolder.image_img, optionsImg);
		// Types 1 and 3 label the name as a student and 2 and 4 as a teacher, while 1 and 2 share
		// one category and 3 and 4 another; any other type sets none of the three texts.
		if (list.get(position).getVideoType() == 1) {
			viewHolder.tv_videoName.setText("作品名称："+ list.get(position).getTitle());
			viewHolder.tv_name.setText("学员：" + list.get(position).getNickName());
			viewHolder.tv_class.setText("视频类别：" + "模拟考场");
		} else if (list.get(position).getVideoType() == 2) {
			viewHolder.tv_videoName.setText("作品名称："+ list.get(position).getTitle());
			viewHolder.tv_name.setText("名师：" + list.get(position).getNickName());
			viewHolder.tv_class.setText("视频类别：" + "模拟考场");
		} else if (list.get(position).getVideoType() == 3) {
			viewHolder.tv_videoName.setText("作品名称："+ list.get(position).getTitle());
			viewHolder.tv_name.setText("学员：" + list.get(position).getNickName());
			viewHolder.tv_class.setText("视频类别：" + "名师辅导");
		} else if (list.get(position).getVideoType() == 4) {
			viewHolder.tv_videoName.setText("作品名称：" + list.get(position).getTitle());
			viewHolder.tv_name.setText("名师：" + list.get(position).getNickName());
			viewHolder.tv_class.setText("视频类别：" + "名师辅导");
		}

		return convertView;
	}

	/**
	 * Holds the row's child views so each bind skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView text_date, tv_videoName, tv_class, tv_name;
		ImageView image_img;
		RelativeLayout relative_img;
	}
}
