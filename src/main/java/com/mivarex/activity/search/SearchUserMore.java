/*
 * Lists users matching a search keyword from the launching Intent, page by page, and opens a
 * user's home screen on tap. loadData needs searchString from initData and the views from
 * initView, then requests page 1 and builds the adapter over the shared list. A pull-up load
 * requests the next page only while the last successful response set hasMore to 1. Each successful
 * response appends users and notifies the adapter. A failure rolls the page counter back so the
 * same page can be asked for again.
 */
package com.mivarex.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.activity.mine.UserHomeActivity;
import com.mivarex.entity.SearchUserEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.CircleImageView;
import com.mivarex.view.RefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相关用户加载更多类
 */
public class SearchUserMore extends BaseActivity {
	private static final String TAG = "SearchUserMore";
	private ImageView iv_back;
	private ListView listview;
	
	private RefreshLayout refresh;
	/**
	 * Page most recently asked for. onLoad raises it before each further request, and onFailure
	 * may lower it.
	 */
	private int page  = 1;
	private int hasMore = 0;//是否有更多的数据  1：有 0：没有
	private SearchUsersAdapter searchUsersAdapter;
	
	/**
	 * The only store of rows. It grows with each page and is shared by reference with
	 * SearchUsersAdapter.
	 */
	private List<SearchUserEntity> searchUserList = new ArrayList<SearchUserEntity>();//相关用户列表
	private ImageLoader mImageLoader;
    private DisplayImageOptions mOptionsUserHeadImage;
    /**
     * Base joined with each userPhoto path for both the row image and the value passed to
     * UserHomeActivity.
     */
    private String preUri;
	private String searchString;
	
	
	/**
	 * 加载刷新的控件
	 */
	private void initRefreshView() {
		refresh.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener () {

			@Override
			public void onRefresh() {//刷新
				// Pull-down just stops the spinner, and no data is reloaded.
				Log.i(TAG, "刷新");
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
		refresh.setOnLoadListener(new RefreshLayout.OnLoadListener () {

			@Override
			public void onLoad() {//加载
				Log.i(TAG, "加载");
				Log.i(TAG, "page==" + page);
						// The load indicator is stopped immediately in both branches rather than
						// when the response comes back. Without more data, only a toast is shown.
						if (hasMore == 1) {
							Message msg = Message.obtain();
							msg.what = 1;
							handler.sendMessage(msg);
							page ++;
							getInfoFromServer(searchString, page);//加载完后去取更多的数据
						} else {
							Utils.shortToast(SearchUserMore.this, "已经是最后一页啦");
							Message msg = Message.obtain();
							msg.what = 1;
							handler.sendMessage(msg);
						}
						
					}
			
		});
		
		// Wraps searchUserList itself, so later appends need only notifyDataSetChanged.
		searchUsersAdapter = new SearchUsersAdapter(SearchUserMore.this, searchUserList);
		listview.setAdapter(searchUsersAdapter);
	}
	
	/**
	 * Handles messages on the looper of the thread that built the activity. what 0 ends the
	 * refresh and what 1 ends the load.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://刷新
				refresh.setRefreshing(false);
				break;
			case 1://加载
				refresh.setLoading(false);
				break;
			}
		}
	
	
	};
	
	@Override
	protected void setView() {
		setContentView(R.layout.activity_usersmore);
	}

	@Override
	protected void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		listview = (ListView) findViewById(R.id.listview);
		refresh = (RefreshLayout) findViewById(R.id.refresh);
				
	}

	@Override
	protected void initData() {
		mImageLoader = ImageLoader.getInstance();
        mOptionsUserHeadImage = ImageLoaderUtils.asyncImageCircle();
        preUri = PingYiGuoApplication.getInstance().getPreUri();
        // Read once from the Intent and reused for every page request and every name highlight.
        searchString = getIntent().getStringExtra("searchString");
        Log.e(TAG, searchString);
	}

	@Override
	protected void loadData() {
		// The first page request is sent before the adapter exists. The success callback notifies
		// the adapter over the same list.
		getInfoFromServer(searchString, 1);
		initRefreshView();
	}

	@Override
	protected void viewSetAdapter() {
	}

	@Override
	protected void widgetClick() {
		iv_back.setOnClickListener(new View.OnClickListener() {//返回键的点击事件
			
			@Override
			public void onClick(View v) {
			    finish();
			}
		});
	}
	
	
	/**
     * 从服务端获取数据
     * @param searchString 搜索的关键字
     */
    public void getInfoFromServer(String searchString, int currPage) {
    	// Kept final so the callbacks can compare the page they asked for with the current field.
    	final int page = currPage;
    	String uri = "appSearch/more";
        JSONObject jsonObject = new JSONObject();
        try {
        	jsonObject.put("str", searchString);
			// This screen always sends type 2 to the shared endpoint.
			jsonObject.put("type", 2);
			jsonObject.put("currPage", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // After a failure, the page field is rolled back, and no retry is made.
                if (page > 1 && page == SearchUserMore.this.page) {
                    SearchUserMore.this.page--;
                }
                Utils.shortToast(SearchUserMore.this, "您的网络不给力哦！");
                Log.e(TAG, "SearchUserMore:" +  errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Success is a result of exactly 100. Anything else, including a missing result
                // read as 0, is passed to HttpUtils.handleCode with the full response.
                if (response.optInt("result") == 100) {     
                	Log.e(TAG, "response:" +  response);
                	hasMore = response.optInt("hasMore");
                	JSONArray UserArr = response.optJSONArray("list");
                	// Without a list array, nothing is appended and hasMore still takes the new
                	// value.
                	if (null != UserArr) {
                		for (int i = 0; i < UserArr.length(); i++) {
            				JSONObject job = UserArr.optJSONObject(i);
            				SearchUserEntity entity = new SearchUserEntity();
            				entity.setUserId(job.optInt("userId"));
            				entity.setUserName(job.optString("userName"));
            				entity.setUserPhoto(job.optString("userPhoto"));
            				searchUserList.add(entity);
                		}
                		// The adapter over the same list is notified after each page so the new
                		// rows are shown.
                		searchUsersAdapter.notifyDataSetChanged();
                	}
                } else {//其他错误码
                	HttpUtils.handleCode(response.optInt("result"), SearchUserMore.this, response);
                }
            } 
        };
        // Sent asynchronously, so the callbacks above run after this method returns.
        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
    }
    
    /**
     * Uses the activity's fields for URLs, images and highlighting, so it works only as an inner
     * class of this activity.
     */
    class SearchUsersAdapter extends BaseAdapter {
    	
    	private List<SearchUserEntity> list = new ArrayList<SearchUserEntity>();
    	private Context ctx;

		public SearchUsersAdapter(Context ctx, List<SearchUserEntity> list) {
			this.ctx = ctx;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The list position serves as the row id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses its holder from the tag, while a new one is inflated and its
			// holder attached.
			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.item_search_users, null);
				viewHolder = new ViewHolder();
				viewHolder.cc_headImg = (CircleImageView) convertView.findViewById(R.id.cc_headImg);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			//相关用户条目的点击事件
			convertView.setClickable(true);
			// Rebound on every call so that a recycled row opens the user now shown at this
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, UserHomeActivity.class);
    				intent.putExtra("userId", list.get(position).getUserId());
    				intent.putExtra("userName", list.get(position).getUserName());
    				// The photo is passed as a full URL built the same way as the row image, with
    				// the 90h_90w suffix, and intentType is fixed at 1.
    				intent.putExtra("userPhoto", preUri + list.get(position).getUserPhoto() + "@90h_90w_0e");
    				intent.putExtra("intentType", 1);
    				startActivity(intent);
				}
			});
			// Example: userPhoto u.png gives preUri + "u.png@90h_90w_0e".
			String ImgUri = preUri + list.get(position).getUserPhoto() + "@90h_90w_0e";
			mImageLoader.displayImage(ImgUri, viewHolder.cc_headImg, mOptionsUserHeadImage);
			// The user name is highlighted wherever it matches the search keyword.
			SpannableStringBuilder textString = Utils.highlight(list.get(position).getUserName(), searchString);
			viewHolder.tv_name.setText(textString);
			
			return convertView;
		}

		class ViewHolder {
			private CircleImageView cc_headImg;
			private TextView tv_name;
		}
    	
    }
}
