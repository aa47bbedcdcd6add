/*
 * Shows a paged list of teacher videos fetched from appShow/teacherVideo in a list with
 * pull-to-refresh and load-more. onCreateViewLazy requests page 1 and binds the adapter to
 * onlineClassList, which the response handler fills in place. A reply whose currPage is 1 or less
 * replaces the list; any later page is appended. Refresh resets page to 1, and load-more raises it
 * unless the last reply's currPage already reached totalPages. Both stop their progress indicator
 * at once through the Handler rather than waiting for the reply.
 */
package com.mivarex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.ListView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.adapter.OnlineClassAdapter;
import com.mivarex.entity.OnlineClassEntity;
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

public class OnlineClassFragment extends LazyFragment {
    private static final String TAG = "OnlineClassFragment";
    private ListView mLv_onlineClass;
    private OnlineClassAdapter adapter;//在线课堂视频选调界面的适配器
    /**
     * The adapter keeps this same list, so it must be changed in place, never reassigned, for
     * notifyDataSetChanged to show new rows.
     */
    private List<OnlineClassEntity> onlineClassList = new ArrayList<>();//在线课堂列表
    private ImageLoader imageLoader;
    private DisplayImageOptions mOptionsVideoDisPlayImage;
    /**
     * The page most recently asked for. currPage and totalPages below come from the last
     * successful reply instead.
     */
    private int page = 1;
    //下啦与加载
    private RefreshLayout refreshLayout;
    /**
     * Both start at 0, so until a reply succeeds, load-more sees 0 >= 0 and shows the last-page
     * toast.
     */
    private int currPage;//当前页数
    private int totalPages;//总页数
    /**
     * Created on the fragment's construction thread and used from UI listeners. what 0 ends the
     * refresh spinner, what 1 ends the loading footer, and other values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refreshLayout.setRefreshing(false);
                    break;
                case 1:
                    refreshLayout.setLoading(false);
                    break;
            }

        }
    };

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // 设置后台的布局文件
        setContentView(R.layout.fragment_onlineclass);
        //初始化 图片加载框架
        imageLoader = ImageLoader.getInstance();
        mOptionsVideoDisPlayImage = ImageLoaderUtils.asyncImageMingshiFang();
        //初始化adapter
        adapter = new OnlineClassAdapter(getActivity(), onlineClassList);
        mLv_onlineClass = (ListView) findViewById(R.id.listView);// 获取相应的列表
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh);//找到刷新和加载布局
        //拿到数据
        getInfoFromServer(0, 0, 1);
        Log.e(TAG, adapter + "");
        Log.e(TAG, onlineClassList + "");
        mLv_onlineClass.setAdapter(adapter);
        initRefreshView();
    }

    /**
     * 下啦刷新和上啦加载
     */
    private void initRefreshView() {
        refreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
        //刷新监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "刷新");
                // Resetting to 1 makes the next load-more ask for page 2 again.
                page = 1;
                //拿数据
                getInfoFromServer(0, 0, page);
                // The spinner is stopped by a message posted straight away, not when the refresh
                // reply arrives.
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);

            }
        });
        //加载监听
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                Log.i(TAG, "加载");
                // For example, a last reply with currPage 3 and totalPages 3 gives the toast and
                // no request; with currPage 2 it asks for page + 1.
                if (currPage >= totalPages) {
                    Utils.shortToast(getActivity().getApplicationContext(), "已经是最后一页啦");
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    // page is raised before the request and rolled back if the request fails, so
                    // the next try asks for the same page again.
                    page++;
                    getInfoFromServer(0, 0, page);
                }

            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取在线课堂的数据
     *
     * @param artType:分别表示艺术类型的获取
     * @param subArtType
     * @param page 请求的页码
     */
    public void getInfoFromServer(int artType, int subArtType, final int page) {
        // artType is sent as "type", the page as "currPage" and subArtType as "num", with "number"
        // fixed at 0.
        String uri = "appShow/teacherVideo";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", artType);
            jsonObject.put("currPage", page);
            jsonObject.put("num", subArtType);
            jsonObject.put("number", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The rollback happens only if no other request has moved the page meanwhile. For
                // example, load-more raises page to 3 and that request fails: page goes back to 2,
                // so the next load asks for 3 again. If a refresh has already reset page to 1, the
                // failure leaves it at 1. Page 1 is never rolled back.
                if (page > 1 && OnlineClassFragment.this.page == page) {
                    OnlineClassFragment.this.page = page - 1;
                }
                Utils.shortToast(PingYiGuoApplication.getInstance(), "您的网络不给力哦！");
                Log.e(TAG, "errorResponse:" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // 100 means success; other codes go to HttpUtils.handleCode with no change to the
                // list or page.
                if (response.optInt("result") == 100) {
                    Log.e(TAG, "OnlineClassFragment:" + response);
                    currPage = response.optInt("currPage");
                    totalPages = response.optInt("totalPages");
                    JSONArray arr = response.optJSONArray("list");
                    // This decision uses the currPage the server sent back, not the requested
                    // page. A reply with no currPage reads as 0 and so also clears the list.
                    if (currPage <= 1) {
                        onlineClassList.clear();
                    }
                    //这里做处理一旦服务器给返回来的界面是空的就不要在去添加
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject job = arr.optJSONObject(i);
                            OnlineClassEntity entity = new OnlineClassEntity();
                            entity.setVideoTime(job.optLong("videoTime"));
                            entity.setVideoImg(job.optString("videoImg"));
                            entity.setVideoUri(job.optString("videoUri"));
                            entity.setArtType(job.optInt("artType"));
                            entity.setTeacherName(job.optString("teacherName"));
                            entity.setVtag(job.optString("vtag"));
                            entity.setTitle(job.optString("title"));
                            entity.setLikeNum(job.optInt("likeNum"));
                            entity.setVideoWImg(job.optString("videoWImg"));
                            entity.setVideoId(job.optInt("videoId"));
                            entity.setClickNum(job.optInt("clickNum"));
                            entity.setTeacherId(job.optInt("teacherId"));
                            entity.setSubArtName(job.optString("subArtName"));
                            entity.setLevelName(job.optString("levelName"));
                            entity.setArtName(job.optString("artName"));
                            onlineClassList.add(entity);
                        }
                    }
                    // Called even when "list" is missing, so a first-page reply without items
                    // empties the visible list.
                    adapter.notifyDataSetChanged();
                } else {
                    HttpUtils.handleCode(response.optInt("result"), PingYiGuoApplication.getInstance(), response);
                }
            }
        };
        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
    }
}
