/*
 * Shows one enrolled course's lesson page: teacher details, study period, the current lesson's
 * status, a horizontal strip of lesson numbers, and a lower area whose layout depends on the
 * chosen lesson's status. initData reads userCourseId from the launching intent and sizes
 * containers, then loadData calls getCourseProgressFromServer, which fills the views from the
 * server response and, on the first load only, builds the lesson strip. Tapping a reached lesson
 * in the strip fetches again for that lesson index, and the submit button confirms the stored
 * videoId and then fetches again. The release and modify buttons start recording through
 * Utils.recordVideo, and onActivityResult either restarts a recording shorter than 10 seconds or
 * hands the video to FaBuVideoActivity and closes this screen. currentNum, courseNum and videoId
 * are written by the server callback and read later by click handlers and onActivityResult.
 */
package com.mivarex.activity.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.activity.video.FaBuVideoActivity;
import com.mivarex.activity.video.VideoDetailScheduleActivity;
import com.mivarex.activity.video.VideoScanActivity;
import com.mivarex.activity.video.VideoTeacherCallbackActivity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltaro.result.RecordResult;
import com.teltaro.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程表
 */
public class ScheduleActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ScheduleActivity";
    private Activity activity;
    private Context context;
    private ImageView image_back, image_release, image_release2, image_modify, image_submit, image_user_video, image_teacher_video, image_score, image_video;
    private TextView text_title, text_callback, text_name, text_level, text_tag, text_date, text_time, text_progress, text_course, text_describe, text_require, text_content, text_ask;
    private CircleImageView circle_head;
    private RelativeLayout relative_info, relative_deadline, relative_teacher, relative_user, relative_1, relative_2,
            relative_teacher_video, relative_user_video, relative_course1, relative_course2, relative_release2;
    private HorizontalScrollView horizon_course;
    private LinearLayout linear_course, linear_study;
    private ImageLoader imageLoader;
    private DisplayImageOptions optionPhoto, optionImg, optionUserImg, optionTeacherImg;
    /**
     * Enrollment id from the launching intent; sent as "id" in every detail request and passed on
     * to the publish screen after recording. It is 0 when the intent has no such extra.
     */
    private int userCourseId;
    /**
     * courseNum and currentNum are overwritten by each successful detail response; currentNum is
     * the 1-based number of the current lesson. currNum is read from the intent in initData.
     */
    private int courseNum,currentNum,currNum;
    /**
     * Set only when the loaded lesson has status "1"; image_submit sends whatever value is held
     * here, which is 0 until such a lesson has been loaded.
     */
    private int videoId;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_schedule);
    }

    /**
     * Only looks up views. Listeners are attached in widgetClick and inside the server callback,
     * which also sets the click targets that depend on lesson status.
     */
    @Override
    protected void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        text_title = (TextView) findViewById(R.id.text_title);
        circle_head = (CircleImageView) findViewById(R.id.circle_head);
        text_name = (TextView) findViewById(R.id.text_name);
        text_level = (TextView) findViewById(R.id.text_level);
        text_tag = (TextView) findViewById(R.id.text_tag);
        text_date = (TextView) findViewById(R.id.text_date);
        text_time = (TextView) findViewById(R.id.text_time);
        text_progress = (TextView) findViewById(R.id.text_progress);
        text_course = (TextView) findViewById(R.id.text_course);
        text_callback = (TextView) findViewById(R.id.text_callback);
        relative_info = (RelativeLayout) findViewById(R.id.relative_info);
        relative_deadline = (RelativeLayout) findViewById(R.id.relative_deadline);
        horizon_course = (HorizontalScrollView) findViewById(R.id.horizon_course);
        linear_course = (LinearLayout) findViewById(R.id.linear_course);
        linear_study = (LinearLayout) findViewById(R.id.linear_study);
        relative_course1 = (RelativeLayout) findViewById(R.id.relative_course1);
        relative_release2 = (RelativeLayout) findViewById(R.id.relative_release2);
        text_content = (TextView) findViewById(R.id.text_content);
        image_release = (ImageView) findViewById(R.id.image_release);
        image_release2 = (ImageView) findViewById(R.id.image_release2);
        image_modify = (ImageView) findViewById(R.id.image_modify);
        image_submit = (ImageView) findViewById(R.id.image_submit);
        relative_course2 = (RelativeLayout) findViewById(R.id.relative_course2);
        relative_user = (RelativeLayout) findViewById(R.id.relative_user);
        relative_user_video = (RelativeLayout) findViewById(R.id.relative_user_video);
        relative_teacher = (RelativeLayout) findViewById(R.id.relative_teacher);
        relative_teacher_video = (RelativeLayout) findViewById(R.id.relative_teacher_video);
        relative_1 = (RelativeLayout) findViewById(R.id.relative_1);
        relative_2 = (RelativeLayout) findViewById(R.id.relative_2);
        image_user_video = (ImageView) findViewById(R.id.image_user_video);
        image_teacher_video = (ImageView) findViewById(R.id.image_teacher_video);
        image_score = (ImageView) findViewById(R.id.image_score);
        image_video = (ImageView) findViewById(R.id.image_video);
        text_describe = (TextView) findViewById(R.id.text_describe);
        text_ask = (TextView) findViewById(R.id.text_ask);
        text_require = (TextView) findViewById(R.id.text_require);
    }

    @Override
    protected void initData() {
        // Both fields point to this activity so that anonymous listeners and HTTP callbacks, where
        // this is the inner object, can still start activities and show toasts.
        context = this;
        activity = this;
        userCourseId = getIntent().getIntExtra("userCourseId", 0);
        Log.e("222", "接收userCourseId:"+userCourseId);
        currNum= getIntent().getIntExtra("currentNum",0);
        // The avatar uses the circle option set; the three thumbnails each get their own square
        // option set from ImageLoaderUtils.
        imageLoader = ImageLoader.getInstance();
        optionPhoto = ImageLoaderUtils.asyncImageCircle();
        optionImg = ImageLoaderUtils.asyncImageFang();
        optionUserImg = ImageLoaderUtils.asyncImageFang();
        optionTeacherImg = ImageLoaderUtils.asyncImageFang();

        // Each call hands SystemUtils a fixed size together with a view and the activity; the same
        // size is used for matching pairs such as the teacher and user blocks.
        SystemUtils.getAdaptationHeight(281, relative_info, activity);
        SystemUtils.getAdaptationHeight(132, linear_study, activity);
        SystemUtils.getAdaptationHeight(175, horizon_course, activity);
        SystemUtils.getAdaptationHeight(224, relative_deadline, activity);
        SystemUtils.getAdaptationHeight(344, relative_teacher, activity);
        SystemUtils.getAdaptationHeight(344, relative_user, activity);
        SystemUtils.getAdaptationWH(296, relative_teacher_video, activity);
        SystemUtils.getAdaptationWH(296, relative_user_video, activity);
        SystemUtils.getAdaptationWidth(296, relative_1, activity);
        SystemUtils.getAdaptationWidth(296, relative_2, activity);
        SystemUtils.getAdaptationWH(400, image_release, activity);
        SystemUtils.getAdaptationWH(390, relative_release2, activity);
    }

    /**
     * change=false selects the current lesson, and scrollMove=true builds the lesson strip; this
     * is the only call that passes true, so the strip is built once.
     */
    @Override
    protected void loadData() {
        getCourseProgressFromServer(false, 0,true);
    }

    /**
     * Fetches course detail and redraws the page. change=false shows list[currentNum-1],
     * change=true shows list[temp]; scrollMove controls whether loadScrollView appends the lesson
     * strip. For example, currentNum 3 with change=false shows list[2], while tapping lesson 2
     * calls this with (true, 1, false).
     */
    private void getCourseProgressFromServer(final boolean change, final int temp,final boolean scrollMove) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", userCourseId);
            Log.e("222", "发送到服务器userCourseId:"+userCourseId);
            // The body is {"id": userCourseId}. The handler runs after the request finishes, so
            // fields read by click handlers change only then.
            HttpUtils.postRequest("appCourse/detail", jsonObject, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e(TAG, "error课程进度：" + errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, "response课程进度：" + response);
                    // Views are filled only when result equals 100; any other code goes to
                    // HttpUtils.handleCode in the else branch.
                    if (response.optInt("result") == 100) {
                        // Every image URL is built as preUri plus a relative path from the
                        // response plus a fixed size suffix string.
                        String preUri = response.optString("preUri");
                        //课程标题
                        String courseName = response.optString("courseName");
                        text_title.setText(courseName);
                        //教师头像
                        String photo = preUri + response.optString("teacherPhoto") + "@56h_56w_0e";
                        Log.i(TAG,photo);
                        imageLoader.displayImage(photo, circle_head, optionPhoto);
                        //教师名字
                        String teacherName = response.optString("teacherName");
                        text_name.setText(teacherName);
                        //教师级别
                        String level = response.optString("levelName");
                        text_level.setText(level);
                        //教师标签
                        String tag = response.optString("vtag");
                        text_tag.setText(tag);
                        //学习时间段
                        text_time.setText(response.optString("createTime") + "～" + response.optString("endTime"));
                        //日期
                        String date = response.optString("currEndTime");
                        // A value shaped like year-month-day is split on "-" and shown as
                        // month.day from parts 1 and 2, so it needs at least two dashes.
                        String d[] = date.split("-");
                        text_date.setText(d[1] + "." + d[2]);
                        //读取课程
                        text_progress.setText("第" + response.optInt("currentNum") + "节");
                        //课程状态
                        String currStatus = response.optString("currStatus");
                        // Status "0" and "1" both read as not submitted and not reviewed, "2" as
                        // submitted but not reviewed, "3" as submitted and reviewed, and "4" as
                        // timed out. Any other value leaves both labels as they were.
                        if ("0".equals(currStatus) || "1".equals(currStatus)) {
                            text_course.setText("未提交");
                            text_callback.setText("未点评");
                        } else if ("2".equals(currStatus)) {
                            text_course.setText("已提交");
                            text_callback.setText("未点评");
                        } else if ("3".equals(currStatus)) {
                            text_course.setText("已提交");
                            text_callback.setText("已点评");
                        } else if("4".equals(currStatus)) {
                            text_course.setText("已超时");
                            text_callback.setText("未点评");
                        }
                        // Stored for the strip's click handlers, submitVideoToServer and
                        // onActivityResult, which forwards currentNum to the publish screen.
                        currentNum= response.optInt("currentNum");
                        courseNum = response.optInt("courseNum");
                        //水平滚动栏
                        if(scrollMove){
                            loadScrollView(currentNum,courseNum);
                        }

                        // Worked example: currentNum 4 and change=false gives index 3, the fourth
                        // lesson. With change=true the tapped 0-based position is used as is.
                        final int index;
                        if (!change) {
                            index = currentNum - 1;
                        } else {
                            index = temp;
                        }
                        String content = response.optString("lastTcontent");
                        text_content.setText(content);

                        // The per-lesson array; only the entry at index decides the lower layout.
                        // When "list" is absent, the lower area and its listeners stay as set
                        // before.
                        final JSONArray arr = response.optJSONArray("list");
                        if(arr!=null){
                            final JSONObject obj = arr.optJSONObject(index);
                            // Status "0": shows the record area with the release image active, so
                            // tapping it opens the recording dialog in onClick.
                            if ("0".equals(obj.optString("status"))) {
                                relative_course1.setVisibility(View.VISIBLE);
                                relative_course2.setVisibility(View.GONE);
                                image_release.setImageResource(R.mipmap.course_release);
                                image_modify.setVisibility(View.GONE);
                                image_submit.setVisibility(View.GONE);
                                image_release.setClickable(true);
                            }else if("1".equals(obj.optString("status"))){
                                image_modify.setVisibility(View.VISIBLE);
                                image_submit.setVisibility(View.VISIBLE);
                                relative_course1.setVisibility(View.VISIBLE);
                                relative_course2.setVisibility(View.GONE);
                                image_release.setVisibility(View.GONE);
                                relative_release2.setVisibility(View.VISIBLE);
                                String img = preUri + obj.optString("videoImg") + "@400h_400w_0e";
                                // Local file path made from the directory given by
                                // FileUtils.getDoneVideoPath and the lesson's videoUri; tapping
                                // the thumbnail plays it in VideoScanActivity.
                                final String videoPath = FileUtils.getDoneVideoPath() +File.separator + obj.optString("videoUri");
                                videoId = obj.optInt("videoId");
                                imageLoader.displayImage(img, image_release2, optionImg);
                                relative_release2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, VideoScanActivity.class);
                                        intent.putExtra("videoPath", videoPath);
                                        startActivity(intent);
                                    }
                                });
                            }else if("2".equals(obj.optString("status"))){
                                relative_course2.setVisibility(View.VISIBLE);
                                relative_course1.setVisibility(View.GONE);
                                image_modify.setVisibility(View.GONE);
                                image_submit.setVisibility(View.GONE);
                                String imgUser = preUri + obj.optString("videoImg") + "@296h_296w_0e";
                                imageLoader.displayImage(imgUser, image_user_video, optionUserImg);
                                text_describe.setText(obj.optString("title"));
                                text_ask.setText(obj.optString("content"));
                                image_teacher_video.setImageResource(R.mipmap.course_not_comment);
                                image_video.setVisibility(View.GONE);
                                image_score.setImageResource(R.mipmap.course0);
                                text_require.setText("老师还未发布作品哦");
                            }else if("3".equals(obj.optString("status"))){
                                relative_course2.setVisibility(View.VISIBLE);
                                relative_course1.setVisibility(View.GONE);
                                image_modify.setVisibility(View.GONE);
                                image_submit.setVisibility(View.GONE);
                                String imgUser = preUri + obj.optString("videoImg") + "@296h_296w_0e";
                                imageLoader.displayImage(imgUser, image_user_video, optionUserImg);
                                text_describe.setText(obj.optString("title"));
                                text_ask.setText(obj.optString("content"));
                                String imgTeacher = preUri + obj.optString("tvideoImg") + "@296h_296w_0e";
                                imageLoader.displayImage(imgTeacher, image_teacher_video, optionTeacherImg);
                                image_video.setVisibility(View.VISIBLE);
                                // Scores 1 to 5 map to course1 to course5; any other score leaves
                                // the score image as it was.
                                int score = obj.optInt("score");
                                if (score == 1) {
                                    image_score.setImageResource(R.mipmap.course1);
                                } else if (score == 2) {
                                    image_score.setImageResource(R.mipmap.course2);
                                } else if (score == 3) {
                                    image_score.setImageResource(R.mipmap.course3);
                                } else if (score == 4) {
                                    image_score.setImageResource(R.mipmap.course4);
                                } else if (score == 5) {
                                    image_score.setImageResource(R.mipmap.course5);
                                }
                                text_require.setText(obj.optString("tcontent"));
                                image_teacher_video.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, VideoTeacherCallbackActivity.class);
                                        intent.putExtra("videoId", obj.optInt("videoId"));
                                        intent.putExtra("intentType", 2);
                                        intent.putExtra("title", obj.optString("title"));
                                        startActivity(intent);
                                    }
                                });
                            }else if("4".equals(obj.optString("status"))){
                                relative_course1.setVisibility(View.VISIBLE);
                                relative_course2.setVisibility(View.GONE);
                                image_modify.setVisibility(View.GONE);
                                image_submit.setVisibility(View.GONE);
                                image_release2.setVisibility(View.GONE);
                                image_release.setImageResource(R.mipmap.course_zhanweitu);
                                image_release.setClickable(false);
                            }
                            // Attached for every status of a loaded entry; it opens
                            // VideoDetailScheduleActivity with this entry's videoId and intentType
                            // 2.
                            image_user_video.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, VideoDetailScheduleActivity.class);
                                    intent.putExtra("videoId", obj.optInt("videoId"));
                                    intent.putExtra("intentType", 2);
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        HttpUtils.handleCode(response.optInt("result"), context, response);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts {"id": videoId} to appCourse/videoConfirm. On result 100 it shows "提交成功" (submitted)
     * and reloads with change=false, so the page goes back to the current lesson even if another
     * one was selected; scrollMove=false keeps the strip from being appended again.
     */
    private void submitVideoToServer(final int videoId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", videoId);
            HttpUtils.postRequest("appCourse/videoConfirm", jsonObject, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e(TAG, "error确认：" + errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, "response确认：" + response);
                    if (response.optInt("result") == 100) {
                        Utils.shortToast(context, "提交成功");
                        getCourseProgressFromServer(false, 0,false);
                    } else {
                        HttpUtils.handleCode(response.optInt("result"), context, response);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void viewSetAdapter() {

    }

    /**
     * Only these four fixed buttons route to onClick below; the thumbnails get their own listeners
     * per response.
     */
    @Override
    protected void widgetClick() {
        image_back.setOnClickListener(this);
        image_release.setOnClickListener(this);
        image_modify.setOnClickListener(this);
        image_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            // Release and modify show the same dialog_alert; the back key closes it, an outside
            // touch does not, and confirming dismisses it before recording starts.
            case R.id.image_release://去发布
                final Dialog dialog = new Dialog(this, R.style.dialog);
                View dialogView = View.inflate(this, R.layout.dialog_alert, null);
                ImageView image_ok = (ImageView) dialogView.findViewById(R.id.image_ok);
                dialog.setContentView(dialogView);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                dialog.show();
                image_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Utils.recordVideo(context, 1);
                    }
                });
                break;
            case R.id.image_modify://去修改
                final Dialog dialog1 = new Dialog(this, R.style.dialog);
                View dialogView1 = View.inflate(this, R.layout.dialog_alert, null);
                ImageView image_ok1 = (ImageView) dialogView1.findViewById(R.id.image_ok);
                dialog1.setContentView(dialogView1);
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setCancelable(true);
                dialog1.show();
                image_ok1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        Utils.recordVideo(context, 1);
                    }
                });
                break;
            // Sends the videoId stored by the last load of a status "1" lesson.
            case R.id.image_submit://提交
                submitVideoToServer(videoId);
                break;
            default:
                break;
        }
    }

    /**
     * requestCode is not checked, so any RESULT_OK result is read as a recording result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            RecordResult result = new RecordResult(data);
            String videoPath = result.getPath();
            String[] thum;
            thum = result.getThumbnail();

            // The duration metadata is in milliseconds; integer division truncates it, so 9900 ms
            // gives 9 and is rejected, while 10000 ms gives 10 and is accepted.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String videoTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (Integer.valueOf(videoTime) / 1000 < 10) {
                // Shows "发布作品不能少于10秒钟哦" (the work cannot be shorter than 10 seconds), deletes the
                // draft and starts recording again.
                Utils.shortToast(context, "发布作品不能少于10秒钟哦");
                //删除草稿
                QupaiService teltaroService = AlibabaSDK.getService(QupaiService.class);
                // Deletes the rejected draft before recording restarts, so it does not stay in
                // Teltaro's draft storage.
                teltaroService.deleteDraft(getApplicationContext(), data);
                //重新录制
                Utils.recordVideo(context, 1);
            } else {
                // Thumbnails at positions 1 through 8 are copied (position 0 is skipped), so
                // getThumbnail must return at least nine entries. This screen then finishes, and
                // the publish screen receives the path, userCourseId, currentNum and intentType 2.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(context, FaBuVideoActivity.class);
                List<String> list = new ArrayList<String>();
                for (int i = 1; i <= 8; i++) {
                    list.add(thum[i]);
                }
                bundle.putStringArrayList("list", (ArrayList<String>) list);
                intent.putExtras(bundle);
                intent.putExtra("path", videoPath);
                intent.putExtra("userCourseId", userCourseId);
                intent.putExtra("currentNum", currentNum);
                intent.putExtra("intentType", 2);
                startActivity(intent);
                finish();
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Any result code other than RESULT_OK or RESULT_CANCELED shows nothing.
            Utils.shortToast(context, "您取消了录制");
        }
    }

    /**
     * 水平滚动栏
     */
    public void loadScrollView(final int currentNum,final int courseNum) {
        // One label per lesson, kept in tvs so that each click handler can restyle the other
        // labels. A courseNum of 0 builds nothing.
        final TextView[] tvs = new TextView[courseNum];
        for (int i = 0; i < courseNum; i++) {
            View view =LayoutInflater.from(context).inflate(R.layout.item_course_num,linear_course,false);
            final TextView text_courseNum = (TextView) view.findViewById(R.id.text_courseNum);
            text_courseNum.setText("第" + (i + 1) + "节");
            final int temp = i;
            tvs[i] = text_courseNum;
            tvs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // temp is 0-based, so only lessons 1 to currentNum can be chosen. With
                    // currentNum 3, tapping "第3节" (temp 2) works, while "第4节" shows
                    // "当前课程未完成，无法进行下面课程" (the current lesson is not finished).
                    if (temp < currentNum) {
                        // Restyles only reached lessons: the tapped one gets the highlight, and
                        // the rest get the plain background with green text. The fetch is for the
                        // tapped index with scrollMove=false and runs once, when j equals temp.
                        for (int j = 0; j < currentNum; j++) {
                            if (j == temp) {
                                tvs[j].setBackgroundResource(R.mipmap.course_num2);
                                tvs[j].setTextColor(Color.WHITE);
                                tvs[j].setTextSize(16);
                                getCourseProgressFromServer(true, temp,false);
                            } else {
                                tvs[j].setBackgroundResource(R.mipmap.course_num1);
                                tvs[j].setTextColor(Color.rgb(75, 136, 111));
                                tvs[j].setTextSize(16);
                            }
                        }
                    } else {
                        Utils.shortToast(context, "当前课程未完成，无法进行下面课程");
                    }
                }
            });
            // Highlights the current lesson when the strip is first built.
            if (currentNum == i + 1) {
                text_courseNum.setBackgroundResource(R.mipmap.course_num2);
                text_courseNum.setTextColor(Color.WHITE);
                text_courseNum.setTextSize(16);
                // Posted so that it runs after layout, when the label has a measured width. x is
                // (currentNum - 1) * w; for example, currentNum 4 with w 150 scrolls to 450, which
                // assumes that every label has the same width.
                horizon_course.post(new Runnable() {
                    @Override
                    public void run() {
                        int w = text_courseNum.getWidth();
                        int x = currentNum * w - w;
                        horizon_course.scrollTo(x, 0);
                    }
                });
            }
            // Labels are appended in lesson order and the container is never cleared here.
            linear_course.addView(view);
        }
    }
}
