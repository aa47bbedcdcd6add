package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.huodong.VideoDetailHuoDongActivity;
import com.mivarex.entity.ActivityListEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid adapter for the entry videos of a themed activity (ActivityFragment and ActivityDetial):
 * each cell shows the video cover and its like count; tapping a cell opens the video's detail
 * page (VideoDetailHuoDongActivity, extra "videoId").
 */
public class ActivityListAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    /** The caller's own list; it is not copied, so the caller adds rows and calls notifyDataSetChanged. */
    private List<ActivityListEntity> list;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions optionsImg = ImageLoaderUtils.asyncImageActiveFang();

    public ActivityListAdapter(Context context, List<ActivityListEntity> list, Activity activity) {
        super();
        this.context = context;
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid.
        return list == null ? 0 : list.size();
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
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent. The cover's height is set from the grid further down.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activitylist, null);
            viewHolder = new ViewHolder();
            viewHolder.image_video = (ImageView) convertView.findViewById(R.id.image_video);
            viewHolder.text_like = (TextView) convertView.findViewById(R.id.text_like);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Square cover: as high as the grid's column is wide (the grid decides the column count).
        if (parent instanceof GridView) {
            int side = ((GridView) parent).getColumnWidth();
            ViewGroup.LayoutParams params = viewHolder.image_video.getLayoutParams();
            // Skips the resize while the grid has not yet measured a column. Also avoids a new
            // layout pass when the height already matches.
            if (side > 0 && params != null && params.height != side) {
                params.height = side;
                viewHolder.image_video.setLayoutParams(params);
            }
        }

        // Final so the click listener below opens this row's video. The listener is set again on
        // every bind because cells are recycled.
        final ActivityListEntity entity = list.get(position);
        // The image prefix is read at draw time, so a prefix loaded after construction is used.
        String preUri = PingYiGuoApplication.getInstance().getPreUri();
        // The size suffix is appended after the path, so preUri + videoImg must already be the
        // full image URL.
        String img = preUri + entity.getVideoImg() + "@230h_230w_0e";
        imageLoader.displayImage(img, viewHolder.image_video, optionsImg);
        // Converted to a String on purpose: setText(int) would treat the count as a resource id.
        viewHolder.text_like.setText(entity.getLikeNum() + "");

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context from = activity != null ? activity : context;
                Intent intent = new Intent(from, VideoDetailHuoDongActivity.class);
                intent.putExtra("videoId", entity.getVideoId());
                if (!(from instanceof Activity)) {
                    // Starting an activity from a context that is not an Activity requires a new
                    // task; without the flag, startActivity throws.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                from.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView image_video;
        TextView text_like;
    }
}
