/*
 * Shows a pull-to-refresh grid of users fetched page by page from a paging endpoint, each cell
 * showing a head photo, a cover image, a nickname, a fan count and a like count. onCreate sets up
 * the views, the image options and the refresh listener, then requests page 1. Pulling down
 * reloads page 1, and pulling up asks for the next page until the server-reported current page
 * reaches the total. Each successful response updates the shared preUri, currPage and totalPages
 * fields and adds rows to list, which RedAdapter copies and renders. Result codes 400 and 401
 * start re-login handling instead of rendering.
 */
package com.mivarex.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivarex.R;
import com.mivarex.activity.mine.UserHomeActivity;
import com.mivarex.entity.RedEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.view.GridViewForScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedActivity extends Activity {

    private static final String TAG = "RedActivity";
    private ImageView image_back;
    /**
     * Page last requested. Pull-up increments it before fetching, and a failed pull-up fetch rolls
     * it back so the same page is asked for again next time.
     */
    private int page = 1;
    /**
     * Page number echoed by the server in the last successful response; pull-up compares it with
     * totalPages to decide whether more pages exist.
     */
    private int currPage;
    /**
     * Prefix from the server that getView puts in front of every relative photo and cover path.
     */
    private String preUri;
    private int totalPages;
    /**
     * Every entry loaded so far across pages; it is emptied when a response reports page 1 or
     * lower, otherwise new rows are appended.
     */
    private List<RedEntity> list = new ArrayList<RedEntity>();
    private RedAdapter  adapter;
    private GridViewForScrollView gridView_red;
    /**
     * 异步加载类
     */
    private ImageLoader mImageLoader;
    /**
     * Cover and head display options, built in initAsyncImageLoader before the adapter can bind
     * any row.
     */
    private DisplayImageOptions mOptionsRedBgImage;
    private DisplayImageOptions mOptionsRedHeadImage;
    private PullToRefreshScrollView scroll_red;


    /**
     * Message code 0 ends the refresh animation. Posting it instead of calling it directly runs it
     * on a later turn of the main thread's message loop, after the refresh callback has returned.
     * Other codes are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                        scroll_red.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red);
        // Order matters: initRefreshView attaches the adapter to the grid found in initView, and
        // the image options must exist before rows bind. The first request uses type 0, which
        // replaces the list.
        initView();
        initAsyncImageLoader();
        initRefreshView();
        getRedInfoFromServer(1,0);

    }

    private void initView() {

        gridView_red = (GridViewForScrollView) findViewById(R.id.gridView_red);

        image_back = (ImageView) findViewById(R.id.image_back);

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RedActivity.this.finish();
            }
        });


    }

    private void initAsyncImageLoader() {


        mImageLoader = ImageLoader.getInstance();

        // All three placeholder states use the default head drawable. Images are cached on disk
        // only and stretched exactly to the view, and the view is cleared before each load so a
        // reused cell does not keep the previous user's photo.
        mOptionsRedHeadImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.main_content_item_default_head_pic)  // resource or drawable
                .showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic)  // resource or drawable
                .showImageOnFail(R.mipmap.main_content_item_default_head_pic)  // resource or drawable
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                 .displayer(new RoundedBitmapDisplayer(0))   //设置为圆角，弧度为0
                .resetViewBeforeLoading(true)
                .build();


        // Differs from the head options only in its default drawable and in subsampling by powers
        // of two.
        mOptionsRedBgImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.main_item_default_fang)  // resource or drawable
                .showImageForEmptyUri(R.mipmap.main_item_default_fang)  // resource or drawable
                .showImageOnFail(R.mipmap.main_item_default_fang)  // resource or drawable
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(0))   //设置为圆角，弧度为0
                .resetViewBeforeLoading(true)
                .build();
    }

    private void initRefreshView() {

        scroll_red = (PullToRefreshScrollView) findViewById(R.id.scroll_red);
        // BOTH enables pull-down (reload) and pull-up (next page).
        scroll_red.setMode(PullToRefreshBase.Mode.BOTH);
        scroll_red.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
                // Resetting page to 1 with type 0 makes the response, which reports currPage 1,
                // clear list so the fresh page replaces it.
                page = 1;
                getRedInfoFromServer(page,0);

            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
                // 判断根据总页数是否到了最后一页，如果是就不用再从网络加载，如果不是就把 page+1 再去获取
                if (currPage >= totalPages) {
                    Toast.makeText(RedActivity.this,"已经是最后一页啦",Toast.LENGTH_SHORT).show();
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);

                    // The increment happens before the request, and type 1 marks this as an append
                    // so that a failure can undo it.
                    page++;
                    getRedInfoFromServer(page,1);

                }
            }


        });

        adapter = new RedAdapter();
        gridView_red.setAdapter(adapter);
    }

    /**
     * Sends {"currPage": page} as a JSON string in requestData, together with the stored userId
     * and ak, with a 3000 ms timeout. The parameter page hides the field, so the field is reached
     * as RedActivity.this.page.
     */
    private void getRedInfoFromServer(final int page, final int type) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("currPage",page);
            RequestParams params = new RequestParams();
            params.put("requestData",jsonObject.toString());
            params.put("userId", SharedPrefer.getUserId());
            params.put("ak", SharedPrefer.getUserAk());
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(3000);
            client.post("https://server.example/ping/appShow/hotUserPaging",params,new JsonHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Rolls back only if the field still equals the page this request asked for.
                    // For example, a failed pull-up for page 3 sets page back to 2, so the next
                    // pull-up asks for 3 again. If a pull-down reset page meanwhile, the field is
                    // left alone.
                    if (type == 1 && RedActivity.this.page == page) {
                        RedActivity.this.page = page - 1;
                    }
                    Log.e(TAG,"红人error："+errorResponse);
                    Toast.makeText(RedActivity.this,"你的网络不给力噢",Toast.LENGTH_SHORT).show();
                    scroll_red.onRefreshComplete();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e(TAG,"红人response："+response);
                    // Result 100 is the only branch that touches list and the paging fields.
                    if (response.optInt("result") == 100){
                        preUri = response.optString("preUri");
                        currPage = response.optInt("currPage");
                        totalPages = response.optInt("totalPages");
                        // A response for page 1, or one without currPage (optInt then gives 0),
                        // starts a fresh list; later pages append.
                        if (currPage <= 1){
                            list.clear();
                        }
                        JSONArray arr = response.optJSONArray("list");
                        if (arr != null){
                            for (int i = 0; i < arr.length(); i++){
                                JSONObject obj = arr.optJSONObject(i);
                                // Missing fields fall back to optString's empty string or optInt's
                                // 0.
                                RedEntity entity = new RedEntity();
                                entity.setUserPhoto(obj.optString("userPhoto"));
                                entity.setUserId(obj.optInt("userId"));
                                entity.setNickName(obj.optString("nickName"));
                                entity.setFansNum(obj.optInt("fansNum"));
                                entity.setLikeNum(obj.optInt("likeNum"));
                                entity.setVideoId(obj.optInt("videoId"));
                                entity.setVideoImg(obj.optString("videoImg"));
                                entity.setVideoUri(obj.optString("videoUri"));

                                list.add(entity);
                            }

                            // The adapter gets the whole accumulated list and copies it, so after
                            // each load its rows match list.
                            adapter.setData(list,type);
                            adapter.notifyDataSetChanged();
                            scroll_red.onRefreshComplete();
                        }
                    }else if (response.optInt("result") == 400){
                        //userId或ak错误，自动登录
                        AutoLogin.autoLogin(SharedPrefer.getUserId(),SharedPrefer.getToken());
                        SharedPrefer.getResultCode();

                    }else if (response.optInt("result") == 401){
                        //账号异常，跳转到登录界面
                        Toast.makeText(RedActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
                        // Stored identity values are overwritten with "0" before the login screen
                        // opens.
                        SharedPrefer.saveUserId("0");
                        SharedPrefer.saveUserHeadUrl("0");
                        SharedPrefer.saveUserAk("0");
                        SharedPrefer.saveDefaultArtTyped(1);
                        Intent intent = new Intent(RedActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    // Runs for every result code, including a result 100 with no list array, so
                    // the refresh indicator is always dismissed after a response.
                    scroll_red.onRefreshComplete();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Four-digit numbers become thousands with one decimal and "k" (1234 gives "1.2k"). Five-digit
     * numbers become ten-thousands with "w" (56789 gives "5.7w"). Three or fewer digits, or six or
     * more, are shown unchanged.
     */
    public  String parseNum(int num){
        String numString = String.valueOf(num);
        //获取字符串长度
        int i = numString.length();
        String s = null;
        if (i == 4){
            double d = num/1000.0;
            DecimalFormat df = new DecimalFormat("#.0");
            s = df.format(d) + "k";
        }else if (i == 5){
            double d = num/10000.0;
            DecimalFormat df = new DecimalFormat("#.0");
            s = df.format(d) + "w";
        }else {
            s = ""+num;
        }
        return s;
    }


    class RedAdapter extends BaseAdapter {

        /**
         * Adapter-owned copy, separate from the activity's list, so later changes to list show
         * only after setData.
         */
        private List<RedEntity> lists = new ArrayList<RedEntity>();


        /**
         * Clears, then copies the full list for both type 0 and type 1, so each type gives the
         * same rows. Any other type leaves the adapter empty.
         */
        public void setData(List<RedEntity> list,int type){
            lists.clear();
            if (type == 0){
                lists.addAll(0,list);
            }else if (type == 1){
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
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row inflates item_red and caches its child views in a ViewHolder tag; reused
            // rows read the tag instead of searching again.
            if (convertView == null){
                convertView = LayoutInflater.from(RedActivity.this).inflate(R.layout.item_red,null);
                viewHolder = new ViewHolder();
                viewHolder.image_red_bg = (ImageView) convertView.findViewById(R.id.image_red_bg);
                viewHolder.circle_head = (CircleImageView) convertView.findViewById(R.id.circle_head);
                viewHolder.text_zanNum = (TextView) convertView.findViewById(R.id.text_zanNum);
                viewHolder.text_nickName = (TextView) convertView.findViewById(R.id.text_nickName);
                viewHolder.text_num = (TextView) convertView.findViewById(R.id.text_num);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // URL is preUri plus the path plus a size suffix; for example, preUri "p/" and path
            // "a.jpg" give "p/a.jpg@80h_80w_0e".
            String userPhoto = preUri + lists.get(position).getUserPhoto() + "@80h_80w_0e";
            mImageLoader.displayImage(userPhoto,viewHolder.circle_head,mOptionsRedHeadImage);

            String videoImg = preUri + lists.get(position).getVideoImg() + "@346h_346w_0e";
            mImageLoader.displayImage(videoImg,viewHolder.image_red_bg,mOptionsRedBgImage);

            viewHolder.text_nickName.setText(lists.get(position).getNickName());

            viewHolder.text_num.setText(parseNum(lists.get(position).getFansNum()) + "粉丝");

            viewHolder.text_zanNum.setText(parseNum(lists.get(position).getLikeNum()));

            // A new listener is set on each bind and captures this position, so a reused cell
            // opens the user it currently shows.
            viewHolder.image_red_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(RedActivity.this, UserHomeActivity.class);
                    // Passes intentType 1, the user id, the nickname and the full head photo URL,
                    // suffix included.
                    intent.putExtra("intentType", 1);
                    intent.putExtra("userId",lists.get(position).getUserId());
                    intent.putExtra("userName", lists.get(position).getNickName());
                    intent.putExtra("userPhoto", userPhoto);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Holds the child views found once per inflated row and attached with setTag.
         */
        class ViewHolder {
            ImageView image_red_bg;//背景
            TextView text_zanNum;//点赞数
            CircleImageView circle_head;//头像
            TextView text_nickName;//名字
            TextView text_num;//粉丝数
        }
    }
}
