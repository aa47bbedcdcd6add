/*
 * Lists past events by posting an empty body to "appActivity/history". On a response with result
 * 100, each entry is appended to the list, and a new ActivityHistoryAdapter is built with the
 * response's preUri and bound to the ListView. An empty list shows the placeholder image instead.
 * The back button is handled by the activity's own onClick.
 */
package com.mivarex.activity.huodong;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.adapter.ActivityHistoryAdapter;
import com.mivarex.entity.ActivityHistoryEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityHistoryActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ActivityHistoryActivity";
    private ImageView image_back;
    private ImageView image_default;
    private ListView list_activity;
    private ActivityHistoryAdapter adapter;
    /**
     * Entries are appended to this list and never cleared, and each call to loadData adds one
     * response's worth.
     */
    private List<ActivityHistoryEntity> list = new ArrayList<>();
    private Context context;
    private Activity activity;
    private String preUri;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_activityhistory);
    }

    @Override
    protected void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        image_default = (ImageView) findViewById(R.id.image_default);
        list_activity = (ListView) findViewById(R.id.list_activity);

    }

    @Override
    protected void initData() {
        context = this;
        activity = this;
    }

    @Override
    protected void loadData() {
        getHistoryListFromServer();
    }

    @Override
    protected void viewSetAdapter() {

    }

    @Override
    protected void widgetClick() {
        // The activity is its own listener, and onClick dispatches on the view id.
        image_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }

    /*从服务器去取得历史活动*/
    private void getHistoryListFromServer() {
        // The request carries no parameters.
        JSONObject jsonObject = new JSONObject();
        HttpUtils.postRequest("appActivity/history", jsonObject, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e(TAG, "error==" + errorResponse);
                Utils.shortToast(context, "你的网络不给力哦");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, "历史活动：" + response);
                int result = response.optInt("result");
                // Any other result code, including 0 when "result" is missing, goes to
                // HttpUtils.handleCode.
                if (result == 100) {
                    preUri = response.optString("preUri");
                    JSONArray arr = response.optJSONArray("list");
                    if (arr != null) {
                        // Zero entries shows the placeholder. A missing "list" leaves both the
                        // placeholder and the list as they were.
                        if (arr.length() == 0) {
                            image_default.setVisibility(View.VISIBLE);
                        } else {
                            image_default.setVisibility(View.GONE);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.optJSONObject(i);
                                ActivityHistoryEntity entity = new ActivityHistoryEntity();
                                entity.setActivityId(obj.optInt("activityId"));
                                entity.setActivityUri(obj.optString("activityUri"));
                                entity.setImgUri(obj.optString("imgUri"));
                                entity.setStatus(obj.optInt("status"));
                                entity.setType(obj.optInt("type"));
                                list.add(entity);
                            }
                            // The adapter is created only after preUri and the entries are set, so
                            // it receives both.
                            adapter = new ActivityHistoryAdapter(context, activity, preUri, list);
                            list_activity.setAdapter(adapter);
                        }

                    }
                } else {
                    HttpUtils.handleCode(result, context, response);
                }
            }
        });
    }
}
