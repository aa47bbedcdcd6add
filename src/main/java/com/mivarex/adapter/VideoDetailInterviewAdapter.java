/*
 * Binds a list of interview entries to list rows, each showing a caption with the student's name
 * in colour, a month-day date, teacher and student thumbnails, a result label, a bar whose height
 * follows the score, and the score drawn with digit images. getView either inflates a row and
 * caches its child views in a ViewHolder kept in the view tag, or reuses a row and its holder,
 * then rebinds every view from the entry at that position. Taps on the student video area and the
 * teacher thumbnail open two detail screens, passing the entry's ids and intentType 2.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.activity.video.TeacherVideoDetialActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.entity.VideoDetailInterviewEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VideoDetailInterviewAdapter extends BaseAdapter {
	private Context context;
	private List<VideoDetailInterviewEntity> list;
	/**
	 * One shared loader instance serves every row; it fetches the thumbnails asynchronously into
	 * the given ImageViews.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Prefix put in front of each entry's image path to form the full image address.
	 */
	private String preUri;
	private Activity activity;
	/**
	 * Both option sets come from the same factory call, so teacher and student thumbnails
	 * currently load with the same settings.
	 */
	private DisplayImageOptions mOptionsTeacherVideoBj = ImageLoaderUtils
			.asyncImageFang();
	private DisplayImageOptions mOptionUserVideoBj = ImageLoaderUtils
			.asyncImageFang();
	/**
	 * Shared across rows; each bind overwrites it with the current row's progress-bar layout
	 * params.
	 */
	private ViewGroup.LayoutParams params;
	/**
	 * Indexed by a digit value, so image_score[7] is the drawable for the digit 7; only indexes 0
	 * to 9 exist.
	 */
	private int image_score[] = { R.mipmap._0, R.mipmap._1, R.mipmap._2,
			R.mipmap._3, R.mipmap._4, R.mipmap._5, R.mipmap._6, R.mipmap._7,
			R.mipmap._8, R.mipmap._9 };

	public VideoDetailInterviewAdapter(Context context,
			List<VideoDetailInterviewEntity> list, String preUri, Activity activity) {
		super();
		this.context = context;
		// The caller's list is kept as is, so getCount and getView read whatever it holds at the
		// time they are called.
		this.list = list;
		this.preUri = preUri;
		this.activity=activity;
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
		// Row ids are just positions, so they are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no row is available for reuse, so one is inflated and its child
		// lookups are done once here.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_videodetailinterview, null);
			viewHolder = new ViewHolder();
			viewHolder.relative_teacher_video = (RelativeLayout) convertView
					.findViewById(R.id.relative_teacher_video);
			viewHolder.relative_user_video = (RelativeLayout) convertView
					.findViewById(R.id.relative_user_video);
			viewHolder.text_zuoPinInfo = (TextView) convertView
					.findViewById(R.id.text_zuoPinInfo);
			viewHolder.text_date = (TextView) convertView
					.findViewById(R.id.text_date);
			viewHolder.image_teacher_video = (ImageView) convertView
					.findViewById(R.id.image_teacher_video);
			viewHolder.image_user_video = (ImageView) convertView
					.findViewById(R.id.image_user_video);
			viewHolder.text_result = (TextView) convertView
					.findViewById(R.id.text_result);
			viewHolder.text_zuopin = (TextView) convertView
					.findViewById(R.id.text_zuopin);
			viewHolder.text_stuName = (TextView) convertView
					.findViewById(R.id.text_stuName);
			viewHolder.image_progress = (ImageView) convertView
					.findViewById(R.id.image_progress);
			viewHolder.image_progress_bj = (ImageView) convertView
					.findViewById(R.id.image_progress_bj);
			viewHolder.image_progress_top=(ImageView) convertView.findViewById(R.id.image_progress_top);
			viewHolder.image_num1 = (ImageView) convertView
					.findViewById(R.id.image_num1);
			viewHolder.image_num2 = (ImageView) convertView
					.findViewById(R.id.image_num2);
			viewHolder.image_num3 = (ImageView) convertView
					.findViewById(R.id.image_num3);
			convertView.setTag(viewHolder);
		} else {
			// A reused row brings the holder stored by setTag, which avoids repeating findViewById
			// on each scroll.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String info = "面试学员" + " " + list.get(position).getUserName() + " "
				+ "朗诵作品" + "《" + list.get(position).getTitle() + "》";
		// The fixed prefix contains no space, so the first match of the space-padded name sits
		// right after it; for a name "Li", start is 4 and end is 8, and the coloured span covers
		// the name with its two spaces.
		int start = info.indexOf(" " + list.get(position).getUserName() + " ");
		int end = start
				+ (" " + list.get(position).getUserName() + " ").length();

		SpannableStringBuilder style = new SpannableStringBuilder(info);
		style.setSpan(new ForegroundColorSpan(Color.rgb(5, 158, 254)), start,
				end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		viewHolder.text_zuoPinInfo.setText(style);
		// Expects a value shaped like Y-M-D followed by a space and a time; only the month and day
		// parts are shown.
		String time[]=list.get(position).getCreateTime().split(" ")[0].split("-");
		viewHolder.text_date.setText(time[1]+"-"+time[2]);
		// Final so the teacher click listener below can pass this full image address on; the same
		// suffix is added to the student image path.
		final String teacherImg=preUri + list.get(position).getTvideoImg() + "@296h_296w_1e_1c";
		imageLoader.displayImage(teacherImg,
				viewHolder.image_teacher_video, mOptionsTeacherVideoBj);
		imageLoader
				.displayImage(
						preUri
								+ list.get(position).getVideoImg()
								+ "@296h_296w_1e_1c", viewHolder.image_user_video,
						mOptionUserVideoBj);
		SystemUtils.getAdaptationWH(296, viewHolder.relative_teacher_video, activity);
		SystemUtils.getAdaptationWH(296, viewHolder.relative_user_video, activity);
		// Scores of 80 or more, 60 to 79, and below 60 map to three different result labels; a
		// score of 75 takes the middle one.
		if (list.get(position).getScore() >= 80) {
			viewHolder.text_result.setText("考核结果：优秀");
		} else if (list.get(position).getScore() >= 60
				&& list.get(position).getScore() < 80) {
			viewHolder.text_result.setText("考核结果：合格");
		} else {
			viewHolder.text_result.setText("考核结果：再努力");
		}
		viewHolder.text_zuopin.setText("作品：" + list.get(position).getTitle());
		viewHolder.text_stuName
				.setText("学员：" + list.get(position).getUserName());
		// Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives
		// 1080*296/720 = 444, a score of 75 gives h = 333, and the bar height is set to 324.
		int x=SystemUtils.getScreenWidth(activity)*296/720;
		int h = (x * list.get(position).getScore()) / 100;
		// The params object is changed in place and then set back so the view lays out again with
		// the new height.
		params=viewHolder.image_progress.getLayoutParams();
		params.height=h-9;
		viewHolder.image_progress.setLayoutParams(params);
		// Every branch sets all three digit views' visibility, because a reused row may still show
		// the previous entry's digits; a score of 75 shows image_score[7] and image_score[5], and
		// a score of 4 shows only the last digit.
		if (list.get(position).getScore() == 100) {
			viewHolder.image_num1.setVisibility(View.VISIBLE);
			viewHolder.image_num2.setVisibility(View.VISIBLE);
			viewHolder.image_num3.setVisibility(View.VISIBLE);
			viewHolder.image_num1.setImageResource(R.mipmap._1);
			viewHolder.image_num2.setImageResource(R.mipmap._0);
			viewHolder.image_num3.setImageResource(R.mipmap._0);
		} else if (list.get(position).getScore() < 10) {
			viewHolder.image_num1.setVisibility(View.GONE);
			viewHolder.image_num2.setVisibility(View.GONE);
			viewHolder.image_num3.setVisibility(View.VISIBLE);
			viewHolder.image_num3.setImageResource(image_score[list.get(position).getScore()]);
		} else {
			viewHolder.image_num1.setVisibility(View.GONE);
			viewHolder.image_num2.setVisibility(View.VISIBLE);
			viewHolder.image_num3.setVisibility(View.VISIBLE);
			viewHolder.image_num2.setImageResource(image_score[list.get(position).getScore()/10]);
			viewHolder.image_num3.setImageResource(image_score[list.get(position).getScore()%10]);
		}
		// A new listener is set on each bind, replacing the one left on a reused row, so the
		// captured position always matches the entry shown.
		viewHolder.relative_user_video
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								VideoDetailInterviewActivity.class);
						intent.putExtra("videoId", list.get(position)
								.getVideoId());
						intent.putExtra("intentType", 2);
						activity.startActivity(intent);
					}
				});
		viewHolder.image_teacher_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, TeacherVideoDetialActivity.class);
				intent.putExtra("userName", list.get(position).getUserName());
				intent.putExtra("tvideoId", list.get(position).getTvideoId());
				intent.putExtra("videoImg",teacherImg);
				intent.putExtra("intentType", 2);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views, found once at inflation and reused on later binds.
	 */
	class ViewHolder {
		RelativeLayout relative_teacher_video, relative_user_video;
		TextView text_zuoPinInfo, text_date, text_result, text_zuopin,
				text_stuName;
		ImageView image_teacher_video, image_user_video, image_progress,
				image_progress_bj,image_num1,image_num2,image_num3,image_progress_top;
	}
}
