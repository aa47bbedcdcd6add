/*
 * Lists online-course search results for a keyword passed in the launching Intent, one page at a
 * time, and opens the video screen when a row is tapped. loadData relies on initData having set
 * searchString and on initView having found refresh and listview. It asks for page 1 and then
 * wires the RefreshLayout and adapter. Each pull-up load, while the last response reported hasMore
 * as 1, increments page and posts another request. Successful responses append rows to the shared
 * list that the inner adapter reads directly. The handler only stops the refresh or loading
 * indicator, and pull-down refresh fetches nothing.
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
import com.mivarex.activity.video.VideoOnLineActivity;
import com.mivarex.entity.SearchOnlineClassEntity;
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
 * 在线课程加载更多
 */
public class SearchOnlineClassMore extends BaseActivity {
	private static final String TAG = "SearchOnlineClassMore";
	private ImageView iv_back;
	private ListView listview;
	private RefreshLayout refresh;
	/**
	 * Last page number requested. It starts at 1 to match the request in loadData, is raised by
	 * onLoad before each further request, and is lowered again by a failed response.
	 */
	private int page  = 1;
	/**
	 * Overwritten by each successful response. optInt yields 0 when the key is absent, which stops
	 * further loads.
	 */
	private int hasMore = 0;//是否有更多的数据  1：有 0：没有
	private SearchOnlineClassAdapter searchOnlineClassAdapter;
	/**
	 * Rows accumulate across pages and are never cleared. The adapter holds this same list
	 * instance, so whatever is appended here is what it shows after a notify.
	 */
	private List<SearchOnlineClassEntity> searchOnlineClassList = new ArrayList<SearchOnlineClassEntity>();//在线课程列表
	private ImageLoader mImageLoader;
    private DisplayImageOptions mOptionsUserHeadImage;
    private DisplayImageOptions mOptionsVideoImage;
    /**
     * Prefix joined with each image path from the server to build the image URLs in getView.
     */
    private String preUri;
	/**
	 * Sent as the query and also used to highlight matching text in each title.
	 */
	private String searchString;
	
