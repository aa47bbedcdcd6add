/*
 * Shows the detail page for one video, either a class tutoring video or an exam-room interview
 * video, chosen by the intentType extra. onCreate runs a fixed sequence: find views, read intent
 * extras, post the video id to the matching endpoint, and attach click listeners. The response
 * handler fills the header, the audit button, the player and the related-video list. It also
 * stores the names and ids that the share, like and user-home clicks read later. When the player
 * setup reports network playback, a background thread streams the file into a cache directory and
 * moves it to a download directory once the full length has arrived. onPause empties that cache
 * directory and clears isDown, which ends the copy loop.
 */
package com.mivarex.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.common.io.Files;
import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.mine.UserHomeActivity;
import com.mivarex.activity.pay.PangtingPayActivity;
import com.mivarex.adapter.VideoDetailCourseAdapter;
import com.mivarex.adapter.VideoDetailInterviewAdapter;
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
import com.mivarex.view.ListViewForScrollView;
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

public class VideoDetailInterviewActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "VideoDetailInterview";
    private Context context;
    private Activity activity;
    private VDVideoView video_videoPlayer;
    private RelativeLayout relative_videoPlayer;
    private RelativeLayout relative;
    private ImageLoader imageLoader;
    private DisplayImageOptions optionsPhoto;
    private ImageView image_play;
    private ImageView image_back;
    private ImageView image_share;
    private ImageView image_report;
    private TextView text_exam;
    private TextView text_typeTitle;
    private TextView text_title;
    private CircleImageView circle_head;
    private TextView text_name;
    private TextView text_commentNum;
    private TextView text_zanNum;
    private ListViewForScrollView list_video;
    private VideoDetailInterviewAdapter adapter;
    private VideoDetailCourseAdapter adapter1;
    private List<VideoDetailInterviewEntity> list = new ArrayList<VideoDetailInterviewEntity>();
    private List<VideoDetailCourseEntity> list1 = new ArrayList<VideoDetailCourseEntity>();
    private String uri;
    private String videoUri;
    private String videoPath;
    private String preUri;
    private String preVideoUri;
    private int videoId;
    private int courseId;
    private int kaoChangId;
    private int videoType;
    private String videoImg;
    private String userName;
    private ImageView image_comment;
    private int likeNum;
    private String photo;
    private String title;
    private String kaoChangName;
    private String courseName;
    private ImageView image_default;
    private LinearLayout linear_list;
    private RelativeLayout rl_audit;
    private ImageView iv_audit;
    private TextView tv_audit;
    private TextView tv_auditspace;
    // 是否继续下载视频缓存
    private boolean isDown = true;
    // 同班辅导 1   同考场面试 2
    private int intentType;
    // 学生用户  老师  1是老师
    private int isTeacher = PingYiGuoApplication.getInstance().getIsTeacher();
    /**
     * Viewer name taken from the "userName" intent extra and passed on to the pay screen; userName
     * holds the video owner's name from the server response instead.
     */
    private String user;
    private int userId;
    /**
     * Audit state from the response: 0 and 1 are handled in the success callback, and any other
     * value leaves the audit views as inflated.
     */
    private int tingStatus;
    private TextView line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView();
        initView();
        initData();
        loadData();
        viewSetAdapter();
        widgetClick();
    }

    protected void setView() {
        setContentView(R.layout.activity_videodetailinterview);
    }

    protected void initView() {
        video_videoPlayer = (VDVideoView) findViewById(R.id.video_videoPlayer);
        relative_videoPlayer = (RelativeLayout) findViewById(R.id.relative_videoPlayer);
        relative = (RelativeLayout) findViewById(R.id.relative);
        image_play = (ImageView) findViewById(R.id.image_play);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_share = (ImageView) findViewById(R.id.image_share);
        image_report = (ImageView) findViewById(R.id.image_report);
        text_exam = (TextView) findViewById(R.id.text_exam);
        text_typeTitle = (TextView) findViewById(R.id.text_typeTitle);
        text_title = (TextView) findViewById(R.id.text_title);
        circle_head = (CircleImageView) findViewById(R.id.circle_head);
        text_name = (TextView) findViewById(R.id.text_name);
        image_comment = (ImageView) findViewById(R.id.image_comment);
        text_commentNum = (TextView) findViewById(R.id.text_commentNum);
        text_zanNum = (TextView) findViewById(R.id.text_zanNum);
        list_video = (ListViewForScrollView) findViewById(R.id.list_video);
        image_default = (ImageView) findViewById(R.id.image_default);
        linear_list = (LinearLayout) findViewById(R.id.linear_list);
        rl_audit = (RelativeLayout) findViewById(R.id.rl_audit);
        iv_audit = (ImageView) findViewById(R.id.iv_audit);
        tv_audit = (TextView) findViewById(R.id.tv_audit);
        tv_auditspace = (TextView) findViewById(R.id.tv_auditspace);
        line = (TextView) findViewById(R.id.tv_line);
    }

    protected void initData() {
        // Teachers never see the paid audit bar; everyone else gets it, and its click handler is
        // only attached later if the response allows it.
        if (isTeacher == 1) {
            rl_audit.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
        } else {
            rl_audit.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
        }
        SystemUtils.getAdaptationWidth(342, tv_auditspace, this);

        // Missing extras fall back to 0 for ints and null for strings, so a launch without
        // "videoId" requests id 0.
        videoId = getIntent().getIntExtra("videoId", 0);
        videoImg = getIntent().getStringExtra("videoImg");
        user = getIntent().getStringExtra("userName");
        intentType = getIntent().getIntExtra("intentType", 0);
        // Maps the screen type onto the like API's type code: intentType 1 (class tutoring) sends
        // type 2, intentType 2 (exam room) sends type 1.
        if (intentType == 1) {
            videoType = 2;
        } else if (intentType == 2) {
            videoType = 1;
        }
        context = this;
        activity = this;
        imageLoader = ImageLoader.getInstance();
        optionsPhoto = ImageLoaderUtils.asyncImageCircle();

        // Stops the nested list from taking focus, so the surrounding scroll view keeps its
        // position when the list is filled.
        list_video.setFocusable(false);
        SystemUtils.getAdaptationWH(720, relative_videoPlayer, activity);

        // Gives the player its own parent layout as the container it manages.
        video_videoPlayer.setVDVideoViewContainer((ViewGroup) video_videoPlayer.getParent());
    }

    protected void loadData() {
        // Each branch sets the heading and picks an endpoint; the same string is compared again in
        // the success handler to decide which list format to parse.
        if (intentType == 1) {// 同班辅导
            text_typeTitle.setText("同班辅导");
            getVideoInfoFromServer("appCourse/video");
        } else if (intentType == 2) {// 2 同考场面试
            text_typeTitle.setText("同考场面试");
            getVideoInfoFromServer("appKao/video");
        }
    }

    protected void viewSetAdapter() {

    }

    protected void widgetClick() {
        image_back.setOnClickListener(this);
        image_comment.setOnClickListener(this);
        image_report.setOnClickListener(this);
        image_share.setOnClickListener(this);
        text_zanNum.setOnClickListener(this);
        circle_head.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_share:
                // The share link and caption use courseId, kaoChangId, title, userName and the
                // exam or course name, which are only filled by a successful load; before that the
                // ids are 0 and the strings are null. For example, videoId 15 with courseId 3
                // gives "appShare/courseVideo?id=15&courseId=3".
                if (intentType == 1) {
                    String shareUri = "appShare/courseVideo?id=" + videoId + "&courseId=" + courseId;
                    UmengShare.getInstance()
                            .shareVideo(activity, userName + "正在" + courseName + "上课，作业视频《" + title + "》",
                                    "《评艺果》青少年艺术1+1名师教育", shareUri, videoImg);
                } else if (intentType == 2) {
                    String shareUri = "appShare/kaoVideo?id=" + videoId + "&kaoChangId=" + kaoChangId;
                    UmengShare.getInstance()
                            .shareVideo(activity, userName + "正在" + kaoChangName + "面试，作品视频《" + title + "》",
                                    "《评艺果》青少年艺术1+1名师教育", shareUri, videoImg);
                }
                break;
            case R.id.circle_head:
                // Opens the owner's home page with the id, name and full photo URL captured from
                // the response; intentType 1 is always sent here, whatever this screen's own type
                // is.
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("userName", userName);
                intent.putExtra("userPhoto", photo);
                intent.putExtra("intentType", 1);
                startActivity(intent);
                break;
            case R.id.image_report:
                // Reporting requires login; the confirm button sends the report for this video
                // with type code 1, and both buttons dismiss the dialog.
                if (Utils.checkIfNeedToGoRegister(context)){
                    Utils.shortToast(context,"只有登录了才可以举报");
                }else{
                    final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this,
                            SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.setTitleText("你确定要举报吗？").setContentText(null).setCancelText("取消")
                            .setConfirmText("是的").showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            HttpUtils.reportToServer(videoId, 1, context);
                            sweetAlertDialog.dismiss();
                        }
                    }).show();
                }

                break;
            case R.id.image_comment:
                // Forwards this screen's intentType so the comment screen knows which kind of
                // video the id belongs to.
                Intent intent1 = new Intent(context, UserVideoCommentActivity.class);
                intent1.putExtra("videoId", videoId);
                intent1.putExtra("intentType", intentType);
                startActivity(intent1);
                break;
            case R.id.text_zanNum: // 点赞
                // Liking also requires login; the request itself is built in getLikeToServer.
                if (Utils.checkIfNeedToGoRegister(context)) {
                    Utils.shortToast(context, "只有登录了才可以点赞");
                } else {
                    getLikeToServer();
                }
                break;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback and deletes everything in the cache directory that putVideoCache writes
        // into, so a partial download is discarded. Completed downloads have already been moved to
        // videoDownload, so they are kept.
        video_videoPlayer.pause();
        File cash = new File(Environment.getExternalStorageDirectory()
                + File.separator + "com.mivarex" + File.separator + "cache");
        DeleteCache.deleteFilesByDirectory(cash);
        isDown = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also clears the flag here, so a download still running when the activity stops ends
        // after its current chunk.
        isDown = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player's resources when the activity is destroyed.
        video_videoPlayer.release(false);
    }

    /**
     * Posts {"id": videoId} to stringUri, which is "appCourse/video" or "appKao/video". On success
     * with result 100 it fills the whole page; any other result code is ignored without a message.
     * On network failure it shows a toast and swaps the list area for the default image.
     */
    private void getVideoInfoFromServer(final String stringUri) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", videoId);
            HttpUtils.postRequest(stringUri, jsonObject,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Log.e("VideoDetailInterview", "视频详情：" + errorResponse);
                            Utils.shortToast(context, "你的网络不给力哦");
                            linear_list.setVisibility(View.GONE);
                            image_default.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.i("VideoDetailInterview", "视频详情：" + response);
                            // Only result code 100 counts as success; preUri is used as the prefix
                            // for image paths and preVideoUri for video paths.
                            if (response.optInt("result") == 100) {
                                preUri = response.optString("preUri");
                                preVideoUri = response.optString("preVideoUri");
                                JSONObject videoInfo = response
                                        .optJSONObject("videoInfo");
                                JSONArray arr = null;
                                userId = videoInfo.optInt("userId");
                                text_title.setText(videoInfo.optString("title"));
                                userName = videoInfo.optString("userName");
                                text_name.setText(userName);
                                // likeNum is kept so that getLikeToServer can show the loaded
                                // count plus one after a like.
                                likeNum = videoInfo.optInt("likeNum");
                                text_zanNum.setText(likeNum + "");
                                text_commentNum.setText(videoInfo.optInt("commentNum") + "");
                                userId = videoInfo.optInt("userId");
                                tingStatus = videoInfo.optInt("tingStatus");
                                // Three outcomes: status 0 shows the yipangting icon with no click
                                // action; status 1 on the viewer's own video shows the same;
                                // status 1 on someone else's video shows the pangtinganniu icon
                                // and makes the bar open the pay screen. The label text is the
                                // same in every case.
                                if(tingStatus == 0){
                                    iv_audit.setImageResource(R.mipmap.yipangting);
                                    tv_audit.setText("旁听2元");
                                }else if(tingStatus == 1){
                                    // Compares as strings: an owner id of 42 becomes "42" and is
                                    // checked against the id stored in preferences.
                                    if((userId + "").equals(SharedPrefer.getUserId())){
                                        iv_audit.setImageResource(R.mipmap.yipangting);
                                        tv_audit.setText("旁听2元");
                                    }else{
                                        iv_audit.setImageResource(R.mipmap.pangtinganniu);
                                        tv_audit.setText("旁听2元");
                                        rl_audit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (Utils.checkIfNeedToGoRegister(context)) {
                                                    Utils.shortToast(context,"您需要登录之后才可以进行操作");
                                                } else{
                                                    // The pay screen gets status 3 for a class tutoring
                                                    // video and status 1 for an exam-room video, always
                                                    // with price 2. This screen then finishes, so
                                                    // returning from payment does not land on the unpaid
                                                    // page.
                                                    Intent intent = new Intent(context, PangtingPayActivity.class);
                                                    intent.putExtra("videoId", videoId);
                                                    intent.putExtra("videoImg", videoImg);
                                                    if (intentType == 1){
                                                        intent.putExtra("status",3);
                                                    }else if (intentType == 2){
                                                        intent.putExtra("status",1);
                                                    }
                                                    intent.putExtra("userName",user);
                                                    intent.putExtra("price",2);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }
                                        });
                                    }
                                }
                                // The avatar URL is the image prefix, the relative photo path and
                                // a fixed suffix; the same string is later passed to the user home
                                // page.
                                photo = preUri
                                        + videoInfo.optString("userPhoto") + "@90h_90w_0e";
                                imageLoader.displayImage(photo,
                                        circle_head, optionsPhoto);
                                // videoUri is the full network address, while uri keeps the bare
                                // relative path. That path names both the local download file and
                                // the cache file.
                                videoUri = preVideoUri
                                        + videoInfo.optString("videoUri");
                                uri = videoInfo.optString("videoUri");
                                videoPath = Environment.getExternalStorageDirectory()
                                        + File.separator + "com.mivarex" + File.separator + "videoDownload" +
                                        File.separator + uri;
                                // When the setup reports network playback, a parallel download is
                                // started so the file is stored under videoPath for later.
                                // Otherwise nothing is downloaded.
                                boolean isNet = VideoPlayerUtil.setVideoPlayer(
                                        uri, videoUri, video_videoPlayer, context);
                                if (isNet) {
                                    putVideoCache(videoPath, videoUri, uri);
                                }
                                //如果是试听视频
                                if (videoInfo.optInt("isSubVideo") == 1) {
                                    video_videoPlayer.setCompletionListener(new VDVideoExtListeners.OnVDVideoCompletionListener() {

                                        @Override
                                        public void onVDVideoCompletion(VDVideoInfo videoInfo, int status) {
                                            Utils.longToast(context, "试听结束！");
                                        }
                                    });
                                }
                                // The exam-room response fills the interview list with
                                // VideoDetailInterviewEntity rows. An empty array hides the list
                                // and shows the default image, but an adapter is still attached; a
                                // missing array leaves the list untouched.
                                if ("appKao/video".equals(stringUri)) {
                                    kaoChangName = videoInfo.optString("kaoChangName");
                                    text_exam.setText(kaoChangName);
                                    arr = response.optJSONArray("list");
                                    if (arr != null) {
                                        if (arr.length() == 0) {
                                            linear_list.setVisibility(View.GONE);
                                            image_default.setVisibility(View.VISIBLE);
                                        }
                                        // optJSONObject is used for each element; every field
                                        // falls back to 0 or the empty string when absent, so rows
                                        // with missing keys still appear.
                                        for (int i = 0; i < arr.length(); i++) {
                                            JSONObject item = arr.optJSONObject(i);
                                            VideoDetailInterviewEntity entity = new VideoDetailInterviewEntity();
                                            entity.setCreateTime(item.optString("createTime"));
                                            entity.setScore(item.optInt("score"));
                                            entity.setTeacherId(item.optInt("teacherId"));
                                            entity.setTitle(item.optString("title"));
                                            entity.setTvideoId(item.optInt("tvideoId"));
                                            entity.setTvideoImg(item.optString("tvideoImg"));
                                            entity.setUserId(item.optInt("userId"));
                                            entity.setUserName(item.optString("userName"));
                                            entity.setVideoId(item.optInt("videoId"));
                                            entity.setVideoImg(item.optString("videoImg"));
                                            // Rows are appended to the field list, which is only
                                            // filled by this single call from onCreate.
                                            list.add(entity);
                                        }
                                        adapter = new VideoDetailInterviewAdapter(context,
                                                list, preUri, activity);
                                        list_video.setAdapter(adapter);
                                    }
                                } else if ("appCourse/video".equals(stringUri)) {
                                    arr = response.optJSONArray("list");
                                    courseName = videoInfo.optString("courseName");
                                    text_exam.setText(courseName);
                                    if (arr != null) {
                                        if (arr.length() == 0) {
                                            linear_list.setVisibility(View.GONE);
                                            image_default.setVisibility(View.VISIBLE);
                                        }
                                        for (int i = 0; i < arr.length(); i++) {
                                            JSONObject item = arr.optJSONObject(i);
                                            VideoDetailCourseEntity entity = new VideoDetailCourseEntity();
                                            entity.setCreateTime(item
                                                    .optString("createTime"));
                                            entity.setScore(item.optInt("score"));
                                            entity.setTeacherId(item
                                                    .optInt("teacherId"));
                                            entity.setTitle(item.optString("title"));
                                            entity.setTvideoId(item
                                                    .optInt("tvideoId"));
                                            entity.setTvideoImg(item
                                                    .optString("tvideoImg"));
                                            entity.setUserId(item.optInt("userId"));
                                            entity.setUserName(item
                                                    .optString("userName"));
                                            entity.setVideoId(item.optInt("videoId"));
                                            entity.setVideoImg(item
                                                    .optString("videoImg"));
                                            entity.setContent(item.optString("content"));
                                            list1.add(entity);
                                        }
                                        adapter1 = new VideoDetailCourseAdapter(
                                                context, list1, preUri, activity);
                                        list_video.setAdapter(adapter1);
                                    }
                                }
                                // These values are stored last; share and user-home clicks read
                                // them only after this point has run.
                                courseId = videoInfo.optInt("courseId");
                                kaoChangId = videoInfo.optInt("kaoChangId");
                                title = videoInfo.optString("title");
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts {"type": videoType, "id": videoId} to the like endpoint. Result 100 shows a success
     * toast and sets the label to likeNum + 1. Because likeNum itself is not changed, liking again
     * still shows the loaded count plus one, for example 7 becomes 8 each time.
     */
    private void getLikeToServer() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", videoType);
            jsonObject.put("id", videoId);
            HttpUtils.postRequest("appV4/likeVideo", jsonObject,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Utils.shortToast(context, "你的网络不给力哦");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.i("VideoDetailInterview", "点赞:" + response);
                            if (response.optInt("result") == 100) {
                                Utils.shortToast(context, "点赞成功");
                                text_zanNum.setText((likeNum + 1) + "");
                            } else {//否则就是失败
                                // Any non-100 result code is passed with the response to the
                                // shared handler.
                                HttpUtils.handleCode(response.optInt("result"), context, response);
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread. It streams videoUri into cache/<uri> in 8 KB chunks and moves the file
     * to videoPath only if the byte count equals the server's Content-Length. The loop also ends
     * early when isDown turns false, and the partial file then stays in the cache until the next
     * onPause deletes it.
     */
    private void putVideoCache(final String videoPath, final String videoUri, final String uri) {
        Thread cashThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                int cashSize = 0;
                URL url = null;
                HttpURLConnection con = null;
                // 下载中的临时缓存文件
                String cachePath = Environment.getExternalStorageDirectory()
                        + File.separator + "com.mivarex" + File.separator + "cache" +
                        File.separator + uri;
                // Any IOException, including a failed connection or a 5-second connect timeout, is
                // only printed; the finally block closes whatever was opened.
                try {
                    File cash = new File(cachePath);
                    File target = new File(videoPath);
                    File cacheDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "com.mivarex" + File.separator + "cache");
                    File downloadDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "com.mivarex" + File.separator + "videoDownload");
                    // Both paths are checked against their base directories after
                    // canonicalisation. A uri that resolves outside them, for example one
                    // containing "../", makes the thread return before any file is created.
                    if (!isInsideDir(cacheDir, cash) || !isInsideDir(downloadDir, target)) {
                        return;
                    }
                    // 如果不存在缓存文件，就创建新的
                    if (!cash.exists()) {
                        cash.getParentFile().mkdirs();
                        cash.createNewFile();
                    }
                    bos = new BufferedOutputStream(new FileOutputStream(cash));
                    url = new URL(videoUri);
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    con.setDoInput(true);// 从服务器获取数据
                    con.setConnectTimeout(5000);// 设置连接超时
                    // getContentLength returns -1 when the server sends no length, and in that
                    // case the count never matches and the file is never moved.
                    int size = con.getContentLength();// 得到服务器文件大小
                    con.connect();
                    // Only a 200 response is copied; any other status leaves an empty cache file
                    // behind.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        bis = new BufferedInputStream(con.getInputStream());
                        byte[] buff = new byte[1024 * 8];// 1KB*8=8KB
                        int c;
                        // The read happens before the isDown test, so a chunk already read when
                        // the flag turns false is dropped rather than written.
                        while ((c = (bis.read(buff))) != -1&&isDown) {
                            bos.write(buff, 0, c);
                            cashSize += c;
                            bos.flush();
                        }
                        // A complete download is moved: for example, with a size of 1,048,576
                        // bytes and 1,048,576 bytes counted, the cache file is moved to
                        // videoDownload; stopping at 524,288 bytes leaves it in the cache.
                        if (size == cashSize) {
                            // 下载完毕后改名
                            Files.createParentDirs(target);
                            // Guava's createParentDirs makes the videoDownload folders, and move
                            // renames the file there, copying and deleting when a rename is not
                            // possible.
                            Files.move(cash, target);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnects first and then closes both streams; a failure to close is only
                    // printed.
                    if (con != null) {
                        con.disconnect();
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
        });
        cashThread.start();
    }

    /**
     * Returns true when file's canonical path starts with baseDir's canonical path plus a
     * separator. The trailing separator keeps "…/cache2/a" from matching the base "…/cache", and
     * canonicalisation resolves ".." before the comparison.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }
}
