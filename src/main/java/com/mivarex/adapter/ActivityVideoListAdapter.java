/*
 * Lists the user's submitted activity videos, each with a date header, thumbnail, title and
 * activity name, and lets each one be opened or deleted. Tapping the delete icon shows a confirm
 * dialog. Confirming posts the video id to the deleteVideo endpoint; on result 100 the adapter
 * asks the owning ActivityVideoListActivity, reached through a weak reference, to reload the list
 * from the server. The constructor casts context to ActivityVideoListActivity, so that activity
 * must be the context passed in. Date headers compare each row's createTime with the previous
 * row's, so rows with equal times must sit next to each other.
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.huodong.VideoDetailHuoDongActivity;
import com.mivarex.activity.mine.ActivityVideoListActivity;
import com.mivarex.entity.ActivityVideoListEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PingYiGuoApp
 * class:活动，我的作品
 */
public class ActivityVideoListAdapter extends BaseAdapter {
    private Context context;
    private Activity activity;
    private List<ActivityVideoListEntity> list;
    /**
     * Holds the owning screen weakly so that a delete request still in flight does not keep it
     * reachable.
     */
    private WeakReference<ActivityVideoListActivity> weak;//弱引用

    private String preUri;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions optionsImg = ImageLoaderUtils.asyncImageFang();

    public ActivityVideoListAdapter(Context context, Activity activity, List<ActivityVideoListEntity> list) {
        this.context = context;
        this.activity = activity;
        this.list = list;

        // Read once at construction, so a later change to the application's prefix is not seen by
        // this adapter.
        preUri = PingYiGuoApplication.getInstance().getPreUri();

        // Throws ClassCastException at construction if context is any other kind of object.
        weak = new WeakReference<ActivityVideoListActivity>((ActivityVideoListActivity) context);//绑定弱引用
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activityvideolist, null);
            viewHolder = new ViewHolder();

            viewHolder.text_date = (TextView) convertView.findViewById(R.id.text_date);
            viewHolder.tv_videoName = (TextView) convertView.findViewById(R.id.tv_videoName);
            viewHolder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
            viewHolder.relative_img = (RelativeLayout) convertView.findViewById(R.id.relative_img);
            viewHolder.image_img = (ImageView) convertView.findViewById(R.id.image_img);
            viewHolder.image_delete = (ImageView) convertView.findViewById(R.id.image_delete);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Makes the thumbnail square from the design size 230 on every bind, recycled rows
        // included.
        SystemUtils.getAdaptationWH(230, viewHolder.image_img, activity);

        String date = list.get(position).getCreateTime();
        // createTime must split into at least three dash-separated parts, or d[2] throws; a value
        // a-b-c is shown as b-c.
        String[] d = date.split("-");

        // The first row always shows its header. Each later row hides it when its full createTime
        // string equals the previous row's. Visibility is set in every branch because a recycled
        // row may carry the state of another row.
        if (position == 0) {
            viewHolder.text_date.setVisibility(View.VISIBLE);
            viewHolder.text_date.setText(d[1] + "-" + d[2]);
        } else {
            viewHolder.text_date.setText(d[1] + "-" + d[2]);
            if (date.equals(list.get(position - 1).getCreateTime())) {
                viewHolder.text_date.setVisibility(View.GONE);
            } else {
                viewHolder.text_date.setVisibility(View.VISIBLE);
            }
        }

        // The thumbnail address is the shared prefix, the entity's image path and a 230 by 230
        // size suffix.
        String img = preUri + list.get(position).getVideoImg() + "@230h_230w_0e";
        imageLoader.displayImage(img, viewHolder.image_img, optionsImg);

        viewHolder.tv_videoName.setText("作品名称："+list.get(position).getTitle());
        viewHolder.tv_class.setText("参与活动："+list.get(position).getActivityName());
        // Opens VideoDetailHuoDongActivity with the id of the entity at this position when tapped.
        viewHolder.relative_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoDetailHuoDongActivity.class);
                intent.putExtra("videoId", list.get(position).getVideoId());
                activity.startActivity(intent);
            }
        });

        viewHolder.image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap; the cancel button only dismisses it.
                new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("你确定要删除该视频吗？")
                        .setContentText(null)
                        .setCancelText("取消")
                        .setConfirmText("是的")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // The id is read from the list at confirm time; the request is
                                // started before the dialog closes and runs asynchronously.
                                deleteVideo(list.get(position).getVideoId());
                                sDialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        return convertView;
    }

    //删除视频
    private void deleteVideo(int videoId) {
        // Builds the body {"id": videoId}; if put throws, the exception is only printed and no
        // request is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",videoId);
            HttpUtils.postRequest("appActivity/deleteVideo", jsonObject, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Any failed request shows the same network toast, whatever the status code.
                    Utils.shortToast(context,"你的网络不给力哦");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // optInt gives 0 when result is absent, so such a response goes to handleCode
                    // like any other non-100 code.
                    int result = response.optInt("result");
                    if(result==100){
                        Utils.shortToast(context,"删除成功");
                        //更新列表数据
                        ActivityVideoListActivity activityVideoListActivity=weak.get();
                        // The row is not removed locally; the list is refreshed by having the
                        // activity fetch it again from the server.
                        activityVideoListActivity.getVideoListFromServer();
                    }else {
                        // Every code other than 100 is passed to HttpUtils.handleCode together
                        // with the context and the full response.
                        HttpUtils.handleCode(result, context, response);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class ViewHolder{
        TextView text_date,tv_videoName,tv_class;
        RelativeLayout relative_img;
        ImageView image_img,image_delete;
    }

}
