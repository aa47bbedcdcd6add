/*
 * Shows the current themed activity: one POST to "appActivity/index" fills the whole screen.
 * onCreateViewLazy sets the layout, binds the views in initView, and then calls getInfoFromServer,
 * so the grid adapter already holds gridList when the reply arrives. The success handler sets the
 * background colour, the two images and the text, and rebuilds gridList in place so the adapter
 * sees the new items. It also attaches the share, more-show and upload click listeners. Until a
 * successful reply has arrived, those three views have no listener, so taps on them do nothing.
 */
package com.mivarex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.activity.huodong.ActiveMoreShowActivity;
import com.mivarex.activity.huodong.ActivityHistoryActivity;
import com.mivarex.adapter.ActivityListAdapter;
import com.mivarex.entity.ActivityListEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.UmengShare;
import com.mivarex.utils.Utils;
import com.mivarex.view.NoScrollGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主题活动
 */
public class ActivityFragment extends LazyFragment {
    /**
     * Screen for the single current themed activity: one request fills the banner, the
     * description, the share and upload buttons and the video grid. Each successful response
     * with a list replaces what is already shown in the grid.
     */
    private static final String TAG = "ActivityFragment";
    private Activity activity;
    private Context context;

    private TextView tv_content, tv_contentfull, tv_moreshow;
    private ImageView btn_expand, iv_historyrecord, iv_upload,iv_share;
    private LinearLayout ll_active;
    private ScrollView scrollView;
    private ImageView img_top, dianzhui, image_default;

    private NoScrollGridView gv_video;
    /**
     * Starts collapsed: the short text is shown and the full text is hidden. Each tap on
     * btn_expand flips this flag.
     */
    private boolean expandFlag = false;
    /**
     * Passed by reference to ActivityListAdapter, so it must be cleared and refilled in place,
     * never reassigned, or the adapter would keep showing the old list.
     */
    private List<ActivityListEntity> gridList = new ArrayList<>();
    private ActivityListAdapter activityListAdapter;

