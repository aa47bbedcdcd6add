/*
 * Shows mock-interview comparisons. Each row pairs a teacher's video with a student's video and
 * shows the examiner's details, a grade band, and a score drawn both as a bar and as digit images.
 * setData replaces the entries and also supplies the Activity used for sizing and for starting
 * screens, so rows exist only after that Activity is set. getView binds each row through a cached
 * ViewHolder and wires taps to the teacher's homepage, exam choice, the student video and the
 * teacher video. When getIsTeacher() is 1, the interview image gets no tap action.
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

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.FamousTeacherHomepage;
import com.mivarex.activity.video.ChooseExamActivity;
import com.mivarex.activity.video.TeacherVideoDetialActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.entity.AnalogyExamEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AnalogyExamAdapter extends BaseAdapter {
    private static final String TAG="AnalogyExamAdapter";
    /**
     * Owned by the adapter; setData copies the caller's entries into it, so later changes to the
     * caller's list are not seen here.
     */
    private List<AnalogyExamEntity> list = new ArrayList<AnalogyExamEntity>();
    private String preUri;
    private Context context;
    private Activity activity;
    private ImageLoader imageLoader;
    private DisplayImageOptions mOptionsHeadDisPlayImage;
    /**
     * Both option sets come from the same factory call and are kept as separate fields for the two
     * video thumbnails.
     */
    private DisplayImageOptions mOptionsTeacherVideoBj,mOptionUserVideoBj;
    /**
     * Only a scratch reference, refilled from the view on each bind before use.
     */
    private ViewGroup.LayoutParams params;

    /**
     * Digit images indexed by their value 0 to 9; getView picks score digits from this array.
     */
    private int[] image_score = {R.mipmap._0, R.mipmap._1, R.mipmap._2, R.mipmap._3, R.mipmap._4, R.mipmap._5,
            R.mipmap._6, R.mipmap._7, R.mipmap._8, R.mipmap._9};


    /**
     * activity is not set here and stays null until setData is called.
     */
    public AnalogyExamAdapter(Context context) {
        this.preUri = PingYiGuoApplication.getInstance().getPreUri();
        this.context = context;

        imageLoader = ImageLoader.getInstance();
        mOptionsHeadDisPlayImage = ImageLoaderUtils.asyncImageCircle();
        mOptionsTeacherVideoBj = ImageLoaderUtils.asyncImageFang();
        mOptionUserVideoBj = ImageLoaderUtils.asyncImageFang();
    }

    /**
     * Replaces the adapter's entries with the given list.
     *
     * @param list
     * @param type 0 or 1; any other value leaves the list empty
     * @param activity
     */
    public void setData(List<AnalogyExamEntity> list, int type,Activity activity) {
        // Because the list has just been cleared, addAll(0, list) for type 0 and addAll(list) for
        // type 1 give the same contents and order.
        this.list.clear();
        if (type == 0) {
            this.list.addAll(0, list);
        } else if (type == 1) {
            this.list.addAll(list);
        }
        // Replaced on every call; it is used for screen sizing and for every startActivity in
        // getView.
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_analogyexam, null);
            viewHolder = new ViewHolder();

            viewHolder.relative_teacher_video = (RelativeLayout) convertView.findViewById(R.id.relative_teacher_video);
            viewHolder.relative_user_video= (RelativeLayout) convertView.findViewById(R.id.relative_user_video);
            viewHolder.text_exam = (TextView) convertView.findViewById(R.id.text_exam);
            viewHolder.image_interview = (ImageView) convertView.findViewById(R.id.image_interview);
            viewHolder.circle_head = (CircleImageView) convertView.findViewById(R.id.circle_head);
            viewHolder.text_name = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.text_school = (TextView) convertView.findViewById(R.id.text_school);
            viewHolder.text_level = (TextView) convertView.findViewById(R.id.text_level);
            viewHolder.text_money = (TextView) convertView.findViewById(R.id.text_money);
            viewHolder.image_teacher_video = (ImageView) convertView.findViewById(R.id.image_teacher_video);
            viewHolder.image_user_video = (ImageView) convertView.findViewById(R.id.image_user_video);
            viewHolder.text_result = (TextView) convertView.findViewById(R.id.text_result);
            viewHolder.text_zuopin = (TextView) convertView.findViewById(R.id.text_zuopin);
            viewHolder.text_stuName = (TextView) convertView.findViewById(R.id.text_stuName);
            viewHolder.image_progress = (ImageView) convertView.findViewById(R.id.image_progress);
            viewHolder.image_progress_bj = (ImageView) convertView.findViewById(R.id.image_progress_bj);
            viewHolder.image_progress_top = (ImageView) convertView.findViewById(R.id.image_progress_top);

            viewHolder.image_num1= (ImageView) convertView.findViewById(R.id.image_num1);
            viewHolder.image_num2 = (ImageView) convertView.findViewById(R.id.image_num2);
            viewHolder.image_num3 = (ImageView) convertView.findViewById(R.id.image_num3);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every text, image and listener is reset on each bind, so a recycled row shows nothing
        // from its previous entity.
        viewHolder.text_exam.setText(list.get(position).getKaoChangName() + "考场");
        // The head image address is the prefix, the photo path and a 90 by 90 size suffix.
        String teacherPhoto = preUri + list.get(position).getTeacherPhoto() + "@90h_90w_0e";
        imageLoader.displayImage(teacherPhoto, viewHolder.circle_head, mOptionsHeadDisPlayImage);
        // teacherId is read from the list at tap time, using the captured position.
        viewHolder.circle_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//跳往老师那里
                Intent intent=new Intent(context, FamousTeacherHomepage.class);
                intent.putExtra("teacherId",list.get(position).getTeacherId());
                activity.startActivity(intent);
            }
        });
        viewHolder.text_name.setText("面试官：" + list.get(position).getTeacherName());
        viewHolder.text_school.setText("学员报考：" + list.get(position).getKaoName());
        viewHolder.text_level.setText(list.get(position).getTeacherLevel());
        viewHolder.text_money.setText("￥ " + list.get(position).getPrice() + "/次");

        // Declared final so the tap listeners below can pass this exact address on as videoImg.
        final String teacherImg =preUri + list.get(position).getTvideoImg() + "@296h_296w_0e";
        imageLoader.displayImage(teacherImg, viewHolder.image_teacher_video, mOptionsTeacherVideoBj);
        final String userImg =  preUri + list.get(position).getVideoImg() + "@296h_296w_0e";
        imageLoader.displayImage(userImg, viewHolder.image_user_video, mOptionUserVideoBj);

        //水平适配
        SystemUtils.getAdaptationWH(296, viewHolder.relative_teacher_video,activity);
        // Both video containers are made square from the design size 296 as adapted to the screen.
        SystemUtils.getAdaptationWH(296, viewHolder.relative_user_video,activity);

        // Score bands: 80 and above is excellent, 60 to 79 is a pass, and anything lower,
        // negatives included, gets the keep-trying text. The < 80 test is already implied by the
        // first branch.
        if (list.get(position).getScore() >= 80) {
            viewHolder.text_result.setText("考核结果：优秀");
        } else if (list.get(position).getScore() >= 60 && list.get(position).getScore() < 80) {
            viewHolder.text_result.setText("考核结果：合格");
        } else {
            viewHolder.text_result.setText("考核结果：再努力");
        }
        viewHolder.text_zuopin.setText("作品：" + list.get(position).getTitle());
        viewHolder.text_stuName.setText("学员：" + list.get(position).getUserName());

        //进度条适配
        int x=SystemUtils.getScreenWidth(activity)*296/720;
        // All steps use integer division. For a 1080 px wide screen, x = 1080*296/720 = 444; a
        // score of 75 gives h = 75*444/100 = 333, and the bar height becomes 333 - 9 = 324.
        int h=list.get(position).getScore()*x/100;
        // The view's own params object is changed and then set back, so the view lays itself out
        // again with the new height.
        params=viewHolder.image_progress.getLayoutParams();
        params.height=h-9;
        viewHolder.image_progress.setLayoutParams(params);

        // Scores are expected in 0 to 100 because the digits index the ten-entry image_score. 100
        // shows 1, 0, 0; below 10 shows only the last slot; otherwise, for example 87, shows
        // image_score[8] and image_score[7] in the last two slots.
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
        // For teachers the listener is cleared explicitly, so a recycled row cannot keep an
        // earlier one.
        if(PingYiGuoApplication.getInstance().getIsTeacher()==1){
            viewHolder.image_interview.setOnClickListener(null);
        }else{
            viewHolder.image_interview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, ChooseExamActivity.class);
                    // Passes the entry's art type and exam room id so the chooser can open on that
                    // class and room.
                    intent.putExtra("defaultBigClass", list.get(position).getArtType());
                    intent.putExtra("kaochangId", list.get(position).getKaoChangId());
                    activity.startActivity(intent);
                }
            });
        }

        // Passes the student video id and the same thumbnail address that this row loaded.
        viewHolder.image_user_video.setOnClickListener(new View.OnClickListener() {//跳往视频页面
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, VideoDetailInterviewActivity.class);
                intent.putExtra("videoId",list.get(position).getVideoId());
                intent.putExtra("videoImg",userImg);
                intent.putExtra("intentType",2);//是点击了类比
                activity.startActivity(intent);
            }
        });

        // Passes the student name, the teacher video id and the teacher thumbnail address loaded
        // for this row.
        viewHolder.image_teacher_video.setOnClickListener(new View.OnClickListener() {//跳往教师视频页面
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, TeacherVideoDetialActivity.class);
                intent.putExtra("userName", list.get(position).getUserName());
                intent.putExtra("tvideoId",list.get(position).getTvideoId());
                intent.putExtra("videoImg",teacherImg);
                intent.putExtra("intentType",2);//是点击了类比
                activity.startActivity(intent);
            }
        });


        return convertView;
    }

    class ViewHolder {
        TextView text_exam, text_name, text_school, text_level, text_money, text_result, text_zuopin, text_stuName;
        ImageView image_interview, image_teacher_video, image_user_video,
                image_progress, image_progress_bj, image_progress_top,image_num1,image_num2,image_num3;
        CircleImageView circle_head;
        RelativeLayout relative_teacher_video,relative_user_video;

    }
}
