/*
 * Backs a list of past activities in which each row shows one rounded banner image, and tapping
 * the image opens either a native detail screen or a web page. getView reuses rows through a
 * ViewHolder stored as the view's tag. On every bind it resizes the image with SystemUtils and
 * builds the image address from preUri, the entity's image path and a size suffix. It then hands
 * that address to the shared ImageLoader. The caller's list is stored as given, so the adapter
 * always reads its current contents.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivarex.R;
import com.mivarex.activity.huodong.ActivityDetial;
import com.mivarex.activity.huodong.ActivityWebActivity;
import com.mivarex.entity.ActivityHistoryEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.view.RoundCornerImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * PingYiGuoApp
 * class:往期活动的Adapter
 *
 */
public class ActivityHistoryAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    private List<ActivityHistoryEntity> list;
    private String preUri;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Built once per adapter and reused for every row's image.
     */
    private DisplayImageOptions options = ImageLoaderUtils.asyncImageActivityFang();


    /**
     * context is used for inflating rows and building intents, while activity is used for sizing
     * and for starting screens; both may be the same object.
     */
    public ActivityHistoryAdapter(Context context, Activity activity, String preUri, List<ActivityHistoryEntity> list) {
        this.context = context;
        this.activity = activity;
        this.preUri = preUri;
        this.list = list;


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
        // The row id is simply the position, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activityhistory, null);
            viewHolder = new ViewHolder();

            viewHolder.image_history = (RoundCornerImageView) convertView.findViewById(R.id.image_history);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Size is reapplied on every bind, not only at inflation, so a recycled row always gets
        // the 674 by 247 design size as adapted by SystemUtils.
        SystemUtils.getAdaptationWidth(674, viewHolder.image_history, activity);
        SystemUtils.getAdaptationHeight(247, viewHolder.image_history, activity);

        // The suffix repeats the 247 by 674 size used for the view above and is appended after the
        // entity's own image path.
        String uri = preUri + list.get(position).getImgUri() + "@247h_674w_1e_1c";
        imageLoader.displayImage(uri, viewHolder.image_history, options);

        // Read once per bind and captured by the listener below.
        final String activityUri = list.get(position).getActivityUri();
        viewHolder.image_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entity is looked up by position when the tap happens: type 1 opens
                // ActivityDetial with activityId, type 2 opens ActivityWebActivity with the
                // captured address, and any other type does nothing.
                if (list.get(position).getType() == 1) {
                    Intent intent = new Intent(context, ActivityDetial.class);
                    intent.putExtra("activityId", list.get(position).getActivityId());
                    activity.startActivity(intent);
                } else if (list.get(position).getType() == 2) {
                    Intent intent = new Intent(context, ActivityWebActivity.class);
                    intent.putExtra("activityUri", activityUri);
                    activity.startActivity(intent);
                }

            }
        });


        return convertView;
    }


    class ViewHolder {

        RoundCornerImageView image_history;
    }

}
