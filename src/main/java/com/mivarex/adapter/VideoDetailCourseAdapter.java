/*
 * Binds course entries that pair a student's uploaded video with a teacher's video. Each row shows
 * a highlighted line naming the student and the title, the content text, a month-day date, both
 * cover images and a score image. The list and the URI prefix come in through the constructor and
 * are held as given, so getCount and getView read the caller's list. Tapping the student cover
 * opens VideoDetailInterviewActivity and tapping the teacher cover opens
 * TeacherVideoDetialActivity, both with intentType 1. The listeners are set again on each bind, so
 * a recycled row always points at its current position.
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
import com.mivarex.entity.VideoDetailCourseEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VideoDetailCourseAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so edits the caller makes appear after the next
     * notifyDataSetChanged.
     */
    private List<VideoDetailCourseEntity> list;
    private String preUri;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptionsTeacherVideoBj = ImageLoaderUtils.asyncImageFang();
    private DisplayImageOptions mOptionUserVideoBj = ImageLoaderUtils.asyncImageFang();
    private ViewGroup.LayoutParams params;
    private Activity activity;

    public VideoDetailCourseAdapter(Context context, List<VideoDetailCourseEntity> list, String preUri,
            Activity activity) {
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_videodetailcourse, null);
            viewHolder = new ViewHolder();
            viewHolder.relative_teacher_video = (RelativeLayout) convertView.findViewById(R.id.relative_teacher_video);
            viewHolder.relative_user_video = (RelativeLayout) convertView.findViewById(R.id.relative_user_video);
            viewHolder.text_zuoPinInfo = (TextView) convertView.findViewById(R.id.text_zuoPinInfo);
            viewHolder.text_date = (TextView) convertView.findViewById(R.id.text_date);
            viewHolder.text_progress = (TextView) convertView.findViewById(R.id.text_progress);
            viewHolder.image_teacher_video = (ImageView) convertView.findViewById(R.id.image_teacher_video);
            viewHolder.image_user_video = (ImageView) convertView.findViewById(R.id.image_user_video);
            viewHolder.image_score = (ImageView) convertView.findViewById(R.id.image_score);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String yueKeStr = "辅导学员 " + list.get(position).getUserName() + " 《" + list.get(position).getTitle() + "》";

        SystemUtils.getAdaptationWidth(580, viewHolder.text_zuoPinInfo, activity);

        // The search string is the user name with one space on each side. The text before the name
        // contains only one space, at its end, so the first match always starts on that space, at
        // index 4. For a name Ann, end is 4 + 5 = 9, so the blue span also covers both spaces
        // around the name.
        int start = yueKeStr.indexOf(" " + list.get(position).getUserName() + " ");
        int end = start + (" " + list.get(position).getUserName() + " ").length();
        SpannableStringBuilder spBuilder = new SpannableStringBuilder(yueKeStr);
        // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end would take the colour
        // too; the builder is not edited after this.
        spBuilder.setSpan(new ForegroundColorSpan(Color.rgb(5, 158, 254)), start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        viewHolder.text_zuoPinInfo.setText(spBuilder);

        viewHolder.text_progress.setText(list.get(position).getContent());

        // Takes the part of createTime before the first space, splits it on dashes and shows the
        // second and third pieces, so a value shaped yyyy-MM-dd HH:mm:ss becomes MM-dd. If that
        // part has fewer than two dashes, the indexing throws.
        String[] riQi = list.get(position).getCreateTime().split(" ")[0].split("-");
        viewHolder.text_date.setText(riQi[1] + "-" + riQi[2]);
        // 老师视频封面图
        String teacherImg = preUri + list.get(position).getTvideoImg() + "@294h_294w_1e_1c";
        imageLoader.displayImage(teacherImg, viewHolder.image_teacher_video, mOptionsTeacherVideoBj);
        // 用户视频封面图
        final String userImg = preUri + list.get(position).getVideoImg() + "@294h_294w_1e_1c";
        imageLoader.displayImage(userImg, viewHolder.image_user_video, mOptionUserVideoBj);
        SystemUtils.getAdaptationWH(296, viewHolder.relative_teacher_video, activity);
        SystemUtils.getAdaptationWH(296, viewHolder.relative_user_video, activity);

        // Scores 1 to 5 pick one of five images; any other score sets none, so a recycled row
        // keeps its earlier image.
        int score = list.get(position).getScore();
        if (score == 1) {
            viewHolder.image_score.setImageResource(R.mipmap.video_one);
        } else if (score == 2) {
            viewHolder.image_score.setImageResource(R.mipmap.video_two);
        } else if (score == 3) {
            viewHolder.image_score.setImageResource(R.mipmap.video_three);
        } else if (score == 4) {
            viewHolder.image_score.setImageResource(R.mipmap.video_four);
        } else if (score == 5) {
            viewHolder.image_score.setImageResource(R.mipmap.video_five);
        }

        // 用户上传的视频
        viewHolder.relative_user_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoDetailInterviewActivity.class);
                intent.putExtra("videoId", list.get(position).getVideoId());
                intent.putExtra("videoImg", userImg);
                intent.putExtra("intentType", 1);
                activity.startActivity(intent);
            }
        });
        // 老师上传的视频
        viewHolder.relative_teacher_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the student-video intent, which carries a video id and a cover URL, this
                // one carries the student's user name and the teacher video id.
                Intent intent = new Intent(context, TeacherVideoDetialActivity.class);
                intent.putExtra("userName", list.get(position).getUserName());
                intent.putExtra("tvideoId", list.get(position).getTvideoId());
                intent.putExtra("intentType", 1);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView text_date;
        ImageView image_score;
        TextView text_progress;
        TextView text_zuoPinInfo;
        ImageView image_user_video;
        ImageView image_teacher_video;
        RelativeLayout relative_user_video;
        RelativeLayout relative_teacher_video;
    }

}
