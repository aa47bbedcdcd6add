/*
 * Feeds a ListView of questions with KnowEntity rows, using the same item_know layout and view ids
 * as KnowAdapter. setData replaces the adapter's list and image prefix. getView then fills a
 * recycled row through its ViewHolder: avatar, name, relative time, title, a reply line with the
 * replier coloured, two counts and a category label. The reply block is hidden when the reply
 * title is empty. Only the avatar is tappable, opening the user's home screen; the category label
 * gets no listener here.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.activity.mine.UserHomeActivity;
import com.mivarex.entity.KnowEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.TimeUtils;
import com.mivarex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MoreAskAdapter extends BaseAdapter {

    /**
     * The adapter owns this list; setData copies the caller's elements into it.
     */
    private List<KnowEntity> list = new ArrayList<KnowEntity>();
    private Context ctx;
    private Activity activity;
    private ImageLoader mImageLoader; // ImageLoader为用来处理图片的工具类，采用单例模式
    private DisplayImageOptions mOptionsUserHeadImage;
    private String preUri;

    public MoreAskAdapter(Context ctx, Activity activity) {
        mImageLoader = ImageLoader.getInstance();
        mOptionsUserHeadImage = ImageLoaderUtils.asyncImageCircle();
        this.ctx = ctx;
        this.activity = activity;
    }

    /**
     * 先清空list, 再填入新数据
     *
     * @param From 为0时插入到列表开头, 为1时追加到列表末尾, 其他值不添加数据
     */
    public void setData(List<KnowEntity> list, int From, String preUri) {
        // Because the list is emptied first, From 0 and From 1 end in the same order. Any other
        // value leaves the list empty but still updates preUri.
        this.list.clear();
        if (From == 0)
            this.list.addAll(0, list);
        else if (From == 1)
            this.list.addAll(list);
        // Nothing here calls notifyDataSetChanged, so the caller has to call it for the list to
        // redraw.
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
        // The position doubles as the id, so ids change whenever setData runs.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a fresh row is inflated and searched; a recycled row reuses the holder stored in
        // its tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_know, null);
            viewHolder = new ViewHolder();
            viewHolder.home_know_head = (CircleImageView) convertView.findViewById(R.id.ci_know_head);
            viewHolder.home_know_name = (TextView) convertView.findViewById(R.id.tv_know_name);
            viewHolder.home_know_classfy = (TextView) convertView.findViewById(R.id.tv_know_classfy);
            viewHolder.home_know_date = (TextView) convertView.findViewById(R.id.tv_know_date);
            viewHolder.home_know_comment = (TextView) convertView.findViewById(R.id.tv_know_comment);
            viewHolder.home_know_comentnum = (TextView) convertView.findViewById(R.id.tv_know_comentnum);
            viewHolder.home_know_readnum = (TextView) convertView.findViewById(R.id.tv_know_readnum);
            viewHolder.home_know_reply = (TextView) convertView.findViewById(R.id.tv_know_reply);
            viewHolder.relative_reply = (RelativeLayout) convertView.findViewById(R.id.rl_reply);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The avatar URL is the prefix, then the photo path, then a fixed suffix. The same string
        // goes to the profile screen.
        String userPhotoUri  = this.preUri + list.get(position).getPhotoUri() + "@90h_90w_0e";
        mImageLoader.displayImage(userPhotoUri, viewHolder.home_know_head, mOptionsUserHeadImage);
        // The listener is set again on each bind because recycled rows keep their old listener.
        // The captured position is read from the list at tap time.
        viewHolder.home_know_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreAskAdapter.this.ctx,UserHomeActivity.class);
                intent.putExtra("userId",list.get(position).getUserId());
                intent.putExtra("userName",list.get(position).getUserName());
                intent.putExtra("userPhoto",userPhotoUri);
                intent.putExtra("intentType",1);
                // NEW_TASK lets startActivity work even when ctx is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MoreAskAdapter.this.ctx.startActivity(intent);
            }
        });
        viewHolder.home_know_name.setText(list.get(position).getUserName());
        viewHolder.home_know_date.setText(TimeUtils.showTimeRules(list.get(position).getCreateTime()));
        viewHolder.home_know_comment.setText("问：" + list.get(position).getTitle());
        String content = list.get(position).getReplyUserName() + " " + list.get(position).getReplyTitle();
        String replyName = list.get(position).getReplyUserName();
        // content starts with replyName, so start is normally 0. For example, "abc" plus reply
        // "xyz" gives "abc xyz" with the span over 0..3, covering only the name.
        int start = content.indexOf(replyName);
        int end = start + replyName.length();
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // SPAN_EXCLUSIVE_INCLUSIVE would extend the colour to text inserted right after the name.
        style.setSpan(new ForegroundColorSpan(Color.rgb(146, 202, 9)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        viewHolder.home_know_reply.setText(style);

        viewHolder.home_know_comentnum.setText(" " + list.get(position).getCommentNum());
        viewHolder.home_know_readnum.setText(" " + list.get(position).getReadNum());
        viewHolder.home_know_classfy.setText(list.get(position).getArtName() + " ● " + list.get(position).getSubArtName());
        // Both branches set visibility because a recycled row may carry the other state. Only an
        // exactly empty title hides the block; a null title keeps it visible.
        if ("".equals(list.get(position).getReplyTitle())) {
            viewHolder.relative_reply.setVisibility(View.GONE);
        } else {
            viewHolder.relative_reply.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so lookups happen once per inflated row.
     */
    class ViewHolder {
        private CircleImageView home_know_head;
        private TextView home_know_name;
        private TextView home_know_classfy;
        private TextView home_know_comment;
        private TextView home_know_date;
        private TextView home_know_comentnum;
        private TextView home_know_readnum;
        private TextView home_know_reply;
        private RelativeLayout relative_reply;
    }


}
