/*
 * Shows a paged, pull-to-refresh list of questions for one category, whose number comes from the
 * launching intent's "type" extra. onCreate builds the views and image loader, then requests page
 * 1. Each pull or page load calls getVideoInfoFromServer, which posts to the server and parses the
 * JSON reply into the activity's shared list. It then hands that list to MoreAskAdapter and stops
 * the refresh indicator. Tapping a row opens the question's detail screen, and tapping the avatar
 * opens the author's home screen.
 */
package com.mivarex.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivarex.R;
import com.mivarex.entity.MoreAskEntity;
import com.mivarex.utils.SharedPrefer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多提问
 */

public class MoreAskActivity extends Activity {

    private PullToRefreshListView pull_more;
    private ImageView image_back;
    private static final String TAG = "MoreAskActivity";
    /**
     * Category number from the intent, default 0. Every request sends it as "type", so all pages
     * come from one category.
     */
    private int artType;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptionsUserHeadImage;
    /**
     * The page number and page count the server last reported. Pull-up compares them to decide
     * whether another page exists.
     */
    private int currPage;
    /**
     * Prefix the server returns with each page. getView puts it before each entry's photo path to
     * build the avatar address.
     */
    private String preUri;
    private int totalPages;
    /**
     * Page number this screen asks for next. Pull-down resets it to 1 and each successful pull-up
     * branch adds one.
     */
    private int page = 1;

