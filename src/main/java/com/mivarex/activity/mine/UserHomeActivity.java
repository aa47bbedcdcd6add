/*
 * Shows a user's name and photo above a paged grid of that user's videos. The user comes either
 * from Intent extras or from the locally stored user. onCreate runs setup in a fixed order:
 * layout, view lookup, data and listeners, then the first request. The first load, refresh and
 * load-more all call getHomeInfoFromServer, whose response updates currPage, totalPages, preUri
 * and the shared list, and switches between the grid and a placeholder image. The handler only
 * closes the refresh or load indicators.
 */
package com.mivarex.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.adapter.UserHomeAdapter;
import com.mivarex.entity.UserHomeEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.CircleImageView;
import com.mivarex.view.RefreshLayoutGridView;
import com.mivarex.view.SystemBarTintManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 用户个人主页 */
public class UserHomeActivity extends Activity {
  private static final String TAG = "UserHomeActivity";

  private ImageView image_back;
  private ImageView image_default;
  private CircleImageView circle_head;
  private TextView text_name;
  private GridView grid_video;
  private RefreshLayoutGridView refresh_home;

  private Activity activity;
  private Context context;
  /**
   * Set once in initData from Intent extras or SharedPrefer, depending on intentType; every
   * request sends this id.
   */
  private int userId;
  private String userName;
  private String userPhoto;
  /**
   * URI prefix from the latest successful response, passed to the adapter together with the list.
   */
  private String preUri;

  private DisplayImageOptions optionsHead;
  private ImageLoader imageLoader;

  /**
   * Last page number requested; load-more advances it before the request, and a failed load rolls
   * it back.
   */
  private int page = 1;
  private int totalPages;
  /**
   * Copied from each successful response, as is totalPages; both stay 0 until one arrives.
   */
  private int currPage;
  private int intentType;   //1：用户信息取自Intent，其余：取自当前登录用户

  private UserHomeAdapter adapter;

