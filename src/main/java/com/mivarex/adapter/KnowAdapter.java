/*
 * Feeds a ListView with question rows built from KnowEntity objects, each drawn from the item_know
 * layout. setData replaces the adapter's own list and the image URL prefix, and getView reads both
 * by position to fill a recycled row through its ViewHolder. Each row shows the asker's avatar,
 * name, relative time and question title, a reply line with the replier's name coloured, two
 * counts and a category label. Taps on the avatar open the user's home screen, and taps on the
 * category open MoreAskActivity. preUri must be set through setData before rows are drawn, or
 * every avatar URL starts with "null".
 */
package com.mivarex.adapter;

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
import com.mivarex.activity.know.MoreAskActivity;
import com.mivarex.activity.mine.UserHomeActivity;
import com.mivarex.entity.KnowEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.TimeUtils;
import com.mivarex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class KnowAdapter extends BaseAdapter {

    /**
     * The adapter owns this list. setData copies the caller's elements into it, so later changes
     * to the caller's list object do not reach the adapter.
     */
    private List<KnowEntity> list = new ArrayList<KnowEntity>();
    private Context ctx;
    private ImageLoader mImageLoader; // ImageLoader为用来处理图片的工具类，采用单例模式
    /**
     * These display options come from ImageLoaderUtils.asyncImageCircle and are shared by every
     * avatar load.
     */
    private DisplayImageOptions mOptionsUserHeadImage;
    /**
     * This prefix goes in front of each photo path; only setData assigns it.
     */
    private String preUri;

    public KnowAdapter(Context ctx) {
        mImageLoader = ImageLoader.getInstance();
        mOptionsUserHeadImage = ImageLoaderUtils.asyncImageCircle();
        this.ctx = ctx;
    }

    /**
     * 先清空list, 再填入新数据
     *
     * @param From 为0时插入到列表开头, 为1时追加到列表末尾, 其他值不添加数据
     */
    public void setData(List<KnowEntity> list, int From, String preUri) {
        // Because the list is emptied first, From 0 and From 1 give the same order: inserting at
        // index 0 of an empty list is the same as appending. Any other From value leaves the
        // adapter empty but still stores the new preUri.
        this.list.clear();
        if (From == 0)
            this.list.addAll(0, list);
        else if (From == 1)
            this.list.addAll(list);
        // Nothing here calls notifyDataSetChanged, so the caller has to call it for the ListView
        // to redraw.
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
        // The position doubles as the id, so ids shift whenever setData changes the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a fresh row is inflated and searched with findViewById; a recycled row brings its
        // holder back through the tag. Inflating with a null parent drops the root layout's
        // layout_ parameters.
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
        // The avatar URL is the prefix, then the entity's photo path, then a fixed suffix. The
        // same string is handed to the profile screen below.
        String userPhotoUri  = this.preUri + list.get(position).getPhotoUri() + "@90h_90w_0e";
        mImageLoader.displayImage(userPhotoUri, viewHolder.home_know_head, mOptionsUserHeadImage);
        // The listener is set again on every bind because a recycled row still holds the previous
        // row's listener. The captured position is looked up in the list at tap time.
        viewHolder.home_know_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KnowAdapter.this.ctx, UserHomeActivity.class);
                intent.putExtra("userId",list.get(position).getUserId());
                intent.putExtra("userName",list.get(position).getUserName());
                intent.putExtra("userPhoto",userPhotoUri);
                intent.putExtra("intentType",1);
                // NEW_TASK lets startActivity run even when ctx is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                KnowAdapter.this.ctx.startActivity(intent);
            }
        });
        viewHolder.home_know_name.setText(list.get(position).getUserName());
        viewHolder.home_know_date.setText(TimeUtils.showTimeRules(list.get(position).getCreateTime()));
        viewHolder.home_know_comment.setText("问：" + list.get(position).getTitle());
        String content = list.get(position).getReplyUserName() + " " + list.get(position).getReplyTitle();
        String replyName = list.get(position).getReplyUserName();
        // content begins with replyName, so start is normally 0. For example, name "abc" and reply
        // "xyz" give content "abc xyz", start 0 and end 3, so only "abc" is coloured.
        int start = content.indexOf(replyName);
        int end = start + replyName.length();
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // SPAN_EXCLUSIVE_INCLUSIVE would stretch the colour over text later inserted right after
        // the name.
        style.setSpan(new ForegroundColorSpan(Color.rgb(146, 202, 9)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        viewHolder.home_know_reply.setText(style);

        viewHolder.home_know_comentnum.setText(" " + list.get(position).getCommentNum());
        viewHolder.home_know_readnum.setText(" " + list.get(position).getReadNum());
        viewHolder.home_know_classfy.setText(list.get(position).getArtName() + " ● " + list.get(position).getSubArtName());
        // Visibility is set on both branches because a recycled row may carry the other state.
        // Only an exactly empty reply title hides the reply block; a null title leaves it visible.
        if ("".equals(list.get(position).getReplyTitle())) {
            viewHolder.relative_reply.setVisibility(View.GONE);
        } else {
            viewHolder.relative_reply.setVisibility(View.VISIBLE);
        }

        // The row's art type is passed under the "type" key to choose what MoreAskActivity lists.
        viewHolder.home_know_classfy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, MoreAskActivity.class);
                intent.putExtra("type", list.get(position).getArtType());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so that findViewById runs only once per inflated row.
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
