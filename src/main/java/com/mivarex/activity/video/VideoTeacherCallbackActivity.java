/*
 * Shows a teacher's answer video and lets the user rate it from 1 to 5 stars with a written
 * review. onCreate runs setView, initView, initData, loadData and widgetClick in that order, and
 * loadData requests the detail from appV4/teacherCommentDetail. The success callback fills the
 * labels and starts playback through VideoPlayerUtil. When that call returns true, putVideoCache
 * downloads the video on a background thread into a cache folder and moves it into videoDownload
 * once it is complete. The isDown flag is shared between the UI thread and that thread, and
 * onPause/onStop clear it to stop the copy. Submitting posts starNum and the review for tvideoId
 * to appV4/orderComment.
 */
package com.mivarex.activity.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.io.Files;
import com.mivarex.R;
import com.mivarex.utils.DeleteCache;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.Utils;
import com.mivarex.utils.VideoPlayerUtil;
import com.mivarex.view.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.sinavideo.sdk.VDVideoView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoTeacherCallbackActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "VideoTeacherCallback";
    private Context context;
    private Activity activity;
    private ImageView image_back;//返回
    private RelativeLayout relative_videoPlayer;//视频
    private VDVideoView video_videoPlayer;//视频播放
    private TextView text_title;//标题
    private ImageLoader imageLoader;
    private CircleImageView circle_head;//大头像
    private DisplayImageOptions optionPhoto;
    private TextView text_name;//老师姓名
    private TextView text_level;//等级
    private TextView text_tag;//标签
    private TextView text_good;//好评
    private LinearLayout linear_score;//评星图标
    private TextView text_1;
    private TextView text_2;
    private TextView text_3;
    private TextView text_4;
    private TextView text_5;
    private EditText edit_review;//文字评论
    private Button button_submit;//提交
    private int intentType;//用户类型
    private int videoId;//答疑id


    /**
     * Set to 1 in initData and replaced by taps on text_1..text_5, so submitting without tapping a
     * star sends 1.
     */
    private int starNum;//评星
    /**
     * Prefixes returned by the detail request; relative image and video paths from "info" are
     * appended to them.
     */
    private String preUri;
    private String preVideoUri;
    private String uri;
    private String videoUri;
    private String title;
    /**
     * Id taken from the detail response and used by submitScoreToServer; it stays 0 until that
     * response succeeds.
     */
    private int tvideoId;
    /**
     * Final on-disk location under videoDownload; a finished download is moved here.
     */
    private String videoPath;
    /**
     * Checked by the download thread for every chunk; once false, the copy stops and the file is
     * not moved.
     */
    private boolean isDown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView();
        initView();
        initData();
        loadData();
        widgetClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing also wipes the cache folder, which removes any partial download, and clears
        // isDown so a running download stops at its next chunk.
        video_videoPlayer.pause();
        DeleteCache.deleteFilesByDirectory(new File(Environment.getExternalStorageDirectory() + File.separator + "com.mivarex" + File.separator + "cache"));
        isDown = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared again in case the activity stops while a download thread is still running.
        isDown = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The VDVideoView's sensor registration and player are released here, after which the view
        // is not used again.
        video_videoPlayer.unRegisterSensorManager();
        video_videoPlayer.release(true);
    }

    protected void setView() {
        setContentView(R.layout.activity_teachercallback);
    }

    protected void initView() {
        relative_videoPlayer = (RelativeLayout) findViewById(R.id.relative_videoPlayer);
        video_videoPlayer = (VDVideoView) findViewById(R.id.video_videoPlayer);
        image_back = (ImageView) findViewById(R.id.image_back);
        text_title = (TextView) findViewById(R.id.text_title);
        circle_head = (CircleImageView) findViewById(R.id.circle_head);
        text_name = (TextView) findViewById(R.id.text_name);
        text_level = (TextView) findViewById(R.id.text_level);
        text_tag = (TextView) findViewById(R.id.text_tag);
        text_good = (TextView) findViewById(R.id.text_good);
        linear_score = (LinearLayout) findViewById(R.id.linear_score);
        text_1 = (TextView) findViewById(R.id.text_1);
        text_2 = (TextView) findViewById(R.id.text_2);
        text_3 = (TextView) findViewById(R.id.text_3);
        text_4 = (TextView) findViewById(R.id.text_4);
        text_5 = (TextView) findViewById(R.id.text_5);
        edit_review = (EditText) findViewById(R.id.edit_review);
        button_submit = (Button) findViewById(R.id.button_submit);
    }

    protected void initData() {
        context = this;
        activity = this;
        starNum = 1;
        // Both extras default to 0 when absent and are sent as "type" and "id" in the detail
        // request.
        intentType = getIntent().getIntExtra("intentType", 0);
        videoId = getIntent().getIntExtra("videoId", 0);
        title = getIntent().getStringExtra("title");
        imageLoader = ImageLoader.getInstance();
        optionPhoto = ImageLoaderUtils.asyncImageCircle();
        //视频
        SystemUtils.getAdaptationWH(720, relative_videoPlayer, activity);
        //评星图片
        SystemUtils.getAdaptationWidth(546, linear_score, activity);
        SystemUtils.getAdaptationHeight(92, linear_score, activity);
        //review
        SystemUtils.getAdaptationHeight(227, edit_review, activity);
        video_videoPlayer.setFocusable(true);
    }

    protected void loadData() {
        getVideoFromServer();
    }

    protected void widgetClick() {
        image_back.setOnClickListener(this);
        text_1.setOnClickListener(this);
        text_2.setOnClickListener(this);
        text_3.setOnClickListener(this);
        text_4.setOnClickListener(this);
        text_5.setOnClickListener(this);
        button_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back://返回
                finish();
                break;
            case R.id.text_1://评星
                starNum = 1;
                linear_score.setBackgroundResource(R.mipmap.callback_1);
                break;
            case R.id.text_2://评星
                starNum = 2;
                linear_score.setBackgroundResource(R.mipmap.callback_2);
                break;
            case R.id.text_3://评星
                starNum = 3;
                linear_score.setBackgroundResource(R.mipmap.callback_3);
                break;
            case R.id.text_4://评星
                starNum = 4;
                linear_score.setBackgroundResource(R.mipmap.callback_4);
                break;
            case R.id.text_5://评星
                starNum = 5;
                linear_score.setBackgroundResource(R.mipmap.callback_5);
                break;
            case R.id.button_submit://提交
                // Trimming makes a review of only spaces count as empty, which shows the prompt
                // instead of submitting.
                String content = edit_review.getText().toString().trim();
                //评论为空则提示，否则提交
                if ("".equals(content)) {
                    Utils.shortToast(context, "请填写评价内容");
                } else {
                    submitScoreToServer(content);
                }
                break;
        }
    }

    /**
     * 网络请求---->老师评价
     */
    private void getVideoFromServer(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type",intentType);
            jsonObject.put("id",videoId);
            HttpUtils.postRequest("appV4/teacherCommentDetail", jsonObject, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.shortToast(context, "你的网络不给力哦");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, "评价名师："+response);
                    int result = response.optInt("result");
                    // 100 is the success code; any other result is passed to HttpUtils.handleCode
                    // along with the full response.
                    if (result == 100){
                        preUri = response.optString("preUri");
                        preVideoUri = response.optString("preVideoUri");
                        JSONObject obj = response.optJSONObject("info");
                        text_title.setText("");
                        text_name.setText(obj.optString("teacherName"));
                        text_level.setText(obj.optString("levelName"));
                        text_tag.setText(obj.optString("vtag"));
                        text_title.setText(title);
                        // rateNum is shown as a percentage, e.g. 95 becomes "95%".
                        text_good.setText(obj.optInt("rateNum")+"%");
                        String photo = preUri + obj.optString("videoImg");
                        imageLoader.displayImage(photo,circle_head,optionPhoto);
                        tvideoId = obj.optInt("tvideoId");
                        // videoUri is the full remote address; uri is the relative name, reused as
                        // the file name under both cache and videoDownload, e.g. "a/b.mp4" gives
                        // .../videoDownload/a/b.mp4.
                        videoUri = preVideoUri + obj.optString("tvideoUri");
                        uri = obj.optString("tvideoUri");
                        videoPath = Environment.getExternalStorageDirectory() + File.separator + "com.mivarex" + File.separator + "videoDownload" + File.separator + uri;
                        // The video is downloaded for local storage only when
                        // VideoPlayerUtil.setVideoPlayer returns true.
                        boolean isNet = VideoPlayerUtil.setVideoPlayer(uri, videoUri, video_videoPlayer, context);
                        if (isNet){
                            putVideoCache(videoPath, videoUri, uri);
                        }
                        // An isComment of 1 shows an existing review: the stars stop responding,
                        // the text becomes read-only and grey, and the submit button is hidden. A
                        // stored score outside 1–5 leaves the star background unchanged.
                        if (obj.optInt("isComment") == 1){
                            text_1.setClickable(false);
                            text_2.setClickable(false);
                            text_3.setClickable(false);
                            text_4.setClickable(false);
                            text_5.setClickable(false);
                            edit_review.setFocusable(false);
                            button_submit.setVisibility(View.GONE);
                            int score = obj.optInt("score");
                            if (score == 1){
                                linear_score.setBackgroundResource(R.mipmap.callback_1);
                            }else if (score == 2){
                                linear_score.setBackgroundResource(R.mipmap.callback_2);
                            }else if (score == 3){
                                linear_score.setBackgroundResource(R.mipmap.callback_3);
                            }else if (score == 4){
                                linear_score.setBackgroundResource(R.mipmap.callback_4);
                            }else if (score == 5){
                                linear_score.setBackgroundResource(R.mipmap.callback_5);
                            }
                            edit_review.setText(obj.optString("content"));
                            edit_review.setTextColor(Color.rgb(216, 216, 216));
                        }
                    }else {
                        HttpUtils.handleCode(result, context, response);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void submitScoreToServer(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type",intentType);
            // tvideoId is sent here, not the videoId used for the detail request.
            jsonObject.put("id",tvideoId);
            jsonObject.put("num",starNum);//星级
            jsonObject.put("content",content);//评论
            HttpUtils.postRequest("appV4/orderComment", jsonObject, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.shortToast(context, "你的网络不给力哦");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if(response.optInt("result") == 100){
                        Utils.shortToast(context, "评价成功");
                    }else {
                        HttpUtils.handleCode(response.optInt("result"), context, response);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void putVideoCache(final String videoPath, final String videoUri, final String uri) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File cacheDir = new File(Environment.getExternalStorageDirectory() + File.separator
                        + "com.mivarex" + File.separator + "cache");
                File downloadDir = new File(Environment.getExternalStorageDirectory() + File.separator
                        + "com.mivarex" + File.separator + "videoDownload");
                // The temporary file uses the same relative name as the final file, so nested
                // names create subfolders under cache.
                String cachePath = cacheDir + File.separator + uri;
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                HttpURLConnection conn = null;
                try {
                    File cacheFile = new File(cachePath);
                    // Both paths must resolve inside their own folders. A uri such as "../x.mp4"
                    // resolves outside them, so the thread returns before any file or connection
                    // is opened.
                    if (!isInsideDirectory(cacheDir, cacheFile)
                            || !isInsideDirectory(downloadDir, new File(videoPath))) {
                        return;
                    }
                    if (!cacheFile.exists()) {
                        // Parent folders are created first because uri may contain subfolders.
                        cacheFile.getParentFile().mkdirs();
                        cacheFile.createNewFile();
                    }
                    // Opening the stream truncates any earlier partial file with the same name.
                    bos = new BufferedOutputStream(new FileOutputStream(cacheFile));
                    URL url = new URL(videoUri);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setConnectTimeout(5000);
                    // getContentLength returns -1 when the server sends no length. In that case
                    // the total == cacheLen check below can never pass (cacheLen is at least 0),
                    // so the file stays in cache.
                    int total = conn.getContentLength();
                    conn.connect();
                    int code = conn.getResponseCode();
                    // Only a 200 response is read; any other code skips the copy and falls through
                    // to cleanup.
                    if (code == 200) {
                        bis = new BufferedInputStream(conn.getInputStream());
                        byte[] buffer = new byte[8 * 1024];
                        int len;
                        int cacheLen = 0;
                        // 下载完整后才移入下载目录，页面离开时中止
                        while ((len = bis.read(buffer)) != -1) {
                            // Each 8 KiB chunk is written only while isDown holds. Once it is
                            // cleared, the loop breaks, leaving cacheLen short of total.
                            if (isDown) {
                                bos.write(buffer, 0, len);
                                cacheLen += len;
                                bos.flush();
                            }else {
                                break;
                            }
                        }
                        // The file is moved only when the byte count matches the advertised
                        // length. For example, with total 1048576 and the loop stopped at 524288,
                        // the partial file remains in cache for onPause to delete.
                        if (total == cacheLen) {
                            // Guava creates any missing videoDownload subfolders, then moves the
                            // file by rename or by copy-and-delete.
                            Files.createParentDirs(new File(videoPath));
                            Files.move(cacheFile, new File(videoPath));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Cleanup runs on every path, including the early return, where conn and both
                    // streams are still null.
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
        });
        thread.start();
    }

    /**
     * Canonical paths resolve ".." segments and links before comparing. Appending the separator
     * keeps a sibling such as "cache2" from matching "cache". IOException from resolving a path
     * propagates to the caller's catch.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }
}