    private MoreAskAdapter adapter;
    /**
     * Created on the main thread, so it is bound to the main looper. Message 0 stops the
     * pull-to-refresh indicator in a later loop pass, after the refresh listener that sent it has
     * returned.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    pull_more.onRefreshComplete();
                    break;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreask);
        artType = getIntent().getIntExtra("type", 0);
        initView();
        initAsyncImageLoader();
        initRefreshView();
        // The first load uses type 0, so the list is cleared before the first page's entries go
        // in.
        getVideoInfoFromServer(1, 0);
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化图片异步加载组件
     */
    private void initAsyncImageLoader() {
        mImageLoader = ImageLoader.getInstance();
        // Avatars show the default head picture while loading, for an empty address and on
        // failure. Images are cached on disk only, not in memory. resetViewBeforeLoading clears a
        // recycled row's old picture before the new one arrives.
        mOptionsUserHeadImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(
                        R.mipmap.main_content_item_default_head_pic) // resource or
                        // drawable
                .showImageForEmptyUri(
                        R.mipmap.main_content_item_default_head_pic) // resource
                        // or
                        // drawable
                .showImageOnFail(R.mipmap.main_content_item_default_head_pic) // resource
                        // or
                        // drawable
                .cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Holds every entry loaded so far, in server order. It is filled by the request callback and
     * read by getView by position.
     */
    private List<MoreAskEntity> list = new ArrayList<>();

    private void initRefreshView() {

        pull_more = (PullToRefreshListView) findViewById(R.id.pull_more);
        // BOTH turns on pull-down to reload and pull-up to load the next page.
        pull_more.setMode(PullToRefreshBase.Mode.BOTH);
        pull_more.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Pull-down always restarts at page 1 with type 0, so the old entries are replaced
                // rather than added to.
                page = 1;
                getVideoInfoFromServer(page, 0);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // currPage and totalPages are both 0 until a reply arrives, so a pull-up before
                // then takes this branch. Either way, message 0 is sent to release the indicator.
                if (currPage >= totalPages) {
                    Toast.makeText(MoreAskActivity.this, "已经是最后一页啦", Toast.LENGTH_SHORT).show();
                    //需要停止
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);
                    // Page is raised before the request. If the request fails, the next pull-up
                    // asks for the page after it.
                    page++;
                    getVideoInfoFromServer(page, 1);
                }

            }
        });
        adapter = new MoreAskAdapter();
        pull_more.setAdapter(adapter);
    }


    /**
     * page is the page number to request. A type of 0 replaces the list, while 1 adds to it. The
     * JSON body goes in the "requestData" form field, beside the stored user id and "ak" value.
     * The call returns at once, and the handler methods run later on the main thread.
     */
    private void getVideoInfoFromServer(final int page, final int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("currPage", page);
            jsonObject.put("type", artType);
            RequestParams params = new RequestParams();
            params.put("requestData", jsonObject.toString());
            params.put("userId", SharedPrefer.getUserId());
            params.put("ak", SharedPrefer.getUserAk());
            AsyncHttpClient client = new AsyncHttpClient();
            // Timeout is in milliseconds, so a slow network gives up after three seconds and lands
            // in onFailure.
            client.setTimeout(3000);
            client.post("https://api.example/ping/appProblem/problemInfoByType", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    // errorResponse can be null when the reply was not JSON, in which case the log
                    // just prints null.
                    Log.e(TAG, "更多提问error：" + errorResponse);
                    pull_more.onRefreshComplete();
                    Toast.makeText(MoreAskActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e(TAG, "更多提问response：" + response);

                    int result = response.optInt("result");
                    // Only result 100 updates the page counters and list. Any other code still
                    // reaches onRefreshComplete below, so the indicator never stays spinning.
                    if (result == 100) {
                        currPage = response.optInt("currPage");

                        totalPages = response.optInt("totalPages");

                        preUri = response.optString("preUri");

                        // With no "list" array, the list and adapter stay unchanged, even on a
                        // reload.
                        JSONArray arr = response.optJSONArray("list");
                        if (arr != null) {
                            // a refresh reloads the first page, so drop the old entries
                            if (type == 0) {
                                list.clear();
                            }
                            // The opt getters fill in 0 or an empty string for missing fields, so
                            // a sparse entry still becomes a row.
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.optJSONObject(i);

                                MoreAskEntity entity = new MoreAskEntity();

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

                                list.add(entity);

                            }

                            // The whole list is passed each time, not just this page, because list
                            // already holds every page loaded so far.
                            adapter.setData(list, type);
                            adapter.notifyDataSetChanged();

                        }

                    }
                    // This runs on every successful reply, whatever the result code, to match the
                    // failure path.
                    pull_more.onRefreshComplete();

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a creation time in epoch milliseconds into a relative label. For example, 1,500,000 ms
     * ago gives 25 minutes and 7,200,000 ms ago gives 2 hours.
     */
    private String showTimeRules(long originTime) {
        long x = System.currentTimeMillis() - originTime;

        String s;
        // Under 300,000 ms, which is five minutes, shows the just-now text instead of a minute
        // count. Minute labels therefore run from 5 to 59.
        if (x < 300000) {
            //5分钟前
            s = "刚刚";
        } else if (x < 3600000) { // 一小时前
            // Integer division truncates, so 299,999 ms would give 4. This branch is only reached
            // from 300,000 ms up.
            int y = (int) (x / 60000);
            s = y + "分钟前";
        } else if (x < 86400000) { // 一天前
            int y = (int) (x / (3600000));
            s = y + "小时前";

        } else {
            // A day or older shows month and day only, in the device's default time zone. The year
            // is dropped.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            s = sdf.format(originTime);
        }
        return s;
    }

    /**
     * Keeps its own copy of the entries for counting and lookup. getView reads the rows from the
     * activity's list.
     */
    class MoreAskAdapter extends BaseAdapter {

        private List<MoreAskEntity> lists = new ArrayList<>();

        /**
         * Always clears, then copies the whole given list, so the copy mirrors the caller's list
         * for type 0 or 1. Any other type leaves the adapter empty.
         */
        public void setData(List<MoreAskEntity> list, int type) {
            lists.clear();
            if (type == 0) {
                lists.addAll(0, list);
            } else if (type == 1) {
                lists.addAll(list);
            }
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id because entries have no stable id in the adapter.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder caches the row's child views in the view's tag, so a recycled row skips
            // the findViewById lookups.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(MoreAskActivity.this).inflate(R.layout.item_home_know, null);
                viewHolder = new ViewHolder();

                viewHolder.home_know_head = (CircleImageView) convertView.findViewById(R.id.home_know_head);
                viewHolder.home_know_name = (TextView) convertView.findViewById(R.id.home_know_name);
                viewHolder.home_know_classfy = (TextView) convertView.findViewById(R.id.home_know_classfy);
                viewHolder.home_know_date = (TextView) convertView.findViewById(R.id.home_know_date);
                viewHolder.home_know_comment = (TextView) convertView.findViewById(R.id.home_know_comment);
                viewHolder.home_know_comentnum = (TextView) convertView.findViewById(R.id.home_know_comentnum);
                viewHolder.home_know_readnum = (TextView) convertView.findViewById(R.id.home_know_readnum);
                viewHolder.home_know_reply = (TextView) convertView.findViewById(R.id.home_know_reply);

                viewHolder.relative_reply = (RelativeLayout) convertView.findViewById(R.id.relative_reply);


                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            convertView.setClickable(true);
            // Listeners are set again on every bind because a recycled row now stands for a
            // different position. The detail screen receives the problem id, the author id and the
            // sub-category name as "type".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MoreAskActivity.this, KnowDetialActivity.class);
                    intent.putExtra("problemId", list.get(position).getProblemId());
                    intent.putExtra("userId", list.get(position).getUserId());
                    intent.putExtra("type", list.get(position).getSubArtName());

                    startActivity(intent);

                }
            });

            // The fixed suffix is appended after the photo path for every avatar.
            String userPhotoUri = preUri + list.get(position).getPhotoUri() + "@90h_90w_0e";

            mImageLoader.displayImage(userPhotoUri, viewHolder.home_know_head,
                    mOptionsUserHeadImage);


            viewHolder.home_know_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MoreAskActivity.this, UserHomeActivity.class);
                    intent.putExtra("userId", list.get(position).getUserId());
                    startActivity(intent);

                }
            });

            viewHolder.home_know_name.setText(list.get(position).getUserName());

            viewHolder.home_know_date.setText(showTimeRules(list.get(position).getCreateTime()));

            viewHolder.home_know_comment.setText("问：" + list.get(position).getTitle());

            // The reply reads as the replier's name, a space, then the reply text. indexOf finds
            // the name at offset 0, since the string starts with it. For a name "ab" and reply
            // "ok", the text is "ab ok" and characters 0 to 2 are colored green.
            String reply = list.get(position).getReplyUserName() + " " + list.get(position).getReplyTitle();
            String replyTitle = list.get(position).getReplyUserName();
            int start = reply.indexOf(replyTitle);
            int end = start + replyTitle.length();
            SpannableStringBuilder style = new SpannableStringBuilder(reply);
            // EXCLUSIVE_INCLUSIVE means text inserted right after the name would take the color
            // too. Text inserted before it would not.
            style.setSpan(new ForegroundColorSpan(Color.rgb(146, 202, 9)), start, end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.home_know_reply.setText(style);

            viewHolder.home_know_comentnum.setText(" " + list.get(position).getCommentNum());

            viewHolder.home_know_readnum.setText(" " + list.get(position).getReadNum());

            viewHolder.home_know_classfy.setText(list.get(position).getArtName() + "●" + list.get(position).getSubArtName());

            // optString gives an empty string for a missing reply title, so questions without a
            // reply hide the whole reply block.
            if ("".equals(list.get(position).getReplyTitle())) {
                viewHolder.relative_reply.setVisibility(View.GONE);
            } else {
                viewHolder.relative_reply.setVisibility(View.VISIBLE);
            }


            return convertView;
        }

        class ViewHolder {

            private CircleImageView home_know_head;
            private TextView home_know_name;
            private TextView home_know_classfy;
            private TextView home_know_date;
            private TextView home_know_comment;
            private TextView home_know_reply;
            private TextView home_know_comentnum;
            private TextView home_know_readnum;
            private RelativeLayout relative_reply;
        }
    }
}
