/*
 * Shows a paged grid of videos for one event, whose id comes from the launching intent's "id"
 * extra. loadData sets up the pull-to-refresh and load-more listeners, then requests page 1. Each
 * successful response fills the shared list and builds a new adapter. Page 1 replaces the list and
 * later pages are appended to it. The response's preUri is passed to that adapter and its hasMore
 * decides whether load-more asks for another page. The handler only turns off the two loading
 * indicators.
 */
package com.mivarex.activity.huodong;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.adapter.VideoDetailHuoDongAdapter;
import com.mivarex.entity.VideoDetailHuoDongEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.RefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveMoreShowActivity extends BaseActivity {
    private static final String TAG = "ActiveMoreShowActivity";
    private ImageView iv_back;
    private ImageLoader imageLoader;
    private DisplayImageOptions mOptionsVideoDisplay;
    private Context context;
    private Activity activity;
    private RefreshLayout refresh_List;
    private GridView grid_list;
    private List<VideoDetailHuoDongEntity> list = new ArrayList<>();
    private VideoDetailHuoDongAdapter adapter;
    /**
     * Current page number. Pull-to-refresh sets it back to 1, and load-more raises it before each
     * request.
     */
    private int page = 1;
    private int id;
    private String preUri;
    /**
     * Holds the last "hasMore" value from the server, where 0 means no further page. It starts at
     * 0, so a load-more before the first response shows the last-page toast instead of making a
     * request.
     */
    private int hasMore;
    /**
     * Turns off the indicators: what 0 ends the pull-to-refresh spinner and what 1 ends the
     * load-more footer. The listeners send these right after starting a request, so the indicators
     * stop before the response arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                        /*下拉刷新*/
                case 0:
                    refresh_List.setRefreshing(false);
                    break;
                        /*上拉加载*/
                case 1:
                    refresh_List.setLoading(false);
                    break;
            }
        }
    };

    @Override
    protected void setView() {
        setContentView(R.layout.activity_active_more);
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        refresh_List = (RefreshLayout) findViewById(R.id.refresh_List);
        grid_list = (GridView) findViewById(R.id.grid_list);

    }

    @Override
    protected void initData() {
        imageLoader = ImageLoader.getInstance();
        /*图片显示模式*/
        mOptionsVideoDisplay = ImageLoaderUtils.asyncImageFang();
        context = this;
        activity = this;
        // Defaults to 0 when the extra is absent. It is sent as "id" in every request.
        id = getIntent().getIntExtra("id", 0);
    }

    @Override
    protected void loadData() {
        // The listeners and the first adapter are created before the first request, because
        // onSuccess writes into list and replaces the grid's adapter.
        initRefreshView();
        getImfoFromServer(1);
    }

    @Override
    protected void viewSetAdapter() {

    }

    @Override
    protected void widgetClick() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRefreshView() {
        refresh_List.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        refresh_List.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "刷新");
                // Resetting to 1 makes the response clear the list instead of appending to it.
                page = 1;
                getImfoFromServer(page);
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });
        refresh_List.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                Log.i(TAG, "加载");
                // With no more pages, the footer is still closed but page is not advanced, so
                // repeated pulls make no requests.
                if (hasMore == 0) {
                    Utils.shortToast(context, "已经是最后一页啦");
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    // Advanced before the request. For example, after page 1 has loaded, the first
                    // load-more requests page 2.
                    page++;
                    getImfoFromServer(page);
                }
            }
        });
        // preUri is still null at this point. It is set by the first successful response, which
        // also replaces this adapter.
        adapter = new VideoDetailHuoDongAdapter(context, activity, preUri, list, 0);
        grid_list.setAdapter(adapter);
    }

    /**
     * Posts the event id and currpage to "appActivity/moreVideos". The result is handled
     * asynchronously by the handler below.
     */
    public void getImfoFromServer(final int currpage) {
        String uri = "appActivity/moreVideos";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("currPage", currpage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.shortToast(ActiveMoreShowActivity.this, "您的网络不给力哦！");
                Log.e(TAG, "ActiveMoreShowActivity:" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A result of 100 means success. Any other code, including 0 when the field is
                // missing, goes to HttpUtils.handleCode.
                int result = response.optInt("result");
                if (result == 100) {
                    Log.e(TAG, "response: " + response);
                    preUri = response.optString("preUri");
                    // Overwritten by every successful response, so load-more always follows the
                    // latest page's flag.
                    hasMore = response.optInt("hasMore");
                    JSONArray arr = response.optJSONArray("list");
                    // If "list" is absent, the current items and adapter stay as they are, even
                    // for a page-1 request.
                    if (arr != null) {
                        // Page 1 replaces the list; each later page is appended to it.
                        if (list != null && currpage == 1) {
                            list.clear();
                        }
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.optJSONObject(i);
                            VideoDetailHuoDongEntity entity = new VideoDetailHuoDongEntity();
                            entity.setVideoImg(obj.optString("videoImg"));
                            entity.setVideoId(obj.optInt("videoId"));
                            entity.setTitle(obj.optString("title"));
                            entity.setActivityId(obj.optInt("activityId"));
                            entity.setUserId(obj.optInt("userId"));
                            entity.setUserName(obj.optString("userName"));
                            entity.setUserPhoto(obj.optString("userPhoto"));
                            entity.setVideoUri(obj.optString("videoUri"));
                            entity.setLikeNum(obj.optInt("likeNum"));
                            list.add(entity);
                        }
                        // A fresh adapter is built each time so it carries the preUri from this
                        // response.
                        adapter = new VideoDetailHuoDongAdapter(context, activity, preUri, list, 0);
                        grid_list.setAdapter(adapter);
                    }
                } else {
                    HttpUtils.handleCode(result, ActiveMoreShowActivity.this, response);
                }
            }
        };
        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
    }
}
