/*
 * Shows a paged list of question entries of one category, fetched from the server, with
 * pull-to-refresh and load-more at the bottom. initData reads the category from the launching
 * intent and wires the refresh and load listeners, and loadData requests the first page. Each
 * request goes through getInfoFromServer. Its response callback records the server's currPage and
 * totalPages, clears knowList when page one comes back, then appends parsed entries and hands the
 * list to the adapter. Those page counters gate later load-more requests. Item clicks read from
 * the same knowList by position to open the detail screen.
 */
package com.mivarex.activity.know;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.adapter.MoreAskAdapter;
import com.mivarex.entity.KnowEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.Utils;
import com.mivarex.view.RefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreAskActivity extends BaseActivity {
    private static final String TAG = "MoreAskActivity";
    /**
     * Message codes sent to the handler; they are also passed to getInfoFromServer as the request
     * kind, which tells the adapter and the failure path whether a page is being appended.
     */
    private static final int LOAD = 1;
    private static final int REFRESH = 0;
    private ImageView image_back;
    private TextView tv_fragmentknow;
    private ImageView image_default;
    private Context context;
    private ListView mLv_Know;
    private RefreshLayout refresh_know;
    private MoreAskAdapter adapter;
    private String preUri;
    /**
     * Set on each item click and copied into the detail intent.
     */
    private int problemId;
    /**
     * Next page number to request; it starts at 1, goes up by one per load-more, and is set back
     * after a failed load-more.
     */
    private int page;
    /**
     * The server reports these two values in every successful result; both stay 0 until the first
     * success arrives.
     */
    private int totalPages;
    private int currPage;
    private int artType;

    private Activity activity;
    /**
     * Runs on the main thread and only turns off the spinner of the matching gesture: a REFRESH
     * message ends the pull indicator and a LOAD message ends the bottom loading state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH:
                    refresh_know.setRefreshing(false);
                    break;

                case LOAD:
                    refresh_know.setLoading(false);
                    break;
            }
        }
    };

    @Override
    protected void setView() {
        setContentView(R.layout.fragment_know);
    }

    @Override
    protected void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        image_default = (ImageView) findViewById(R.id.image_default);
        tv_fragmentknow = (TextView) findViewById(R.id.tv_fragmentknow);
        mLv_Know = (ListView) findViewById(R.id.lv_Know);
        refresh_know = (RefreshLayout) findViewById(R.id.refresh_know);
    }

    @Override
    protected void initData() {
        context = MoreAskActivity.this;
        activity = MoreAskActivity.this;
        // Category sent as "type" in every request; it defaults to 0 when the intent has no such
        // extra.
        artType = getIntent().getIntExtra("type", 0);
        tv_fragmentknow.setText("更多知道");
        image_back.setVisibility(View.VISIBLE);
        refresh_know.setColorSchemeResources(R.color.swipe_color_1,
                R.color.swipe_color_2, R.color.swipe_color_3,
                R.color.swipe_color_4);
        refresh_know
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i(TAG, "刷新");
                        // A refresh always goes back to the first page, so the response clears the
                        // list and does not append to it.
                        page = 1;
                        getInfoFromServer(page, REFRESH);
                        // The stop message is posted right after the request is queued, so the
                        // indicator is cleared without waiting for the server's reply.
                        Message msg = Message.obtain();
                        msg.what = REFRESH;
                        handler.sendMessage(msg);
                    }
                });
        refresh_know.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                Log.i(TAG, "加载");
                // Uses the counters from the last successful response. For example, with currPage
                // 3 and totalPages 3 no request is sent and only a toast shows. Before any success
                // both are 0, so a load attempt also lands here.
                if (currPage >= totalPages) {
                    Utils.shortToast(context, "已经是最后一页啦");
                    Message msg = Message.obtain();
                    msg.what = LOAD;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = LOAD;
                    handler.sendMessage(msg);
                    // The counter is raised before the request, so a failure has to undo it (see
                    // onFailure).
                    page++;

                    getInfoFromServer(page, LOAD);
                }
            }
        });
        adapter = new MoreAskAdapter(context, activity);
        mLv_Know.setAdapter(adapter);
    }

    @Override
    protected void viewSetAdapter() {
    }

    @Override
    protected void widgetClick() {
        mLv_Know.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The click position is used as an index into knowList, so it relies on the list
                // rows matching knowList in the same order.
                problemId = knowList.get(position).getProblemId();
                Intent intent = new Intent(MoreAskActivity.this,
                        KnowDetialActivity.class);
                intent.putExtra("problemId", problemId);
                intent.putExtra("userId", SharedPrefer.getUserId());
                intent.putExtra("type",knowList.get(position).getSubArtName());
                intent.putExtra("bigType",knowList.get(position).getArtName());
                startActivity(intent);
            }
        });
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    @Override
    protected void loadData() {
        // keep the page counter in step with the first page loaded
        page = 1;
        getInfoFromServer(page, REFRESH);
    }

    /**
     * Holds every entry loaded so far across pages. Response callbacks write to it and the item
     * click listener reads from it.
     */
    private List<KnowEntity> knowList = new ArrayList<>();

    /**
     * The page and type parameters are captured by the callbacks, so each response is judged
     * against the request that produced it and not against the field values at the time it
     * arrives.
     */
    public void getInfoFromServer(final int page, final int type) {

        String uri = "appProblem/problemInfoByType";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("currPage", page);
            jsonObject.put("type", artType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Rolls back a failed load-more only while the field still holds this request's
                // page. For example, if page went from 2 to 3 and page 3 failed, page becomes 2
                // again and the next load retries page 3. If a refresh has since reset page to 1,
                // it is left alone.
                if (type == LOAD && MoreAskActivity.this.page == page) {
                    MoreAskActivity.this.page = page - 1;
                }
                Utils.shortToast(MoreAskActivity.this, "您的网络不给力哦！");
                Log.e(TAG, "errorResponse:" + errorResponse);
                // The placeholder replaces the list only when nothing has loaded yet; a failed
                // later page keeps the rows already shown.
                if (knowList.isEmpty()) {
                    image_default.setVisibility(View.VISIBLE);
                    refresh_know.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e(TAG, "response更多知道:" + response);
                // Only a result of 100 is parsed as data; any other code is passed to
                // HttpUtils.handleCode with the full response.
                if (response.optInt("result") == 100) {
                    preUri = response.optString("preUri");
                    currPage = response.optInt("currPage");
                    totalPages = response.optInt("totalPages");
                    // The server's currPage decides whether the list is replaced. Page 1 (or a
                    // missing value, read as 0) starts a fresh list, and higher pages append.
                    if (currPage <= 1) {
                        knowList.clear();
                    }
                    JSONArray arr = response.optJSONArray("list");

                    if (arr != null) {
                        // An empty array on any page hides the whole list and shows the
                        // placeholder image.
                        if (arr.length() == 0) {
                            image_default.setVisibility(View.VISIBLE);
                            refresh_know.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.optJSONObject(i);

                                KnowEntity entity = new KnowEntity();
                                entity.setArtType(obj.optInt("artType"));
                                entity.setPhotoUri(obj.optString("photoUri"));
                                entity.setProblemId(obj.optInt("problemId"));
                                entity.setUserId(obj.optInt("userId"));
                                entity.setTitle(obj.optString("title"));
                                entity.setReplyTitle(obj.optString("replyTitle"));
                                entity.setReplyUserName(obj.optString("replyUserName"));
                                entity.setUserName(obj.optString("userName"));

                                entity.setCommentNum(obj.optInt("commentNum"));
                                entity.setReadNum(obj.optInt("readNum"));
                                entity.setCreateTime(obj.optLong("createTime"));
                                entity.setSubArtName(obj.optString("subArtName"));
                                entity.setArtName(obj.optString("artName"));

                                knowList.add(entity);
                            }

                            // The adapter receives the request kind and preUri along with the
                            // list, so it can tell a refresh from an append and resolve photo
                            // paths. A missing "list" array skips this step and leaves the adapter
                            // unchanged.
                            adapter.setData(knowList, type, preUri);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    HttpUtils.handleCode(response.optInt("result"), MoreAskActivity.this, response);

                }
            }

        };
        // The callbacks above fire later; this method returns before the response arrives.
        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
    }
}
