/*
 * Shows a paged list of mock exam entries with pull-to-refresh and load-more. getInfoFromServer
 * posts the page number to "appKao/index". It records the server's currPage and totalPages, clears
 * the list when page 1 or lower comes back, and otherwise appends the new entries. onLoad compares
 * those two values to decide whether to request the next page. Both gestures stop their spinners
 * right away through the Handler, without waiting for the reply. onCreateViewLazy must call
 * initView and initData before initRefreshView, because that step uses swipe_exam and context.
 */
package com.mivarex.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.ListView;

import com.mivarex.R;
import com.mivarex.adapter.AnalogyExamAdapter;
import com.mivarex.entity.AnalogyExamEntity;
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

public class AnalogyExamFragment extends LazyFragment {

    private static final String TAG = "AnalogyExamFragment";

    private Context context;
    private Activity activity;

    private RefreshLayout swipe_exam;
    private ListView list_exam;

    /**
     * Holds the entries of every page loaded so far. The whole list is handed to the adapter after
     * each successful reply.
     */
    private List<AnalogyExamEntity> list = new ArrayList<>();
    private AnalogyExamAdapter adapter;

    /**
     * Both totalPages and currPage start at 0 and are set only by a successful reply. Until then
     * onLoad sees 0 >= 0 and reports the last page without sending a request.
     */
    private int totalPages;
    private int currPage;
    /**
     * This is the page most recently requested. A refresh resets it to 1, a load increases it by
     * one, and a failed load may roll it back.
     */
    private int page = 1;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_analogyexam);
        initView();
        initData();
        initRefreshView();
        getData();
    }

    // 初始化view
    private void initView() {
        list_exam = (ListView) findViewById(R.id.listView);
        swipe_exam = (RefreshLayout) findViewById(R.id.swipe_exam);
    }

    private void initData() {
        // The application context is used for toasts and the adapter; the Activity itself is kept
        // separately for setData.
        context = getActivity().getApplicationContext();
        activity = getActivity();
    }

    private void initRefreshView() {
        // 为SwipeRefreshLayout设置监听回调
        swipe_exam.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        swipe_exam.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "刷新");
                // The refresh resets paging to page 1 with type 0. The message sent just after
                // stops the refresh spinner at once, not when the reply arrives.
                page = 1;
                getInfoFromServer(page, 0);
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });

        // 为SwipeRefreshLayout设置监听回调
        swipe_exam.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                Log.i(TAG, "加载");
                // Example: with currPage 3 and totalPages 3 no request is sent. With currPage 2
                // and totalPages 3, page becomes 3 and page 3 is requested.
                if (currPage >= totalPages) {
                    Utils.shortToast(context, "已经是最后一页啦");
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);

                    // page is advanced before the reply and rolled back if the request fails, so
                    // the next load asks for the same page again.
                    page = page + 1;
                    getInfoFromServer(page, 1);
                }
            }
        });

        /**
         * 适配器
         */
        adapter = new AnalogyExamAdapter(context);
        list_exam.setAdapter(adapter);
    }

    /**
     * 首次进来调用
     */
    private void getData() {
        // The first load requests page 1 as a refresh (type 0), so the list is cleared before the
        // entries are added.
        getInfoFromServer(1, 0);
    }

    /**
     * Created as a field, so it is bound to the thread that builds the fragment. Message 0 ends
     * the refresh state and message 1 ends the loading state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 刷新
                    swipe_exam.setRefreshing(false);
                    break;
                case 1:// 加载
                    swipe_exam.setLoading(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 请求网络数据
     *
     * @param page
     * @param type 0刷新 1加载
     */
    public void getInfoFromServer(final int page, final int type) {
        String uri = "appKao/index";

        JSONObject jsonObject = new JSONObject();
//        用于分页
        try {
            jsonObject.put("currPage", page);
            Log.i(TAG, "page==" + page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The rollback happens only if no later action has changed page. Example: a load
                // moves page from 2 to 3 and fails, so page returns to 2. If a refresh has reset
                // page to 1 in the meantime, it stays at 1.
                if (type == 1 && AnalogyExamFragment.this.page == page) {
                    AnalogyExamFragment.this.page = page - 1;
                }
                Utils.shortToast(context, "您的网络不给力哦！");
                Log.e(TAG, "errorResponse模拟考场:" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, "response模拟考场:" + response);
                if (response.optInt("result") == 100) {
                    // The paging state comes from the server's reply, not from the requested page,
                    // so onLoad's last-page check uses the server's values.
                    currPage = response.optInt("currPage");
                    totalPages = response.optInt("totalPages");
                    Log.i(TAG, "currPage==" + currPage);
                    // Clearing depends on the returned currPage, not on type. A reply for page 1
                    // replaces the list, and page 2 or later appends to it.
                    if (currPage <= 1) {
                        list.clear();
                    }
                    final JSONArray arrExam = response.optJSONArray("list");
                    Log.i(TAG, "length==" + (arrExam == null ? 0 : arrExam.length()));
                    // When the reply has no "list" array, the adapter is not updated, even if the
                    // list was just cleared.
                    if (arrExam != null) {
                        for (int i = 0; i < arrExam.length(); i++) {
                            JSONObject obj = arrExam.optJSONObject(i);
                            AnalogyExamEntity entity = new AnalogyExamEntity();
                            entity.setTeacherPhoto(obj.optString("teacherPhoto"));
                            entity.setKaoChangId(obj.optInt("kaoChangId"));
                            entity.setKaoChangName(obj.optString("kaoChangName"));
                            entity.setKaoName(obj.optString("kaoName"));
                            entity.setKaoType(obj.optInt("kaoType"));
                            entity.setPrice(obj.optInt("price"));
                            entity.setScore(obj.optInt("score"));
                            entity.setTeacherId(obj.optInt("teacherId"));
                            entity.setTitle(obj.optString("title"));
                            entity.setTvideoId(obj.optInt("tvideoId"));
                            entity.setTvideoImg(obj.optString("tvideoImg"));
                            entity.setUserId(obj.optInt("userId"));
                            entity.setVideoId(obj.optInt("videoId"));
                            entity.setVideoImg(obj.optString("videoImg"));
                            entity.setTeacherLevel(obj.optString("teacherLevel"));
                            entity.setTeacherName(obj.optString("teacherName"));
                            entity.setUserName(obj.optString("userName"));
                            entity.setArtType(obj.optInt("artType"));
                            entity.setSubArtType(obj.optInt("subArtType"));
                            list.add(entity);
                        }
                        // The full accumulated list is passed along with type (0 refresh, 1 load)
                        // and the Activity.
                        adapter.setData(list, type, activity);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Any result other than 100 is passed to HttpUtils.handleCode with the full
                    // response.
                    HttpUtils.handleCode(response.optInt("result"), context, response);
                }
            }
        };
        // The post is asynchronous, so currPage and totalPages change only when the reply arrives.
        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
    }
}
