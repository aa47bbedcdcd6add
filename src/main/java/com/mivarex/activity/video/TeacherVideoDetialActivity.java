/*
 * Shows one teacher video for either a coaching-course item or an exam-interview item, chosen by
 * the "intentType" extra, and fills the page from a single server response. onCreate runs setView,
 * initView, initData, loadData and widgetClick in that order. That order matters because views
 * must be found before they are styled, and the list adapters must exist before the response
 * refills their lists. The response sets fields such as videoId, teacherId, title and img, which
 * the share, head-image and audit click handlers read later. The isDown flag is shared between the
 * UI thread and the background cache download: onPause and onStop clear it to stop the copy loop.
 */
package com.mivarex.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.io.Files;
import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.FamousTeacherHomepage;
import com.mivarex.activity.pay.PangtingPayActivity;
import com.mivarex.adapter.TeacherVideoMingshifudaoAdapter;
import com.mivarex.adapter.VideoDetailCourseAdapter;
import com.mivarex.adapter.VideoDetailInterviewAdapter;
import com.mivarex.entity.TeacherVideoMingshifudaoEntity;
import com.mivarex.entity.VideoDetailCourseEntity;
import com.mivarex.entity.VideoDetailInterviewEntity;
import com.mivarex.utils.DeleteCache;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.UmengShare;
import com.mivarex.utils.Utils;
import com.mivarex.utils.VideoPlayerUtil;
import com.mivarex.view.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.sinavideo.sdk.VDVideoExtListeners;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.data.VDVideoInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own back, share and head-image clicks through onClick. The audit bar gets a separate
 * listener only after the response shows that a paid audit is possible.
 */
public class TeacherVideoDetialActivity extends Activity implements View.OnClickListener {

    /**
     * 老师具体视频页面
     */
    private static final String TAG = "TeacherVideoDetialActivity";
    private VDVideoView video_videoPlayer;//点播播放
    private ImageView image_share, image_back;
    private CircleImageView cc_headImg;
    private TextView text_title, tv_teacherName, tv_teacherTag, tv_teacherMiaoshu, tv_haopinglv;
    private TextView tv_audit, tv_auditspace;
    private RelativeLayout relative_videoPlayer, relative_info;
    private ListView lv_mingshifudao, lv_fudaoanli;
    private TeacherVideoMingshifudaoAdapter mingshifudaoAdapter;
    private VideoDetailCourseAdapter adapter1;//辅导案例适配器
    private VideoDetailInterviewAdapter adapter;//考试面试的适配器
    private RelativeLayout rl_mingshifudao, rl_fudaoanli, rl_audit;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions optionsPhoto;
    private Activity activity;
    private ImageView image_default, iv_audit;
    private LinearLayout linear_list;
    private ScrollView scroll;
    private TextView line;
    /**
     * 网络地址路径
     * tvideo老师视频id
     * video视频Id
     */
    private String preUri, preVideoUri, uri, img, title, videoUri, videoPath, teacherName;
    private int status;
    private int tvideoId, videoId, teacherId, userId;
    /**
     * Holds the result of VideoPlayerUtil.setVideoPlayer. Only when it is true does the activity
     * start downloading the video into the cache.
     */
    private boolean isNet;
    /**
     * Starts true and is read by the download thread before each chunk is written. onPause and
     * onStop set it to false, after which the loop stops writing and the partial file is never
     * moved to the download folder.
     */
    private boolean isDown = true;

