/*
 * Binds exam-result rows, each with a teacher video thumbnail, a student video thumbnail, a text
 * grade taken from the score, a bar whose height grows with the score, the score drawn as digit
 * images, and the title, student, price and exam venue. The list passed to the constructor is held
 * by reference, and preUri is put before every image path. getView recycles rows through a
 * ViewHolder in the row tag. It sets click listeners that open the video screens or, for
 * non-teacher accounts, the exam chooser.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.video.ChooseExamActivity;
import com.mivarex.activity.video.TeacherVideoDetialActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.entity.FamousTeacherAnalogyExamEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FamousTeacherAnalogyExamAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    private List<FamousTeacherAnalogyExamEntity> list;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptionsTeacherVideoBj = ImageLoaderUtils.asyncImageFang();
    private DisplayImageOptions mOptionUserVideoBj = ImageLoaderUtils.asyncImageFang();
    private String preUri;
    /**
     * A scratch field that holds the layout params of the row last bound; it is only read and
     * written inside getView.
     */
    private ViewGroup.LayoutParams params;

    public FamousTeacherAnalogyExamAdapter(Context context, List<FamousTeacherAnalogyExamEntity> list, String preUri, Activity activity) {
        this.context = context;
        // Only the reference is stored, so changes the caller makes to this list show up after
        // notifyDataSetChanged.
        this.list = list;
        this.preUri = preUri;
        this.activity = activity;
    }

    //图片的索引值
    private int[] image_score = new int[]{R.mipmap._0, R.mipmap._1, R.mipmap._2, R.mipmap._3, R.mipmap._4,
            R.mipmap._5, R.mipmap._6, R.mipmap._7, R.mipmap._8, R.mipmap._9};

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
        // A recycled row reuses its holder from the tag, so every view state below, including
        // visibility, must be set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_famousteacher_analogyexam, null);
            viewHolder = new ViewHolder();
            viewHolder.relative_teacher_video = (RelativeLayout) convertView.findViewById(R.id.relative_teacher_video);
            viewHolder.relative_user_video = (RelativeLayout) convertView.findViewById(R.id.relative_user_video);
            viewHolder.image_teacher_video = (ImageView) convertView.findViewById(R.id.image_teacher_video);
            viewHolder.image_user_video = (ImageView) convertView.findViewById(R.id.image_user_video);
            viewHolder.text_result = (TextView) convertView.findViewById(R.id.text_result);
            viewHolder.text_zuopin = (TextView) convertView.findViewById(R.id.text_zuopin);
            viewHolder.text_stuName = (TextView) convertView.findViewById(R.id.text_stuName);
            viewHolder.image_progress = (ImageView) convertView.findViewById(R.id.image_progress);
            viewHolder.image_progress_bj = (ImageView) convertView.findViewById(R.id.image_progress_bj);
            viewHolder.image_progress_top = (ImageView) convertView.findViewById(R.id.image_progress_top);
            viewHolder.image_num1 = (ImageView) convertView.findViewById(R.id.image_num1);
            viewHolder.image_num2 = (ImageView) convertView.findViewById(R.id.image_num2);
            viewHolder.image_num3 = (ImageView) convertView.findViewById(R.id.image_num3);
            viewHolder.image_interview = (ImageView) convertView.findViewById(R.id.image_interview);
            viewHolder.tv_kaochang = (TextView) convertView.findViewById(R.id.tv_kaochang);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Never reassigned, so the teacher-video listener below can capture it and pass it on as
        // "videoImg".
        String teacherImg = preUri + list.get(position).getTvideoImg() + "@" + "296" + "h_" + "296" + //296h_296w_0e
                "w" + "_" + "0" + "e";
        imageLoader.displayImage(teacherImg, viewHolder.image_teacher_video, mOptionsTeacherVideoBj);

        String userImg = preUri + list.get(position).getVideoImg() + "@" + "296" + "h_" + "296" + //296h_296w_0e
                "w" + "_" + "0" + "e";
        imageLoader.displayImage(userImg, viewHolder.image_user_video, mOptionUserVideoBj);

        //宽高自适应
        SystemUtils.getAdaptationWH(296, viewHolder.relative_teacher_video, activity);
        SystemUtils.getAdaptationWH(296, viewHolder.relative_user_video, activity);

        //考核结果数
        if (list.get(position).getScore() >= 80) {
            // Scores from 80 up get the first text, 60 to 79 the second, and everything below 60
            // the third; 79, for example, falls in the middle branch.
            viewHolder.text_result.setText("考核结果：优秀");
        } else if (list.get(position).getScore() >= 60 && list.get(position).getScore() < 80) {
            viewHolder.text_result.setText("考核结果：合格");
        } else {
            viewHolder.text_result.setText("考核结果：再努力");
        }
        //作品和学生名称
        viewHolder.text_zuopin.setText("作品：" + list.get(position).getTitle());
        viewHolder.text_stuName.setText("学员：" + list.get(position).getUserName());

        //进度条高度按分数比例计算
        final int x = SystemUtils.getScreenWidth(activity) * 296 / 720;
        final int h = list.get(position).getScore() * x / 100;
        // These are the row's own layout params, changed in place and then set back so the view
        // lays itself out again.
        params = viewHolder.image_progress.getLayoutParams();
        params.height = h - 9;
        viewHolder.image_progress.setLayoutParams(params);

        //处理分数
        if (list.get(position).getScore() == 100) {
            // 100 is the only three-digit score handled, and it is drawn with fixed 1, 0, 0 digit
            // images instead of through image_score.
            viewHolder.image_num1.setVisibility(View.VISIBLE);
            viewHolder.image_num2.setVisibility(View.VISIBLE);
            viewHolder.image_num3.setVisibility(View.VISIBLE);
            viewHolder.image_num1.setImageResource(R.mipmap._1);
            viewHolder.image_num2.setImageResource(R.mipmap._0);
            viewHolder.image_num3.setImageResource(R.mipmap._0);
        } else {
            //说明不是百分分数，所以最高位百分位置为零；
            if (list.get(position).getScore() < 10) {
                // Below 10 only the units image shows; 7, for example, uses image_score[7]. From
                // 10 to 99 the tens and units come from score/10 and score%10, so 87 shows
                // image_score[8] then image_score[7]. image_score holds the digit drawables in
                // order 0 to 9. Unused digit views are set GONE in every branch because a recycled
                // row may have shown them.
                viewHolder.image_num1.setVisibility(View.GONE);
                viewHolder.image_num2.setVisibility(View.GONE);
                viewHolder.image_num3.setVisibility(View.VISIBLE);
                viewHolder.image_num3.setImageResource(image_score[list.get(position).getScore()]);
            } else {
                viewHolder.image_num1.setVisibility(View.GONE);
                viewHolder.image_num2.setVisibility(View.VISIBLE);
                viewHolder.image_num3.setVisibility(View.VISIBLE);
                /***十位分数*/
                viewHolder.image_num2.setImageResource(image_score[list.get(position).getScore() / 10]);
                /***个位分数*/
                viewHolder.image_num3.setImageResource(image_score[list.get(position).getScore() % 10]);
            }
        }

        //跳转video
        viewHolder.relative_user_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the student video and then finishes the hosting activity, so going back
                // from the video screen does not return to this list.
                Intent intent = new Intent(context, VideoDetailInterviewActivity.class);
                intent.putExtra("videoId", list.get(position).getVideoId());
                activity.startActivity(intent);
                activity.finish();
            }
        });

        viewHolder.relative_teacher_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The teacher video screen receives the thumbnail URL built above, plus intentType
                // 2.
                Intent intent = new Intent();
                intent.setClass(context, TeacherVideoDetialActivity.class);
                intent.putExtra("tvideoId", list.get(position).getTvideoId());
                intent.putExtra("videoImg", teacherImg);
                intent.putExtra("intentType", 2);
                activity.startActivity(intent);
            }
        });
        viewHolder.tv_price.setText("￥" + list.get(position).getPrice() + "/次");
        /*考场*/
        viewHolder.tv_kaochang.setText(list.get(position).getKaoChangName());
        /*模拟考试的链接*/
        if(PingYiGuoApplication.getInstance().getIsTeacher()==1){
            // The listener is cleared for teacher accounts because a recycled row could otherwise
            // keep the listener from an earlier bind.
            viewHolder.image_interview.setOnClickListener(null);
        }else{
            viewHolder.image_interview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the entry's art type and exam venue id to the chooser and logs both
                    // under the "ChooseExam" tag before starting it.
                    Intent intent = new Intent();
                    intent.setClass(context, ChooseExamActivity.class);
                    intent.putExtra("defaultBigClass", list.get(position).getArtType());
                    intent.putExtra("kaochangId", list.get(position).getKaoChangId());
                    Log.i("ChooseExam", list.get(position).getArtType() + "  " + list.get(position).getKaoChangId());
                    activity.startActivity(intent);
                }
            });
        }



        return convertView;
    }

    class ViewHolder {
        RelativeLayout relative_teacher_video, relative_user_video;
        ImageView image_teacher_video, image_user_video;
        TextView text_result, text_zuopin, text_stuName, tv_kaochang, tv_price;
        ImageView image_progress, image_progress_bj, image_progress_top;
        ImageView image_num1, image_num2, image_num3, image_interview;
    }

}