    private ImageLoader imageLoader;
    /**
     * Used for both the top banner and the decoration image.
     */
    private DisplayImageOptions TopDisplayOptions;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_active);
        imageLoader = ImageLoader.getInstance();
        // Must be set before getInfoFromServer, because the success handler passes these options
        // to displayImage.
        TopDisplayOptions = ImageLoaderUtils.asyncImageActiveFang();
        activity = getActivity();
        context = getActivity();
        initView();
        getInfoFromServer();
    }

    private void initView() {
        iv_historyrecord = (ImageView) findViewById(R.id.iv_historyrecord);
        iv_share = (ImageView) findViewById(R.id.iv_share);///////////////分享
        btn_expand = (ImageView) findViewById(R.id.btn_expand);//收起 展开
        iv_upload = (ImageView) findViewById(R.id.iv_upload);//去上传
        dianzhui = (ImageView) findViewById(R.id.dianzhui);
        tv_content = (TextView) findViewById(R.id.tv_content);//收起的文案
        tv_contentfull = (TextView) findViewById(R.id.tv_contentfull);
        tv_moreshow = (TextView) findViewById(R.id.tv_moreshow);//全部显示
        gv_video = (NoScrollGridView) findViewById(R.id.gv_video);
        ll_active = (LinearLayout) findViewById(R.id.ll_active);//整个内容布局
        img_top = (ImageView) findViewById(R.id.img_top);
        image_default = (ImageView) findViewById(R.id.image_default);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

//       这是为了不让图片显示进来的时候就聚焦
        ll_active.setFocusable(true);
        ll_active.setFocusableInTouchMode(true);
        ll_active.requestFocus();

        // 展开 收起按钮
        btn_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When expanded, the full text replaces the short text and the icon switches to
                // the collapse image; a second tap reverses all three changes.
                expandFlag = !expandFlag;
                if (expandFlag) {
                    btn_expand.setImageResource(R.mipmap.activity_shouqi);
                    tv_contentfull.setVisibility(View.VISIBLE);
                    tv_content.setVisibility(View.GONE);
                } else {
                    btn_expand.setImageResource(R.mipmap.activity_zhankai);
                    tv_contentfull.setVisibility(View.GONE);
                    tv_content.setVisibility(View.VISIBLE);
                }
            }
        });
        // The adapter receives gridList itself, which is why the success handler mutates this list
        // and then calls notifyDataSetChanged.
        activityListAdapter = new ActivityListAdapter(getActivity(), gridList, activity);
        gv_video.setAdapter(activityListAdapter);

        //参与历史
        iv_historyrecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    public void getInfoFromServer() {
        String uri = "appActivity/index";
        // The request body is an empty JSON object; the endpoint takes no parameters here.
        JSONObject jsonObject = new JSONObject();
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On network failure, only a toast is shown and the error is logged; no view is
                // shown or hidden.
                Utils.shortToast(getActivity(), "您的网络不给力哦！");
                Log.e(TAG, "ActivityFragment:" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // result=100代表没有报错出来
                if (response.optInt("result") == 100) {
                    // Reveals the content and hides the placeholder image only for result 100;
                    // other results leave both views as they were.
                    scrollView.setVisibility(View.VISIBLE);
                    image_default.setVisibility(View.GONE);
                    Log.e(TAG, "response:" + response);
                    JSONObject job = response.optJSONObject("info");

                    final String content = job.optString("content");//活动内容
                    final int id = job.optInt("id");
                    // The activity id is saved through SharedPrefer before any view is filled in.
                    SharedPrefer.saveActivityId(id);
                    // imgUri holds two image paths joined by "<>". For example, "a.jpg<>b.png"
                    // gives img[0] = "a.jpg" for the banner and img[1] = "b.png" for the
                    // decoration image.
                    String[] img = job.optString("imgUri").split("<>");
                    // The server sends the colour without a leading '#'. Color.parseColor needs
                    // it, so "FF8800" becomes "#FF8800".
                    String backgroundColor = "#" + job.optString("backgroundColor");
                    final String name = job.optString("name");
                    //获取服务器的头地址
                    String preUri = response.optString("preUri");
                    //status等于1的时候为可以上传作品
                    int status = job.optInt("status");

                    ll_active.setBackgroundColor(Color.parseColor(backgroundColor));
                    // The server prefix is joined to the first image path, and a fixed size suffix
                    // is appended. The 720 and 490 in that suffix are the same values passed to
                    // SystemUtils just below.
                    final String topUri = preUri + img[0] + "@490h_720w_1e_1c";
                    // The banner URL is kept as a final local because the share listener also
                    // sends it as the share image.
                    imageLoader.displayImage(topUri, img_top, TopDisplayOptions);
                    SystemUtils.getAdaptationWH(720, img_top, activity);
                    SystemUtils.getAdaptationHeight(490, img_top, activity);

                    // A new listener is created on each successful reply and replaces the previous
                    // one. It captures this reply's id, name, content and topUri.
                    iv_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                             String shareUri = "appShare/eventInfo?id=" + id;
                            UmengShare.getInstance().shareVideo(activity, "《" + name + "》主题活动正在招募——来自评艺果", content, shareUri, topUri);
                        }
                    });
                    // Uses the second "<>" segment, loaded with the same display options as the
                    // banner.
                    String dianzhuiUri = preUri + img[1];
                    imageLoader.displayImage(dianzhuiUri, dianzhui, TopDisplayOptions);
                    // 将数据加载到布局中去
                    tv_content.setText(content);
                    tv_contentfull.setText(content);
                    // 获取数组
                    JSONArray list = response.optJSONArray("list");
                    // A reply without "list" keeps the previous grid contents. A reply with a
                    // list, even an empty one, replaces them completely.
                    if (list != null) {
                        gridList.clear();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.optJSONObject(i);
                            ActivityListEntity entity = new ActivityListEntity();
                            entity.setLikeNum(obj.optInt("likeNum"));
                            entity.setVideoId(obj.optInt("videoId"));
                            entity.setVideoImg(obj.optString("videoImg"));
                            gridList.add(entity);
                        }
                    }
                    // Runs even when the list was absent, so the grid always redraws after a
                    // successful reply.
                    activityListAdapter.notifyDataSetChanged();
                    // Opens ActiveMoreShowActivity with the activity id under the extra key "id".
                    tv_moreshow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ActiveMoreShowActivity.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        }
                    });

                    // Only status 1 installs the upload listener. Any other value just swaps in
                    // the second upload image.
                    if (status == 1) {//可以上传
                        iv_upload.setImageResource(R.mipmap.activity_shangchuanzuopin);
                        iv_upload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 判断是否需要注册
                                if (Utils.checkIfNeedToGoRegister(context)) {
                                    Utils.shortToast(context, "您需要登录之后才可以上传视频");
                                } else {
                                    Utils.recordVideo(getActivity(), 1);
                                }
                            }
                        });
                    } else {//不可以上传
                        iv_upload.setImageResource(R.mipmap.shangchuanzuopin_2);
                    }
                } else {
                    // Any result other than 100 is passed to HttpUtils.handleCode together with
                    // the full response.
                    HttpUtils.handleCode(response.optInt("result"), getActivity(), response);
                }
            }
        };
        // The request runs asynchronously; the handler above fills the views later, when the reply
        // arrives.
        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
    }
}
