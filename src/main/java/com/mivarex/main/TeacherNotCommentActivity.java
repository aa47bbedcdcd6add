package com.mivarex.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivarex.R;
import com.mivarex.entity.CommentEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.video.FaBuCommentActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teltaro.comment.Contant;
import com.teltaro.comment.RequestCode;
import com.teltaro.result.RecordResult;
import com.teltaro.utils.AppGlobalSetting;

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
 * 功能：老师端作品列表
 */
public class TeacherNotCommentActivity extends Activity implements View.OnClickListener {
    /**
     * Log tag shared by the failure and success logs of the list request.
     */
    private static final String TAG = "TeacherNotComment";
    private TextView text_title,text_comment;
    private ImageView image_back;
    private PullToRefreshListView pull_comment;
    private NotAdapter adapter;

    /**
     * page is the page number most recently requested, currPage and totalPages are copied from the
     * last successful reply and decide whether pull-up may fetch more, and orderId holds the order
     * of the row whose comment button was tapped last so it can be forwarded after recording.
     */
    private int page = 1, currPage, totalPages,orderId;

    /**
     * relative is the empty-state view, shown only when the server returns an empty list;
     * relative_content is the container showFragment adds fragments into.
     */
    private RelativeLayout relative_content,relative;
    private FragmentManager manager;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptionsBgImage;

    /**
     * Image prefix from the latest successful reply; getView joins it with each row's image name
     * to build the thumbnail address.
     */
    private String preUri;