  /**
   * Message 0 stops the refresh spinner and 1 stops the load indicator. Both are sent as soon as a
   * request starts, not when it finishes.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          refresh_home.setRefreshing(false);
          break;
        case 1:
          refresh_home.setLoading(false);
          break;
      }
      super.handleMessage(msg);
    }
  };
  /**
   * Videos from every page loaded so far; cleared when a response reports page 1 or lower.
   */
  private List<UserHomeEntity> list = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setContentView must come first so that initView's findViewById calls find the views, and
    // initData uses those views before loadData starts the first request.
    setView();
    initView();
    initData();
    loadData();
    viewSetAdapter();
    widgetClick(); //事件监听
  }

  protected void setView() {
    setContentView(R.layout.activity_userhome);
  }

  protected void initView() {
    image_back = (ImageView) findViewById(R.id.image_back);
    image_default = (ImageView) findViewById(R.id.image_default);
    circle_head = (CircleImageView) findViewById(R.id.circle_head);
    text_name = (TextView) findViewById(R.id.text_name);
    grid_video = (GridView) findViewById(R.id.grid_video);
    refresh_home = (RefreshLayoutGridView) findViewById(R.id.refresh_home);
  }

  protected void initData() {
    context = this;
    activity = this;
    // A missing extra defaults to 0, which takes the stored-user branch.
    intentType = getIntent().getIntExtra("intentType",0);
    if (intentType == 1) {
      userId = getIntent().getIntExtra("userId", 0);
      userName = getIntent().getStringExtra("userName");
      userPhoto = getIntent().getStringExtra("userPhoto");
    } else {
      // The stored id is a string, and Integer.parseInt throws NumberFormatException if it is not
      // a decimal integer.
      userId = Integer.parseInt(SharedPrefer.getUserId());
      userName = SharedPrefer.getUserName();
      // The suffix is added only to the stored user's photo; a photo URL from the Intent is used
      // as given.
      userPhoto = SharedPrefer.getUserHeadUrl() + "@64h_64w_0e";
    }

    imageLoader = ImageLoader.getInstance();
    optionsHead = ImageLoaderUtils.asyncImageCircle();

    // The translucent status bar is set only on KitKat and later, while the tint manager is
    // enabled on every version.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      SystemUtils.setTranslucentStatus(true, activity);
    }
    SystemBarTintManager tintManager = new SystemBarTintManager(this);
    tintManager.setStatusBarTintEnabled(true);

    // The header is filled from local values and is not changed by any server response.
    text_name.setText(userName);
    imageLoader.displayImage(userPhoto, circle_head, optionsHead);
    refresh_home.setColorSchemeResources(
            R.color.swipe_color_1, R.color.swipe_color_2,
            R.color.swipe_color_3, R.color.swipe_color_4);
    refresh_home.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        Log.i(TAG, "刷新");
        page = 1;
        getHomeInfoFromServer(page,0);
        Message msg = Message.obtain();
        msg.what = 0;
        handler.sendMessage(msg);
      }
    });
    refresh_home.setOnLoadListener(new RefreshLayoutGridView.OnLoadListener() {
      @Override
      public void onLoad() {
        Log.i(TAG, "加载");
        // Before any successful response both values are 0, so 0 >= 0 shows the last-page toast
        // and sends no request.
        if (currPage >= totalPages) {
          Utils.shortToast(context, "已经是最后一页啦");
          Message msg = Message.obtain();
          msg.what = 1;
          handler.sendMessage(msg);
        } else {
          Message msg = Message.obtain();
          msg.what = 1;
          handler.sendMessage(msg);
          // page is advanced before the request, and onFailure rolls it back.
          page ++;
          getHomeInfoFromServer(page,1);
        }
      }
    });

    adapter = new UserHomeAdapter(context, activity);
    grid_video.setAdapter(adapter);
  }

  protected void loadData() {
    // The first load asks for page 1 as a refresh.
    getHomeInfoFromServer(1,0);
  }

  protected void viewSetAdapter() {

  }

  protected void widgetClick() {
    image_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UserHomeActivity.this.finish();
      }
    });
  }

  /**
   * 获取某个用户所有的视频信息
   * @param page 页数
   * @param type 1表示加载，非表示刷新
   */
  private void getHomeInfoFromServer(final int page,final int type) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("userId", userId);
      jsonObject.put("currPage", page);

      HttpUtils.postRequest("appV4/userVideoPaging", jsonObject, new JsonHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
          super.onFailure(statusCode, headers, throwable, errorResponse);
          // Rollback applies only to a load, and only while page still equals the requested page.
          // For example, a failed page 2 sets page back to 1 unless a refresh has already reset
          // it.
          if (type == 1 && UserHomeActivity.this.page == page) {
            UserHomeActivity.this.page = page - 1;
          }
          Utils.shortToast(context, "您的网络不给力哦");
          Log.e(TAG, "个人主页：" +errorResponse);
          // A failure hides the grid behind the placeholder only when no earlier pages
          // were loaded.
          if (list.isEmpty()) {
            image_default.setVisibility(View.VISIBLE);
            refresh_home.setVisibility(View.GONE);
          }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
          super.onSuccess(statusCode, headers, response);
          Log.e(TAG, "个人主页：" +response);
          if (response.optInt("result") == 100) {
            // Every result-100 response overwrites these values, including one with an empty list.
            preUri = response.optString("preUri") ;
            totalPages = response.optInt("totalPages");
            currPage = response.optInt("currPage");
            JSONArray arr  = response.optJSONArray("list");
            // A response for page 1 or lower replaces earlier entries; later pages append to them.
            if (currPage <= 1) {
              list.clear();
            }
            if (arr != null) {
              // An empty array shows the placeholder and skips the adapter update, and the list
              // keeps any entries from earlier pages.
              if (arr.length() == 0) {
                image_default.setVisibility(View.VISIBLE);
                refresh_home.setVisibility(View.GONE);
              } else {
                // A non-empty page brings the grid back, undoing a placeholder left by an earlier
                // failure or empty response.
                image_default.setVisibility(View.GONE);
                refresh_home.setVisibility(View.VISIBLE);
                for (int i = 0; i < arr.length(); i ++) {
                  JSONObject obj = arr.optJSONObject(i);
                  UserHomeEntity entity = new UserHomeEntity();
                  entity.setVideoImg(obj.optString("videoImg"));         //视频首图
                  // optInt turns a missing or non-numeric id or type into 0.
                  entity.setVideoId(obj.optInt("videoId"));              //视频id
                  entity.setTitle(obj.optString("title"));               //视频名称
                  entity.setType(obj.optInt("type"));                    //视频类型
                  list.add(entity);
                }
                // The adapter receives the whole accumulated list along with type and the latest
                // preUri.
                adapter.setData(list, type, preUri);
                adapter.notifyDataSetChanged();
              }
            }
          }else {
            // Any result other than 100 is handled by HttpUtils.handleCode with the full response.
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
