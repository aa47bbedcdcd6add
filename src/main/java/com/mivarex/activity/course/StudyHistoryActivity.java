/*
 * Lists a user's study history for one enrolled course. initData takes userCourseId from the
 * intent (0 when absent), loadData posts it to "appV4/userCourseInfo", and the success callback
 * turns each item of the response's "list" array into a StudyHistoryEntity held in the shared list
 * field. A new StudyHistoryAdapter is then built over that list and the response's preUri and
 * attached to list_course; the back image simply finishes the screen.
 */
package com.mivarex.activity.course;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.adapter.StudyHistoryAdapter;
import com.mivarex.entity.StudyHistoryEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyHistoryActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG="StudyHistoryActivity";
    private Context context;
    private Activity activity;
    private ImageView image_back;
    private TextView text_title;
    private ListView list_course;

    /**
     * Created once and reused: each successful response clears it before refilling, so repeated
     * loads do not duplicate rows.
     */
    private List<StudyHistoryEntity> list=new ArrayList<>();
    private int userCourseId;
    private String title;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_studyhistory);
    }

    @Override
    protected void initView() {
        image_back= (ImageView) findViewById(R.id.image_back);
        text_title= (TextView) findViewById(R.id.text_title);
        list_course= (ListView) findViewById(R.id.list_course);
    }

    @Override
    protected void initData() {
        context=this;
        activity=this;
        userCourseId=getIntent().getIntExtra("userCourseId",0);
        title=getIntent().getStringExtra("title");
    }

    @Override
    protected void loadData() {
        getHistoryFromServer();
    }

    @Override
    protected void viewSetAdapter() {

    }

    @Override
    protected void widgetClick() {
        image_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
        }
    }

    /**
     * 获取学习历史数据
     */
    private void getHistoryFromServer() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",userCourseId);
            HttpUtils.postRequest("appV4/userCourseInfo", jsonObject,new JsonHttpResponseHandler(){

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // A network failure only shows a toast; the list and any adapter already set
                    // stay as they were.
                    Utils.shortToast(context,"你的网络不给力哦");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG,"历史："+response);
                    int result=response.optInt("result");
                    if(result == 100){
                        String preUri=response.optString("preUri");
                        // Clearing happens before the array is checked, so a result of 100 without
                        // a "list" array empties the data but sets no new adapter.
                        if(list!=null)
                            list.clear();
                        JSONArray arr=response.optJSONArray("list");
                        if(arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                // Missing keys fall back to "" for strings and 0 for ints through
                                // the opt getters.
                                JSONObject obj = arr.optJSONObject(i);
                                StudyHistoryEntity entity = new StudyHistoryEntity();
                                entity.setContent(obj.optString("content"));
                                entity.setCourseName(obj.optString("courseName"));
                                entity.setIssue(obj.optString("issue"));
                                entity.setStatus(obj.optInt("status"));
                                entity.setTitle(obj.optString("title"));
                                entity.setUserId(obj.optInt("userId"));
                                entity.setVideoId(obj.optInt("videoId"));
                                entity.setVideoImg(obj.optString("videoImg"));
                                list.add(entity);
                            }
                            // A fresh adapter is set on every success with the list, the activity
                            // and preUri, rather than notifying an existing one.
                            StudyHistoryAdapter adapter = new StudyHistoryAdapter(context, list, activity, preUri);
                            list_course.setAdapter(adapter);
                        }
                    }else{
                        //状态码处理
                        HttpUtils.handleCode(result,context, response);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
