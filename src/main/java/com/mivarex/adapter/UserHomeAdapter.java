/*
 * Binds a list of UserHomeEntity items to rows that show a cover image and a title, and opens
 * VideoDetailInterviewActivity when a row's video area is tapped. setData replaces the held items
 * and stores the URI prefix that getView puts in front of each image path, so it must run before
 * rows are drawn for the images to resolve. Rows reuse inflated views through a ViewHolder kept in
 * each view's tag.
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
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.entity.UserHomeEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserHomeAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter owns this list; setData clears and refills it rather than swapping the
     * reference.
     */
    private List<UserHomeEntity> list = new ArrayList<UserHomeEntity>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = ImageLoaderUtils.asyncImageFang();
    private String preUri;
    private Activity activity;

    public UserHomeAdapter(Context context, Activity activity) {
        super();
        this.context = context;
        this.activity = activity;
    }

    /**
     * The list is cleared first, so type 0 and type 1 both leave it holding exactly the given
     * items in their given order, and any other type leaves it empty. It does not call
     * notifyDataSetChanged itself.
     */
    public void setData(List<UserHomeEntity> list, int type, String preUri) {
        this.list.clear();
        if (type == 0) {
            this.list.addAll(0, list);
        } else if (type == 1) {
            this.list.addAll(list);
        }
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
        // The id is the row position, so an item's id changes whenever items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_userhome, null);
            viewHolder = new ViewHolder();
            viewHolder.relative_video = (RelativeLayout) convertView.findViewById(R.id.relative_video);
            viewHolder.image_video = (ImageView) convertView.findViewById(R.id.image_video);
            viewHolder.text_title = (TextView) convertView.findViewById(R.id.text_title);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder in the tag, so findViewById runs once per
            // inflated view and not once per bind.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SystemUtils.getAdaptationWH(360, viewHolder.relative_video, activity);
        imageLoader.displayImage(preUri + list.get(position).getVideoImg() + "@360h_360w_0e", viewHolder.image_video,
                options);
        viewHolder.text_title.setText(list.get(position).getTitle());
        // type is captured when the row is bound, but the video id is read from the list only when
        // the click happens, through position.
        final int type = list.get(position).getType();
        viewHolder.relative_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoDetailInterviewActivity.class);
                intent.putExtra("videoId", list.get(position).getVideoId());
                // 说明 type 相反
                if (type == 1) {
                    intent.putExtra("intentType", 2);
                } else if (type == 2) {
                    intent.putExtra("intentType", 1);
                }
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView image_video;
        RelativeLayout relative_video;
        TextView text_title;
    }

}
