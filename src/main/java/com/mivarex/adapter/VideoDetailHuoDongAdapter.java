/*
 * Binds activity videos to rows that each show a cover, a circular avatar, a user name, a title
 * and a like count, and handles taps on the cover and on the avatar. The come value given to the
 * constructor sets the mode. With 1, at most two rows are shown, no like count is written, and
 * opening a video closes the host activity. With 0, every item is shown along with its like count.
 * Avatar and cover URLs are built from the held URI prefix, each item's path and a fixed suffix.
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
import com.mivarex.activity.huodong.VideoDetailHuoDongActivity;
import com.mivarex.activity.mine.UserHomeActivity;
import com.mivarex.entity.VideoDetailHuoDongEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VideoDetailHuoDongAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    private String preUri;
    private List<VideoDetailHuoDongEntity> list;
    private int come = 0; // 1: 最多显示两项，点击视频后关闭当前页面
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions optionsPhoto = ImageLoaderUtils.asyncImageCircle();
    private DisplayImageOptions optionsImg = ImageLoaderUtils.asyncImageFang();

    public VideoDetailHuoDongAdapter(Context context, Activity activity, String preUri,
            List<VideoDetailHuoDongEntity> list, int come) {
        super();
        this.context = context;
        this.activity = activity;
        this.preUri = preUri;
        this.list = list;
        this.come = come;
    }

    @Override
    public int getCount() {
        // Worked cases: come 1 with five items gives 2 and with one item gives 1, come 0 with five
        // items gives 5, and any other come gives 0, so no rows appear.
        int count = 0;
        if (come == 1) {
            if (list.size() > 2) {
                count = 2;
            } else {
                count = list.size();
            }
        } else if (come == 0) {
            count = list.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // There is no cap here because the list view only asks for positions below getCount, so
        // the two-row limit of mode 1 still holds.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activity, null);
            viewHolder = new ViewHolder();
            viewHolder.relative_bj = (RelativeLayout) convertView.findViewById(R.id.relative_bj);
            viewHolder.relative_video = (RelativeLayout) convertView.findViewById(R.id.relative_video);
            viewHolder.image_video = (ImageView) convertView.findViewById(R.id.image_video);
            viewHolder.circle_head = (CircleImageView) convertView.findViewById(R.id.circle_head);
            viewHolder.text_name = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.text_title = (TextView) convertView.findViewById(R.id.text_title);
            viewHolder.text_like = (TextView) convertView.findViewById(R.id.text_like);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The sizes are applied again on every bind, so a recycled view gets the same dimensions
        // as a newly inflated one.
        SystemUtils.getAdaptationWidth(320, viewHolder.relative_bj, activity);
        SystemUtils.getAdaptationHeight(414, viewHolder.relative_bj, activity);
        SystemUtils.getAdaptationHeight(55, viewHolder.text_title, activity);
        SystemUtils.getAdaptationWH(320, viewHolder.relative_video, activity);
        SystemUtils.getAdaptationWH(70, viewHolder.circle_head, activity);
        SystemUtils.getAdaptationWH(65, viewHolder.text_like, activity);
        String img = preUri + list.get(position).getVideoImg() + "@320h_320w_0e";
        imageLoader.displayImage(img, viewHolder.image_video, optionsImg);
        // Final so that the avatar listener can pass this full URL, suffix included, as the
        // userPhoto extra.
        final String photo = preUri + list.get(position).getUserPhoto() + "@70h_70w_0e";
        imageLoader.displayImage(photo, viewHolder.circle_head, optionsPhoto);
        viewHolder.text_title.setText("  " + list.get(position).getTitle());// 占位符
        viewHolder.text_name.setText(list.get(position).getUserName());

        viewHolder.image_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoDetailHuoDongActivity.class);
                intent.putExtra("videoId", list.get(position).getVideoId());
                activity.startActivity(intent);
                // The next screen is started before finish is called, so in mode 1 the current
                // page is closed rather than left on the back stack beneath the new video.
                if (come == 1) {
                    activity.finish();
                }
            }
        });

        viewHolder.circle_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                // The profile screen gets intentType 1 together with the user's id, name and the
                // built photo URL.
                intent.putExtra("intentType", 1);
                intent.putExtra("userId", list.get(position).getUserId());
                intent.putExtra("userName", list.get(position).getUserName());
                intent.putExtra("userPhoto", photo);
                activity.startActivity(intent);
            }
        });

        // Only mode 0 writes the like count; in mode 1 the view keeps the text it was inflated
        // with. Appending an empty string turns the number into text.
        if (come == 0) {
            viewHolder.text_like.setText(list.get(position).getLikeNum() + "");
        }

        return convertView;
    }

    class ViewHolder {
        ImageView image_video;
        TextView text_like;
        CircleImageView circle_head;
        TextView text_name;
        TextView text_title;
        RelativeLayout relative_bj;
        RelativeLayout relative_video;
    }

}
