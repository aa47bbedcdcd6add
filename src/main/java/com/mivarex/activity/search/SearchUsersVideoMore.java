/*
 * Shows a paged list of videos found for a search string that arrives as the "searchString" intent
 * extra, and opens a video's detail screen when a row is tapped. initData builds the adapter over
 * searchUsersVideoList, and loadData then requests page 1 and wires the pull and load-more
 * gestures, so initData must run first. Each successful reply from "appSearch/more" appends its
 * rows to that shared list and notifies the adapter; nothing in this class clears the list. The
 * page and hasMore fields are read by the load listener and updated by the request callbacks, and
 * together they decide whether another page is asked for.
 */
package com.mivarex.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.entity.SearchUsersVideoEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.CircleImageView;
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

/**
 * 搜索---更多视频
 */

public class SearchUsersVideoMore extends BaseActivity {
    private static final String TAG = "SearchUsersVideoMore";
    /**
     * Last page requested. It starts at 1 to match the first request in loadData, is raised by
     * each load-more and is lowered again when that request fails.
     */
    private int page = 1;
    /**
     * Copied from the last successful reply, and only the value 1 lets a load-more go out. It
     * stays 0 until the first reply, so a load made before then shows the last-page toast.
     */
    private int hasMore = 0;
    private ImageView iv_back;
    private ListView listview;
    private RefreshLayout refresh;//下拉刷新
    private String searchString;
    private SearchUsersVideoAdapter searchUsersVideoAdapter;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptionsUserHeadImage;//视频头像
    private DisplayImageOptions mOptionsVideoImage;//视频封面
    /**
     * Host prefix set in initData and put in front of every avatar and cover path the adapter
     * loads.
     */
    private String preUri;