    /**
     * Only what 0 is handled: it ends the pull-to-refresh animation. Posting the message defers
     * that reset until the current refresh callback has returned.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    pull_comment.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_comment);
        // initView must run first because initRefreshView and the request callbacks use the views
        // it looks up.
        initView();
        initAsyncImageLoader();
        initRefreshView();
        // The first load asks for page 1 in replace mode (type 0).
        getCommentInfoFromServer(1, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        text_title=(TextView) findViewById(R.id.text_title);
        text_comment=(TextView) findViewById(R.id.text_comment);
        pull_comment = (PullToRefreshListView) findViewById(R.id.pull_comment);
        relative_content = (RelativeLayout) findViewById(R.id.relative_content);
        relative = (RelativeLayout) findViewById(R.id.relative);
        // Kept for showFragment, which adds and shows fragments inside relative_content.
        manager=getFragmentManager();

        // Taps on text_comment are routed to this activity's onClick, which opens StarHomeActivity
        // instead of changing anything on this screen.
        text_comment.setOnClickListener(this);
    }

    /**
     * 初始化异步图
     */
    private void initAsyncImageLoader() {
        mImageLoader = ImageLoader.getInstance();
        // One placeholder image covers loading, empty address and failure; images are cached on
        // disk but not in memory, and a corner radius of 0 keeps them square.
        mOptionsBgImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.main_item_default_fang) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.main_item_default_fang)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.main_item_default_fang) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(false)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)         //设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)         //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(0))   //是否设置为圆角，弧度为多少
                .resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
                .build();
    }

    /**
     * 初始化刷新数据
     */
    private void initRefreshView() {
        // 设置下拉刷新和上拉加载更多都有效
        pull_comment.setMode(PullToRefreshBase.Mode.BOTH);
        // Pull-down resets to page 1 and replaces the rows; pull-up requests the next page in
        // append mode (type 1) unless the last reply said no further page exists.
        pull_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 请求网络 给list填加值
                page = 1;
                getCommentInfoFromServer(page,0);
            }

            // 上拉加载更多
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // currPage and totalPages stay 0 until the first successful reply, so before then
                // 0 >= 0 holds and pull-up only shows the last-page toast.
                if (currPage >= totalPages) {
                    Toast.makeText(TeacherNotCommentActivity.this, "已经是最后一页啦", Toast.LENGTH_SHORT).show();
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    // The refresh animation is ended here at once, before the next page has
                    // answered.
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);
                    // page is advanced before the request is sent; onFailure steps it back by one
                    // when the append request fails.
                    page = page + 1;
                    getCommentInfoFromServer(page,1);
                }
            }
        });
        // The adapter keeps its own row list and is filled only through setData from the request
        // callback.
        adapter = new NotAdapter();
        pull_comment.setAdapter(adapter);
    }

    /**
     * Rows gathered across pages; cleared when a reply reports page 1 or lower, otherwise appended
     * to.
     */
    private List<CommentEntity> list = new ArrayList<>();


    /**
     * Watermark position passed to the recording session; waterMarkPath is reassigned from Contant
     * each time recording starts.
     */
    private int mWaterMark=1;
    private String waterMarkPath;

    /**
     * 网络
     */
    private void getCommentInfoFromServer(final int page,final int type) {
        // The body is a JSON object with type fixed at 1 and the page number, sent as the
        // requestData form field together with the stored user id and ak.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 1);
            jsonObject.put("currPage", page);

            RequestParams params = new RequestParams();
            params.put("requestData", jsonObject.toString());
            params.put("userId", SharedPrefer.getUserId());
            params.put("ak", SharedPrefer.getUserAk());

            AsyncHttpClient client = new AsyncHttpClient();
            // Timeout of 3000 ms; a timed-out request ends in onFailure like any other failure.
            client.setTimeout(3000);
            client.post("https://app.example/api/appTeacher/commentList", params
                    , new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Only an append request (type 1) whose page still matches the field is rolled
                    // back: a failed load of page 3 sets page to 2, while a pull-down that has
                    // since reset page to 1 is left alone.
                    if (type == 1 && TeacherNotCommentActivity.this.page == page) {
                        TeacherNotCommentActivity.this.page = page - 1;
                    }
                    Log.e(TAG,"error"+"待点评:"+errorResponse);
                    pull_comment.onRefreshComplete();
                    Toast.makeText(TeacherNotCommentActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e(TAG,"response"+"待点评:"+response);
                    //100 请求成功 400 ak失效 401 账号异常
                    if (response.optInt("result") == 100) {
                        preUri=response.optString("preUri");
                        totalPages = response.optInt("totalPages");
                        currPage = response.optInt("currPage");
                        // A reply for page 1 or lower is a fresh first page, so earlier rows are
                        // dropped before adding; for page 2 and up the new rows are appended.
                        if (currPage <= 1) {
                            list.clear();
                        }
                        JSONArray arr = response.optJSONArray("list");
                        // When the reply has no list array, neither the adapter, the empty-state
                        // view nor the refresh header is touched.
                        if (arr != null) {
                            if(arr.length()==0){
                                relative.setVisibility(View.VISIBLE);
                                // Passing null leaves the adapter with no rows, whatever rows list
                                // still holds.
                                adapter.setData(null, type);
                                adapter.notifyDataSetChanged();
                                pull_comment.onRefreshComplete();
                            }else{
                                relative.setVisibility(View.GONE);
                                // Each item becomes one CommentEntity; missing keys give empty
                                // text or 0 through optString and optInt.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.optJSONObject(i);
                                    CommentEntity entity=new CommentEntity();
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
                                // The whole gathered list is handed over and setData clears its
                                // copy first, so for type 0 or 1 the adapter ends up with exactly
                                // the rows in list.
                                adapter.setData(list, type);
                                adapter.notifyDataSetChanged();
                                pull_comment.onRefreshComplete();
                            }
                        }
                    }else if (response.optInt("result") == 400) {
                        //自动登录
                        AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
                        // Result 400: an automatic login with the stored id and token is started
                        // and the refresh header reset, but the list is not requested again here.
                        SharedPrefer.getResultCode();
                        pull_comment.onRefreshComplete();
                    } else if(response.optInt("result") == 401){
                        Toast.makeText(TeacherNotCommentActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
                        // Result 401 overwrites the stored id, head address and ak with "0",
                        // resets the default art type to 1, opens LoginActivity and closes this
                        // screen. Any other result code changes nothing on screen.
                        SharedPrefer.saveUserId("0");
                        SharedPrefer.saveUserHeadUrl("0");
                        SharedPrefer.saveUserAk("0");
                        SharedPrefer.saveDefaultArtTyped(1);
                        Intent intent = new Intent(TeacherNotCommentActivity.this, LoginActivity.class);
                        Toast.makeText(TeacherNotCommentActivity.this, "账号信息过期，请重新登录", Toast.LENGTH_SHORT).show();
                        startActivity(intent);
                        finish();
                    }

                }
            }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds rows from its own copy of the entries; each row shows a thumbnail, a three-line text
     * block and a relative time, and has two tap areas: one opens the video, one starts recording
     * a comment.
     */
    class NotAdapter extends BaseAdapter {
        private List<CommentEntity> lists = new ArrayList<>();

        /**
         * lists is always cleared first, so null leaves it empty; type 0 inserts all entries at
         * the front of the empty list and type 1 appends them, which gives the same result, and
         * any other type leaves it empty.
         */
        private void setData(List<CommentEntity> list, int type) {
            lists.clear();
            if (list != null) {
                if (type == 0) {
                    lists.addAll(0,list);
                } else if (type == 1) {
                    lists.addAll(list);
                }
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
            // The position serves as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered; its child views are cached
            // in a ViewHolder stored as the tag, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(TeacherNotCommentActivity.this)
                        .inflate(R.layout.item_not_comment, null);
                viewHolder = new ViewHolder();
                viewHolder.relative_video = (RelativeLayout) convertView.findViewById(R.id.relative_video);
                viewHolder.relative_comment = (RelativeLayout) convertView.findViewById(R.id.relative_comment);
                viewHolder.image_photo = (ImageView) convertView.findViewById(R.id.image_photo);
                viewHolder.image_comment= (ImageView) convertView.findViewById(R.id.image_comment);
                viewHolder.text_info=(TextView)convertView.findViewById(R.id.text_info);
                viewHolder.text_time=(TextView)convertView.findViewById(R.id.text_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The thumbnail address is preUri, then the row's image name, then a fixed suffix; the
            // same address is handed to the detail screen.
            final String photo=preUri+lists.get(position).getVideoImg()+"@346h_346w_0e";
            mImageLoader.displayImage(photo, viewHolder.image_photo, mOptionsBgImage);
            viewHolder.text_info.setText("昵称："+lists.get(position).getNickName()
                    +"\n类别："+lists.get(position).getArtName()
                    +"\n名称："+lists.get(position).getTitle());
            // createTime is turned into relative text by showTimeRules.
            viewHolder.text_time.setText(showTimeRules(lists.get(position).getCreateTime()));

            // Opens the detail screen with the row's video id, thumbnail address, nickname and
            // intentType 2.
            viewHolder.relative_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(TeacherNotCommentActivity.this,VideoDetailInterviewActivity.class);
                    intent.putExtra("videoId",lists.get(position).getVideoId());
                    intent.putExtra("videoImg",photo);
                    intent.putExtra("userName",lists.get(position).getNickName());
                    intent.putExtra("intentType",2);
                    startActivity(intent);
                }
            });
            viewHolder.relative_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order id must be stored before recording starts, because
                    // onActivityResult reads this field when forwarding the finished video;
                    // tapping another row overwrites it.
                    orderId=lists.get(position).getOrderId();
                    recordVideo();
                }
            });
            return convertView;
        }
        class ViewHolder {
            RelativeLayout relative_video,relative_comment;
            ImageView image_photo,image_comment;
            TextView text_info,text_time;
        }
    }

    /**
     * 切换
     */
    private void showFragment(String tag) {
        // The "have" fragment is hidden if present, the fragment for tag is created and added only
        // when it is missing and the tag is "have", and the target is then shown.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        Fragment fragment = manager.findFragmentByTag("have");
        FragmentTransaction transaction = manager.beginTransaction();
        if (fragment != null) {
            transaction.hide(fragment);
        }
        Fragment tagFragment = manager.findFragmentByTag(tag);
        if (tagFragment == null) {
            switch (tag) {
                case "have":
                    tagFragment = new HaveCommentFragment();
                    transaction.add(R.id.relative_content, tagFragment, "have");
                    break;
            }
        }
        transaction.show(tagFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 时间转换
     */
    public String showTimeRules(String originTime) {
        // The text must match "yyyy-MM-dd HH:mm"; if parsing fails the time stays 0, so the
        // difference is huge and the last branch is taken.
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        long newsTimeMillionSeconds = 0;
        try {
            newsTimeMillionSeconds = sdf.parse(originTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Thresholds are in milliseconds: under 300,000 (five minutes) gives "刚刚", under one hour
        // gives minutes, and under one day gives hours. A time in the future makes the difference
        // negative, which also gives "刚刚".
        long x=System.currentTimeMillis()-newsTimeMillionSeconds;
        if(x<300000){
            originTime="刚刚";
        }else if(x<3600000){
            // Example: a difference of 1,500,000 ms is under 3,600,000, so 1,500,000 / 60,000 = 25
            // and the text reads 25 followed by the minutes-ago suffix.
            int y=(int)(x/(1000*60));
            originTime=y+"分钟前";
        }else if(x<86400000){
            int y=(int)(x/(1000*60*60));
            originTime=y+"小时前";
        }else{
            // Older times drop their first five characters, the "yyyy-" part of the pattern,
            // leaving month, day and clock time; strings of five characters or fewer are returned
            // unchanged.
            if(originTime.length()>5){
                originTime=originTime.substring(5,originTime.length());
            }
        }
        return originTime;
    }

    @Override
    public void onClick(View v) {
        // text_title shows the list and hides the fragment container; text_comment opens
        // StarHomeActivity with type 1.
        switch (v.getId()){
            case R.id.text_title:
                pull_comment.setVisibility(View.VISIBLE);
                relative_content.setVisibility(View.GONE);
                break;
            case R.id.text_comment:
                Intent intent=new Intent(this,StarHomeActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is read as a finished recording without checking requestCode; the publish
        // screen's reply is recognised in the else branch by request code 1000 and result code
        // 1001.
        if (resultCode == RESULT_OK) {
            RecordResult result = new RecordResult(data);
            String videoPath = result.getPath();
            String[] thum=result.getThumbnail();

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String videoTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            // The duration metadata is in milliseconds and integer division truncates: 179,900 ms
            // gives 179 s, which is under 180, so the video is rejected.
            int duration=Integer.valueOf(videoTime)/1000;
            if(duration<180){
                Toast.makeText(this,"辅导视频不少于180秒", Toast.LENGTH_LONG).show();
                // A rejected take is deleted as a draft and the recording page is opened again so
                // the user can retake it.
                QupaiService teltaroService = AlibabaSDK.getService(QupaiService.class);
                teltaroService.deleteDraft(getApplicationContext(), data);
                recordVideo();
            }else{
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                intent.setClass(TeacherNotCommentActivity.this, FaBuCommentActivity.class);
                List<String> list=new ArrayList<>();
                // Thumbnails 1 through 8 (eight entries) are forwarded and index 0 is skipped, so
                // thum must hold at least nine entries.
                for(int i=1;i<=8;i++){
                    list.add(thum[i]);
                }
                bundle.putStringArrayList("list", (ArrayList<String>) list);
                intent.putExtras(bundle);
                intent.putExtra("path",videoPath);
                intent.putExtra("orderId",orderId);
                // Request code 1000 marks the publish screen; its result code 1001 reloads page 1
                // in the branch below.
                startActivityForResult(intent, 1000);
            }
        } else if (requestCode == 1000) {
            if (resultCode == 1001) {
                // After a comment is published, page is reset and page 1 is fetched in replace
                // mode.
                page = 1;
                getCommentInfoFromServer(page,0);
            }
        }

    }
    /**
     * 录制
     */
    private void recordVideo() {
        // 获取插件服务的实例
        QupaiService teltaroService = AlibabaSDK.getService(QupaiService.class);
        // The service is null when the plugin has not been set up; in that case only a toast is
        // shown and nothing is recorded.
        if (teltaroService == null) {
            Toast.makeText(this, "插件没有初始化，无法获取 QupaiService",
                    Toast.LENGTH_LONG).show();
        } else {
            // The session caps output at 600 seconds, uses the default bitrate, allows importing,
            // places the watermark at mWaterMark and skips the editor page.
            waterMarkPath = Contant.WATER_MARK_PATH;
            // 初始化录制参数
            VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder().
                    setOutputDurationLimit(600.0f).
                    setOutputVideoBitrate(Contant.DEFAULT_BITRATE).
                    setHasImporter(true).
                    setWaterMarkPath(waterMarkPath).
                    setWaterMarkPosition(mWaterMark).
                    setHasEditorPage(false).
                    build();
            teltaroService.initRecord(info);
            AppGlobalSetting sp = new AppGlobalSetting(this);
            // The guide flag is read with a default of false and written back as false after the
            // record page opens, so later calls pass false.
            Boolean isGuideShow = sp.getBooleanGlobalItem(
                    "Teltaro_has_video_exist_in_user_list_pref", false);
            // 进入录制页
            teltaroService
                    .showRecordPage(
                            this,
                            RequestCode.RECORDE_SHOW,
                            isGuideShow,
                            new FailureCallback() {

                                @Override
                                public void onFailure(int error, String msg) {
                                    Toast.makeText(TeacherNotCommentActivity.this,
                                            "onFailure:" + msg + "CODE" + error,
                                            Toast.LENGTH_LONG).show();
                                }
                            });
            sp.saveGlobalConfigItem("Teltaro_has_video_exist_in_user_list_pref",
                    false);
        }
    }
}