    /**
     * 根据传递过来的界面状态（辅导课练习和面试作品）来判断请求初始化数据
     */
    private int intentType, tingStatus;
    /**
     * Comes from the intent, is shown in the title as the coached student, and is passed on to the
     * payment page.
     */
    private String userName;
    /**
     * These three lists are handed to the adapters once, in initData. The response code clears and
     * refills them in place, so each adapter keeps pointing at the same list object.
     */
    private List<TeacherVideoMingshifudaoEntity> mingshifudaoEntityList = new ArrayList<>();
    private List<VideoDetailCourseEntity> courseEntityList = new ArrayList<>();
    private List<VideoDetailInterviewEntity> interviewEntityList = new ArrayList<>();
    /**
     * Read once when the activity object is built. A value of 1 hides the audit bar in initData;
     * any other value shows it.
     */
    private int isTeacher = PingYiGuoApplication.getInstance().getIsTeacher();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView();
        initView();
        initData();
        loadData();
        widgetClick();
    }

    protected void setView() {
        setContentView(R.layout.activity_famousteacher_video);
    }

    /**
     * Must run before initData and every later method, since they use these view fields without
     * null checks.
     */
    protected void initView() {
        scroll = (ScrollView) findViewById(R.id.scroll);
        relative_videoPlayer = (RelativeLayout) findViewById(R.id.relative_videoPlayer);
        relative_info = (RelativeLayout) findViewById(R.id.relative_info);
        video_videoPlayer = (VDVideoView) findViewById(R.id.video_videoPlayer);
        image_share = (ImageView) findViewById(R.id.image_share);
        image_back = (ImageView) findViewById(R.id.image_back);
        text_title = (TextView) findViewById(R.id.text_title);
        cc_headImg = (CircleImageView) findViewById(R.id.cc_headImg);
        tv_teacherName = (TextView) findViewById(R.id.tv_teacherName);
        tv_teacherTag = (TextView) findViewById(R.id.tv_teacherTag);
        tv_teacherMiaoshu = (TextView) findViewById(R.id.tv_teacherMiaoshu);
        tv_haopinglv = (TextView) findViewById(R.id.tv_haopinglv);
        lv_mingshifudao = (ListView) findViewById(R.id.lv_mingshifudao);
        lv_fudaoanli = (ListView) findViewById(R.id.lv_fudaoanli);
        rl_mingshifudao = (RelativeLayout) findViewById(R.id.rl_mingshifudao);
        rl_fudaoanli = (RelativeLayout) findViewById(R.id.rl_fudaoanli);
        image_default = (ImageView) findViewById(R.id.image_default);
        linear_list = (LinearLayout) findViewById(R.id.linear_list);
        rl_audit = (RelativeLayout) findViewById(R.id.rl_audit);
        iv_audit = (ImageView) findViewById(R.id.iv_audit);
        tv_audit = (TextView) findViewById(R.id.tv_audit);
        tv_auditspace = (TextView) findViewById(R.id.tv_auditspace);
        line = (TextView) findViewById(R.id.tv_line);
    }

    /**
     * Besides setting up views, reads the intent extras. A missing tvideoId becomes 0 and is sent
     * to the server as is.
     */
    protected void initData() {
        if (isTeacher == 1) {
            rl_audit.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
        } else {
            rl_audit.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
        }
        // This is the application-wide prefix. The adapters built below receive the value it has
        // at this point, while the response later overwrites the field with the server's preUri.
        preUri = PingYiGuoApplication.getInstance().getPreUri();
        tvideoId = getIntent().getIntExtra("tvideoId", 0);
        Log.e(TAG, TAG + tvideoId);
        intentType = getIntent().getIntExtra("intentType", 0);
        userName = getIntent().getStringExtra("userName");
        context = this;
        activity = this;
        imageLoader = ImageLoader.getInstance();
        optionsPhoto = ImageLoaderUtils.asyncImageCircle();
        SystemUtils.getAdaptationWH(720, relative_videoPlayer, this);
        SystemUtils.getAdaptationWH(90, cc_headImg, this);
        SystemUtils.getAdaptationHeight(145, relative_info, activity);
        SystemUtils.getAdaptationWidth(342, tv_auditspace, this);
        // Scrolls to the top and gives focus to the player, with the two list sections made
        // non-focusable. This keeps the scroll view from jumping to a list that would otherwise
        // take focus when it fills.
        scroll.smoothScrollTo(0, 0);
        relative_videoPlayer.setFocusable(true);
        relative_videoPlayer.requestFocus();
        rl_mingshifudao.setFocusable(false);
        rl_fudaoanli.setFocusable(false);

        //名师辅导
        mingshifudaoAdapter = new TeacherVideoMingshifudaoAdapter(context, activity, mingshifudaoEntityList);
        lv_mingshifudao.setAdapter(mingshifudaoAdapter);
        /**
         * 默认进来之后先判断下是辅导课作业还是面试作品
         */
        if (intentType == 1) {//课程
            adapter1 = new VideoDetailCourseAdapter(context, courseEntityList, preUri, activity);
            lv_fudaoanli.setAdapter(adapter1);
        } else if (intentType == 2) {//考试
            adapter = new VideoDetailInterviewAdapter(context, interviewEntityList, preUri, activity);
            lv_fudaoanli.setAdapter(adapter);
        }
    }

    /**
     * Picks the endpoint from intentType: "appCourse/teacherVideo" for 1 and "appKao/teacherVideo"
     * for 2. Both are posted with the same body.
     */
    protected void loadData() {
        Log.e(TAG, TAG + intentType);
        if (intentType == 1) {
            //课程
            getVideoInfoFromServer("appCourse/teacherVideo");
        } else if (intentType == 2) {
            //考试
            getVideoInfoFromServer("appKao/teacherVideo");
        }

    }

    /**
     * The audit bar is not wired here. Its listener is set in onSuccess, only for tingStatus 1
     * when the video belongs to another user.
     */
    protected void widgetClick() {
        image_back.setOnClickListener(this);
        cc_headImg.setOnClickListener(this);
        image_share.setOnClickListener(this);
    }

    /**
     * Share and head-image clicks depend on fields filled by the response. Before the response
     * arrives, videoId and teacherId are 0, and title, teacherName and img are null, which string
     * concatenation turns into "null".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_share:
                // Example: videoId 15 and teacherId 7 give
                // "appShare/courseComment?id=15&teacherId=7" for a course. For an exam, the same
                // teacherId is sent under the "kaoChangId" key.
                if (intentType == 1) {
                    //课程
                    String shareUri = "appShare/courseComment?id=" + videoId + "&teacherId=" + teacherId;
                    UmengShare.getInstance().shareVideo(activity, teacherName + "正在辅导作业《" + title + "》",
                            "《评艺果》青少年艺术1+1名师教育", shareUri, preUri + img);
                } else if (intentType == 2) {
                    //考试
                    String shareUri = "appShare/kaoComment?id=" + videoId + "&kaoChangId=" + teacherId;
                    UmengShare.getInstance().shareVideo(activity, teacherName + "刚测评了面试作品《" + title + "》",
                            "《评艺果》青少年艺术1+1名师教育", shareUri, preUri + img);

                }
                break;
            // Opens the teacher's homepage with the teacherId taken from the response, or 0 if the
            // response has not set it yet.
            case R.id.cc_headImg:
                //跳转到老师主页
                Intent intent = new Intent(context, FamousTeacherHomepage.class);
                intent.putExtra("teacherId", teacherId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Pauses playback, then empties the same cache directory that putVideoCache writes into.
     * Clearing isDown makes the running download stop at its next chunk.
     */
    @Override
    protected void onPause() {
        super.onPause();
        video_videoPlayer.pause();
        //清除缓存目录并停止视频缓存
        DeleteCache.deleteFilesByDirectory(new File(Environment.getExternalStorageDirectory()
                + File.separator + "com.mivarex" + File.separator + "cache"));
        isDown = false;

    }

    @Override
    protected void onStop() {
        // Clears isDown again, so the download stays stopped even if onPause's clear has not been
        // seen yet.
        super.onStop();
        isDown = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player's resources when the activity is destroyed; a paused player still
        // holds them until this call.
        video_videoPlayer.release(false);
    }

    /**
     * 获取Video列表数据
     */
    public void getVideoInfoFromServer(String neturi) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", tvideoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.shortToast(TeacherVideoDetialActivity.this, "您的网络不给力哦！");
                Log.e(TAG, TAG + ":" + errorResponse);
                linear_list.setVisibility(View.GONE);
                image_default.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A result of 100 is treated as success. Any other code goes to
                // HttpUtils.handleCode, and the page is left as it was.
                if (response.optInt("result") == 100) {
                    Log.e(TAG, TAG + ":" + response);
                    //preUri
                    preUri = response.optString("preUri");
                    preVideoUri = response.optString("preVideoUri");
                    //老师信息
                    JSONObject teacherInfo = response.optJSONObject("videoInfo");
                    // If "videoInfo" is missing, nothing else is parsed, including courseList and
                    // list, so the page keeps its empty layout.
                    if (teacherInfo != null) {
                        teacherName = teacherInfo.optString("teacherName");
                        title = teacherInfo.optString("title");
                        text_title.setText("辅导学员" + userName + " " + title);
                        tv_teacherName.setText(teacherName);
                        img = teacherInfo.optString("tvideoImg");
                        tv_teacherTag.setText(teacherInfo.optString("levelName"));
                        tv_teacherMiaoshu.setText(teacherInfo.optString("vtag"));
                        // rateNum is shown as a percentage, so 95 becomes "95%".
                        tv_haopinglv.setText(teacherInfo.optInt("rateNum") + "%");
                        teacherId = teacherInfo.optInt("teacherId");
                        userId = teacherInfo.optInt("userId");
                        //试听状态
                        tingStatus = teacherInfo.optInt("tingStatus");
                        Log.e(TAG, "tingStatus+" + tingStatus);
                        // tingStatus 0 shows the yipangting image and attaches no listener. 1
                        // compares the video's userId with the stored user id as strings, for
                        // example 42 becomes "42". The owner gets the yipangting image, while
                        // anyone else gets the pangtinganniu image and a listener that opens
                        // payment. Any other value leaves the bar as laid out.
                        if (tingStatus == 0) {
                            iv_audit.setImageResource(R.mipmap.yipangting);
                            tv_audit.setText("旁听2元");
                        } else if (tingStatus == 1) {
                            //判断是不是自己
                            if ((userId + "").equals(SharedPrefer.getUserId())) {
                                iv_audit.setImageResource(R.mipmap.yipangting);
                                tv_audit.setText("旁听2元");
                            } else {
                                iv_audit.setImageResource(R.mipmap.pangtinganniu);
                                tv_audit.setText("旁听2元");
                                // Builds the payment intent when clicked, not now. So videoId,
                                // which is assigned further down in this method, already holds the
                                // parsed value when read.
                                rl_audit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //需要判断下本地登陆状态
                                        if (Utils.checkIfNeedToGoRegister(context)) {
                                            Utils.shortToast(context, "您需要登录之后才可以进行操作");
                                        } else {
                                            //需要跳去支付、
                                            //1.跳转到支付的activity并把videoId等信息穿过去
                                            Intent intent = new Intent(context, PangtingPayActivity.class);
                                            intent.putExtra("videoId", videoId);
                                            intent.putExtra("tvideoId", tvideoId);

                                            if (intentType == 1) {
                                                intent.putExtra("status", 4);
                                            } else if (intentType == 2) {
                                                intent.putExtra("status", 2);
                                            }
                                            intent.putExtra("userName", userName);
                                            intent.putExtra("price", 2);
                                            startActivity(intent);
                                            // Closes this page once the payment page is started.
                                            finish();
                                        }
                                    }
                                });
                            }
                        }
                        videoId = teacherInfo.optInt("videoId");
                        // The teacher photo URL is preUri plus the returned path, with the
                        // "@90h_90w_0e" suffix appended unchanged.
                        String teacherphoto = preUri + teacherInfo.optString("teacherPhoto") + "@90h_90w_0e";
                        imageLoader.displayImage(teacherphoto, cc_headImg, optionsPhoto);

                        //播放视频
                        videoUri = preVideoUri + teacherInfo.optString("tvideoUri");
                        uri = teacherInfo.optString("tvideoUri");
                        videoPath = Environment.getExternalStorageDirectory()
                                + File.separator + "com.mivarex" + File.separator + "videoDownload" + File.separator + uri;
                        // Whatever setVideoPlayer returns decides caching. True starts
                        // putVideoCache on its own thread; false skips it.
                        isNet = VideoPlayerUtil.setVideoPlayer(uri, videoUri, video_videoPlayer, context);

                        if (isNet) {

                            //开始缓存
                            putVideoCache(videoPath, videoUri, uri);

                        }
                        Log.i(TAG, "isSubVideo" + teacherInfo.optInt("isSubVideo"));
                        // For an isSubVideo value of 1, message 0 is posted rather than handled
                        // directly. mhandler attaches the "试听结束！" completion listener once this
                        // callback returns.
                        if (teacherInfo.optInt("isSubVideo") == 1) {
                            Message msg = Message.obtain();
                            msg.what = 0;
                            mhandler.sendMessage(msg);
                        }
                        JSONArray mingshifudaoJoy = response.optJSONArray("courseList");
                        /**
                         * 这里获取两个辅导案例和面试作品的JsonArray
                         */
                        JSONArray arr = response.optJSONArray("list");
                        // The default image replaces the lists only when both arrays are present
                        // and both are empty. If either array is missing, the list area stays
                        // visible.
                        if (arr != null) {
                            //为了提高容错率把两个数组都要判断
                            if (mingshifudaoJoy != null) {
                                if (arr.length() == 0 && mingshifudaoJoy.length() == 0) {
                                    linear_list.setVisibility(View.GONE);
                                    image_default.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                        // An empty courseList hides the coaching section. A non-empty one replaces
                        // the list contents and refreshes the adapter. A missing array leaves the
                        // section as it was.
                        if (mingshifudaoJoy != null) {
                            if (mingshifudaoJoy.length() == 0) {
                                rl_mingshifudao.setVisibility(View.GONE);
                            } else {
                                if (mingshifudaoEntityList != null) {
                                    mingshifudaoEntityList.clear();
                                }
                                rl_mingshifudao.setVisibility(View.VISIBLE);
                                for (int i = 0; i < mingshifudaoJoy.length(); i++) {
                                    JSONObject job = mingshifudaoJoy.optJSONObject(i);
                                    TeacherVideoMingshifudaoEntity entity = new TeacherVideoMingshifudaoEntity();
                                    entity.setCourseId(job.optInt("courseId"));
                                    entity.setCourseName(job.optString("courseName"));
                                    entity.setCourseNum(job.optInt("courseNum"));
                                    entity.setPrice(job.optInt("price"));
                                    mingshifudaoEntityList.add(entity);
                                }
                                mingshifudaoAdapter.notifyDataSetChanged();
                            }
                            Log.e(TAG, mingshifudaoJoy.length() + "");
                        }
                        /**
                         * 这里分情况封装实体类
                         * 一种是辅导案例
                         * 一种是面试作品
                         */
                        if (intentType == 1) {
                            //辅导案例的实体类
                            if (arr != null) {
                                if (arr.length() == 0) {
                                    rl_fudaoanli.setVisibility(View.GONE);
                                } else {
                                    //解析辅导案例
                                    if (courseEntityList != null) {
                                        courseEntityList.clear();
                                    }
                                    rl_fudaoanli.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject obj = arr.optJSONObject(i);
                                        VideoDetailCourseEntity entity = new VideoDetailCourseEntity();
                                        entity.setCreateTime(obj.optString("createTime"));
                                        entity.setScore(obj.optInt("score"));
                                        entity.setTeacherId(obj.optInt("teacherId"));
                                        entity.setTitle(obj.optString("title"));
                                        entity.setTvideoId(obj.optInt("tvideoId"));
                                        entity.setTvideoImg(obj.optString("tvideoImg"));
                                        entity.setUserId(obj.optInt("userId"));
                                        entity.setUserName(obj.optString("userName"));
                                        entity.setVideoId(obj.optInt("videoId"));
                                        entity.setVideoImg(obj.optString("videoImg"));
                                        entity.setContent(obj.optString("content"));
                                        courseEntityList.add(entity);
                                    }
                                    // adapter1 exists here because initData created it for the
                                    // same intentType 1.
                                    adapter1.notifyDataSetChanged();
                                }
                            }
                            Log.e(TAG, (arr != null ? arr.length() : 0) + "");
                        } else if (intentType == 2) {
                            //面试作品的实体类
                            if (arr != null) {
                                if (arr.length() == 0) {
                                    rl_fudaoanli.setVisibility(View.GONE);
                                } else {
                                    //解析面试作品
                                    if (interviewEntityList != null) {
                                        interviewEntityList.clear();
                                    }
                                    rl_fudaoanli.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject obj = arr.optJSONObject(i);
                                        VideoDetailInterviewEntity entity = new VideoDetailInterviewEntity();
                                        entity.setCreateTime(obj.optString("createTime"));
                                        entity.setScore(obj.optInt("score"));
                                        entity.setTeacherId(obj.optInt("teacherId"));
                                        entity.setTitle(obj.optString("title"));
                                        entity.setTvideoId(obj.optInt("tvideoId"));
                                        entity.setTvideoImg(obj.optString("tvideoImg"));
                                        entity.setUserId(obj.optInt("userId"));
                                        entity.setUserName(obj.optString("userName"));
                                        entity.setVideoId(obj.optInt("videoId"));
                                        entity.setVideoImg(obj.optString("videoImg"));
                                        interviewEntityList.add(entity);
                                    }
                                    // adapter is the exam adapter created in initData for
                                    // intentType 2.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            Log.e(TAG, (arr != null ? arr.length() : 0) + "");
                        }
                    }
                } else {
                    HttpUtils.handleCode(response.optInt("result"), TeacherVideoDetialActivity.this, response);
                }
            }
        };
        // Sends the request; the response arrives later through the handler above.
        HttpUtils.postRequest(neturi, jsonObject, jsonHttpResponseHandler);
    }

    //试听结束提示信息
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    video_videoPlayer.setCompletionListener(new VDVideoExtListeners.OnVDVideoCompletionListener() {
                        @Override
                        public void onVDVideoCompletion(VDVideoInfo info, int status) {
                            Utils.longToast(context, "试听结束！");


                        }
                    });

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 开始缓存视频文件
     *
     * @param videoPath 下载完成后视频的保存路径
     * @param videoUri  网络地址
     * @param uri       视频名称
     */
    private void putVideoCache(final String videoPath, final String videoUri, final String uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                HttpURLConnection conn = null;
                BufferedOutputStream bos = null;
                BufferedInputStream bis = null;
                String cacheDir = Environment.getExternalStorageDirectory() + File.separator + "com.mivarex" + File.separator + "cache";
                String downloadDir = Environment.getExternalStorageDirectory() + File.separator + "com.mivarex" + File.separator + "videoDownload";
                String cachePath = cacheDir + File.separator + uri;
                int cashSize = 0;
                try {
                    File cash = new File(cachePath);
                    // Both target paths must resolve inside their base folders; otherwise the
                    // thread returns without downloading. For example, a uri of "../x.mp4"
                    // resolves to a file beside the cache folder, not inside it.
                    if (!isInsideDirectory(new File(cacheDir), cash)
                            || !isInsideDirectory(new File(downloadDir), new File(videoPath))) {
                        return;
                    }
                    // Creates the parent folders and an empty file when needed. FileOutputStream
                    // then writes from the start of the file, so an earlier partial download is
                    // replaced.
                    if (!cash.exists()) {
                        cash.getParentFile().mkdirs();
                        cash.createNewFile();
                    }
                    bos = new BufferedOutputStream(new FileOutputStream(cash));
                    url = new URL(videoUri);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setConnectTimeout(5 * 1000);
                    // getContentLength opens the connection itself and returns -1 when the length
                    // is unknown. In that case size never equals cashSize and the file is never
                    // moved.
                    int size = conn.getContentLength();//获取资源总大小
                    conn.connect();
                    int status = conn.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        bis = new BufferedInputStream(conn.getInputStream());
                        byte[] buff = new byte[1024 * 8];
                        int c = 0;
                        // Before each 8 KB read is written, isDown is checked. Once it is false,
                        // the loop breaks and leaves a partial cache file.
                        while ((c = bis.read(buff)) != -1) {
                            if (isDown) {
                                bos.write(buff, 0, c);
                                cashSize += c;
                                bos.flush();

                            } else {
                                break;
                            }
                        }
                        //下载完整后移到下载目录
                        if (size == cashSize) {
                            new File(videoPath).getParentFile().mkdirs();
                            // Guava's Files.move renames the cache file to the final path, which
                            // needs its parent folders created first.
                            Files.move(cash, new File(videoPath));
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnects and closes both streams whether the copy finished, stopped early
                    // or failed. The null checks cover an exit before a stream was opened.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    try {
                        if (bis != null) {
                            bis.close();
                        }
                        if (bos != null) {
                            bos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. The separator appended to
     * the base keeps a sibling such as ".../cache2/x" from matching ".../cache", and the folder
     * itself does not count as inside.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }


}