	/**
	 * 加载刷新的控件
	 */
	private void initRefreshView() {
		refresh.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener () {

			@Override
			public void onRefresh() {//刷新
				// Pull-down only dismisses the spinner through the handler. The list is neither
				// cleared nor fetched again.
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
						// The loading indicator is dismissed at once in both branches, before any
						// response arrives. With hasMore 1, page goes from 1 to 2, for example,
						// and page 2 is requested.
						if (hasMore == 1) {
							Message msg = Message.obtain();
							msg.what = 1;
							handler.sendMessage(msg);
							page ++;
							getInfoFromServer(searchString, page);//加载完后去取更多的数据
						} else {
							Utils.shortToast(SearchOnlineClassMore.this, "已经是最后一页啦");
							Message msg = Message.obtain();
							msg.what = 1;
							handler.sendMessage(msg);
						}
						
					}
			
		});
		// Built over the activity's own list rather than a copy, so rows appended in onSuccess
		// appear after notifyDataSetChanged.
		searchOnlineClassAdapter = new SearchOnlineClassAdapter(SearchOnlineClassMore.this, searchOnlineClassList);
		listview.setAdapter(searchOnlineClassAdapter);
	}
	
	/**
	 * Created during activity construction, so messages are handled on that thread's looper. what
	 * 0 stops the pull-down refresh, what 1 stops the pull-up load, and any other code is ignored.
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
		setContentView(R.layout.activity_onlineclassmore);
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
        mOptionsVideoImage = ImageLoaderUtils.asyncImageFang();
        preUri = PingYiGuoApplication.getInstance().getPreUri();
        // Read once here. Every request and every title highlight uses this value.
        searchString = getIntent().getStringExtra("searchString");
        Log.e(TAG, searchString);
        
	}

	@Override
	protected void loadData() {
		// The first page is requested before initRefreshView builds the adapter. The request runs
		// asynchronously, so the response callback still finds that adapter in place.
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
    	// Copy of the requested page captured by the callbacks, which compare it with the field
    	// because the field may have moved on by the time a response arrives.
    	final int page = currPage;
    	String uri = "appSearch/more";
        JSONObject jsonObject = new JSONObject();
        try {
        	jsonObject.put("str", searchString);
			// Fixed at 6 for this screen, while SearchUserMore posts the same endpoint with 2.
			jsonObject.put("type", 6);
			jsonObject.put("currPage", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failed page is not retried here; the page field steps back so the next load asks for it again.
                if (page > 1 && SearchOnlineClassMore.this.page == page) {
                    SearchOnlineClassMore.this.page = page - 1;
                }
                Utils.shortToast(SearchOnlineClassMore.this, "您的网络不给力哦！");
                Log.e(TAG, "SearchOnlineClassMore:" +  errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only a result of 100 counts as success. Any other code, including 0 when result
                // is absent, goes to HttpUtils.handleCode.
                if (response.optInt("result") == 100) {
                	Log.e(TAG, "response:" +  response);
                	hasMore = response.optInt("hasMore");
                	JSONArray onlineclassArr = response.optJSONArray("list");
                	// A missing list leaves the rows unchanged. Otherwise each entry is copied key
                	// by key into a new entity, with the opt defaults for absent keys.
                	if (null != onlineclassArr) {
                		for (int i = 0; i < onlineclassArr.length(); i++) {
            				JSONObject job = onlineclassArr.optJSONObject(i);
            				SearchOnlineClassEntity entity = new SearchOnlineClassEntity();
            				entity.setVideoImg(job.optString("videoImg"));
            				entity.setTitle(job.optString("title"));
            				entity.setId(job.optInt("id"));
            				entity.setLevelName(job.optString("levelName"));
            				entity.setTeacherId(job.optInt("teacherId"));
            				entity.setTeacherName(job.optString("teacherName"));
            				entity.setTeacherPhoto(job.optString("teacherPhoto"));
            				searchOnlineClassList.add(entity);
                		}
                		// The existing adapter is notified so the ListView keeps its scroll position.
                		searchOnlineClassAdapter.notifyDataSetChanged();
                	}
                } else {//其他错误码
                	HttpUtils.handleCode(response.optInt("result"), SearchOnlineClassMore.this, response);
                }
            }
        };
        // The request is asynchronous, so this method returns before any callback runs or any row
        // is added.
        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
    }
    
    /**
     * Reads the activity's list by reference, along with the activity's preUri, searchString,
     * image loader and options, so it depends on being an inner class of this activity.
     */
    class SearchOnlineClassAdapter extends BaseAdapter {
    	
    	private List<SearchOnlineClassEntity> list = new ArrayList<SearchOnlineClassEntity>();
    	private Context ctx;

		public SearchOnlineClassAdapter(Context ctx, List<SearchOnlineClassEntity> list) {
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
    		// The position doubles as the id, which stays stable only while rows are appended and
    		// never removed.
    		return position;
    	}

    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		ViewHolder viewHolder;
    		// Rows are inflated once and then reused. The holder kept in the tag avoids repeating
    		// findViewById on each bind.
    		if (convertView == null) {
    			convertView = View.inflate(ctx, R.layout.item_search_usersvideo, null);
    			viewHolder = new ViewHolder();
    			viewHolder.cc_headImg = (CircleImageView) convertView.findViewById(R.id.cc_headImg);
    			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
    			viewHolder.video_name = (TextView) convertView.findViewById(R.id.video_name);
    			viewHolder.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
    			viewHolder.img_video = (ImageView) convertView.findViewById(R.id.img_video);
    			convertView.setTag(viewHolder);
    		} else {
    			viewHolder = (ViewHolder) convertView.getTag();
    		}
    		
    		//在线课程条目的点击事件
    		convertView.setClickable(true);
			// The listener is replaced on every bind because a reused row may now show another
			// position. The captured position opens VideoOnLineActivity with that course's id as
			// videoId.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, VideoOnLineActivity.class);
    				intent.putExtra("videoId", list.get(position).getId());
    				startActivity(intent);
				}
			});
    		// Example: a teacherPhoto of p.jpg yields preUri + "p.jpg@62h_62w_0e", with the suffix
    		// appended unchanged after the path.
    		String ImgUri = preUri + list.get(position).getTeacherPhoto() + "@62h_62w_0e";
    		mImageLoader.displayImage(ImgUri, viewHolder.cc_headImg, mOptionsUserHeadImage);//老师的头像
    		String vImgUri = preUri + list.get(position).getVideoImg() + "@110h_110w_0e";
    		mImageLoader.displayImage(vImgUri, viewHolder.img_video, mOptionsVideoImage);//视频的图片
    		// Utils.highlight marks the parts of the title that match the search keyword.
    		SpannableStringBuilder textString = Utils.highlight(list.get(position).getTitle(), searchString);
    		viewHolder.video_name.setText(textString);
    		viewHolder.tv_name.setText(list.get(position).getTeacherName());
    		viewHolder.tv_tag.setText(list.get(position).getLevelName());
    		return convertView;
    	}

    	class ViewHolder {
    		private CircleImageView cc_headImg;
    		private TextView tv_name;
    		private TextView video_name;
    		private TextView tv_tag;
    		private ImageView img_video;
    	}

    }

}
