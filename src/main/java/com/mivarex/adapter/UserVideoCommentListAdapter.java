/*
 * Shows comments on a user's videos: each row gets a circular avatar, a name, a relative time, the
 * comment text, a source label and, for teachers, a star image. The teacher flag is read from the
 * application once in the constructor, and it decides both which name is shown and whether the
 * score image appears. setData refills the list and stores the URI prefix that each avatar path is
 * appended to, so it must be called before rows are bound.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.entity.UserVideoCommentListEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.TimeUtils;
import com.mivarex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class UserVideoCommentListAdapter extends BaseAdapter {

    private Context context;
    private List<UserVideoCommentListEntity> list = new ArrayList<UserVideoCommentListEntity>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions optionsHead = ImageLoaderUtils.asyncImageCircle();
    private String preUri;
    private Activity activity;
    /**
     * Read once at construction and used by getView: 1 shows the nickname and the score, 0 shows
     * the user name, and any other value sets no name and no score.
     */
    private int isTeacher;

    public UserVideoCommentListAdapter(Context context, Activity activity) {
        super();
        this.context = context;
        this.activity = activity;
        isTeacher = PingYiGuoApplication.getInstance().getIsTeacher();
    }

    /**
     * Clearing first makes type 0 and type 1 give the same result, exactly the given items in
     * order; any other type leaves the list empty.
     */
    public void setData(List<UserVideoCommentListEntity> list, int type, String preUri) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_uservideocommentlist, null);
            viewHolder = new ViewHolder();
            viewHolder.circle_head = (CircleImageView) convertView.findViewById(R.id.circle_head);
            viewHolder.text_name = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);
            viewHolder.text_content = (TextView) convertView.findViewById(R.id.text_content);
            viewHolder.text_from = (TextView) convertView.findViewById(R.id.text_from);
            viewHolder.image_score = (ImageView) convertView.findViewById(R.id.image_score);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SystemUtils.getAdaptationWH(90, viewHolder.circle_head, activity);
        // The avatar URL is preUri, then the user's stored photo path, then a fixed suffix.
        String photo = preUri + list.get(position).getUserPhoto() + "@90h_90w_0e";
        imageLoader.displayImage(photo, viewHolder.circle_head, optionsHead);
        if (isTeacher == 1) { // 老师
            viewHolder.text_name.setText(list.get(position).getNickName());
        } else if (isTeacher == 0) { // 学员
            viewHolder.text_name.setText(list.get(position).getUserName());
        }
        // createTime is parsed with the pattern yyyy-MM-dd HH:mm:ss into a long and then formatted
        // by TimeUtils.showTimeRules. On a ParseException the trace is printed and the time view
        // keeps its previous text, which on a recycled row belongs to another item.
        try {
            viewHolder.text_time.setText(TimeUtils.showTimeRules(TimeUtils.stringToLong(list.get(position)
                    .getCreateTime(), "yyyy-MM-dd HH:mm:ss")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewHolder.text_content.setText(list.get(position).getContent());

        // 星级 1-5 1:1颗星,2:2颗星,3:3颗星,4:4颗星,5:5颗星
        if (isTeacher == 1) { // 老师
            // Visibility is only ever set to VISIBLE here, so for a student the view keeps
            // whatever visibility the layout gave it.
            viewHolder.image_score.setVisibility(View.VISIBLE);
            // A score outside 1 to 5 sets no image, so a recycled row keeps the stars of the row
            // it last showed.
            if (list.get(position).getScore() == 1) {
                viewHolder.image_score.setImageResource(R.mipmap.callback_1);
            } else if (list.get(position).getScore() == 2) {
                viewHolder.image_score.setImageResource(R.mipmap.callback_2);
            } else if (list.get(position).getScore() == 3) {
                viewHolder.image_score.setImageResource(R.mipmap.callback_3);
            } else if (list.get(position).getScore() == 4) {
                viewHolder.image_score.setImageResource(R.mipmap.callback_4);
            } else if (list.get(position).getScore() == 5) {
                viewHolder.image_score.setImageResource(R.mipmap.callback_5);
            }
        }

        // The source name is shown in full-width quotes after a fixed label.
        viewHolder.text_from.setText("来源：“" + list.get(position).getFromName() + "”");
        return convertView;
    }

    class ViewHolder {
        CircleImageView circle_head;
        TextView text_name;
        TextView text_time;
        TextView text_content;
        TextView text_from;
        ImageView image_score;
    }

}
