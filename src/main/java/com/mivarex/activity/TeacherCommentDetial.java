/*
 * Shows one teacher-review order fetched from the server and lets the teacher record a reply video
 * for it. onCreate runs a fixed sequence: layout, view lookup, Intent extras with static
 * visibility, the network request, then the back-button listener. The asynchronous response fills
 * the video player, images and texts, chooses the type 1 or type 2 info block, and wires the
 * comment button only when comefrom is 1. The recording comes back through onActivityResult, which
 * rejects clips shorter than three minutes and sends longer ones to the upload screen.
 */
package com.mivarex.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.course.StudyHistoryActivity;
import com.mivarex.activity.video.UploadTeacherVideoActivity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.Utils;
import com.mivarex.utils.VideoPlayerUtil;
import com.mivarex.view.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltaro.result.RecordResult;
import com.sina.sinavideo.sdk.VDVideoView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/***
 *
 * 导师点评详情页面
 *
 */
public class TeacherCommentDetial extends Activity {
    private static final String TAG = "TeacherCommentDetial";
    private RelativeLayout relative_videoPlayer;
    private VDVideoView video_videoPlayer;
    private ImageView image_back, image_play;
    private TextView text_exam;
    private TextView text_title;
    private TextView text_name;
    private TextView tv_mianshikaochang;// 面试考场
    private TextView tv_zhiyuan;// 志愿
    private CircleImageView circle_head;
    private Button btn_comment;
    private TextView tv_studyhistory;//学习历史
    private TextView tv_xuexijindu;
    private TextView tv_answer_content;
    private LinearLayout rl_class;
    private CircleImageView class_circle_head;
    private TextView class_text_name;
    private LinearLayout rl_kaochang;


    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptionsVideoBj = ImageLoaderUtils.asyncImageFang();
    private DisplayImageOptions mOptionscicle = ImageLoaderUtils.asyncImageCircle();
    /**
     * Read once when the activity object is built, and prefixed to every image path returned by
     * the server.
     */
    private String preUri = PingYiGuoApplication.getInstance().getPreUri();
    /**
     * Taken from the top level of the response, not from "info", and prefixed to the relative
     * video path.
     */
    private String preVideoUri;
    private String videoUri;
    private String relativeVideoUri;
    private boolean isList;
    /**
     * Selects which info block is shown and filled: 1 is the exam-room block, 2 is the class
     * block; any other value leaves both blocks as the layout defines them.
     */
    private int type;
    private int orderId;
    private int comefrom;//1：可点评，2：已点评，评论按钮置灰
    /**
     * Set only in the type 1 or type 2 branch of onSuccess, so it stays null otherwise; it is
     * passed on to the study history and upload screens.
     */
    private String title;
    private int userCourseId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView must run before initData, which changes view visibility, and
        // initData must run before loadData, which reads type and orderId.
        super.onCreate(savedInstanceState);
        setView();
        initView();
        initData();
        loadData();
        widgetClick();
    }
    protected void setView() {
        setContentView(R.layout.activity_teachercomment_detial);
    }

    protected void initView() {
        relative_videoPlayer = (RelativeLayout) findViewById(R.id.relative_videoPlayer);
        video_videoPlayer = (VDVideoView) findViewById(R.id.video_videoPlayer);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_play = (ImageView) findViewById(R.id.image_play);
        text_exam = (TextView) findViewById(R.id.text_exam);
        text_title = (TextView) findViewById(R.id.text_title);
        text_name = (TextView) findViewById(R.id.text_name);
        tv_mianshikaochang = (TextView) findViewById(R.id.tv_mianshikaochang);
        tv_zhiyuan = (TextView) findViewById(R.id.tv_zhiyuan);
        circle_head = (CircleImageView) findViewById(R.id.circle_head);
        btn_comment = (Button) findViewById(R.id.btn_comment);//评论
        tv_studyhistory= (TextView) findViewById(R.id.tv_studyhistory);//学习历史
        tv_xuexijindu= (TextView) findViewById(R.id.tv_xuexijindu);//学习进度
        tv_answer_content= (TextView) findViewById(R.id.tv_answer_content);//解答内容
        rl_class= (LinearLayout) findViewById(R.id.rl_class);
        rl_kaochang= (LinearLayout) findViewById(R.id.rl_kaochang);
        class_circle_head= (CircleImageView) findViewById(R.id.class_circle_head);
        class_text_name= (TextView) findViewById(R.id.class_text_name);

    }

    protected void initData() {
        // Missing extras default to false, 0, 0 and 1, so an Intent without "comefrom" is treated
        // as commentable.
        isList = getIntent().getBooleanExtra("isList",false);
        type = getIntent().getIntExtra("type",0);
        orderId = getIntent().getIntExtra("orderId",0);
        comefrom = getIntent().getIntExtra("comefrom",1);
        if (type == 1){
            rl_class.setVisibility(View.GONE);
            rl_kaochang.setVisibility(View.VISIBLE);
        }else if (type == 2){
            rl_class.setVisibility(View.VISIBLE);
            rl_kaochang.setVisibility(View.GONE);
        }
        // Only the look and text change here; the button stays inert because onSuccess attaches
        // its listener only when comefrom is 1.
        if (comefrom == 2){
            btn_comment.setBackgroundResource(R.mipmap.graybutton);
            btn_comment.setText("已点评");
        }

        SystemUtils.getAdaptationHeight(720, relative_videoPlayer, this); //calculate the height of video layout
        video_videoPlayer.setVDVideoViewContainer((ViewGroup) video_videoPlayer.getParent());
        // A list launch hides the comment button entirely, whatever comefrom says.
        if (isList){
            btn_comment.setVisibility(View.GONE);
        }
    }

    protected void loadData() {
        getInfoFromSever(type, orderId);
    }

    protected void widgetClick() {
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the screen leaves the foreground.
        video_videoPlayer.pause();
    }

    /**
     * Posts {"type": type, "id": orderId} to the relative path appV4/teacherOrderInfo; if building
     * the body fails, the request is still sent with whatever was put.
     */
    public void getInfoFromSever(int type, int orderId) {
        String uri = "appV4/teacherOrderInfo";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("id", orderId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On failure nothing is filled in and no listeners are attached, so the page stays
                // empty apart from the back button.
                Utils.shortToast(TeacherCommentDetial.this, "您的网络不给力哦！");
                Log.e(TAG, "TeacherCommentDetial:" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // 100 is the only result code treated as success; every other code goes to
                // HttpUtils.handleCode.
                if (response.optInt("result") == 100) {
                    Log.e(TAG, "TeacherCommentDetial  response:" + response);
                    preVideoUri = response.optString("preVideoUri");
                    JSONObject job = response.optJSONObject("info");
                    // Without an "info" object no view is filled and the comment button gets no
                    // listener.
                    if (job != null) {
                        // The study-history link sits in the class block, so it shows only on a type 2
                        // order whose content is not "第一节"; that branch attaches its listener.
                        if (!"第一节".equals(job.optString("content"))){//学习历史，不是第一节的时候才显示
                            tv_studyhistory.setVisibility(View.VISIBLE);
                        }
                        // This cover image goes into circle_head; a type 1 order then loads the
                        // user photo into the same view, while type 2 keeps the cover there.
                        String videoImg = preUri + job.optString("videoImg") + "@720h_720w_0e";
                        imageLoader.displayImage(videoImg, circle_head, mOptionscicle);

                        relativeVideoUri = job.optString("videoUri");
                        // Plain concatenation, so a prefix "host/" and a path "a.mp4" give
                        // "host/a.mp4"; both the relative and the full path go to the player
                        // helper.
                        videoUri = preVideoUri + relativeVideoUri;
                        VideoPlayerUtil.setVideoPlayer(relativeVideoUri, videoUri, video_videoPlayer, TeacherCommentDetial.this);
                        if (type == 1) {
                            text_name.setText(job.optString("userName"));
                            String cicleImg = preUri + job.optString("userPhoto") + "@90h_90w_0e";
                            imageLoader.displayImage(cicleImg, circle_head, mOptionscicle);
                            text_exam.setText(job.optString("kaoChangName"));
                            text_title.setText(job.optString("title"));
                            tv_zhiyuan.setText("学员志愿：" + job.optString("content"));
                            // A kaoChangName of "A" shows as "面试考场：A班".
                            tv_mianshikaochang.setText("面试考场：" + job.optString("kaoChangName") + "班");
                            title = job.optString("title");
                        }else if (type == 2) {
                            class_text_name.setText(job.optString("userName"));
                            String cicleImg = preUri + job.optString("userPhoto") + "@90h_90w_0e";
                            imageLoader.displayImage(cicleImg, class_circle_head, mOptionscicle);
                            text_exam.setText(job.optString("courseName"));
                            text_title.setText(job.optString("title"));
                            // courseName "X" and content "Y" give "X班    学习至Y".
                            tv_xuexijindu.setText(job.optString("courseName")+"班    学习至"+job.optString("content"));
                            tv_answer_content.setText(job.optString("issue"));
                            title = job.optString("title");
                            // optInt yields 0 when the key is missing.
                            userCourseId= job.optInt("userCourseId");
                            // The listener reads the userCourseId and title fields at click time,
                            // not the values current when it was attached.
                            tv_studyhistory.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent= new Intent(TeacherCommentDetial.this, StudyHistoryActivity.class);
                                    intent.putExtra("userCourseId",userCourseId);
                                    intent.putExtra("title",title);
                                    startActivity(intent);
                                }
                            });
                        }
                        if (comefrom == 1){
                        // Only commentable orders start a recording; mWaterMark is passed through
                        // unchanged.
                        btn_comment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.recordVideo(TeacherCommentDetial.this, mWaterMark); // 视频录制
                            }
                        });
                        }


                    }

                } else {
                    HttpUtils.handleCode(response.optInt("result"), TeacherCommentDetial.this, response);
                }
            }
        };

        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
    }

    /**
     * Always 1 here; the re-record in onActivityResult also passes a literal 1.
     */
    private int mWaterMark = 1;// 视频录制


    /**
     * Called when the video recording started with startActivityForResult(Intent, int) returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked, so any result returned with RESULT_OK is handled as a
        // finished recording.
        if (resultCode == RESULT_OK) {// is equal to Activity.RESULT_OK
            Log.e(TAG, "OK");

            RecordResult result = new RecordResult(data);//data为回调的Intent
            String videoPath = result.getPath();//录制的视频全路径
            String[] thum =  result.getThumbnail();
            // 2.进行视频属性的解析
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // The duration metadata is a millisecond count held as a string.
            retriever.setDataSource(videoPath);
            String videoTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Integer division truncates, so 179999 ms gives 179, which is under 180 and rejected,
            // while 180000 ms gives exactly 180 and is accepted.
            if (Integer.valueOf(videoTime) / 1000 < 3 * 60) {// 判断视频时长是否小于3分钟
                Toast.makeText(this, "发布作品不能少于3分钟哦", Toast.LENGTH_LONG).show();
                QupaiService teltaroService = AlibabaSDK.getService(QupaiService.class);
                // The short clip's draft is deleted before the recorder is opened again, so each
                // failed attempt does not leave a draft behind.
                teltaroService.deleteDraft(getApplicationContext(), data);
                Utils.recordVideo(this,1);
            } else {
                Intent intent = new Intent();
                Bundle bundle= new Bundle();
                intent.setClass(this, UploadTeacherVideoActivity.class);
                List<String> list= new ArrayList<>();
                // Copies thumbnails 1 to 8 and skips index 0, so the thumbnail array must hold at
                // least nine entries.
                for (int i = 1; i <= 8; i++) {
                    list.add(thum[i]);
                }
                // The cast holds because list was created as an ArrayList.
                bundle.putStringArrayList("list", (ArrayList<String>) list);
                bundle.putString("path", videoPath);
                bundle.putInt("orderId",orderId);
                // The upload screen receives the same order id, type and title this page loaded,
                // so it relates the video to this order.
                bundle.putInt("type",type);
                bundle.putString("title",title);
                intent.putExtras(bundle);
                startActivity(intent);

            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Any result code other than OK or CANCELED is ignored silently.
            Toast.makeText(this, "视频录制已取消", Toast.LENGTH_SHORT).show();
        }

    }

}
