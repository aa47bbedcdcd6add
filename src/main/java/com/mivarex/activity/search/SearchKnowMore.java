/*
 * Shows the full list of question-and-answer search results for the string in the "searchString"
 * extra, one page at a time. getInfoFromServer posts str, type 5 and currPage to appSearch/more.
 * When the result is 100 it stores hasMore and the page number, appends each item's id and title
 * to searchKnowList, and notifies the adapter that shares that list. The load listener asks for
 * page+1 only while hasMore is 1, and handler stops both spinners on the main thread. Tapping a
 * row opens KnowDetialActivity with the row's id as "problemId".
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
import com.mivarex.activity.know.KnowDetialActivity;
import com.mivarex.entity.SearchKnowEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.Utils;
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

/***
 * 搜索问答更多
 */
public class SearchKnowMore extends BaseActivity{
	private static final String TAG = "SearchKnowMore";
	private ListView listview;
	private SearchKnowAdapter searchKnowAdapter;
	private String searchString;	
	private String preUri;
	private RefreshLayout refresh;
	/**
	 * Last page loaded; starts at 1 because loadData fetches page 1 directly, and it is only
	 * advanced when a further page, requested while hasMore is 1, loads successfully.
	 */
	private int page=1;
	/**
	 * The last hasMore value from the server. Because it starts at 0, a load-more gesture before
	 * page 1 has arrived shows the last-page toast and sends no request.
	 */
	private int hasMore=0;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsUserHeadImage;
	private ImageView iv_back;
	
	/**
	 * SearchKnowAdapter holds this same list reference, so rows appended in onSuccess appear once
	 * notifyDataSetChanged runs. Entries are only ever added here, never removed.
	 */
	private List<SearchKnowEntity> searchKnowList = new ArrayList<SearchKnowEntity>();

	/**
	 * what 0 ends the pull-to-refresh spinner and what 1 ends the load-more spinner. The listeners
	 * and the response callbacks post these messages instead of calling RefreshLayout themselves.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				// 刷新结束
				refresh.setRefreshing(false);
				break;
			case 1:
				// 加载结束
				refresh.setLoading(false);
				break;
			}
		}
	};

	@Override
	protected void setView() {
		setContentView(R.layout.activity_knowmore);
	}

	@Override
	protected void initView() {
		iv_back=(ImageView)findViewById(R.id.iv_back);
		listview = (ListView) findViewById(R.id.listview);
		refresh = (RefreshLayout) findViewById(R.id.refresh);

	}

	@Override
	protected void initData() {
		mImageLoader = ImageLoader.getInstance();
		mOptionsUserHeadImage = ImageLoaderUtils.asyncImageCircle(); 
		preUri = PingYiGuoApplication.getInstance().getPreUri();
		searchString=getIntent().getStringExtra("searchString");
		Log.e(TAG, searchString);
	}

	@Override
	protected void loadData() {
		// Page 1 is requested before the listeners and the empty adapter exist; the response
		// arrives after initRefreshView and notifies that adapter, so the order does not affect
		// what is shown.
		getInfoFromServer(searchString,1);
		initRefreshView();		
	}

	@Override
	protected void viewSetAdapter() {

	}

	@Override
	protected void widgetClick() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Requests one page of results. currPage decides in onFinish whether the load spinner is
	 * stopped, and on success it becomes the new value of page.
	 */
	public void getInfoFromServer(String searchString,final int currPage) {
		String uri = "appSearch/more";
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("str", searchString);
			// This activity sends type 5, while SearchMingshiMore sends 1 to the same
			// appSearch/more path.
			jsonObject.put("type", 5);
			jsonObject.put("currPage", currPage);		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Utils.shortToast(SearchKnowMore.this, "您的网络不给力哦！");
				Log.e(TAG, "SearchKnowMore:"+errorResponse);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Only pages above 1 are started by the load gesture, so only they have a load
				// spinner to stop. onFinish runs after both success and failure, so the spinner
				// stops either way.
				if(currPage > 1){
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Any result other than 100 goes to HttpUtils.handleCode and leaves page, hasMore
				// and the list unchanged.
				if(response.optInt("result") == 100){							
					Log.e(TAG, "response:"+response);
					hasMore=response.optInt("hasMore");
					page=currPage;
					JSONArray knowArr=response.optJSONArray("list");
					// A reply without a "list" array still updates hasMore and page but adds no
					// rows.
					if(knowArr!=null){
						for (int i = 0; i < knowArr.length(); i++) {
							JSONObject job = knowArr.optJSONObject(i);		
							SearchKnowEntity entity =new SearchKnowEntity();
							// Missing fields fall back to the opt defaults instead of throwing, so
							// one bad item does not stop the page.
							entity.setId(job.optInt("id"));
							entity.setTitle(job.optString("title"));		
							searchKnowList.add(entity);							
						}
					// The adapter over the same list is told of the new rows after every page, so
					// the ListView keeps its position.
					searchKnowAdapter.notifyDataSetChanged();
				}
				}else{
					HttpUtils.handleCode(response.optInt("result"),SearchKnowMore.this,response);
				}
				
			}
		};
		HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
	}
	
	/**
	 * 设置刷新样式
	 */
	private void initRefreshView() {
		refresh.setColorSchemeResources(R.color.swipe_color_1,
				R.color.swipe_color_2, R.color.swipe_color_3,
				R.color.swipe_color_4);

		// 刷新监听
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-to-refresh only stops its own spinner through handler. It sends no
				// request and keeps the list as it is.
				Log.i(TAG, "刷新");
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});

		// 加载监听
		refresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				Log.i(TAG, "加载");
				Log.i(TAG, "page=="+page);
				// Stops the load spinner at once when no page is left, otherwise when the request
				// ends; page is only increased once the next page has loaded, e.g. page 1 with
				// hasMore 1 asks for page 2.
				if(hasMore != 1){
					Utils.shortToast(SearchKnowMore.this, "已经是最后一页啦");
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
				}else{
					getInfoFromServer(searchString, page + 1);
				}
			}
		});

		// 给listview设置adapter
		searchKnowAdapter = new SearchKnowAdapter(this, searchKnowList);
		listview.setAdapter(searchKnowAdapter);
	}
	
	
	
	/* 搜索问答适配 */
	class SearchKnowAdapter extends BaseAdapter {

		private List<SearchKnowEntity> list = new ArrayList<SearchKnowEntity>();
		private Context ctx;

		class ViewHolder {
			private TextView textView;
		}

		public SearchKnowAdapter(Context context, List<SearchKnowEntity> list) {
			this.ctx = context;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView reuses its ViewHolder. The click listener is replaced on
			// every call, so it always reads the position this row now shows.
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.item_search_know, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(SearchKnowMore.this,KnowDetialActivity.class);	
					intent.putExtra("problemId", list.get(position).getId());
					startActivity(intent);
				}
			});
			// The title and searchString are both passed to Utils.highlight, and the spannable it
			// returns is shown as is.
			SpannableStringBuilder textString=Utils.highlight(list.get(position).getTitle(), searchString);
			viewHolder.textView.setText(textString);
			return convertView;
		}
	}
	
}
