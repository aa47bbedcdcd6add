/*
 * Feeds an adapter view with a teacher's video entries from TeacherMoreClassEntity, using the
 * item_teacher_moreclass layout. setData replaces the adapter's own list and image prefix. For
 * each position, getView resizes the row's views through SystemUtils using the stored Activity,
 * loads the cover image, fills the click, comment and like counts and the title, and makes the row
 * open VideoOnLineActivity for that video.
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
import com.mivarex.activity.video.VideoOnLineActivity;
import com.mivarex.entity.TeacherMoreClassEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MoreClassAdapter extends BaseAdapter {
    private Context context;
    private Activity activity;
    /**
     * The adapter owns this list; setData copies the caller's elements into it.
     */
    private List<TeacherMoreClassEntity> list = new ArrayList<TeacherMoreClassEntity>();
    // ImageLoader为用来处理图片的工具类，采用单例模式
    private ImageLoader mImageLoader;
    /**
     * Options from ImageLoaderUtils.asyncImageFang, used for every cover image.
     */
    private DisplayImageOptions mOptionsVideoBgUrlDisPlayImage;
    private String preUri;

    public MoreClassAdapter(Context context, Activity activity) {
        mImageLoader = ImageLoader.getInstance();
        mOptionsVideoBgUrlDisPlayImage = ImageLoaderUtils.asyncImageFang();
        this.context = context;
        this.activity = activity;
    }

    /**
     * The list is emptied first, so from 0 and from 1 give the same order, and any other value
     * leaves it empty while still replacing preUri. No notifyDataSetChanged is issued here.
     */
    public void setData(List<TeacherMoreClassEntity> list, int from, String preUri) {
        this.list.clear();
        if (from == 0)
            this.list.addAll(0, list);
        else if (from == 1)
            this.list.addAll(list);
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
        // Ids are plain positions and shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a fresh row is inflated and searched; recycled rows return their holder from the
        // tag.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_moreclass, null);
            viewHolder.relative_num = (RelativeLayout) convertView.findViewById(R.id.relative_num);
            viewHolder.relative = (RelativeLayout) convertView.findViewById(R.id.relative);
            viewHolder.image_show = (ImageView) convertView.findViewById(R.id.image_show);
            viewHolder.moreclass_watchnum = (TextView) convertView.findViewById(R.id.moreclass_watchnum);
            viewHolder.moreclass_commentnum = (TextView) convertView.findViewById(R.id.moreclass_commentnum);
            viewHolder.moreclass_zannum = (TextView) convertView.findViewById(R.id.moreclass_zannum);
            viewHolder.moreclass_declare = (TextView) convertView.findViewById(R.id.moreclass_declare);
            convertView.setTag(viewHolder);
        }else
            viewHolder = (ViewHolder) convertView.getTag();
        // Sizes are applied again on every bind, not only on inflation, with fixed values passed
        // to SystemUtils along with the activity.
        SystemUtils.getAdaptationWH(164, viewHolder.image_show, activity);
        SystemUtils.getAdaptationHeight(164, viewHolder.relative_num, activity);
        SystemUtils.getAdaptationHeight(222, viewHolder.relative, activity);
        // The cover URL is the prefix, then the video image path, then a fixed suffix.
        String videoImguri = preUri + list.get(position).getVideoImg() + "@82h_82w_0e";
        mImageLoader.displayImage(videoImguri, viewHolder.image_show, mOptionsVideoBgUrlDisPlayImage);
        viewHolder.moreclass_watchnum.setText("" + list.get(position).getClickNum());
        viewHolder.moreclass_commentnum.setText("" + list.get(position).getCommentNum());
        viewHolder.moreclass_zannum.setText("" + list.get(position).getLikeNum());
        viewHolder.moreclass_declare.setText(list.get(position).getTitle());
        // The listener is replaced on each bind so a recycled row opens the video now at its
        // position.
        viewHolder.relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoOnLineActivity.class);
                // The raw video image path is sent without preUri or the suffix.
                intent.putExtra("videoImg", list.get(position).getVideoImg());
                intent.putExtra("teacherId", list.get(position).getTeacherId());
                intent.putExtra("videoId", list.get(position).getVideoId());
                intent.putExtra("artType", list.get(position).getArtType());
                // Started from the stored Activity, so no NEW_TASK flag is added.
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views so that findViewById runs once per inflated row.
     */
    class ViewHolder {
        private RelativeLayout relative_num;
        private RelativeLayout relative;
        private ImageView image_show;
        private TextView moreclass_watchnum;
        private TextView moreclass_commentnum;
        private TextView moreclass_zannum;
        private TextView moreclass_declare;
    }
}
