/*
 * Shows a paged feed of posts fetched from the server in a pull-to-refresh list. Pulling down
 * reloads page 1; pulling up asks for the next page until the server's page count is reached. Each
 * successful response fills mHuMaQuanList, which the inner adapter reads to draw rows with text
 * and up to three remote images. Tapping a row opens a detail screen with that post's fields.
 * Tapping the send button opens a compose screen, and a result code of 100 from it reloads page 1.
 */
package com.ixrerix.quan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivarex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrerix.model.HuMaQuanEntity;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuMaQuanActivity extends Activity {
    private static final String TAG = "HuMaQuanActivity";

    /**
     * Created with the activity on the main thread, so message 0 ends the refresh spinner on a
     * later pass of the main loop, after onRefresh has returned, rather than inside that callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    mPullRefreshListView.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * Header row, list rows and the two refresh directions all live in this one view; its inner
     * ListView holds the adapter.
     */
    private PullToRefreshListView mPullRefreshListView;
    private HuMaContentAdapter mHuMaContentAdapter;

    /**
     * Shared between the network callback, which clears or appends to it, and the adapter and
     * click handler, which read it by index; it grows by one entry per item in each accepted
     * response.
     */
    private List<HuMaQuanEntity> mHuMaQuanList = new ArrayList<HuMaQuanEntity>();
    /**
     * Both start at 0, so a bottom pull before any successful load sees 0 >= 0 and shows the
     * last-page toast instead of requesting anything.
     */
    private int mCurrentPage = 0;
    private int mTotalPage = 0;

    /**
     * Two option sets for one shared loader: round-clipped avatars use the user placeholder, post
     * pictures use the house placeholder; both cache to disk only.
     */
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptionsUserHeadUrlDisPlayImage;
    private DisplayImageOptions mOptionsFangDisPlayImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huma_quan);

        initAsyncImageLoader();
        initHuMaQuanView();

        // First load always asks for page 1, which also clears the (still empty) list on success.
        getHuMaQuanListByServer(1);
    }

    private void initAsyncImageLoader() {
        mImageLoader = ImageLoader.getInstance();
        // EXACTLY_STRETCHED scales the avatar to fill the target view exactly, while the picture
        // options below subsample by powers of two to save memory.
        mOptionsUserHeadUrlDisPlayImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_default_head_pic) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.user_default_head_pic)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.user_default_head_pic) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片以如何的编码方式显示
                .displayer(new RoundedBitmapDisplayer(0))// 是否设置为圆角，弧度为多少
                .resetViewBeforeLoading(true)// 是否在加载前重制imageview
                .build();
        // resetViewBeforeLoading matters here because rows are recycled, so a reused ImageView
        // would otherwise show the previous post's picture until the new one arrives.
        mOptionsFangDisPlayImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.main_item_default_fang) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.main_item_default_fang)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.main_item_default_fang) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片以如何的编码方式显示
                .displayer(new RoundedBitmapDisplayer(0))// 是否设置为圆角，弧度为多少
                .resetViewBeforeLoading(true)// 是否在加载前重制imageview
                .build();
    }

    private void initHuMaQuanView() {
        ImageView backIv = (ImageView)findViewById(R.id.back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        ImageView sendIv = (ImageView)findViewById(R.id.send_iv);
        sendIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.e(TAG, "kbg, click send");

                Intent intent = new Intent();
                intent.setClass(HuMaQuanActivity.this, FaBaoLiaoActivity.class);
                // Request code 0 is the one onActivityResult checks before reloading.
                startActivityForResult(intent, 0);
            }
        });

        mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        // BOTH enables the top pull for reload and the bottom pull for paging; getCurrentMode
        // tells the two apart inside onRefresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    getHuMaQuanListByServer(1);
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    if (mCurrentPage >= mTotalPage) {
                        // No request is sent on this path, so the spinner has to be stopped here
                        // by message 0, or it would keep spinning.
                        mHandler.sendEmptyMessage(0);
                        Toast.makeText(HuMaQuanActivity.this, "已经最后一页啦", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // mCurrentPage is only overwritten with the server's currPage, so a failed
                        // request leaves it on the last page received and the next bottom pull
                        // asks for the same page again.
                        getHuMaQuanListByServer(mCurrentPage + 1);
                    }
                }
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "kbg, onItemClick, position:" + position + ", id:" + id);

                Intent intent = new Intent();
                intent.setClass(HuMaQuanActivity.this, BaoLiaoDetailActivity.class);

                // Row positions count the list's leading header row, so position - 1 maps a tap to
                // its entry; the adapter's getItem is not used for this lookup.
                JSONObject jsonObject = mHuMaQuanList.get(position - 1).jsonContent;
                // optString returns an empty string for a missing key, so the detail screen always
                // receives five string extras.
                intent.putExtra("name", jsonObject.optString("nickName"));
                intent.putExtra("title", jsonObject.optString("title"));
                intent.putExtra("time", jsonObject.optString("createTime"));
                intent.putExtra("baoLiaoId", jsonObject.optString("id"));
                intent.putExtra("userId", jsonObject.optString("userId"));

                startActivity(intent);
            }
        });

        ListView actualListView = mPullRefreshListView.getRefreshableView();
        mHuMaContentAdapter = new HuMaContentAdapter(this);
        actualListView.setAdapter(mHuMaContentAdapter);
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm" time into a relative label. For example, 1,500,000 ms ago gives
     * 25 minutes, 7,200,000 ms ago gives 2 hours, and anything from one day up drops the first
     * five characters, leaving "MM-dd HH:mm".
     */
    private String showTimeRules (String originTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        long newsTimeMillionSeconds = 0;
        try {
            // If parsing fails the time stays 0, so the age is the whole epoch offset and the
            // result falls through to the date-trimming branch.
            newsTimeMillionSeconds = sdf.parse(originTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long x = System.currentTimeMillis() - newsTimeMillionSeconds;
        int y;
        if (x < 300000) {
            originTime = "刚刚";// 5分钟（300000毫秒）

        } else if (x < 3600000) {// 1小时（3600000毫秒）转换为分钟
            y = (int) (x / 60000);
            originTime = y + "分钟前";
        } else if (x < 86400000) {// 24小时（86400000毫秒）转换为小时
            y = (int) (x / 3600000);
            originTime = y + "小时前";
        } else {
            // The length check keeps substring(5) from throwing on short or empty input; such
            // strings are returned unchanged.
            if (originTime.length() > 5) {
                originTime = originTime.substring(5, originTime.length());
            }
        }
        return originTime;
    }

    /**
     * Posts the user id and page number, wrapped as one JSON string in the requestData form field,
     * and merges the reply into mHuMaQuanList. Only result 100 changes data; every success or
     * failure reply still ends the refresh spinner.
     */
    private void getHuMaQuanListByServer (final int currentPage) {
        Log.i(TAG, "kbg, getHuMaQuanListByServer");

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", SharedPrefer.getUserId());
            jsonObject.put("currPage", currentPage);

            RequestParams params = new RequestParams();
            params.put("requestData", jsonObject.toString());
            Log.i(TAG, "kbg, send json xxx:" + params.toString());

            // A new client per call, with a 10-second timeout; its callbacks run on the main
            // thread, so they may touch the list and views directly.
            final AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(10000);
            client.post(Constants.URL + "appBabyNews/list", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    Log.i(TAG, "kbg, onFailure");
                    mPullRefreshListView.onRefreshComplete();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    Log.i(TAG, "kbg, onSuccess, response:" + response);
                    if (response.optInt("result") == 100) {
                        // Only a page-1 reply replaces the list; later pages append, so rows stay
                        // in request order as long as replies come back in order.
                        if (currentPage == 1) {
                            mHuMaQuanList.clear();
                        }

                        mCurrentPage = response.optInt("currPage");
                        mTotalPage = response.optInt("totalPages");
                        JSONArray picArray = response.optJSONArray("list");
                        for (int i = 0; i < picArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject)picArray.opt(i);
                            HuMaQuanEntity entity = new HuMaQuanEntity();
                            entity.jsonContent = jsonObject;
                            // The server sends one URL prefix per reply; each entity keeps a copy
                            // because the adapter builds full image URLs from it.
                            entity.preUserPhotoUri = response.optString("preUserUri");
                            mHuMaQuanList.add(entity);
                        }

                        // The adapter's count is read from the list, so the ListView only sees the
                        // new rows after this notification.
                        mHuMaContentAdapter.notifyDataSetChanged();
                    }

                    mPullRefreshListView.onRefreshComplete();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "kbg, request code:" + requestCode + ", resultCode:" + resultCode);
        // Only results from the compose screen (request 0) that returned RESULT_OK are considered,
        // and only code 100 triggers a reload.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            int code = data.getIntExtra("result", 0);
            Log.e(TAG, "kbg, code:" + code);

            if (code == 100) {
                getHuMaQuanListByServer(1);
            }
        }
    }

    /**
     * Renders rows straight from the activity's mHuMaQuanList; getItem and getItemId return
     * constants, so callers must index the list themselves.
     */
    private class HuMaContentAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public HuMaContentAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return mHuMaQuanList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches view lookups in a ViewHolder only for new rows; recycled rows
            // reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.huma_quan_item, null);
                viewHolder = new ViewHolder();
                viewHolder.ownerHeadCiv = (CircleImageView)convertView.findViewById(R.id.owner_head_iv);
                viewHolder.ownerNameTv = (TextView)convertView.findViewById(R.id.owner_name_tv);
                viewHolder.ownerLocationTv = (TextView)convertView.findViewById(R.id.owner_location_tv);
                viewHolder.titleTv = (TextView)convertView.findViewById(R.id.title_tv);
                viewHolder.pic1Iv = (ImageView)convertView.findViewById(R.id.pic1_iv);
                viewHolder.pic2Iv = (ImageView)convertView.findViewById(R.id.pic2_iv);
                viewHolder.timeTv = (TextView)convertView.findViewById(R.id.time_tv);
                viewHolder.seenTv = (TextView)convertView.findViewById(R.id.seen_tv);
                viewHolder.zanTv = (TextView)convertView.findViewById(R.id.zan_tv);
                viewHolder.pinglunTv = (TextView)convertView.findViewById(R.id.pinglun_tv);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            JSONObject jsonObject = mHuMaQuanList.get(position).jsonContent;
            viewHolder.ownerNameTv.setText(jsonObject.optString("nickName"));
            String location = jsonObject.optString("address");
            // Visibility is set in both branches because a recycled row may carry the previous
            // post's GONE state.
            if (location == null || location.length() <= 0) {
                viewHolder.ownerLocationTv.setVisibility(View.GONE);
            } else {
                viewHolder.ownerLocationTv.setVisibility(View.VISIBLE);
            }
            viewHolder.ownerLocationTv.setText(location);

            viewHolder.titleTv.setText(jsonObject.optString("title"));

            viewHolder.timeTv.setText(showTimeRules(jsonObject.optString("createTime")));
            viewHolder.seenTv.setText("" + jsonObject.optString("clickNum"));
            viewHolder.zanTv.setText(jsonObject.optString("likeNum"));
            viewHolder.pinglunTv.setText(jsonObject.optString("commentNum"));

            // Avatar URL is prefix plus photoUri plus a fixed 104 by 104 query suffix; the picture
            // URLs below use 326 by 326.
            String headUrl = mHuMaQuanList.get(position).preUserPhotoUri
                    + jsonObject.optString("photoUri") + "?imageView2/1/w/104/h/104";
            mImageLoader.displayImage(headUrl, viewHolder.ownerHeadCiv, mOptionsUserHeadUrlDisPlayImage);

            // imgUri holds image paths joined by "<>"; split always yields at least one element,
            // so uris[0] is always present, even when it is empty.
            String[] uris = jsonObject.optString("imgUri").split(("<>"));
            String pic1Url = mHuMaQuanList.get(position).preUserPhotoUri
                    + uris[0] + "?imageView2/1/w/326/h/326";
            mImageLoader.displayImage(pic1Url, viewHolder.pic1Iv, mOptionsFangDisPlayImage);

            // Posts with a single image have no second uri; a null uri shows the default picture
            String pic2Url = uris.length > 1 ? mHuMaQuanList.get(position).preUserPhotoUri
                    + uris[1] + "?imageView2/1/w/326/h/326" : null;
            mImageLoader.displayImage(pic2Url, viewHolder.pic2Iv, mOptionsFangDisPlayImage);

            return convertView;
        }

        /**
         * Holds the ten child views of one inflated row so getView does not repeat findViewById on
         * recycled rows.
         */
        private class ViewHolder {
            public CircleImageView ownerHeadCiv;
            public TextView ownerNameTv;
            public TextView ownerLocationTv;
            public TextView titleTv;
            public ImageView pic1Iv;
            public ImageView pic2Iv;
            public TextView timeTv;
            public TextView seenTv;
            public TextView zanTv;
            public TextView pinglunTv;
        }
    }
}
