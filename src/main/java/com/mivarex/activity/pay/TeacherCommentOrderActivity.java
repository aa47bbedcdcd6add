/*
 * Shows the teacher's orders that still await a comment, fetched from the server, and opens a
 * detail screen for the tapped order. The list field is shared: the adapter is built on it, the
 * response handler appends parsed entries to it, and the click listener reads from it by row
 * position. initView must have bound the views before initData, loadData and widgetClick use them.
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
import org.json.JSONObject;

public class TeacherCommentOrderActivity extends BaseActivity {
    private static final String TAG = "TeacherCommentOrderActivity";
    private ImageView iv_back,image_default;
    private ListView lv_uncomment;
    private TeacherCommentAdapter adapter;
    /**
     * Backing list shared with the adapter, so whatever the response handler appends here is what
     * the rows show once the adapter is notified.
     */
    private List<TeacherCommentEntity> UncommentList=new ArrayList<TeacherCommentEntity>();
    @Override
    protected void setView() {
        setContentView(R.layout.activity_comment_order);
    }

    @Override
    protected void initView() {
        iv_back=(ImageView)findViewById(R.id.iv_back);
        image_default=(ImageView)findViewById(R.id.image_default);
        lv_uncomment=(ListView)findViewById(R.id.lv_uncomment);
    }

    @Override
    protected void initData() {
        // The adapter keeps this same list instance and does not get a copy, which is why later
        // additions only need notifyDataSetChanged. This needs lv_uncomment, so initView has to
        // run first.
        adapter=new TeacherCommentAdapter(TeacherCommentOrderActivity.this, UncommentList);
        lv_uncomment.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        getInfoFromSever();
    }

    @Override
    protected void viewSetAdapter() {

    }

    @Override
    protected void widgetClick() {
        // The row position indexes UncommentList directly, because the adapter displays that list
        // in the same order.
        lv_uncomment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.setClass(TeacherCommentOrderActivity.this,TeacherCommentDetial.class);
                // comefrom 1 tells the detail screen the order came from this list; the
                // commented-orders screen sends 2 for the same key.
                intent.putExtra("comefrom", 1);
                intent.putExtra("type", UncommentList.get(position).getType());
                intent.putExtra("orderId", UncommentList.get(position).getOrderId());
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
    public void getInfoFromSever(){

        // The request body is an empty JSON object, so no paging or filter values are sent for
        // this list.
        String uri="appV4/teacherOrderList";
        JSONObject jsonobject= new JSONObject();
        JsonHttpResponseHandler jsonHttpResponseHandler=new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.shortToast(TeacherCommentOrderActivity.this, "您的网络不给力哦！");
                Log.e(TAG,TAG+":"+errorResponse);
                image_default.setVisibility(View.VISIBLE);
                lv_uncomment.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only a result of 100 is parsed as data; any other code goes to
                // HttpUtils.handleCode. A result of 100 without a "list" array changes nothing on
                // screen.
                if(response.optInt("result")==100){
                    Log.e(TAG, TAG+"  response:"+response);
                    JSONArray joy=response.optJSONArray("list");
                    if(joy!=null){
                        // An empty array is treated as no orders, so the placeholder is shown and
                        // the list is hidden.
                        if(joy.length()==0){
                            image_default.setVisibility(View.VISIBLE);
                            lv_uncomment.setVisibility(View.GONE);
                        }else{
                            // Each array element becomes one entity appended to the end of the
                            // existing entries. A missing orderId, videoId or type reads as 0
                            // through optInt, and a missing userId reads as 0 through optLong.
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
                                UncommentList.add(entity);
                            }
                            // The adapter is notified once, after the loop, so the list redraws a
                            // single time for the whole batch.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                else{
                    HttpUtils.handleCode(response.optInt("result"), TeacherCommentOrderActivity.this, response);
                }
            }
        };

        HttpUtils.postRequest(uri, jsonobject, jsonHttpResponseHandler);

    }


}
