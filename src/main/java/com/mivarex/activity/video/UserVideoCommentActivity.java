/*
 * Shows the paged comment list for one video and lets a logged-in user who is not a teacher post a
 * new comment. initData turns the intent's intentType into the videoType sent with every request
 * and wires pull-to-refresh and load-more; loadData then fetches page 1. getCommentInfoFromServer
 * handles every list reply: a reply for server page 1 or lower replaces the shared list, later
 * pages are appended, and the list is passed to the adapter with the caller's type flag. Posting
 * goes through sendCommentToServer, and its success triggers a page-1 reload.
 */
package com.mivarex.activity.video;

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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.adapter.UserVideoCommentAdapter;
import com.mivarex.entity.UserVideoCommentEntity;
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

public class UserVideoCommentActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserVideoComment";
    private ImageView image_back;
    private RefreshLayout refresh_comment;
    private ListView list_comment;
    private EditText edit_comment;
    private Button btn_send;

    private Activity activity;
    private Context context;

    private LinearLayout relative_comment;

    private UserVideoCommentAdapter adapter;

    /**
     * Taken from the "videoId" extra, 0 if absent, and sent as "id" in every request.
     */
    private int videoId;
    private int intentType;
    /**
     * Set in initData: intentType 1 gives 2, and any other value gives 1, including a missing
     * extra, which reads as 0.
     */
    private int videoType;
    /**
     * Page the client last asked for. A load-more raises it before its request, and a failed
     * load-more lowers it back.
     */
    private int page = 1;
    /**
     * currPage and totalPages come from the latest successful reply and both stay 0 until then. A
     * load made before the first reply therefore ends at the last-page toast, because 0 >= 0.
     */
    private int currPage;
    private int totalPages;
    /**
     * Replaced by each successful list reply and passed to the adapter. It is null before the
     * first such reply, which is what the send button hands to the new adapter if pressed that
     * early.
     */
    private String preUri;
    private String comment;

    /**
     * Read once when the activity object is built, before any lifecycle method runs; the value 1
     * hides the comment input in initView.
     */
    private int isTeacher = PingYiGuoApplication.getInstance().getIsTeacher();//是否老师

    @Override
    protected void setView() {
        setContentView(R.layout.activity_uservideocomment);
    }

    @Override
    protected void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);  //返回
        refresh_comment = (RefreshLayout) findViewById(R.id.refresh_comment);
        list_comment = (ListView) findViewById(R.id.list_comment);
        edit_comment = (EditText) findViewById(R.id.edit_comment);
        btn_send = (Button) findViewById(R.id.btn_send);
        relative_comment = (LinearLayout) findViewById(R.id.relative_comment);
        if (isTeacher == 1) { //老师不可见
            relative_comment.setVisibility(View.GONE);
        } else { //用户可见
            relative_comment.setVisibility(View.VISIBLE);
        }
    }

    //  发送Message以及初始化Handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refresh_comment.setRefreshing(false);//设置不加载
                    break;
                case 1:
                    refresh_comment.setLoading(false);
                    break;
            }
        }
    };

    /**
     * Shared by every reply: page-1 replies clear it and later ones append to it, and the adapter
     * is given this same object.
     */
    private List<UserVideoCommentEntity> list = new ArrayList<UserVideoCommentEntity>();

    @Override
    protected void initData() {
        activity = this;
        context = this;
        //获取videoId
        videoId = getIntent().getIntExtra("videoId", 0);
        intentType = getIntent().getIntExtra("intentType", 0);
        if (intentType == 1) {
            videoType = 2;
        } else {
            videoType = 1;
        }

        // 初始化RefreshView
        refresh_comment.setFocusable(true);
        refresh_comment.setFocusableInTouchMode(true);
        refresh_comment.requestFocus();
        refresh_comment.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3,
                R.color.swipe_color_4);
        refresh_comment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                Log.i(TAG, "刷新");
                // A pull-down resets page to 1 and fetches with type 0, so the reply clears and
                // refills the list.
                page = 1;
                getCommentInfoFromServer(page, 0);
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });
        refresh_comment.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            public void onLoad() {
                Log.i(TAG, "加载");
                // Compares the server's last currPage with totalPages, not the local page field.
                if (currPage >= totalPages) {
                    Utils.shortToast(context, "已经是最后一页啦");
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    // Raised before the reply arrives and lowered again if the request fails.
                    page++;
                    getCommentInfoFromServer(page, 1);
                }
            }
        });
        // This adapter gets its rows only through setData, called from the list callback and the
        // send button.
        adapter = new UserVideoCommentAdapter(context, activity);
        list_comment.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        getCommentInfoFromServer(1, 0);
    }

    @Override
    protected void viewSetAdapter() {

    }

    @Override
    protected void widgetClick() {
        //事件监听
        image_back.setOnClickListener(this);//返回
        btn_send.setOnClickListener(this);//发送
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:  //返回
                finish();
                break;
            case R.id.btn_send:  //发送
                // The login check comes first. After trimming, an empty or whitespace-only comment
                // is rejected before anything is sent.
                if (Utils.checkIfNeedToGoRegister(context)) { //未登录
                    Utils.shortToast(context, "您需要登录之后才可以发送评论");
                } else {
                    comment = edit_comment.getText().toString().trim().toString();
                    if ("".equals(comment)) {
                        Utils.shortToast(context, "不可以发送空评论");
                    } else {
                        // The new adapter is given the rows already held, so the list stays shown
                        // until the reload after a successful post refills it.
                        adapter = new UserVideoCommentAdapter(context, activity);
                        adapter.setData(list, 0, preUri);
                        list_comment.setAdapter(adapter);
                        list_comment.setFocusable(false);
                        // The post starts before the field is cleared; the text was already copied
                        // into comment.
                        sendCommentToServer(comment);
                        edit_comment.setText("");
                        // 隐藏软键盘
                        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送评论
     */
    private void sendCommentToServer(String comment) {
        // The body is {type: videoType, content, id: videoId}. The puts share one try block with
        // the request, so a JSONException would skip the post.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", videoType);
            jsonObject.put("content", comment);
            jsonObject.put("id", videoId);
            HttpUtils.postRequest("appV4/videoComment", jsonObject, new JsonHttpResponseHandler() {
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
                    // On result 100 the list is reloaded from page 1 with type 0, which clears and
                    // refills it so the new comment shows.
                    if (result == 100) {
                        Utils.shortToast(context, "评论成功");
                        getCommentInfoFromServer(1, 0);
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
     */
    private void getCommentInfoFromServer(final int page, final int type) {

        // The page parameter shadows the field of the same name, so the callbacks reach the field
        // through UserVideoCommentActivity.this.page. type is 0 for first loads and refreshes and
        // 1 for load-more, and is used only for the rollback and for setData.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", videoId);
            jsonObject.put("type", videoType);
            jsonObject.put("currPage", page);
            HttpUtils.postRequest("appV4/videoCommentPaging", jsonObject, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.shortToast(context, "您的网络不给力哦");
                    Log.e(TAG, "评论列表:" + errorResponse);
                    // Rolls back only a failed load-more that is still the latest one. Example:
                    // page is raised to 3 and the request for 3 fails while the field is still 3,
                    // so the field becomes 2 and the next load asks for 3 again.
                    if (type == 1 && UserVideoCommentActivity.this.page == page) {
                        UserVideoCommentActivity.this.page = page - 1;
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e(TAG, "评论列表:" + response);
                    if (response.optInt("result") == 100) {
                        // preUri, totalPages and currPage are taken from every successful reply,
                        // whatever page was requested.
                        preUri = response.optString("preUri");
                        totalPages = response.optInt("totalPages");
                        currPage = response.optInt("currPage");
                        JSONArray arr = response.optJSONArray("list");
                        // The server's currPage decides, not the requested page: 1 or lower,
                        // including 0 when the field is missing, replaces the list, and anything
                        // higher appends to it.
                        if (currPage <= 1) {
                            list.clear();
                        }
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.optJSONObject(i);
                                UserVideoCommentEntity entity = new UserVideoCommentEntity();
                                entity.setContent(obj.optString("content"));     //评论内容
                                entity.setCreateTime(obj.optString("createTime"));//评论时间
                                entity.setID(obj.optInt("ID"));//ID
                                entity.setUserId(obj.optInt("userId"));//用户ID
                                entity.setUserName(obj.optString("userName"));//用户名字
                                entity.setUserPhoto(obj.optString("userPhoto"));//用户头像
                                list.add(entity);
                            }
                            // setData and the redraw run only when the reply carries a "list"
                            // array.
                            adapter.setData(list, type, preUri);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        HttpUtils.handleCode(response.optInt("result"), context, response);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
