/*
 * Shows the teacher's already-commented orders, one server page at a time, and opens a detail
 * screen for the tapped order. The adapter, the response handler and the click listener all share
 * one list. loadData asks for the page held in the page field. The handler parses the returned
 * array into entities, appends them and refreshes the adapter, and the item click passes the
 * chosen order to the detail screen.
 */
package com.mivarex.activity.pay;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.activity.TeacherCommentDetial;
import com.mivarex.adapter.TeacherCommentAdapter;
import com.mivarex.entity.TeacherCommentEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherCommentedOrderActivity extends BaseActivity {
    private static final String TAG = "TeacherCommentedOrderActivity";
    /**
     * Shared with the adapter: the response handler appends to it, and the click listener reads it
     * by position.
     */
    private List<TeacherCommentEntity> commentedList=new ArrayList<TeacherCommentEntity>();
    private ListView lv_commented;
    private TeacherCommentAdapter adapter;
    private ImageView iv_back,image_default;
    /**
     * Page number sent to the server as currPage; it starts at 1, and nothing in this class
     * changes it, so loadData requests page 1.
     */
    private int page=1;
    @Override
    protected void setView() {
        setContentView(R.layout.activity_commented_order);
    }

    @Override
    protected void initView() {
        iv_back=(ImageView) findViewById(R.id.iv_back);
        lv_commented=(ListView) findViewById(R.id.lv_commented);
        image_default=(ImageView)findViewById(R.id.image_default);
    }

    @Override
    protected void initData() {
        // The adapter wraps the same list instance, so the handler's appends appear after
        // notifyDataSetChanged. lv_commented must already be bound by initView.
        adapter=new TeacherCommentAdapter(TeacherCommentedOrderActivity.this, commentedList);
        lv_commented.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        getInfoFromServer(page);
    }

    @Override
    protected void viewSetAdapter() {

    }

    @Override
    protected void widgetClick() {
        // Position maps one to one onto commentedList because the adapter shows that list in
        // order.
        lv_commented.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.setClass(TeacherCommentedOrderActivity.this,TeacherCommentDetial.class);
                // comefrom 2 marks the commented list; the uncommented screen sends 1 under the
                // same key.
                intent.putExtra("comefrom", 2);
                intent.putExtra("type", commentedList.get(position).getType());
                intent.putExtra("orderId", commentedList.get(position).getOrderId());
                startActivity(intent);
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    public void getInfoFromServer(int currPage){
        String uri = "appTeacher/finishedOrderPaging";
        JSONObject jsonobject= new JSONObject();
        try {
            // If adding the page number fails, the stack trace is printed and the request is still
            // sent without currPage.
            jsonobject.put("currPage", currPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonHttpResponseHandler jsonHttpResponseHandler=new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.shortToast(TeacherCommentedOrderActivity.this, "您的网络不给力哦！");
                Log.e(TAG,TAG+":"+errorResponse);
                image_default.setVisibility(View.VISIBLE);
                lv_commented.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only result 100 is read as data; other codes are passed to HttpUtils.handleCode.
                // A result of 100 with no "list" array leaves the screen unchanged.
                if(response.optInt("result")==100){
                    JSONArray joy=response.optJSONArray("list");
                    if(joy!=null){
                        // An empty page shows the placeholder and hides the list. A later empty
                        // page would hide entries already loaded.
                        if(joy.length()==0){
                            image_default.setVisibility(View.VISIBLE);
                            lv_commented.setVisibility(View.GONE);
                        }else{
                            // Each element is appended after any entries already loaded. Missing
                            // numeric fields become 0 through optInt and optLong, so orderId and
                            // type can arrive as 0 at the detail screen.
                            for(int i=0;i<joy.length();i++){
                                JSONObject job=joy.optJSONObject(i);
                                TeacherCommentEntity entity =new TeacherCommentEntity();
                                entity.setContent(job.optString("content"));
                                entity.setCreateTime(job.optString("createTime"));
                                entity.setOrderTitle(job.optString("orderTitle"));
                                entity.setOrderId(job.optInt("orderId"));
                                entity.setVideoImg(job.optString("videoImg"));
                                entity.setUserId(job.optLong("userId"));
                                entity.setVideoId(job.optInt("videoId"));
                                entity.setUserName(job.optString("userName"));
                                entity.setType(job.optInt("type"));
                                commentedList.add(entity);
                            }
                            // One refresh after the whole page is added, so the view is redrawn
                            // once per response.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                else{
                    HttpUtils.handleCode(response.optInt("result"), TeacherCommentedOrderActivity.this, response);
                }
            }
        };

        HttpUtils.postRequest(uri, jsonobject, jsonHttpResponseHandler);

    }

}
