/*
 * Shows a paged list of questions loaded from "appProblem/problemPaging". Pull-to-refresh requests
 * page 1 again, and load-more asks for the next page until the server's page count is reached.
 * Rows accumulate in one shared list, which is handed whole to the adapter after each successful
 * page. The fields page, currPage and totalPages link the listeners to the response handler.
 * Tapping a row opens its detail screen, and the ask button opens AskActivity.
 */
package com.mivarex.activity.know;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.adapter.KnowAdapter;
import com.mivarex.entity.KnowEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.Utils;
import com.mivarex.view.RefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题列表主页面
 *
 */
public class KnowActivity extends BaseActivity{
    private final static String TAG = "KnowFragment";

    private ListView mLv_Know;
    private TextView mTv_ask;
    private RefreshLayout refresh_know;
    private ImageView image_default;
    private KnowAdapter adapter;
    /**
     * Field initializers run on the new instance, so context is this activity.
     */
    private Context context = this;
    private ImageView image_back;  // 返回键

    /**
     * page is the page most recently requested. currPage and totalPages are copied from the last
     * successful reply and decide whether load-more may ask for another page. list collects the
     * rows of every page loaded since the last page-1 reply.
     */
    private int problemId;
    private String preUri;
    private int currPage;
    private int totalPages;
    private int page = 1;
    private List<KnowEntity> list = new ArrayList<>();
    /**
     * 创建刷新和加载之后需要处理的行为
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refresh_know.setRefreshing(false);
                    break;
                case 1:
                    refresh_know.setLoading(false);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void setView() {
        setContentView(R.layout.fragment_know);
    }

    @Override
    protected void initView() {
        mLv_Know = (ListView) findViewById(R.id.lv_Know);  // 问题列表
        mTv_ask = (TextView) findViewById(R.id.tv_ask);    // 提问题跳转
        refresh_know = (RefreshLayout) findViewById(R.id.refresh_know);  // 上拉加载和刷新
        image_default = (ImageView) findViewById(R.id.image_default);    // 无网络或无数据时显示的图片
        image_back = (ImageView) findViewById(R.id.image_back);
        // 点击跳转到详情
        mLv_Know.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's entity supplies the extras: subArtName goes in as "type" and artName
                // as "bigType", the same keys AskActivity uses when it opens the detail screen.
                problemId = list.get(position).getProblemId();
                Intent intent = new Intent(KnowActivity.this, KnowDetialActivity.class);
                intent.putExtra("problemId",problemId);
                intent.putExtra("userId",SharedPrefer.getUserId());
                intent.putExtra("type",list.get(position).getSubArtName());
                intent.putExtra("bigType",list.get(position).getArtName());
                startActivity(intent);
            }
        });

        // 我想提问按钮，跳转到提问页面
        mTv_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(KnowActivity.this, AskActivity.class);
                    startActivity(intent);

            }
        });
        // 返回键
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    @Override
    protected void initData() {

    }

    @Override
    protected void loadData() {
        // initRefreshView has to run before the first request, because it creates the adapter that
        // the success handler fills.
        initRefreshView();
        getInfoFromServer(1, 0);
    }

    @Override
    protected void viewSetAdapter() {

    }

    @Override
    protected void widgetClick() {

    }

    // 刷新和加载
    private void initRefreshView() {
        //设置刷新时动画的颜色，可以设置4个
        refresh_know.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        // 刷新
        refresh_know.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "刷新");
                // A refresh resets page to 1 and requests with type 0.
                page = 1;
                getInfoFromServer(page, 0);
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });
        refresh_know.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                Log.i(TAG, "加载");
                // Before any successful reply, currPage and totalPages are both 0, so 0 >= 0 shows
                // the last-page toast. With currPage 2 and totalPages 3, page goes to 3 and that
                // page is requested; with currPage 3 and totalPages 3, only the toast appears.
                if (currPage >= totalPages) {
                    Utils.shortToast(context, "已经是最后一页啦");
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    // page is advanced before the request and is rolled back on failure, so
                    // after a failed load the next attempt asks for the same page.
                    page++;
                    getInfoFromServer(page, 1);
                }
            }
        });
        adapter = new KnowAdapter(context);
        mLv_Know.setAdapter(adapter);

    }

    /**
     * page and type are final so the anonymous handler can read them. Type 0 is used for the first
     * load and for refresh, and type 1 for load-more. The handler also passes type on to the
     * adapter.
     */
    public void getInfoFromServer(final int page,final int type){
        String uri = "appProblem/problemPaging";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("currPage",page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The rollback happens only if the field still equals the page that failed.
                // Example: a request for page 3 fails while page is 3, so page becomes 2. If a
                // refresh has set page to 1 in the meantime, page is left as it is.
                if (type == 1 && KnowActivity.this.page == page) {
                    KnowActivity.this.page = page - 1;
                }
                Utils.shortToast(KnowActivity.this, "您的网络不给力哦！");
                Log.e(TAG,"errorResponse:"+errorResponse);
                // A failure shows the default image only while no rows are loaded; the refresh
                // layout stays visible so the user can pull to refresh again.
                image_default.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                // The refresh layout is made visible again here because an empty successful reply
                // may have hidden it.
                refresh_know.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int result = response.optInt("result");
                Log.e(TAG,"response知道:"+response);

                if(result==100){
                    // preUri is stored and passed to the adapter along with the rows.
                    preUri = response.optString("preUri");
                    currPage = response.optInt("currPage");
                    totalPages = response.optInt("totalPages");
                    // A reply for page 1 or lower clears the old rows, so a refresh replaces the
                    // list while later pages append to it.
                    if(currPage<=1){
                        list.clear();
                    }
                    JSONArray arr = response.optJSONArray("list");
                    if(arr!=null){
                        // An empty array hides the list area and shows the default image, even
                        // when rows from earlier pages are already held.
                        if(arr.length()==0){
                            image_default.setVisibility(View.VISIBLE);
                            refresh_know.setVisibility(View.GONE);
                        }else{
                            for(int i=0;i<arr.length();i++){
                                JSONObject obj = arr.optJSONObject(i);
                                KnowEntity entity = new KnowEntity();
                                // The opt getters return 0, an empty string or 0L for missing
                                // keys, so a row with absent fields is still built and added.
                                entity.setArtType(obj.optInt("artType"));
                                entity.setPhotoUri(obj.optString("photoUri"));
                                entity.setProblemId(obj.optInt("problemId"));
                                entity.setUserId(obj.optInt("userId"));
                                entity.setTitle(obj.optString("title"));
                                entity.setReplyTitle(obj.optString("replyTitle"));
                                entity.setReplyUserName(obj.optString("replyUserName"));
                                entity.setUserName(obj.optString("userName"));
                                entity.setCommentNum(obj.optInt("commentNum"));
                                entity.setReadNum(obj.optInt("readNum"));
                                entity.setCreateTime(obj.optLong("createTime"));
                                entity.setSubArtName(obj.optString("subArtName"));
                                entity.setArtName(obj.optString("artName"));
                                list.add(entity);
                            }
                            // The adapter receives the whole accumulated list each time, together
                            // with the request type and preUri, and then redraws.
                            adapter.setData(list,type,preUri);
                            adapter.notifyDataSetChanged();
                            image_default.setVisibility(View.GONE);
                            refresh_know.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    // Non-100 result codes are passed to HttpUtils.handleCode with this activity
                    // as the context.
                    HttpUtils.handleCode(response.optInt("result"), context, response);

                }
            }


        };
        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
    }
}
