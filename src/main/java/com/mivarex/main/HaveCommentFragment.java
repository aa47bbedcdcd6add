/*
 * Shows a pull-to-refresh list of video entries, loaded page by page from a server request sent
 * with type 2. onResume and pull-down request page 1. Pull-up requests the next page until the
 * last reply's currPage reaches totalPages. Each reply is parsed into CommentEntity items in the
 * fragment's list, which the inner HaveAdapter copies and binds, using the reply's preUri for
 * thumbnails and showTimeRules for relative times. Tapping a row opens
 * VideoDetailInterviewActivity with that item's videoId, and the refresh animation is ended
 * through the handler and both response callbacks.
 */
package com.mivarex.main;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.mivarex.entity.CommentEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已点评
 */

public class HaveCommentFragment extends Fragment {

    private static final String TAG = "HaveComment";

    private PullToRefreshListView pull_comment;

    private HaveAdapter adapter;

    private String preUri;

    //加载图片
    private ImageLoader mImageLoader;
    //加载背景图
    private DisplayImageOptions mOptionsBgImage;

    /**
     * Entities accumulated across pages: cleared when a reply reports currPage of 1 or less,
     * appended to for later pages, then copied in full into the adapter.
     */
    private List<CommentEntity> list = new ArrayList<>();

    /**
     * currPage and totalPages come from the last successful reply and stay 0 before it, so a
     * pull-up before any reply takes the last-page branch; page is the page last requested, rolled
     * back after a failed load-more.
     */
    private int currPage;
    private int totalPages;
    private int page;

