/*
 * Binds a list of teacher entries into list rows, each with a round teacher photo, two square
 * video thumbnails, a star rating, a badge and course text. setData replaces both the backing list
 * and the URL prefix that getView puts before every image path. getView reuses row views through a
 * ViewHolder kept in the row's tag, resizes parts of the row for the screen, and loads images
 * asynchronously through the shared ImageLoader. It also attaches click listeners that open video,
 * teacher or course screens, using ids read from the entry at that position.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.FamousTeacherHomepage;
import com.mivarex.activity.course.CourseDetailActivity;
import com.mivarex.activity.video.TeacherVideoDetialActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.entity.FamousTeacherEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FamousTeacherAdapter extends BaseAdapter {

    /**
     * context inflates rows and builds intents; activity supplies the screen size for the
     * SystemUtils sizing calls and starts most of the target screens.
     */
    private Context context;
    private Activity activity;

    public FamousTeacherAdapter(Context context, Activity activity) {
        this.activity = activity;
        this.context = context;

    }

    /**
     * Starts empty, so getCount returns 0 until setData is called; the field is only cleared and
     * refilled, never replaced, so it is never null.
     */
    private List<FamousTeacherEntity> list = new ArrayList<>();

    /**
     * Clears and then refills, so each call replaces the rows rather than appending. Type 0
     * inserts at index 0 of the just-cleared list, which gives the same order as type 1, and any
     * other type leaves the adapter empty. The elements are copied into this adapter's own list,
     * so later changes to the caller's list are not seen. It does not call notifyDataSetChanged,
     * so the caller has to call it for the rows to redraw.
     */
    public void setData(List<FamousTeacherEntity> list, int type, String preUri) {
        this.list.clear();

        if (type == 0) {
            this.list.addAll(0, list);
        } else if (type == 1) {
            this.list.addAll(list);
        }
        // preUri is replaced together with the list, so rows bound afterwards build every image
        // URL from this prefix.
        this.preUri = preUri;
    }


    /**
     * The library singleton; optionPhoto is used only for the head photo, and optionImg for both
     * video thumbnails.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions optionImg = ImageLoaderUtils.asyncImageFang();
    private DisplayImageOptions optionPhoto = ImageLoaderUtils.asyncImageCircle();
    private String preUri;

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
        // The position doubles as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are looked up only when a row is first inflated; a recycled row gets its
        // holder back from the tag. Because a recycled row keeps its old values, every field below
        // has to be set again on each bind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_famousteacher2, null);
            viewHolder = new ViewHolder();
            viewHolder.cc_headImg = (CircleImageView) convertView.findViewById(R.id.cc_headImg);
            viewHolder.left_jian = (ImageView) convertView.findViewById(R.id.left_jian);
            viewHolder.iv_student_video = (ImageView) convertView.findViewById(R.id.iv_student_video);
            viewHolder.iv_teacher_video = (ImageView) convertView.findViewById(R.id.iv_teacher_video);
            viewHolder.iv_xin = (ImageView) convertView.findViewById(R.id.iv_xin);
            viewHolder.tv_teacherName = (TextView) convertView.findViewById(R.id.tv_teacherName);
            viewHolder.tv_schoolName = (TextView) convertView.findViewById(R.id.tv_schoolName);
            viewHolder.tv_teacherTag = (TextView) convertView.findViewById(R.id.tv_teacherTag);
            viewHolder.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
            viewHolder.tv_classfy = (TextView) convertView.findViewById(R.id.tv_classfy);
            viewHolder.tv_baoming = (TextView) convertView.findViewById(R.id.tv_baoming);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.right_text = (TextView) convertView.findViewById(R.id.right_text);
            viewHolder.tv_currclass = (TextView) convertView.findViewById(R.id.tv_currclass);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.relative_teacher = (RelativeLayout) convertView.findViewById(R.id.relative_teacher);
            viewHolder.relative_left = (RelativeLayout) convertView.findViewById(R.id.relative_left);
            viewHolder.rl_teacher_video = (RelativeLayout) convertView.findViewById(R.id.rl_teacher_video);
            viewHolder.rl_student_video = (RelativeLayout) convertView.findViewById(R.id.rl_student_video);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Row height, left column width, video frames and head image are sized from design values
        // on every bind, whether the row is new or recycled.
        SystemUtils.getAdaptationWH(220, viewHolder.rl_student_video, activity);
        SystemUtils.getAdaptationWH(220, viewHolder.rl_teacher_video, activity);
        SystemUtils.getAdaptationHeight(422, viewHolder.relative_teacher, activity);
        SystemUtils.getAdaptationWidth(196, viewHolder.relative_left, activity);
        SystemUtils.getAdaptationWH(90, viewHolder.cc_headImg, activity);
        // Joins the prefix, the entry's photo path and a fixed size suffix into the full URL.
        String photo = preUri + list.get(position).getTeacherPhoto() + "@" + "90" + "h_" + "90" + //90h_90w_0e
                "w" + "_" + "0" + "e";
        imageLoader.displayImage(photo, viewHolder.cc_headImg, optionPhoto);

        String teacherVideo = preUri + list.get(position).getTvideoImg() + "@" + "220" + "h_" + "220" + //220h_220w_1e_1c
                "w" + "_" + "1" + "e" + "_" + "1" + "c";
        imageLoader.displayImage(teacherVideo, viewHolder.iv_teacher_video, optionImg);
        // Declared final because the student-thumbnail listener below captures it and forwards it
        // as the "videoImg" extra.
        final String studentVideo = preUri + list.get(position).getVideoImg() + "@" + "220" + "h_" + "220" + //220h_220w_1e_1c
                "w" + "_" + "1" + "e" + "_" + "1" + "c";
        imageLoader.displayImage(studentVideo, viewHolder.iv_student_video, optionImg);

        // Scores 1 to 5 pick a star image and a score of 0 shows none. Any value outside 0 to 5
        // leaves iv_xin unchanged.
        switch (list.get(position).getScore()) {
            case 0:
                viewHolder.iv_xin.setImageDrawable(null);
                break;
            case 1:
                viewHolder.iv_xin.setImageResource(R.mipmap.yixin);
                break;
            case 2:
                viewHolder.iv_xin.setImageResource(R.mipmap.erxin);
                break;
            case 3:
                viewHolder.iv_xin.setImageResource(R.mipmap.sanxin);
                break;
            case 4:
                viewHolder.iv_xin.setImageResource(R.mipmap.sixin);
                break;
            case 5:
                viewHolder.iv_xin.setImageResource(R.mipmap.wuxin);
                break;
        }
        // A preferential value of 0 hides the badge, and 1 to 3 show one of three badge images.
        // Any other value keeps the visibility and image the recycled row already had.
        if (list.get(position).getPreferential() == 0) {
            viewHolder.left_jian.setVisibility(View.GONE);
        } else if (list.get(position).getPreferential() == 1) {
            viewHolder.left_jian.setVisibility(View.VISIBLE);
            viewHolder.left_jian.setImageResource(R.mipmap.famous_youhui);
        } else if (list.get(position).getPreferential() == 2) {
            viewHolder.left_jian.setVisibility(View.VISIBLE);
            viewHolder.left_jian.setImageResource(R.mipmap.famous_remen);
        } else if (list.get(position).getPreferential() == 3) {
            viewHolder.left_jian.setVisibility(View.VISIBLE);
            viewHolder.left_jian.setImageResource(R.mipmap.famous_gongyi);
        }

        viewHolder.tv_teacherName.setText(list.get(position).getTeacherName());
        viewHolder.tv_schoolName.setText(list.get(position).getVtag());
        viewHolder.tv_teacherTag.setText(list.get(position).getLevelName());
        // The number is shown with a percent sign appended, so 85 reads "85%".
        viewHolder.tv_rate.setText(list.get(position).getRateNum() + "%");
        viewHolder.tv_classfy.setText(list.get(position).getCourseName());
        viewHolder.tv_price.setText("￥ " + list.get(position).getPrice() + "/节");

        viewHolder.right_text.setText(list.get(position).getTitle());
        viewHolder.tv_currclass.setText("学习至第" + list.get(position).getCurrentNum() + "节");
        // Takes the part of createTime before the first space and splits it on "-", expecting
        // year-month-day, then shows month.day. For example "yyyy-03-08 ..." shows "03.08". A
        // value with fewer than two dashes throws ArrayIndexOutOfBoundsException.
        String[] time = list.get(position).getCreateTime().split(" ")[0].split("-");
        viewHolder.tv_date.setText(time[1] + "." + time[2]);

        //适配图片
        SystemUtils.getAdaptationWH(220, viewHolder.iv_teacher_video, activity);
        SystemUtils.getAdaptationWH(220, viewHolder.iv_student_video, activity);

        //按钮跳转
        viewHolder.iv_student_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener captures position and reads list when tapped, so it uses whichever
                // entry sits at that index at click time. Listeners are replaced on each bind, so
                // a recycled row does not keep the target of the row it showed before.
                Intent intent = new Intent(context, VideoDetailInterviewActivity.class);
                intent.putExtra("videoId", list.get(position).getVideoId());
                intent.putExtra("videoImg",studentVideo);
                intent.putExtra("intentType", 1);
                activity.startActivity(intent);
            }
        });

        viewHolder.iv_teacher_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TeacherVideoDetialActivity.class);
                intent.putExtra("userName", list.get(position).getUserName());
                intent.putExtra("tvideoId", list.get(position).getTvideoId());
                intent.putExtra("intentType", 1);
                activity.startActivity(intent);
            }
        });

        viewHolder.cc_headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FamousTeacherHomepage.class);
                intent.putExtra("teacherId", list.get(position).getTeacherId());
                activity.startActivity(intent);

            }
        });
        //报名课程详情页面
        if( PingYiGuoApplication.getInstance().getIsTeacher()==1){
            // The listener is set to null explicitly because leaving it untouched would keep any
            // listener a recycled row received in an earlier bind.
            viewHolder.tv_baoming.setOnClickListener(null);
        }else{
            viewHolder.tv_baoming.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent2=new Intent(context,CourseDetailActivity.class);
                    intent2.putExtra("courseId",list.get(position).getCourseId());
                    context.startActivity(intent2);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder {
        CircleImageView cc_headImg;
        ImageView left_jian, iv_xin;
        ImageView iv_student_video, iv_teacher_video;
        TextView tv_teacherName, tv_schoolName, tv_teacherTag, tv_rate;
        TextView tv_classfy, tv_price, tv_baoming, right_text, tv_currclass, tv_date;
        RelativeLayout relative_teacher, relative_left, rl_teacher_video, rl_student_video;

    }
}
