/*
 * Shows online class videos. Each row gets the art category and sub-category, the title, the
 * presenter, like and click counts, the level name, and a cover image loaded from preUri plus the
 * entry's image path. preUri is read from the application singleton when the adapter is created.
 * Tapping a row's relative layout opens VideoOnLineActivity with that row's video id, teacher id,
 * image path and art type.
 */
package com.mivarex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.video.VideoOnLineActivity;
import com.mivarex.entity.OnlineClassEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OnlineClassAdapter extends BaseAdapter {
    private static final String TAG ="OnlineClassAdapter";
    /**
     * This empty list is replaced by the constructor's argument, which is stored as given.
     */
    private List<OnlineClassEntity> list=new ArrayList<>();
    //上下文
    private Context ctx;

    /**
     * Read once when the adapter is built, so later changes in the application are not picked up.
     */
    private String preUri = PingYiGuoApplication.getInstance().getPreUri();
    private ImageLoader imageLoader;

    //显示方图片
    private DisplayImageOptions mOptionsVideoDisPlayImage = ImageLoaderUtils
            .asyncImageFang();

    /**
     * The raw List is assigned to a typed field without a check. Its elements must be
     * OnlineClassEntity, or reading them in getView throws ClassCastException.
     */
    public OnlineClassAdapter(Context ctx, List list) {
        this.ctx = ctx;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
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
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the layout's own root layout parameters are not
            // applied against the list.
            convertView = View.inflate(ctx, R.layout.item_online_class, null);
            viewHolder.relative= (RelativeLayout) convertView.findViewById(R.id.relative);
            viewHolder.mIv_OnlineClass_img = (ImageView) convertView.findViewById(R.id.iv_OnlineClass_img);
            viewHolder.mRl_OnlineClass_img = (RelativeLayout) convertView.findViewById(R.id.rl_OnlineClass_img);
            viewHolder.mTv_OnlineClass_Biaoqian = (TextView) convertView.findViewById(R.id.tv_OnlineClass_Biaoqian);
            viewHolder.mTv_OnlineClass_Title = (TextView) convertView.findViewById(R.id.tv_OnlineClass_Title);
            viewHolder.mTv_OnlineClass_Name = (TextView) convertView.findViewById(R.id.tv_OnlineClass_Name);
            viewHolder.mTv_OnlineClass_zan = (TextView) convertView.findViewById(R.id.tv_OnlineClass_zan);
            viewHolder.mTv_OnlineClass_liulan = (TextView) convertView.findViewById(R.id.tv_OnlineClass_liulan);
            viewHolder.mTv_OnlineClass_zhicheng = (TextView) convertView.findViewById(R.id.tv_OnlineClass_zhicheng);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The category and sub-category are joined with a dot, for example "A ● B".
        viewHolder.mTv_OnlineClass_Biaoqian.setText(list.get(position).getArtName()+" ● "+list.get(position).getSubArtName());
        viewHolder.mTv_OnlineClass_Title.setText(list.get(position).getTitle());
        viewHolder.mTv_OnlineClass_Name.setText("主讲人："+list.get(position).getTeacherName());
        // The counts are appended to "" so that setText receives text; an int argument would be
        // taken as a string resource id.
        viewHolder.mTv_OnlineClass_zan.setText(list.get(position).getLikeNum()+"");
        viewHolder.mTv_OnlineClass_liulan.setText(list.get(position).getClickNum()+"");
        // The cover uses the entry's wide image path plus a fixed suffix, while the click extra
        // below passes getVideoImg.
        String videoImg = preUri + list.get(position).getVideoWImg() + "@210h_270w_1e_1c";
        imageLoader.displayImage(videoImg, viewHolder.mIv_OnlineClass_img,
                mOptionsVideoDisPlayImage);
        viewHolder.mTv_OnlineClass_zhicheng.setText(list.get(position).getLevelName());
        // Only the relative layout takes clicks. Its listener is replaced on every bind, so a
        // recycled row opens the video at its current position.
        viewHolder.relative. setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ctx, VideoOnLineActivity.class);
                intent.putExtra("videoId",list.get(position).getVideoId());
                intent.putExtra("teacherId",list.get(position).getTeacherId());
                intent.putExtra("videoImg",list.get(position).getVideoImg());
                intent.putExtra("artType",list.get(position).getArtType());
                ctx.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private RelativeLayout mRl_OnlineClass_img;
        private ImageView mIv_OnlineClass_img;
        private TextView mTv_OnlineClass_Biaoqian;
        private TextView mTv_OnlineClass_Title;
        private TextView mTv_OnlineClass_Name;
        private TextView mTv_OnlineClass_zan;
        private TextView mTv_OnlineClass_liulan;
        private TextView mTv_OnlineClass_zhicheng;
        RelativeLayout relative;


    }
}