    // 用来保存服务器返回的数据的collection
    private List<SearchUsersVideoEntity> searchUsersVideoList = new ArrayList<>();
    // 用来处理listView的下拉刷新的handler
    private Handler handler = new Handler() {
        // Posted to by the listeners below: what 0 hides the pull-down spinner, what 1 hides the
        // load-more footer, and any other value is ignored.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refresh.setRefreshing(false);
                    break;
                case 1:
                    refresh.setLoading(false);
                    break;
            }
        }
    };

    /**
     * Sets the spinner colours and both gesture listeners. It calls notifyDataSetChanged on
     * searchUsersVideoAdapter, so it must run after initData has created it.
     */
    private void initRefreshView() {
        // 下拉刷新
        refresh.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-down only posts message 0 to stop the spinner; it sends no request and
                // leaves the list as it is.
                Log.i(TAG, "刷新");
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });
        refresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                Log.i(TAG, "加载");
                Log.i(TAG, "page==" + page);
                // Any hasMore other than 1, including the 0 held before any reply, ends paging
                // here. In both branches the footer is closed at once, without waiting for a
                // request.
                if (hasMore != 1) {
                    Utils.shortToast(SearchUsersVideoMore.this, "已经是最后一页啦");
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    // The page number is raised before the reply arrives; if the request fails it
                    // is lowered again, so the next load asks for the same page.
                    page++;
                    getInfoFromServer(searchString, page);
                }
            }
        });
        searchUsersVideoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_usersvideomore);
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        listview = (ListView) findViewById(R.id.listview);
        refresh = (RefreshLayout) findViewById(R.id.refresh);
    }

    @Override
    protected void initData() {
        mImageLoader = ImageLoader.getInstance();
        mOptionsUserHeadImage = ImageLoaderUtils.asyncImageCircle();
        mOptionsVideoImage = ImageLoaderUtils.asyncImageFang();
        preUri = PingYiGuoApplication.getInstance().getPreUri();
        // Sent as "str" in every request and used again by the adapter to highlight titles; it is
        // null if the launching intent has no such extra.
        searchString = getIntent().getStringExtra("searchString");
        searchUsersVideoAdapter = new SearchUsersVideoAdapter(this, searchUsersVideoList);
        listview.setAdapter(searchUsersVideoAdapter);
        Log.e(TAG, searchString);
    }

    @Override
    protected void loadData() {
        //发送请求,获取数据
        getInfoFromServer(searchString, 1);
        //设置下拉刷新
        initRefreshView();
    }

    @Override
    protected void viewSetAdapter() {
    }

    @Override
    protected void widgetClick() {
        /**
         * 返回
         */
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 入参
     * "str" :   //搜索的关键词
     * "type" :   //视频类型
     * "currPage" : 1  //当前页
     */
    public void getInfoFromServer(String searchString, final int currPage) {
        // Builds the body {str, type 7, currPage} and posts it. The callbacks run later and change
        // this activity's list, page and hasMore fields.
        String uri = "appSearch/more";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("str", searchString);
            jsonObject.put("type", 7);
            jsonObject.put("currPage", currPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.shortToast(SearchUsersVideoMore.this, "您的网络不给力哦！");
                // Lowers page only when this failed request is the latest load-more. Page 1 never
                // moves, and an older failure that no longer matches page leaves it alone.
                // Example: page 2 is requested and fails while page is 2, so page becomes 1 and
                // the next load asks for 2 again.
                if (currPage > 1 && currPage == page) {
                    page--;
                }
                Log.e(TAG, "SearchUsersVideoMore:" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only result 100 is treated as data. Any other code goes to HttpUtils.handleCode
                // and leaves list, page and hasMore untouched.
                if (response.optInt("result") == 100) {
                    Log.e(TAG, "response:" + response);
                    hasMore = response.optInt("hasMore");
                    JSONArray UserVideoArr = response.optJSONArray("list");
                    // Rows are appended after those from earlier pages. A missing "list" array
                    // adds nothing and skips the redraw. Missing fields fall back to the opt
                    // defaults, an empty string or 0.
                    if (UserVideoArr != null) {
                        for (int i = 0; i < UserVideoArr.length(); i++) {
                            JSONObject job = UserVideoArr.optJSONObject(i);
                            SearchUsersVideoEntity entity = new SearchUsersVideoEntity();
                            entity.setTitle(job.optString("title"));
                            entity.setType(job.optInt("type"));
                            entity.setUserId(job.optLong("userId"));
                            entity.setUserName(job.optString("userName"));
                            entity.setUserPhoto(job.optString("userPhoto"));
                            entity.setVideoId(job.optInt("videoId"));
                            entity.setVideoImg(job.optString("videoImg"));
                            searchUsersVideoList.add(entity);
                        }
                        searchUsersVideoAdapter.notifyDataSetChanged();
                    }
                } else {
                    HttpUtils.handleCode(response.optInt("result"), SearchUsersVideoMore.this, response);
                }
            }
        };
        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
    }
    /**
     * Inner adapter over the activity's own list object, so rows appended by the request callbacks
     * appear after notifyDataSetChanged. It also reads the outer preUri, searchString and image
     * options.
     */
    class SearchUsersVideoAdapter extends BaseAdapter {
        private Context ctx;
        private List<SearchUsersVideoEntity> list;


        public SearchUsersVideoAdapter(Context ctx, List<SearchUsersVideoEntity> list) {
            this.ctx = ctx;
            this.list = list;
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
            ViewHolder viewHolder = null;
            // Inflates a row and caches its four child views only for a new row; a recycled row
            // reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = View.inflate(ctx, R.layout.item_search_usersvideo, null);
                viewHolder = new ViewHolder();
                viewHolder.cc_headImg = (CircleImageView) convertView.findViewById(R.id.cc_headImg);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.video_name = (TextView) convertView.findViewById(R.id.video_name);
                viewHolder.img_video = (ImageView) convertView.findViewById(R.id.img_video);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            convertView.setClickable(true);
            // A fresh listener is set on each bind, so a recycled row opens the item at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = list.get(position).getType();
                    Intent intent = new Intent(ctx, VideoDetailInterviewActivity.class);
                    intent.putExtra("videoId", list.get(position).getVideoId());
                    intent.putExtra("videoImg", list.get(position).getVideoImg());
                    // Maps the search type onto the detail screen's intentType: 1 becomes 2, 2
                    // becomes 1, and any other type sends no intentType extra.
                    if (type == 1) {
                        intent.putExtra("intentType", 2);
                    } else if (type == 2) {
                        intent.putExtra("intentType", 1);
                    }
                    startActivity(intent);
                }
            });
            //头像
            String ImgUri = preUri + list.get(position).getUserPhoto() + "@62h_62w_0e";
            mImageLoader.displayImage(ImgUri, viewHolder.cc_headImg, mOptionsUserHeadImage);
            //封面
            String imgUri = preUri + list.get(position).getVideoImg() + "@110h_110w_0e";
            mImageLoader.displayImage(imgUri, viewHolder.img_video, mOptionsVideoImage);
            //视频名
            SpannableStringBuilder textString = Utils.highlight(list.get(position).getTitle(), searchString);
            viewHolder.video_name.setText(textString);
            //作者名
            viewHolder.tv_name.setText(list.get(position).getUserName());
            return convertView;
        }

        class ViewHolder {
            private CircleImageView cc_headImg;
            private ImageView img_video;
            private TextView tv_name;
            private TextView video_name;
        }
    }
}
