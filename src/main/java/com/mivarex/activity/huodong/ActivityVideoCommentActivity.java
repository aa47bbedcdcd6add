/*
 * Shows a paged list of comments for one video and lets a logged-in user post a new comment.
 * getCommentInfoFromServer posts the video id and a page number. On a success result it stores
 * preUri, totalPages and currPage in fields, appends the entries to the shared list and hands that
 * list to the adapter. Pull-to-refresh and a successful post both reset page to 1, while load-more
 * advances page only while currPage is below totalPages. The handler stops the refresh and load
 * indicators through message codes 0 and 1.
 */
package com.mivarex.activity.huodong;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.adapter.ActivityVideoCommentAdapter;
import com.mivarex.entity.ActivityVideoCommentEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.RefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论频道
 */
public class ActivityVideoCommentActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ActivityVideoComment";
    private ImageView image_back;
    private RefreshLayout refresh_comment;
    private ListView list_comment;
    private EditText edit_comment;
    private Button btn_send;
    private ActivityVideoCommentAdapter adapter;
    private Activity activity;
    private Context context;
    /**
     * Read from the "videoId" extra with 0 as default, and sent as "id" by both the post request
     * and the paging request.
     */
    private int videoId;
    /**
     * Changed only by onRefresh, onLoad, the post success callback and the load-more failure
     * rollback.
     */
    private int page = 1;
    /**
     * Code 0 ends the pull-to-refresh spinner and code 1 ends the load-more indicator. The
     * messages are sent as soon as a request starts, so each indicator stops before the response
     * arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refresh_comment.setRefreshing(false);
                    break;
                case 1:
                    refresh_comment.setLoading(false);
                    break;
            }
        }
    };
    /**
     * Taken from the last successful paging response and passed to the adapter together with the
     * list.
     */
    private String preUri;
    /**
     * totalPages and currPage both start at 0, so a load-more before any response sees 0 >= 0,
     * shows the last-page toast and sends no request.
     */
    private int totalPages;
    private int currPage;
    private String comment;
    /**
     * Holds every page loaded so far. It is cleared only when a response reports currPage of 1 or
     * less.
     */
    private List<ActivityVideoCommentEntity> list = new ArrayList<>();
    private ImageView image_default;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_uservideocomment);
    }

    @Override
    protected void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        image_default = (ImageView) findViewById(R.id.image_default);
        refresh_comment = (RefreshLayout) findViewById(R.id.refresh_comment);
        list_comment = (ListView) findViewById(R.id.list_comment);
        edit_comment = (EditText) findViewById(R.id.edit_comment);
        btn_send = (Button) findViewById(R.id.btn_send);
    }

    @Override
    protected void initData() {
        activity = this;
        context = this;
        videoId = getIntent().getIntExtra("videoId", 0);

        //获取焦点
        refresh_comment.setFocusable(true);
        refresh_comment.setFocusableInTouchMode(true);
        refresh_comment.requestFocus();

        // 刷新
        refresh_comment.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
        refresh_comment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "刷新");
                // Restarting at page 1 makes the response report currPage 1, which clears the list
                // before the fresh entries are added.
                page = 1;
                getCommentInfoFromServer(page, 0);

                //发消息给handler
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });
        //加载
        refresh_comment.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                Log.i(TAG, "加载");
                // With totalPages 3 and currPage 3, no request is sent. With currPage 2, page
                // becomes 3 and type 1 is requested.
                if (currPage >= totalPages) {
                    Utils.shortToast(context, "已经是最后一页啦");

                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);

                } else {
                    //发消息给handler
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);

                    // page is advanced before the response and is rolled back on failure, so a
                    // failed load asks for that page again on the next attempt.
                    page = page + 1;
                    getCommentInfoFromServer(page, 1);
                }
            }
        });
        // The adapter stays empty until the first page response calls setData.
        adapter = new ActivityVideoCommentAdapter(context, activity);
        list_comment.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // The first page is requested as type 0, the same as a refresh.
        getCommentInfoFromServer(1, 0);
    }

    @Override
    protected void viewSetAdapter() {

    }

    @Override
    protected void widgetClick() {
        image_back.setOnClickListener(this);
        btn_send.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_send:
                // When checkIfNeedToGoRegister returns true, the comment is not read or sent.
                if (Utils.checkIfNeedToGoRegister(context)) {
                    Utils.shortToast(context, "您需要登录之后才可以发送评论");
                } else {
                    comment = edit_comment.getText().toString().trim();
                    if ("".equals(comment)) {
                        Utils.shortToast(context, "不可以发送空评论");
                    } else {
                        //刷新评论列表
                        adapter = new ActivityVideoCommentAdapter(context, activity);
                        adapter.setData(list, 0, preUri);
                        list_comment.setAdapter(adapter);
                        list_comment.setFocusable(false);
                        sendCommentToServer(comment);

                        edit_comment.setText("");
                        //收起键盘
                        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                break;
        }

    }

    /**
     * 发送评论
     *
     * @param comment
     */
    private void sendCommentToServer(String comment) {
        // The request body carries the video id and the trimmed, non-empty comment text.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", videoId);
            jsonObject.put("content", comment);
            HttpUtils.postRequest("appActivity/comment", jsonObject, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.shortToast(context, "你的网络不给力哦");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, "发送：" + response);
                    int result = response.optInt("result");
                    // Result 100 means success. HttpUtils.handleCode handles any other code, and
                    // the list is then not reloaded.
                    if (result == 100) {
                        Utils.shortToast(context, "评论成功");
                        // Fetching page 1 again rebuilds the list from scratch, so the new comment
                        // appears.
                        page = 1;
                        getCommentInfoFromServer(page, 0);
                    } else {
                        HttpUtils.handleCode(result, context, response);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取评论列表
     *
     * @param page
     */
    private void getCommentInfoFromServer(final int page, final int type) {
        // type 0 is used for the first load, refreshes and reloads after posting, and type 1 for
        // load-more. type is passed to adapter.setData and gates the page rollback. The page
        // parameter shadows the field, so the field is reached through
        // ActivityVideoCommentActivity.this.page.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", videoId);
            jsonObject.put("currPage", page);
            HttpUtils.postRequest("appActivity/commentPaging", jsonObject, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.shortToast(context, "您的网络不给力哦");
                    Log.e(TAG, "评论列表:" + errorResponse);
                    // The rollback applies only to load-more, and only while no later onLoad has
                    // moved the field on. For example, if the field is 3 and the request for page
                    // 3 fails, the field goes back to 2.
                    if (type == 1 && ActivityVideoCommentActivity.this.page == page) {
                        ActivityVideoCommentActivity.this.page = page - 1;
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e(TAG, "评论列表:" + response);
                    // arr starts as an empty array, so when the result is not 100 the final
                    // visibility check finds length 0 and shows the placeholder.
                    JSONArray arr = new JSONArray();
                    int result = response.optInt("result");
                    if (result == 100) {
                        preUri = response.optString("preUri");
                        totalPages = response.optInt("totalPages");
                        currPage = response.optInt("currPage");
                        arr = response.optJSONArray("list");
                        // Clearing depends on the currPage the server reports, not on the page
                        // that was requested.
                        if (currPage <= 1) {
                            list.clear();
                        }
                        if (arr != null) {
                            // An empty page shows the placeholder and does not call setData or
                            // notifyDataSetChanged.
                            if (arr.length() == 0) {
                                image_default.setVisibility(View.VISIBLE);
                            } else {
                                image_default.setVisibility(View.GONE);
                                for (int index = 0; index < arr.length(); index++) {
                                    JSONObject obj = arr.optJSONObject(index);
                                    ActivityVideoCommentEntity entity = new ActivityVideoCommentEntity();
                                    entity.setContent(obj.optString("content"));
                                    entity.setCreateTime(obj.optString("createTime"));
                                    entity.setId(obj.optInt("id"));
                                    entity.setUserId(obj.optInt("userId"));
                                    entity.setUserName(obj.optString("userName"));
                                    entity.setUserPhoto(obj.optString("userPhoto"));
                                    list.add(entity);
                                }
                                //评论列表展示
                                adapter.setData(list, type, preUri);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            image_default.setVisibility(View.VISIBLE);
                        }
                    } else {
                        HttpUtils.handleCode(response.optInt("result"), context, response);
                    }
                    // This check runs last and overrides the earlier visibility choices.
                    // optJSONArray gives null when "list" is missing or not an array, so the
                    // placeholder shows in that case too.
                    if (arr != null && arr.length() > 0) {
                        image_default.setVisibility(View.GONE);
                    } else {
                        image_default.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
