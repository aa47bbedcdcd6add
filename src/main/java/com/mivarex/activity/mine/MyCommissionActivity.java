/*
 * Shows commission records in a paged list with pull-to-refresh and load-more. The first load and
 * both gestures all go through getCommissionInfoFromServer. It posts the requested page and, on
 * result code 100, stores the server's currPage and totalPages, rebuilds or extends the shared
 * list, and hands the list with the total to the adapter. The handler only closes the refresh or
 * load indicators. The listeners and the response callbacks share page, currPage and totalPages.
 */
package com.mivarex.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.adapter.MyCommissionAdapter;
import com.mivarex.entity.MyCommissionEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.RefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我的佣金 */
public class MyCommissionActivity extends BaseActivity implements View.OnClickListener {
  private static final String TAG = "MyCommissionActivity";

  private ImageView image_back;
  private RefreshLayout refresh_commission;
  private ListView list_commission;

  private Context context;
  private Activity activity;
  private Intent intent;

  /**
   * Last page number requested; the load listener advances it and a failed load rolls it back.
   */
  private int page = 1;
  /**
   * Copied from each successful response, as is currPage; both stay 0 until one arrives.
   */
  private int totalPages;
  private int currPage;

  private MyCommissionAdapter adapter;
  /**
   * Message 0 stops the refresh spinner and 1 stops the load-more indicator. They are sent right
   * after a request starts, so the indicator closes without waiting for the response.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          refresh_commission.setRefreshing(false);
          break;
        case 1:
          refresh_commission.setLoading(false);
          break;
      }
      super.handleMessage(msg);
    }
  };
  /**
   * Entries from every page loaded so far. The same instance goes to the adapter each time, and it
   * is cleared when a response reports page 1 or lower.
   */
  private List<MyCommissionEntity> list = new ArrayList<>();

  @Override
  protected void setView() {
    setContentView(R.layout.activity_commission);
  }

  @Override
  protected void initView() {
    image_back = (ImageView) findViewById(R.id.image_back);
    refresh_commission = (RefreshLayout) findViewById(R.id.refresh_commission);
    list_commission = (ListView) findViewById(R.id.list_commission);
  }

  @Override
  protected void initData() {
    context = this;
    activity = this;
    intent = new Intent();

    refresh_commission.setColorSchemeResources(
        R.color.swipe_color_1, R.color.swipe_color_2,
        R.color.swipe_color_3, R.color.swipe_color_4);
    refresh_commission.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        Log.i(TAG, "刷新");
        // A refresh restarts paging at page 1, and type 0 marks the result as a replacement rather
        // than an append.
        page = 1;
        getCommissionInfoFromServer(page,0);
        Message msg = Message.obtain();
        msg.what = 0;
        handler.sendMessage(msg);
      }
    });
    refresh_commission.setOnLoadListener(new RefreshLayout.OnLoadListener() {
      @Override
      public void onLoad() {
        Log.i(TAG, "加载");
        // currPage 0 means no successful response has set a page count yet, so the indicator is
        // simply closed and no request is sent.
        if (currPage == 0) {
          refresh_commission.setLoading(false);
        } else if (currPage >= totalPages) {
          Utils.shortToast(context, "已经是最后一页啦");
          Message msg = Message.obtain();
          msg.what = 1;
          handler.sendMessage(msg);
        } else {
          Message msg = Message.obtain();
          msg.what = 1;
          handler.sendMessage(msg);
          // page is advanced before the request and rolled back if the request fails.
          page ++;
          getCommissionInfoFromServer(page,1);
        }
      }
    });

    adapter = new MyCommissionAdapter(context ,activity);
    list_commission.setAdapter(adapter);
  }

  @Override
  protected void loadData() {
    // The first load asks for page 1 as a refresh; page already starts at 1.
    getCommissionInfoFromServer(1, 0);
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
    switch (v.getId()) {
      case R.id.image_back:
        finish();
        break;
    }
  }

  /**
   * 获取佣金列表信息
   * @param page 页数
   * @param type 1表示加载，非表示刷新
   */
  private void getCommissionInfoFromServer(final int page, final int type) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("type", 2);
      jsonObject.put("currPage", page);
      HttpUtils.postRequest("appWealth/list", jsonObject, new JsonHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
          super.onFailure(statusCode, headers, throwable, errorResponse);
          // Rollback applies only to a load (type 1), and only while page still equals the
          // requested page, so a refresh that reset page to 1 in the meantime is kept. For
          // example, a failed request for page 3 sets page back to 2.
          if (type == 1 && MyCommissionActivity.this.page == page) {
            MyCommissionActivity.this.page = page - 1;
          }
          Utils.shortToast(context, "您的网络不给力哦");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
          super.onSuccess(statusCode, headers, response);
          Log.i(TAG, "response钱包列表：" +response);
          // Only result 100 changes the list; any other code is passed with the whole response to
          // HttpUtils.handleCode.
          if (response.optInt("result") == 100) {
            totalPages = response.optInt("totalPages");
            currPage = response.optInt("currPage");
            double total = response.optDouble("total");  //总佣金
            // currPage of 1 or less means this response starts the list, so earlier entries are
            // dropped; later pages append.
            if (currPage <= 1) {
              list.clear();
            }
            JSONArray arr = response.optJSONArray("list");
            // Without a list array the adapter is not updated, even though currPage and totalPages
            // have already changed.
            if (arr != null) {
              for (int i = 0; i < arr.length(); i ++) {
                JSONObject obj = arr.optJSONObject(i);
                MyCommissionEntity entity = new MyCommissionEntity();
                // optString turns missing keys into empty strings instead of throwing.
                entity.setCreateTime(obj.optString("createTime"));   //时间
                entity.setNickName(obj.optString("nickName"));       //昵称
                entity.setNum(obj.optString("num"));                 //成功推荐用户数
                entity.setOrderValue(obj.optString("orderValue"));   //佣金
                entity.setPhoneNum(obj.optString("phoneNum"));       //手机
                list.add(entity);
              }
              adapter.setData(list,type,total);
              adapter.notifyDataSetChanged();
            }
          } else {
            HttpUtils.handleCode(response.optInt("result"), context, response);
          }
        }
      });
    } catch (JSONException e) {
      // Only the put calls can throw here; if one does, no request is sent.
      e.printStackTrace();
    }
  }
}
