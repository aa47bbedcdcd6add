/*
 * Shows one teacher's videos, fetched from the server, in a ListView. initData reads the teacherId
 * extra, binds an adapter to the shared analogyExamEntityList and calls getInfoFromSever. The
 * response handler for that request fills the same list and asks the adapter to redraw. The back
 * image closes the screen.
 */
package com.mivarex.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.adapter.FamousTeacherAnalogyExamAdapter;
import com.mivarex.entity.FamousTeacherAnalogyExamEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MingshifudaoActivity extends BaseActivity
{
    private ListView lv_mingshifudao;
    private FamousTeacherAnalogyExamAdapter analogyExamAdapter;
    /**
     * Owned by this activity and shared with the adapter. getInfoFromSever appends to it, and the
     * adapter shows the new rows after notifyDataSetChanged.
     */
    private List<FamousTeacherAnalogyExamEntity> analogyExamEntityList = new ArrayList<FamousTeacherAnalogyExamEntity>();
    /**
     * Base address read from the application when this object is built, then handed to the
     * adapter.
     */
    private String preUri = PingYiGuoApplication.getInstance().getPreUri();

    private int teacherId;

    private static final String TAG = "MingshifudaoActivity";

    private Context context = this;

    private Activity activity = this;

    private ImageView iv_back;

    @Override
    protected void setView()
    {
        setContentView(R.layout.activity_mingshifudao);
    }

    @Override
    protected void initView()
    {
        lv_mingshifudao = (ListView) findViewById(R.id.lv_mingshifudao);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void initData()
    {
        // The launching intent must carry extras; if the teacherId key is missing it reads as 0.
        // This method also uses lv_mingshifudao, so initView must have run first.
        teacherId = getIntent().getExtras().getInt("teacherId");
        analogyExamAdapter = new FamousTeacherAnalogyExamAdapter(context, analogyExamEntityList, preUri,activity);
        lv_mingshifudao.setAdapter(analogyExamAdapter);
        getInfoFromSever(teacherId);
    }

    @Override
    protected void loadData()
    {

    }

    @Override
    protected void viewSetAdapter()
    {

    }

    @Override
    protected void widgetClick()
    {
        iv_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    public void getInfoFromSever(int tid)
    {
        String uri = "appTeacher/teacherKaoVideoPaging";
        JSONObject jsonObject = new JSONObject();
        try
        {
            // If put fails, the exception is only printed and the request is still sent with
            // whatever the object holds.
            jsonObject.put("teacherId", tid);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.shortToast(MingshifudaoActivity.this, "您的网络不给力哦！");
                Log.e(TAG, "MingshifudaoActivity:" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                // A result of 100 is treated as success. Every other value goes to
                // HttpUtils.handleCode along with the whole response.
                if (response.optInt("result") == 100)
                {
                    Log.e(TAG, "MingshifudaoActivity" + response);
                    JSONArray arr = response.optJSONArray("list");
                    // If the list is missing or is not an array, the shown rows stay as they are
                    // and the adapter is not notified.
                    if (arr != null)
                    {
                        for (int i = 0; i < arr.length(); i++)
                        {
                            JSONObject obj = arr.optJSONObject(i);
                            FamousTeacherAnalogyExamEntity entity = new FamousTeacherAnalogyExamEntity();
                            // The opt getters give 0 or an empty string for missing fields, so an
                            // entry is still built from a partial object.
                            entity.setScore(obj.optInt("score"));
                            entity.setTitle(obj.optString("title"));
                            entity.setTvideoId(obj.optInt("tvideoId"));
                            entity.setTvideoImg(obj.optString("tvideoImg"));
                            entity.setUserId(obj.optInt("userId"));
                            entity.setUserName(obj.optString("userName"));
                            entity.setVideoId(obj.optInt("videoId"));
                            entity.setVideoImg(obj.optString("videoImg"));

                            entity.setKaoChangName(obj.optString("kaoChangName"));
                            entity.setPrice(obj.optInt("price"));
                            entity.setArtType(obj.optInt("artType"));
                            entity.setKaoChangId(obj.optInt("kaoChangId"));

                            // Rows are appended, not replaced, so each successful call adds to
                            // what is already shown.
                            analogyExamEntityList.add(entity);
                        }
                        analogyExamAdapter.notifyDataSetChanged();
                    }
                } else
                {
                    HttpUtils.handleCode(response.optInt("result"), MingshifudaoActivity.this, response);
                }

            }
        };
        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
    }

}
