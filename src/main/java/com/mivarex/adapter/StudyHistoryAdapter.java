/*
 * Binds StudyHistoryEntity rows to list items that show a video thumbnail, a title and
 * completed-progress text, and opens TeacherCommentDetial when an item's image area is tapped. The
 * constructor takes the ImageLoader singleton and the square display options from
 * ImageLoaderUtils. getView reuses views through a ViewHolder tag, sizes the row and image
 * container through SystemUtils with the activity, and then fills the fields. The activity is
 * needed both for that sizing and for starting the detail screen.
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
import com.mivarex.activity.TeacherCommentDetial;
import com.mivarex.entity.StudyHistoryEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StudyHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<StudyHistoryEntity> list;
    private Activity activity;
    private String preUri;
    private ImageLoader imageLoader;
    private DisplayImageOptions optionsImg;

    public StudyHistoryAdapter(Context context, List<StudyHistoryEntity> list, Activity activity, String preUri) {
        this.context = context;
        this.list = list;
        this.activity = activity;
        this.preUri = preUri;
        // The loader is the library-wide singleton rather than one passed in, so it must already
        // be configured before items are shown.
        imageLoader = ImageLoader.getInstance();
        optionsImg = ImageLoaderUtils.asyncImageFang();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_studyhistory, null);
            viewHolder = new ViewHolder();
            viewHolder.relative_study = (RelativeLayout) convertView.findViewById(R.id.relative_study);
            viewHolder.relative_img = (RelativeLayout) convertView.findViewById(R.id.relative_img);
            viewHolder.image_img = (ImageView) convertView.findViewById(R.id.image_img);
            viewHolder.text_title = (TextView) convertView.findViewById(R.id.text_title);
            viewHolder.text_state = (TextView) convertView.findViewById(R.id.text_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Sizing runs on every bind, including recycled views, passing 293 for the row height and
        // 230 for the image container together with the activity.
        SystemUtils.getAdaptationHeight(293, viewHolder.relative_study, activity);
        SystemUtils.getAdaptationWH(230, viewHolder.relative_img, activity);
        // The thumbnail address is preUri, then the video image path, then a fixed size suffix,
        // built the same way for each row.
        String img = preUri + list.get(position).getVideoImg() + "@230h_230w_0e";
        imageLoader.displayImage(img, viewHolder.image_img, optionsImg);
        viewHolder.text_title.setText(list.get(position).getTitle());
        // The content value is shown after a fixed "已学完" progress label.
        viewHolder.text_state.setText("课程进度：已学完"+list.get(position).getContent());
        
        // A new listener is set on each bind and replaces the one on a recycled view, so a tap
        // always uses this call's position; position is final so the anonymous class can capture
        // it.
        viewHolder.relative_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, TeacherCommentDetial.class);
                // The detail screen receives type 2 and isList true, and the video id is sent
                // under the "orderId" key.
                intent.putExtra("type",2);
                intent.putExtra("isList",true);
                intent.putExtra("orderId",list.get(position).getVideoId());
                // Started through the held activity rather than the context, so the context need
                // not be an activity.
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder{
        RelativeLayout relative_study;
        RelativeLayout relative_img;
        ImageView image_img;
        TextView text_title;
        TextView text_state;
    }
}
