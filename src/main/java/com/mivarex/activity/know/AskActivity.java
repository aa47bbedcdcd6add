/*
 * Lets the user pick a big class, then one of its little classes, type a question and post it,
 * then opens the detail screen for the new question. Both class lists come from the application
 * instance: the big classes come as a list, and the little classes come as a map whose keys are
 * "artList_" plus the 1-based position of a big class. The two grid listeners record the chosen
 * ids and names in fields, and the send button reads those fields. The adapters built in initData
 * are attached in viewSetAdapter, so initData has to run first.
 */
package com.mivarex.activity.know;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.adapter.ChooseExamBigClassAdapter;
import com.mivarex.adapter.ChooseLittleClassAdapter;
import com.mivarex.entity.ArtTypeEntity;
import com.mivarex.entity.BaseArtTypeEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.Utils;
import com.mivarex.view.NoScrollGridView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我想提问
 *
 */
public class AskActivity extends BaseActivity {
    private static final String TAG = AskActivity.class.getSimpleName();

    private RelativeLayout mTitle;
    private NoScrollGridView mGv_bigclass;
    private NoScrollGridView mGv_littleclass;
    private EditText mEt_know_ask;
    private TextView mTv_IWanttoAsk;
    private ImageView mIv_back;
    /**
     * The lists are cleared and refilled in place and never reassigned, so they stay the same
     * objects that were handed to the adapters in initData.
     */
    private List<BaseArtTypeEntity> bigclassList = new ArrayList<>();
    private List<ArtTypeEntity> littleclassList = new ArrayList<>();
    private Map<String, List> artMap = new HashMap<>();
    private String edtStr;
    private ChooseExamBigClassAdapter bigClassAdapter;
    private ChooseLittleClassAdapter littleClassAdapter;
    /**
     * An id of 0 means nothing has been chosen yet, and the send button checks for that.
     */
    private int bigId;
    private int littleId;
    private String bigName;
    private String littleName;
    @Override
    protected void setView() {
        setContentView(R.layout.activity_ask);
    }

    @Override
    protected void initData() {
        if(bigclassList!=null){
            bigclassList.clear();
        }
        // Copies the application's shared big-class list and class map into this screen's own
        // containers.
        bigclassList.addAll(PingYiGuoApplication.getInstance().getBaseArtTypeList());
        artMap.putAll(PingYiGuoApplication.getInstance().getArtTypeMap());
        //初始化要展示的小分类列表，默认用第一个大分类的数据
        if(littleclassList!=null){
            littleclassList.clear();
        }
        if(artMap!=null){
            // Before any tap, the little-class grid shows the entries stored under "artList_1",
            // which belong to the first big class.
            littleclassList.addAll(artMap.get("artList_1"));
        }
        bigClassAdapter = new ChooseExamBigClassAdapter(this, bigclassList);
        littleClassAdapter = new ChooseLittleClassAdapter(this, littleclassList);

    }

    @Override
    protected void initView() {
        mTitle = (RelativeLayout) findViewById(R.id.title);
        mGv_bigclass = (NoScrollGridView) findViewById(R.id.gv_bigclass);
        mGv_littleclass = (NoScrollGridView) findViewById(R.id.gv_littleclass);
        mEt_know_ask = (EditText) findViewById(R.id.et_know_ask);
        mTv_IWanttoAsk = (TextView) findViewById(R.id.tv_IWanttoAsk);
        mIv_back = (ImageView) findViewById(R.id.iv_back);

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void widgetClick() {
        mGv_bigclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped cell as selected and invalidates the grid so the highlight is
                // redrawn.
                bigClassAdapter.setSelectedPosition(position);
                bigClassAdapter.notifyDataSetInvalidated();
                if(littleclassList!=null){
                    littleclassList.clear();
                }
                // Grid positions start at 0 and map keys start at 1, so tapping the third cell
                // (position 2) loads "artList_3".
                littleclassList.addAll(artMap.get("artList_" + (position + 1)));
                // -1 clears the little-class highlight, because the old index pointed into the
                // list that was just replaced.
                littleClassAdapter.setSelectedPosition(-1);
                littleClassAdapter.notifyDataSetChanged();
                // littleId is reset here, so a little class picked under the previous big
                // class must be chosen again before sending.
                littleId = 0;
                littleName = null;
                // The id sent later comes from the entity, not from the grid position.
                bigId = bigclassList.get(position).getId();
                bigName = bigclassList.get(position).getName();
                Log.e(TAG, "bigId:" + bigId + ";bigName" + bigName);
            }
        });
        mGv_littleclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // littleclassList holds the little classes of the big class tapped most recently,
                // so the position indexes that list.
                littleId = littleclassList.get(position).getId();
                littleName = littleclassList.get(position).getName();
                littleClassAdapter.setSelectedPosition(position);
                littleClassAdapter.notifyDataSetInvalidated();
                Log.e(TAG, "littleId:" + littleId + ";littleName" + littleName);
            }
        });
        edtStr = mEt_know_ask.getText().toString();

        mTv_IWanttoAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check shows its own toast, so a missing class and an empty question can
                // both show at once. The request goes out only when all three conditions hold and
                // Utils.checkIfNeedToGoRegister returns false.
                if(bigId==0||littleId==0){
                    Utils.shortToast(AskActivity.this,"请选择分类");
                }
                if(TextUtils.isEmpty(mEt_know_ask.getText())){
                    Utils.shortToast(AskActivity.this,"请输入要提问的内容");
                }
                if(bigId!=0&&littleId!=0&&!TextUtils.isEmpty(mEt_know_ask.getText())){
                    Log.e(TAG,"1");
                    if(!Utils.checkIfNeedToGoRegister(AskActivity.this)){
                        // Only the little-class id is sent as the type; the big class is not part
                        // of the request.
                        putAskInfoToServer(mEt_know_ask.getText().toString(), littleId);
                    }
                }
            }
        });
        mIv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskActivity.this.finish();
            }
        });
    }

    @Override
    protected void viewSetAdapter() {
        mGv_bigclass.setAdapter(bigClassAdapter);
        mGv_littleclass.setAdapter(littleClassAdapter);
    }

    /**
     * Builds a JSON body with the title and type, posts it to "appProblem/add" through
     * HttpUtils.postRequest, and handles the reply asynchronously in the handler below.
     */
    public void putAskInfoToServer(String title,int type){
        String uri = "appProblem/add";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.shortToast(AskActivity.this,"您的网络不给力哦！");
                Log.e(TAG,TAG+":"+errorResponse);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A result of 100 counts as success; any other code goes to HttpUtils.handleCode.
                int result = response.optInt("result");
                if(result==100){
                    Log.e(TAG,"100");
                    int problemId = response.optInt("problemId");
                    // Opens the detail screen with the problemId from the reply and the class
                    // names chosen here. It then finishes this screen, so pressing back skips the
                    // filled-in form.
                    Intent  intent = new Intent(AskActivity.this, KnowDetialActivity.class);
                    intent.putExtra("problemId",problemId);
                    intent.putExtra("userId", SharedPrefer.getUserId());
                    intent.putExtra("type",littleName);
                    intent.putExtra("bigType",bigName);
                    startActivity(intent);
                    finish();
                }else{
                    HttpUtils.handleCode(response.optInt("result"), AskActivity.this, response);
                }
            }

        };
        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
    }
}
