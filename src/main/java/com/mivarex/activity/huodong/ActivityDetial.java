/*
 * Shows the details of one event, whose id comes from the "activityId" extra, by posting it to
 * "appActivity/info". A successful response fills the banner, decoration image, background colour,
 * description text and a preview grid of videos. The same response supplies the listeners for the
 * more-videos, share and upload buttons, so before it arrives those buttons do nothing. The expand
 * button switches between the short and the full description views. A recording result is handed
 * to MainActivity.handOnRecording together with this event's id.
 */
package com.mivarex.activity.huodong;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.activity.MainActivity;
import com.mivarex.adapter.ActivityListAdapter;
import com.mivarex.entity.ActivityListEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetial extends BaseActivity {
    private static final String TAG = "ActivityDetial";
    private ImageView iv_historyrecord;
    private ImageView iv_share;
    private ImageView image_back;
    private ImageView btn_expand;
    private ImageView iv_upload;
    private ImageLoader imageLoader;
    private DisplayImageOptions TopDisplayOptions;
    /**
     * False means the short description is shown. Each tap on the expand button flips it.
     */
    private boolean expandFlag = false;
    private int activityId;
    private TextView tv_content;
    private TextView tv_contentfull;
    private TextView tv_moreshow;
    private NoScrollGridView gv_video;
    private ActivityListAdapter activityListAdapter;
    /**
     * Shared with activityListAdapter. Each successful response appends to it and this class never
     * clears it.
     */
    private List<ActivityListEntity> gridList = new ArrayList<>();
    private LinearLayout ll_active;
    private ImageView img_top;
    private ImageView dianzhui;
    private ScrollView scrollView;
    private ImageView image_default;
    private SweetAlertDialog sweetAlertDialog;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_activedetial);
    }

    @Override
    protected void initView() {
        iv_historyrecord = (ImageView) findViewById(R.id.iv_historyrecord);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        image_back = (ImageView) findViewById(R.id.image_back);
        btn_expand = (ImageView) findViewById(R.id.btn_expand);
        iv_upload = (ImageView) findViewById(R.id.iv_upload);
        dianzhui = (ImageView) findViewById(R.id.dianzhui);
        image_default = (ImageView) findViewById(R.id.image_default);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_contentfull = (TextView) findViewById(R.id.tv_contentfull);
        tv_moreshow = (TextView) findViewById(R.id.tv_moreshow);
        gv_video = (NoScrollGridView) findViewById(R.id.gv_video);
        ll_active = (LinearLayout) findViewById(R.id.ll_active);
        img_top = (ImageView) findViewById(R.id.img_top);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        /*禁止ScrollView跳到底部*/
        ll_active.setFocusable(true);
        ll_active.setFocusableInTouchMode(true);
        ll_active.requestFocus();

    }

    @Override
    protected void initData() {
        imageLoader = ImageLoader.getInstance();
        TopDisplayOptions = ImageLoaderUtils.asyncImageFang();
        activityId = getIntent().getIntExtra("activityId", 0);
        // The adapter is bound to gridList before any request, so the response only needs
        // notifyDataSetChanged to show the appended entries.
        activityListAdapter = new ActivityListAdapter(this, gridList, this);
        gv_video.setAdapter(activityListAdapter);
    }

    @Override
    protected void loadData() {
        getInfoFromServer(activityId);
    }

    /** A recording from 上传作品 goes on as the tab shell's does, for this event. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is neither checked nor passed on, so any result that reaches this screen is
        // handed over with this event's id.
        MainActivity.handOnRecording(this, resultCode, data, activityId);
    }

    @Override
    protected void viewSetAdapter() {

    }

    @Override
    protected void widgetClick() {
        /*展开和收起*/
        btn_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first and the new state is then applied. When expanded, the
                // collapse icon and the full text are shown and the short text is hidden.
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
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /*请求网络数据 */
    public void getInfoFromServer(int activityId) {
        String uri = "appActivity/info";
        JSONObject jsonObject = new JSONObject();
        try {
            // activityId is 0 when the extra was missing.
            jsonObject.put("id", activityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.shortToast(ActivityDetial.this, "您的网络不给力哦！");
                Log.e(TAG, "ActivityDetial:" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int result = response.optInt("result");
                if (result == 100) {
                    // The scroll content is shown and the placeholder image hidden only on a
                    // successful response.
                    scrollView.setVisibility(View.VISIBLE);
                    image_default.setVisibility(View.GONE);
                    Log.e(TAG, "response:" + response);
                    JSONObject job = response.optJSONObject("info");
                    final String content = job.optString("content");
                    final int id = job.optInt("id");
                    String imgUri = job.optString("imgUri");
                    // imgUri holds image paths joined by "<>". The first path is the banner and
                    // the second the decoration, so "a.jpg<>b.jpg" gives img[0]="a.jpg" and
                    // img[1]="b.jpg".
                    final String[] img = imgUri.split("<>");
                    // The colour is sent without '#', so it is prefixed for Color.parseColor. For
                    // example, "FF8800" becomes "#FF8800".
                    String backgroundColor = "#" + job.optString("backgroundColor");
                    final String name = job.optString("name");
                    final String preUri = response.optString("preUri");
                    final int status = job.optInt("status");

                    ll_active.setBackgroundColor(Color.parseColor(backgroundColor));
                    // This banner URI is kept final because the share listener below reuses it as
                    // the shared image.
                    final String topUri = preUri + img[0]+"@490h_720w_1e_1c";
                    imageLoader.displayImage(topUri, img_top, TopDisplayOptions);
                    /*设置适配*/
                    SystemUtils.getAdaptationWH(720, img_top, ActivityDetial.this);
                    SystemUtils.getAdaptationHeight(490, img_top, ActivityDetial.this);

                    String dianzhuiUri = preUri + img[1];
                    imageLoader.displayImage(dianzhuiUri, dianzhui, TopDisplayOptions);
                    tv_content.setText(content);
                    tv_contentfull.setText(content);

                    // Entries are appended to gridList. notifyDataSetChanged runs even when "list"
                    // is absent, which leaves the grid unchanged.
                    JSONArray joy = response.optJSONArray("list");
                    if (joy != null) {
                        for (int i = 0; i < joy.length(); i++) {
                            JSONObject obj = joy.optJSONObject(i);
                            ActivityListEntity entity = new ActivityListEntity();
                            entity.setLikeNum(obj.optInt("likeNum"));
                            entity.setVideoId(obj.optInt("videoId"));
                            entity.setVideoImg(obj.optString("videoImg"));
                            gridList.add(entity);
                        }
                    }
                    activityListAdapter.notifyDataSetChanged();

                    /*更多视频*/
                    tv_moreshow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(ActivityDetial.this, ActiveMoreShowActivity.class);
                            // Passes the id from the response, not the activityId extra, as the
                            // "id" extra that ActiveMoreShowActivity reads.
                            intent.putExtra("id", id);
                            startActivity(intent);
                        }
                    });
                    /*分享*/
                    iv_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The share target is built from the response id, and the title wraps
                            // the event's name.
                            String target = "appShare/eventInfo?id=" + id;
                            String title = "《" + name + "》主题活动正在招募——来自评艺果";
                            UmengShare.getInstance().shareVideo(ActivityDetial.this, title, content, target, topUri);
                        }
                    });
                    /*上传作品*/
                    if (status == 1) {
                        iv_upload.setImageResource(R.mipmap.activity_shangchuanzuopin);
                        iv_upload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When this returns true the user only gets a toast and no
                                // recording starts.
                                if (Utils.checkIfNeedToGoRegister(ActivityDetial.this)) {
                                    Utils.shortToast(ActivityDetial.this, "您需要登录之后才可以上传视频");
                                } else {
                                    // Starts recording with request code 1. The result returns
                                    // through onActivityResult above.
                                    Utils.recordVideo(ActivityDetial.this, 1);
                                }
                            }
                        });
                    } else {
                        iv_upload.setImageResource(R.mipmap.shangchuanzuopin_2);
                    }

                } else {
                    HttpUtils.handleCode(result, ActivityDetial.this, response);
                }
            }
        };
        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);

    }
}
