/*
 * Shows the user's interview videos as a paged list with pull-to-refresh and load-more.
 * getMyVideoInfoFromServer posts a page number and carries a type: 0 for the first load and for
 * pull-to-refresh, 1 for load-more. On result 100 it records the server's currPage and totalPages
 * and clears the list when currPage is 1 or less. It then appends the returned entries and passes
 * the whole list, the type and preUri to the single InterViewAdapter created in initData. The page
 * field holds the page last asked for, while currPage and totalPages decide whether load-more
 * sends a request. A Handler stops the refresh indicator on message 0 and the loading indicator on
 * message 1.
 */
package com.mivarex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.adapter.InterViewAdapter;
import com.mivarex.entity.InterviewEntity;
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

public class InterViewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "InterViewActivity";
    private ImageView image_back;
    private ImageView image_default;
    private RefreshLayout swipe_interview;
    private ListView list_interview;
    private List<InterviewEntity> list = new ArrayList<InterviewEntity>();
    private InterViewAdapter adapter;
    private Context context;
    /**
     * The same object as context, kept under the Activity type because the adapter's setData takes
     * one.
     */
    private Activity activity;
    /**
     * Page last requested; every getMyVideoInfoFromServer call sets it, and a failed load-more can
     * roll it back.
     */
    private int page;
    private String preUri;
    /**
     * Both come from the last successful reply and start at 0, so a load-more before any reply
     * finds 0 >= 0 and reports the last page.
     */
    private int currPage;
    private int totalPages;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_interview);
    }

    @Override
    protected void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        swipe_interview = (RefreshLayout) findViewById(R.id.swipe_interview);
        list_interview = (ListView) findViewById(R.id.list_interview);
        image_default = (ImageView) findViewById(R.id.image_default);
    }

    @Override
    protected void initData() {
        context = this;
        activity = this;

        // 关闭指定类的activity
        PingYiGuoApplication.destoryActivity("choose");

        swipe_interview.setColorSchemeResources(R.color.swipe_color_1,
                R.color.swipe_color_2, R.color.swipe_color_3,
                R.color.swipe_color_4);
        swipe_interview.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Log.i(TAG, "刷新");
                // Pull-to-refresh restarts at page 1 with type 0; when the reply's currPage is 1
                // or less, the earlier rows are cleared.
                page = 1;
                getMyVideoInfoFromServer(page, 0);

                // Sent right after the request is issued, so the refresh indicator stops without
                // waiting for the reply.
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });

        swipe_interview.setOnLoadListener(new RefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                Log.i(TAG, "加载");
                // With currPage 3 and totalPages 3, for example, no request is made and only the
                // toast is shown.
                if (currPage >= totalPages) {
                    Utils.shortToast(context, "已经是最后一页啦");

                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);

                } else {
                    // The loading indicator is stopped before the request runs, just as in the
                    // last-page branch.
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    // page goes up before the request and is undone on failure, so a failed
                    // load asks for that page again next time.
                    page++;
                    getMyVideoInfoFromServer(page, 1);
                }
            }
        });

        // Created once; later replies only feed it new data through setData.
        adapter = new InterViewAdapter(context);
        list_interview.setAdapter(adapter);
    }

    /**
     * Message 0 ends pull-to-refresh and message 1 ends load-more; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    swipe_interview.setRefreshing(false);
                    break;
                case 1:
                    swipe_interview.setLoading(false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void loadData() {
        // The first load asks for page 1 with type 0, like a refresh, but touches no indicator.
        getMyVideoInfoFromServer(1, 0);
    }

    @Override
    protected void viewSetAdapter() {

    }

    @Override
    protected void widgetClick() {
        image_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back: // 返回
                this.finish();
                break;


            default:
                break;
        }
    }

    /**
     * 获取面试列表
     */
    public void getMyVideoInfoFromServer(final int page, final int type) {
        // Records the requested page so a failed load-more can tell whether a newer request has
        // changed it since.
        this.page = page;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("currPage", page);

            HttpUtils.postRequest("appKao/myVideoList", jsonObject, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable,
                            errorResponse);
                    // Rolls back only a load-more whose page is still current: if page 3 fails
                    // while the field is 3 it becomes 2, but if a refresh has since set it to 1
                    // the field is kept.
                    if (type == 1 && InterViewActivity.this.page == page) {
                        InterViewActivity.this.page = page - 1;
                    }
                    Log.e(TAG, "error面试：" + errorResponse);
                    if (list.isEmpty()) {
                        image_default.setVisibility(View.VISIBLE);
                        swipe_interview.setVisibility(View.GONE);
                    }
                    // On failure the list is hidden behind the default image only when
                    // no earlier pages were loaded.
                    Utils.shortToast(context, "你的网络不给力哦");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, "response面试：" + response);
                    if (response.optInt("result") == 100) {
                        preUri = response.optString("preUri");
                        // The server's page number, not the requested one, decides whether rows
                        // are replaced or appended.
                        currPage = response.optInt("currPage");
                        totalPages = response.optInt("totalPages");

                        Log.i(TAG, "currPage==" + currPage);
                        // Page 1, or a missing value read as 0, replaces the rows; higher pages
                        // append to them.
                        if (currPage <= 1) {
                            list.clear();
                        }


                        JSONArray arr = response.optJSONArray("list");
                        // A missing array leaves the views and the adapter unchanged, though the
                        // list may already have been cleared just above.
                        if (arr != null) {
                            // An empty array hides the list behind the default image whichever
                            // page was asked for.
                            if (arr.length() == 0) {
                                image_default.setVisibility(View.VISIBLE);
                                swipe_interview.setVisibility(View.GONE);
                            } else {
                                image_default.setVisibility(View.GONE);
                                swipe_interview.setVisibility(View.VISIBLE);

                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.optJSONObject(i);
                                    InterviewEntity entity = new InterviewEntity();
                                    entity.setCreateTime(obj
                                            .optString("createTime"));
                                    entity.setScore(obj.optInt("score"));
                                    entity.setStatus(obj.optInt("status"));
                                    entity.setTitle(obj.optString("title"));
                                    entity.setTvideoId(obj.optInt("tvideoId"));
                                    entity.setTvideoImg(obj
                                            .optString("tvideoImg"));
                                    entity.setVideoId(obj.optInt("videoId"));
                                    entity.setVideoImg(obj.optString("videoImg"));
                                    entity.setContent(obj.optString("content"));
                                    entity.setKaoType(obj.optInt("kaoType"));
                                    entity.setKaoChangId(obj.optInt("kaoChangId"));
                                    entity.setKaoTargetId(obj
                                            .optInt("kaoTargetId"));
                                    entity.setOrderId(obj.optInt("orderId"));
                                    list.add(entity);
                                }

                                // The adapter gets the full accumulated list every time, together
                                // with the type of the request that produced it.
                                adapter.setData(list, type, activity, preUri);
                                adapter.notifyDataSetChanged();
                            }
                        }

                    } else {
                        // Any result other than 100 is handed to HttpUtils.handleCode with this
                        // activity as context.
                        HttpUtils.handleCode(response.optInt("result"),
                                context, response);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
