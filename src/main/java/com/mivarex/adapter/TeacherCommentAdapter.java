/*
 * Binds TeacherCommentEntity rows to list items that show a formatted creation time, a video
 * thumbnail, the order title, the student name and a content line whose label depends on the
 * entity type. The constructor takes the ImageLoader singleton, square display options and the URL
 * prefix from the application instance, so that instance must hold its prefix before the adapter
 * is created. getView reuses views through a ViewHolder tag and refills the fields on each call.
 */
package com.mivarex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.entity.TeacherCommentEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class TeacherCommentAdapter extends BaseAdapter {

    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions mOptionsVideoBj;
    private String preUri ;
    /**
     * The empty list set here is replaced by the constructor argument.
     */
    private List<TeacherCommentEntity> list = new ArrayList<>();

    public TeacherCommentAdapter(Context context, List<TeacherCommentEntity> list) {
        this.context = context;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
        mOptionsVideoBj = ImageLoaderUtils.asyncImageFang();
        preUri = PingYiGuoApplication.getInstance().getPreUri();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_teachercomment_orderlisrt, null);
            viewHolder = new ViewHolder();
            viewHolder.mTv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.mRl_video = (RelativeLayout) convertView.findViewById(R.id.rl_video);
            viewHolder.mIv_video = (ImageView) convertView.findViewById(R.id.iv_video);
            viewHolder.mTv_kaochang = (TextView) convertView.findViewById(R.id.tv_kaochang);
            viewHolder.mTv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.mTv_currclass = (TextView) convertView.findViewById(R.id.tv_currclass);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // createTime is parsed with the pattern "yyyy-MM-dd HH:mm:ss" into a long and then
        // formatted by TimeUtils.parseTime; on a ParseException the stack trace is printed and the
        // time view is left unchanged.
        try {
            viewHolder.mTv_time.setText(TimeUtils.parseTime(TimeUtils.stringToLong(list.get(position).getCreateTime(), "yyyy-MM-dd HH:mm:ss")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The thumbnail address is preUri, then the video image path, then a fixed size suffix.
        String videoImg=preUri + list.get(position).getVideoImg() + "@230h_230w_0e";
        imageLoader.displayImage(videoImg, viewHolder.mIv_video, mOptionsVideoBj);
        viewHolder.mTv_kaochang.setText(list.get(position).getOrderTitle());
        viewHolder.mTv_name.setText("学员："+list.get(position).getUserName());
        // Type 2 shows the content after a course-progress label and type 1 after a "志愿" label;
        // other types leave the line as set before.
        if (list.get(position).getType() == 2) {
            viewHolder.mTv_currclass.setText("课程进度：" + list.get(position).getContent());
        } else if (list.get(position).getType() == 1) {
            viewHolder.mTv_currclass.setText("志愿：" + list.get(position).getContent());
        }
        return convertView;
    }

    class ViewHolder {
        private TextView mTv_time;
        private RelativeLayout mRl_video;
        private ImageView mIv_video;
        private TextView mTv_kaochang;
        private TextView mTv_name;
        private TextView mTv_currclass;
    }
}