    /**
     * Message what 0 ends the refresh animation; sendMessage queues it, so it runs after the
     * pull-up listener has returned.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //通过handle发送信息停止下拉和上拉刷新
                    pull_comment.onRefreshComplete();
                    break;

            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_have_comment, container, false);
        pull_comment = (PullToRefreshListView) view.findViewById(R.id.pull_comment);
        //初始化图片加载框架
        initAsyncImageLoader();
        //初始化listview下拉刷新上拉加载更多
        initRefreshView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //获取已点评内容
        page = 1;
        // Every resume reloads page 1 with type 0; if the reply reports currPage 1 or less, the
        // accumulated list is cleared before refilling.
        getCommentInfoFromServer(page, 0);

    }

    /**
     * 初始化图片加载器框架
     */
    private void initAsyncImageLoader() {
        mImageLoader = ImageLoader.getInstance();
        // One placeholder covers loading, empty URI and failure; images are cached on disk but not
        // in memory, and resetViewBeforeLoading clears a recycled row's old image while the new
        // one loads.
        mOptionsBgImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.main_item_default_fang)
                .showImageForEmptyUri(R.mipmap.main_item_default_fang)
                .showImageOnFail(R.mipmap.main_item_default_fang).cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true).build();
    }

    /**
     * 设置listview上拉下拉刷新
     */
    private void initRefreshView() {
        pull_comment.setMode(PullToRefreshBase.Mode.BOTH);
        pull_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新，加载第一页数据
                page = 1;
                getCommentInfoFromServer(page, 0);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Uses the last reply's counters: currPage 3 of totalPages 3 only shows a toast
                // and ends the animation, while currPage 2 of 3 increments page and requests it
                // with type 1.
                if (currPage >= totalPages) {
                    Toast.makeText(getActivity().getApplicationContext(), "已经是最后一页啦", Toast.LENGTH_SHORT).show();
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);        //发送handler，调用上拉更多停止方法
                } else {
                    // The animation is ended before the request starts rather than when the reply
                    // arrives; the response callbacks end it again.
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);        //发送handler，调用上拉更多停止方法
                    page++;
                    getCommentInfoFromServer(page, 1);
                }

            }
        });
        adapter = new HaveAdapter();
        pull_comment.setAdapter(adapter);

    }

    /**
     * 请求老师已点评的列表
     */
    private void getCommentInfoFromServer(final int page, final int type) {
        // The body is a JSON string with type fixed at 2 and the requested page, sent as the
        // requestData form field with the stored userId and ak, timeout 3000 ms.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 2);
            jsonObject.put("currPage", page);

            RequestParams params = new RequestParams();
            params.put("requestData", jsonObject.toString());
            params.put("userId", SharedPrefer.getUserId());
            params.put("ak", SharedPrefer.getUserAk());

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(3000);

            client.post("https://api.example/ping/appTeacher/commentList", params, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e(TAG, "error已点评:" + errorResponse);
                    // Only a failed load-more rolls back, and only if page is unchanged: a pull-up
                    // from 2 sets page to 3 and the failure restores 2, while a pull-down that
                    // reset page to 1 meanwhile is left alone.
                    if (type == 1 && HaveCommentFragment.this.page == page) {
                        HaveCommentFragment.this.page = page - 1;
                    }
                    pull_comment.onRefreshComplete();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e(TAG, "response已点评:" + response);
                    pull_comment.onRefreshComplete();
                    if (response.optInt("result") == 100) {
                        preUri = response.optString("preUri");

                        totalPages = response.optInt("totalPages");
                        currPage = response.optInt("currPage");
                        // A reply for page 1, or with currPage missing and read as 0, replaces the
                        // list; later pages append to it.
                        if (currPage <= 1) {
                            list.clear();
                        }
                        JSONArray arr = response.optJSONArray("list");
                        // With no list array the entities and adapter stay as they were, though
                        // preUri and the page counters were already updated.
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.optJSONObject(i);
                                CommentEntity entity = new CommentEntity();
                                entity.setVideoUri(obj.optString("videoUri"));
                                entity.setVideoImg(obj.optString("videoImg"));
                                entity.setArtName(obj.optString("artName"));
                                entity.setCreateTime(obj.optString("createTime"));
                                entity.setNickName(obj.optString("nickName"));
                                entity.setOrderId(obj.optInt("orderId"));
                                entity.setTitle(obj.optString("title"));
                                entity.setVideoId(obj.optInt("videoId"));

                                list.add(entity);
                            }

                            // The adapter receives the whole accumulated list, not just this page.
                            adapter.setData(list, type);
                            adapter.notifyDataSetChanged();

                        }
                    } else if (response.optInt("result") == 400) {
                        // Result 400 calls AutoLogin with the stored user id and token; the value
                        // from getResultCode is not used here.
                        AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
                        SharedPrefer.getResultCode();
                    } else if (response.optInt("result") == 401 && getActivity() != null) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                        Toast.makeText(getActivity().getApplicationContext(), "账号信息过期，请重新登录", Toast.LENGTH_SHORT).show();
                        startActivity(intent);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算视频发布时间
     */
    public String showTimeRules(String originTime) {

        String result;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        long newsTimeMillionSeconds = 0;
        try {
            // If parsing fails the time stays 0, so the age equals the current epoch time and the
            // over-a-day branch returns the trimmed originTime.
            newsTimeMillionSeconds = sdf.parse(originTime)
                    .getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Age in milliseconds: 120,000 gives 刚刚, 1,500,000 gives 25 分钟前, and 7,500,000 / 3,600,000
        // = 2 gives 2小时前; the largest int threshold, 86,400,000, fits easily.
        long x = System.currentTimeMillis() - newsTimeMillionSeconds;

        int y;
        if (x < 5 * 60 * 1000) {
            result = "刚刚";
        } else if (x < 60 * 60 * 1000) {
            y = (int) (x / (60 * 1000));
            result = y + "分钟前";
        } else if (x < 24 * 60 * 60 * 1000) {
            y = (int) (x / (60 * 60 * 1000));
            result = y + "小时前";
        } else {
            // Past a day the first five characters are dropped, which for the parsed pattern
            // removes the year and dash and leaves MM-dd HH:mm; strings of five characters or
            // fewer are returned unchanged.
            if (originTime.length() > 5) {
                result = originTime.substring(5, originTime.length());
            } else {
                result = originTime;
            }

        }

        return result;

    }

    /**
     * Binds rows from its own list, refilled by setData, while reading preUri, mImageLoader and
     * mOptionsBgImage from the fragment on each bind.
     */
    class HaveAdapter extends BaseAdapter {


        class ViewHolder {
            RelativeLayout relative_video;
            ImageView image_photo;
            ImageView image_comment;
            TextView text_info;
            TextView text_time;
        }

        private List<CommentEntity> lists = new ArrayList<>();

        /**
         * Empties its list and copies every given entry; type 0 inserts at index 0 and type 1
         * appends, the same result on an empty list, and any other type leaves it empty.
         */
        private void setData(List<CommentEntity> list, int type) {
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // New rows are inflated from item_not_comment with no parent and their views
                // cached in a ViewHolder tag, so recycled rows skip the lookups.
                convertView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.item_not_comment, null);
                viewHolder = new ViewHolder();

                viewHolder.relative_video = (RelativeLayout) convertView.findViewById(R.id.relative_video);
                viewHolder.image_photo = (ImageView) convertView.findViewById(R.id.image_photo);
                viewHolder.image_comment = (ImageView) convertView.findViewById(R.id.image_comment);
                viewHolder.text_info = (TextView) convertView.findViewById(R.id.text_info);
                viewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String photo = preUri + lists.get(position).getVideoImg() + "?imageView2/1/w/170/h/170";
            mImageLoader.displayImage(photo, viewHolder.image_photo, mOptionsBgImage);
            viewHolder.text_info.setText("昵称：" + lists.get(position).getNickName() + "\n" +
                    "类别：" + lists.get(position).getArtName() + "\n" + "名称：" + lists.get(position).getTitle());
            viewHolder.text_time.setText(showTimeRules(lists.get(position).getCreateTime()));
            // The listener is replaced on every bind so the captured position matches the row's
            // current item after recycling.
            viewHolder.relative_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), VideoDetailInterviewActivity.class);
                    intent.putExtra("videoId", lists.get(position).getVideoId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }
}
