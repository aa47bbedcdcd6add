/*
 * Displays course lists whose layout depends on a teacher flag read from the application object
 * once, when the fragment is constructed. On each lazy resume it shows the teacher or the student
 * panels and posts an empty JSON object to one of two endpoints through HttpUtils. The success
 * callbacks parse JSON arrays into entity lists held in fields, then bind freshly built adapters
 * to the cached list views. The view fields are filled by initView during onCreateViewLazy, and
 * both onResumeLazy and the callbacks dereference them, so view creation has to come first.
 */
package com.mivarex.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.adapter.CourseAdapter;
import com.mivarex.adapter.CourseDynamicAdapter;
import com.mivarex.adapter.CourseSignAdapter;
import com.mivarex.adapter.CourseTeacherAdapter;
import com.mivarex.entity.CourseEntity;
import com.mivarex.entity.CourseSignEntity;
import com.mivarex.entity.TeacherCourseEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.ListViewForScrollView;
import com.mivarex.view.NoScrollListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CourseFragment extends LazyFragment {

    private static final String TAG = "CourseFragment";
    private RelativeLayout relative_unSign;
    private ListView list_comment;
    private String preUri;
    private ScrollView scroll_sign;
    private ListViewForScrollView list_course;
    private ListViewForScrollView list_dynamic;
    private CourseTeacherAdapter courseTeacherAdapter;
    /**
     * A value of 1 selects the teacher layout and endpoint; every other value, including 0, takes
     * the student path.
     */
    private int isTeacher;
    private ImageView iv_zhengzai;
    private ImageView iv_yiwancheng;
    private ScrollView scroll_teacher;
    private Context context;
    private Activity activity;
    private NoScrollListView lv_zhengzai;
    private NoScrollListView lv_yiwancheng;

    {
        // Runs at construction, before any view exists, so the flag is fixed for this instance and
        // a later change in the application is not seen until a new fragment is made.
        isTeacher = PingYiGuoApplication.getInstance().getIsTeacher();
    }


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_course);
        initView();
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        Log.e(TAG, "CourseFragment:" + isTeacher);
        if (isTeacher == 1) {
            scroll_teacher.setVisibility(View.VISIBLE);
            scroll_sign.setVisibility(View.GONE);
            relative_unSign.setVisibility(View.GONE);
            getTCourseInfoFromServer();
        } else {
            scroll_teacher.setVisibility(View.GONE);
            scroll_sign.setVisibility(View.VISIBLE);
            relative_unSign.setVisibility(View.VISIBLE);
            getCourseInfoFromServer();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. what
     * 0 shows the course catalogue panel and what 1 shows the signed-up panel; both hide the
     * teacher panel. Any other what value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    relative_unSign.setVisibility(View.VISIBLE);
                    scroll_sign.setVisibility(View.GONE);
                    scroll_teacher.setVisibility(View.GONE);
                    break;
                case 1:
                    relative_unSign.setVisibility(View.GONE);
                    scroll_sign.setVisibility(View.VISIBLE);
                    scroll_teacher.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * Each list is kept across requests and refilled in place. The same list_sign instance is
     * passed to both student adapters built from myList.
     */
    private List<CourseEntity> list = new ArrayList<CourseEntity>();
    private List<CourseSignEntity> list_sign = new ArrayList<CourseSignEntity>();
    private List<TeacherCourseEntity> teacherFinishList = new ArrayList<TeacherCourseEntity>();
    private List<TeacherCourseEntity> teacherCourseList = new ArrayList<TeacherCourseEntity>();

    private void initView() {

        // The activity and its application context are cached here so the async callbacks can
        // build adapters and show toasts without calling getActivity again.
        activity = getActivity();
        context = getActivity().getApplicationContext();
        relative_unSign = (RelativeLayout) findViewById(R.id.relative_unSign);
        list_comment = (ListView) findViewById(R.id.list_comment);
        scroll_sign = (ScrollView) findViewById(R.id.scroll_sign);
        scroll_teacher = (ScrollView) findViewById(R.id.scroll_teacher);
        list_course = (ListViewForScrollView) findViewById(R.id.list_course);
        list_dynamic = (ListViewForScrollView) findViewById(R.id.list_dynamic);
        iv_zhengzai = (ImageView) findViewById(R.id.iv_zhengzai);
        iv_yiwancheng = (ImageView) findViewById(R.id.iv_yiwancheng);
        lv_zhengzai = (NoScrollListView) findViewById(R.id.lv_zhengzai);
        lv_yiwancheng = (NoScrollListView) findViewById(R.id.lv_yiwancheng);
    }

    /**
     * 获取课程列表
     */
    private void getCourseInfoFromServer() {

        // The request body is an empty JSON object, so this call sends no parameters of its own.
        JSONObject jsonObject = new JSONObject();

        HttpUtils.postRequest("appCourse/home", jsonObject, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e(TAG, "errorResponse课程:" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.i(TAG, "response课程:" + response);

                // A result of 100 means success. optInt yields 0 when the key is missing, so a
                // response without result falls through to HttpUtils.handleCode.
                if (response.optInt("result") == 100) {
                    // The prefix is stored in a field and passed to every adapter built from this
                    // response.
                    preUri = response.optString("preUri");
                    JSONArray arr = response.optJSONArray("otherList");
                    // A list is cleared only when its array is there, since only then are its
                    // adapters replaced. A list whose array is left out keeps its bound rows.
                    if (arr != null) {
                        list.clear();
                    }
                    if (response.optJSONArray("myList") != null) {
                        list_sign.clear();
                    }
                    if (arr != null) {
                        //展示课程界面
                        Message msg = Message.obtain();
                        msg.what = 0;
                        handler.sendMessage(msg);
                        // For example, an otherList of three objects adds three CourseEntity rows
                        // after the clear above, so the list holds exactly three.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.optJSONObject(i);
                            CourseEntity entity = new CourseEntity();
                            entity.setTeacherName(obj.optString("teacherName"));
                            entity.setCourseId(obj.optInt("courseId"));
                            entity.setCourseImg(obj.optString("courseImg"));
                            entity.setCourseName(obj.optString("courseName"));
                            entity.setLevelName(obj.optString("levelName"));
                            entity.setTeacherId(obj.optInt("teacherId"));
                            entity.setTeacherPhoto(obj.optString("teacherPhoto"));
                            entity.setVtag(obj.optString("vtag"));
                            list.add(entity);
                        }
                        // A new adapter is built on every successful response rather than
                        // notifying the old one.
                        CourseAdapter adapter = new CourseAdapter(context, list, preUri, activity);
                        list_comment.setAdapter(adapter);
                    }
                    JSONArray myArr = response.optJSONArray("myList");

                    // A missing myList leaves list_sign and both of its adapters untouched, and no
                    // what 1 message is sent.
                    if (myArr != null) {
                        //展示我报名的课程信息界面
                        Message msg = Message.obtain();
                        msg.what = 1;
                        handler.sendMessage(msg);

                        for (int i = 0; i < myArr.length(); i++) {
                            JSONObject obj = myArr.optJSONObject(i);
                            CourseSignEntity entity = new CourseSignEntity();
                            entity.setVtag(obj.optString("vtag"));
                            entity.setTeacherId(obj.optInt("teacherId"));
                            entity.setCourseId(obj.optInt("courseId"));
                            entity.setCourseImg(obj.optString("courseImg"));
                            entity.setCourseName(obj.optString("courseName"));
                            entity.setCourseStatus(obj.optInt("courseStatus"));
                            entity.setCreateTime(obj.optString("createTime"));
                            entity.setCurrentNum(obj.optInt("currentNum"));
                            entity.setUserCourseId(obj.optInt("userCourseId"));
                            entity.setTeacherPhoto(obj.optString("teacherPhoto"));
                            entity.setTeacherName(obj.optString("teacherName"));
                            entity.setLevelName(obj.optString("levelName"));
                            entity.setEndTime(obj.optString("endTime"));
                            entity.setCurrStatus(obj.optInt("currStatus"));
                            entity.setCourseNum(obj.optInt("courseNum"));
                            list_sign.add(entity);
                        }
                        // The dynamic list and the course list are two views over the same
                        // list_sign rows, each with its own adapter class.
                        CourseDynamicAdapter adapter = new CourseDynamicAdapter(context, list_sign, preUri, activity);
                        list_dynamic.setAdapter(adapter);

                        CourseSignAdapter adapter1 = new CourseSignAdapter(context, list_sign, preUri, activity);
                        list_course.setAdapter(adapter1);

                    }
                } else {
                    // Non-success result codes are handed to the shared handler together with the
                    // full response.
                    HttpUtils.handleCode(response.optInt("result"), context, response);
                }

            }
        });

    }

    /**
     * Teacher path: fetches finished courses and in-progress courses in one request and fills two
     * non-scrolling list views.
     */
    public void getTCourseInfoFromServer() {
        String uri = "appCourse/teacherCourseList";
        JSONObject jsonObject = new JSONObject();
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Only this teacher callback shows a toast on failure. The student failure
                // callback just logs.
                Utils.shortToast(context, "您的网络不给力哦！");
                Log.e(TAG, "CourseFragment:" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.optInt("result") == 100) {
                    Log.e(TAG, "response老师课程:" + response);
                    // finishedList feeds the completed-course view, lv_yiwancheng.
                    JSONArray arr = response.optJSONArray("finishedList");
                    if (arr != null) {
                        // Both teacher lists are created at declaration and never reassigned, so
                        // this check always passes.
                        if (teacherFinishList != null) {
                            teacherFinishList.clear();
                        }
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject job = arr.optJSONObject(i);
                            TeacherCourseEntity entity = new TeacherCourseEntity();
                            entity.setCourseId(job.optInt("courseId"));
                            entity.setCourseImg(job.optString("courseImg"));
                            entity.setCourseName(job.optString("courseName"));
                            entity.setCourseNum(job.optInt("courseNum"));
                            entity.setCurrentNum(job.optInt("currentNum"));
                            entity.setCurrStatus(job.optInt("currStatus"));
                            entity.setCurrVideoId(job.optInt("currVideoId"));
                            entity.setUserCourseId(job.optInt("userCourseId"));
                            entity.setUserId(job.optInt("userId"));
                            entity.setUserName(job.optString("userName"));
                            entity.setUserPhoto(job.optString("userPhoto"));
                            teacherFinishList.add(entity);
                        }
                    }
                    // The adapter is rebuilt even when finishedList is absent. In that case it
                    // binds whatever rows the list kept from an earlier response, or none on the
                    // first call.
                    courseTeacherAdapter = new CourseTeacherAdapter(teacherFinishList, getActivity());
                    lv_yiwancheng.setAdapter(courseTeacherAdapter);

                    // list feeds the in-progress view, lv_zhengzai. It is parsed with the same
                    // field mapping as finishedList.
                    JSONArray joy = response.optJSONArray("list");
                    if (joy != null) {

                        if (teacherCourseList != null) {
                            teacherCourseList.clear();
                        }
                        for (int i = 0; i < joy.length(); i++) {
                            JSONObject job = joy.optJSONObject(i);
                            TeacherCourseEntity entity = new TeacherCourseEntity();
                            entity.setCourseId(job.optInt("courseId"));
                            entity.setCourseImg(job.optString("courseImg"));
                            entity.setCourseName(job.optString("courseName"));
                            entity.setCourseNum(job.optInt("courseNum"));
                            entity.setCurrentNum(job.optInt("currentNum"));
                            entity.setCurrStatus(job.optInt("currStatus"));
                            entity.setCurrVideoId(job.optInt("currVideoId"));
                            entity.setUserCourseId(job.optInt("userCourseId"));
                            entity.setUserId(job.optInt("userId"));
                            entity.setUserName(job.optString("userName"));
                            entity.setUserPhoto(job.optString("userPhoto"));
                            teacherCourseList.add(entity);
                        }
                    }
                    // This overwrites the field set a few lines above, so after the callback
                    // courseTeacherAdapter refers only to the in-progress adapter.
                    courseTeacherAdapter = new CourseTeacherAdapter(teacherCourseList, getActivity());
                    lv_zhengzai.setAdapter(courseTeacherAdapter);
                } else {
                    HttpUtils.handleCode(response.optInt("result"), context, response);
                }
            }
        };
        // The request is issued only after the handler is built. Results arrive later through its
        // callbacks, not in this method.
        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
    }
}
