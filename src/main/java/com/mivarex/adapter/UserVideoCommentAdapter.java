package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.entity.UserVideoCommentEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.TimeUtils;
import com.mivarex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the comments on a user's video (UserVideoCommentActivity): commenter's avatar
 * and name, a relative time and the comment text.
 */
public class UserVideoCommentAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    private List<UserVideoCommentEntity> list = new ArrayList<UserVideoCommentEntity>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions optionsHead = ImageLoaderUtils.asyncImageCircle();
    private String preUri;

    public UserVideoCommentAdapter(Context context, Activity activity) {
        super();
        this.context = context;
        this.activity = activity;
    }

    /**
     * Replaces the shown rows with the given list (the caller passes its whole accumulated list,
     * for a refresh (type 0) as well as for a load-more (type 1)).
     */
    public void setData(List<UserVideoCommentEntity> list, int type, String preUri) {
        List<UserVideoCommentEntity> copy = list == null
                ? new ArrayList<UserVideoCommentEntity>()
                : new ArrayList<UserVideoCommentEntity>(list);
        this.list.clear();
        this.list.addAll(copy);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_videocomment, null);
            viewHolder = new ViewHolder();
            viewHolder.circle_head = (CircleImageView) convertView.findViewById(R.id.circle_head);
            viewHolder.text_name = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);
            viewHolder.text_content = (TextView) convertView.findViewById(R.id.text_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        UserVideoCommentEntity entity = list.get(position);
        SystemUtils.getAdaptationWH(90, viewHolder.circle_head, activity);
        String photo = preUri + entity.getUserPhoto() + "@90h_90w_0e";
        imageLoader.displayImage(photo, viewHolder.circle_head, optionsHead);
        viewHolder.text_name.setText(entity.getUserName());
        viewHolder.text_time.setText(showTime(entity.getCreateTime()));
        viewHolder.text_content.setText(entity.getContent());
        return convertView;
    }

    /** "yyyy-MM-dd HH:mm:ss" shown as a relative time; other texts are shown as they are. */
    private static String showTime(String createTime) {
        if (createTime == null) {
            return "";
        }
        try {
            return TimeUtils.showTimeRules(TimeUtils.stringToLong(createTime, "yyyy-MM-dd HH:mm:ss"));
        } catch (ParseException e) {
            return createTime;
        }
    }

    class ViewHolder {
        CircleImageView circle_head;
        TextView text_name;
        TextView text_time;
        TextView text_content;
    }
}
