/*
 * Binds comment rows for a ListView. setData replaces the held rows and the image prefix, and
 * getView asks the subclass's four hooks for the avatar path, name, time and text of each comment.
 * The avatar URL joins the prefix, the photo path and a fixed suffix, and the shared ImageLoader
 * draws it with the circular options. notifyDataSetChanged is left to the caller after setData,
 * since this class never calls it.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivarex.R;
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
 * The rows of a video's comments: the commenter's avatar and name, a relative time and the text.
 * Each comment list says how its entity gives those.
 */
public abstract class CommentListAdapter<T> extends BaseAdapter {

    private Context context;
    private Activity activity;
    private List<T> list = new ArrayList<T>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions optionsHead = ImageLoaderUtils.asyncImageCircle();
    /**
     * Set by setData; until then it is null and no rows exist, since the list starts empty.
     */
    private String preUri;

    public CommentListAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    protected abstract String photo(T comment);

    protected abstract String name(T comment);

    protected abstract String time(T comment);

    protected abstract String content(T comment);

    /** Shows the given list (the callers pass their whole list, for a refresh and a load-more). */
    public void setData(List<T> list, int type, String preUri) {
        // The rows are copied into the adapter's own list, so later changes to the caller's list
        // show only after another setData; a null list throws here.
        List<T> copy = new ArrayList<T>(list);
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
        T comment = list.get(position);
        // Runs on every bind, recycled rows included, before the image is requested.
        SystemUtils.getAdaptationWH(90, viewHolder.circle_head, activity);
        imageLoader.displayImage(preUri + photo(comment) + "@90h_90w_0e", viewHolder.circle_head, optionsHead);
        viewHolder.text_name.setText(name(comment));
        viewHolder.text_time.setText(time(comment));
        viewHolder.text_content.setText(content(comment));
        return convertView;
    }

    /** "yyyy-MM-dd HH:mm:ss" as a relative time; other texts as they are. */
    protected static String showTime(String createTime) {
        try {
            // The text is parsed to a timestamp with the pattern, and TimeUtils.showTimeRules
            // turns that into the relative text.
            return TimeUtils.showTimeRules(TimeUtils.stringToLong(createTime, "yyyy-MM-dd HH:mm:ss"));
        } catch (ParseException e) {
            // Text that does not parse, such as "abc", is returned unchanged, so the row still
            // shows some time.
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
