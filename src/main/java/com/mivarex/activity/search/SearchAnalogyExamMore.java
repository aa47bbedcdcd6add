/*
 * Shows search results for type 4 as a list that grows one server page at a time, and opens a
 * video detail screen when a row is tapped. initData must run before loadData, because loadData
 * requests page 1 and then calls initRefreshView, which notifies the adapter that initData
 * created. Each successful response stores hasMore and appends its entries to searchInterviewList,
 * which the adapter reads directly. Pulling down only stops the spinner, while loading more raises
 * page and requests it only while hasMore is 1.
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
import com.mivarex.activity.video.TeacherVideoDetialActivity;
import com.mivarex.entity.SearchInterviewEntity;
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

//搜索类比专栏更多
public class SearchAnalogyExamMore extends BaseActivity{

	private static final String TAG="SearchAnalogyExamMore";

	private ImageView iv_back;
	private ListView listview;

	/**
	 * The adapter wraps this same instance, so rows appear as soon as it is notified. Pages are
	 * only ever appended here, and nothing in this class removes entries.
	 */
	private List<SearchInterviewEntity> searchInterviewList =new ArrayList<SearchInterviewEntity>();
	private SearchAnalogyExamAdapter searchAnalogyExamAdapter;
	private String searchString;

	private DisplayImageOptions mOptionsVideoImage;
	private ImageLoader mImageLoader;
	private String preUri;

	/**
	 * The number of the last page asked for. It starts at 1 to match the first request made in
	 * loadData.
	 */
	private int page=1;
	/**
	 * Holds the flag from the last successful response. It starts at 0, so a load-more gesture
	 * made before the first reply arrives shows the last-page toast.
	 */
	private int hasMore=0;

	private RefreshLayout refresh;
	/**
	 * Stops the refresh layout's indicators: what 0 ends the pull-down spinner and what 1 ends the
	 * load-more indicator.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case 0:refresh.setRefreshing(false);break;
				case 1:refresh.setLoading(false);break;
			}
		};
	};


	private void initRefreshView() {
		refresh.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
				R.color.swipe_color_3, R.color.swipe_color_4);
		// Pull-down refresh fetches nothing and does not clear the list. It only posts a message
		// that hides the spinner again.
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				Log.i(TAG, "刷新");

				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
		refresh.setOnLoadListener(new RefreshLayout.OnLoadListener(){

			@Override
			public void onLoad() {
				Log.i(TAG, "加载");
				Log.i(TAG, "page==" + page);
				// optInt yields 0 when the field is absent, so only an explicit 1 from the server
				// lets another page load.
				if(hasMore != 1){
					Utils.shortToast(SearchAnalogyExamMore.this, "已经是最后一页啦");
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
				}else{
					// The load indicator is stopped at once, before the request finishes, rather
					// than when the response arrives.
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
					// The page number rises before the request is sent and is rolled back if
					// the request fails, so a failed page is asked for again on the next load. For
					// example, page 2 failing means the next load asks for page 2 again.
					page =  page+1;
					getInfoFromServer(searchString, page);
				}
			}
		});
		// This call needs the adapter that initData created; it throws if initData has not run
		// first.
		searchAnalogyExamAdapter.notifyDataSetChanged();
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_analogyexammore);
	}

	@Override
	protected void initView() {
		iv_back=(ImageView)findViewById(R.id.iv_back);
		listview=(ListView)findViewById(R.id.listview);
		refresh=(RefreshLayout)findViewById(R.id.refresh);
	}

	@Override
	protected void initData() {
		mImageLoader=ImageLoader.getInstance();
		mOptionsVideoImage= ImageLoaderUtils.asyncImageCircle();
		// Prefix that getView puts in front of each relative image path.
		preUri=PingYiGuoApplication.getInstance().getPreUri();

		searchString=getIntent().getStringExtra("searchString");
		searchAnalogyExamAdapter =new SearchAnalogyExamAdapter(this,searchInterviewList);
		listview.setAdapter(searchAnalogyExamAdapter);
		Log.e(TAG, searchString);
	}

	@Override
	protected void loadData() {
		// Asks explicitly for page 1, which matches the initial value of page.
		getInfoFromServer(searchString, 1);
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
	 * Sends {str, type 4, currPage} to appSearch/more. The callbacks run after the reply arrives,
	 * so the caller gets no result back.
	 */
	public void getInfoFromServer(String searchString, final int currPage) {

		String uri = "appSearch/more";
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("str", searchString);
			jsonObject.put("type", 4);
			jsonObject.put("currPage", currPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Utils.shortToast(SearchAnalogyExamMore.this, "您的网络不给力哦！");
				// The page number is rolled back only when the failed request is still the newest
				// one, and a failure on page 1 never changes it. For example, if page is 3 and
				// page 3 fails, page drops to 2. A late failure for page 2 while page is already 3
				// leaves page as it is.
				if (currPage > 1 && currPage == page) {
					page--;
				}
				Log.e(TAG, "SearchAnalogyExamMore:" + errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A result of 100 marks success. Any other code is handed to HttpUtils.handleCode,
				// and the list is left unchanged.
				if (response.optInt("result") == 100) {

					Log.e(TAG, "response:" + response);
					// hasMore is updated even when the reply carries no list.
					hasMore = response.optInt("hasMore");

					JSONArray analogyArr=response.optJSONArray("list");

					// When the list is missing, the existing rows stay and the adapter is not
					// notified.
					if (analogyArr!=null) {

						for (int i=0; i<analogyArr.length(); i++) {
							JSONObject job=analogyArr.optJSONObject(i);
							SearchInterviewEntity entity =new SearchInterviewEntity();

							// Missing keys become 0 or an empty string through the opt getters,
							// not an exception.
							entity.setTvideoId(job.optInt("tvideoId"));
							entity.setUserName(job.optString("userName"));
							entity.setTitle(job.optString("title"));
							entity.setScore(job.optInt("score"));
							entity.setTvideoImg(job.optString("tvideoImg"));
							entity.setVideoId(job.optInt("videoId"));
							entity.setVideoImg(job.optString("videoImg"));
							searchInterviewList.add(entity);
						}

						searchAnalogyExamAdapter.notifyDataSetChanged();

					}

				} else {
					HttpUtils.handleCode(response.optInt("result"), SearchAnalogyExamMore.this, response);
				}
			}
		};

		HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
	}

	/**
	 * Reads the activity's list, preUri, image loader and searchString directly, so it only works
	 * as an inner class of this activity.
	 */
	class SearchAnalogyExamAdapter extends BaseAdapter{

		private Context ctx;
		/**
		 * This empty list is always replaced by the constructor argument.
		 */
		private List<SearchInterviewEntity> list=new ArrayList<SearchInterviewEntity>();

		public SearchAnalogyExamAdapter(Context ctx, List<SearchInterviewEntity> list){
			this.ctx=ctx;
			this.list=list;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;

			// Each row is inflated once. Its child views are then cached in a ViewHolder kept in
			// the view's tag, so recycled rows skip findViewById.
			if(convertView==null){

				convertView= View.inflate(ctx, R.layout.item_search_famousteacherclass, null);
				viewHolder=new ViewHolder();

				viewHolder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
				viewHolder.tv_fenshu=(TextView)convertView.findViewById(R.id.tv_fenshu);
				viewHolder.video_img=(ImageView)convertView.findViewById(R.id.video_img);

				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			convertView.setClickable(true);
			// A new listener is set on every bind, so the captured position always matches the row
			// the view currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent();
					intent.setClass(ctx, TeacherVideoDetialActivity.class);
					intent.putExtra("tvideoId", list.get(position).getTvideoId());
					intent.putExtra("videoImg",list.get(position).getTvideoImg());
					// This screen sends intentType 2, while the course search screen sends 1.
					intent.putExtra("intentType",2);
					intent.putExtra("userName", list.get(position).getUserName());
					startActivity(intent);
				}
			});
			// Builds the URL as preUri plus tvideoImg plus a fixed suffix. For example, a
			// tvideoImg of "a.jpg" becomes preUri + "a.jpg@110h_110w_0e".
			String ImgUri=preUri+list.get(position).getTvideoImg()+"@110h_110w_0e";
			mImageLoader.displayImage(ImgUri, viewHolder.video_img, mOptionsVideoImage);

			// Highlights occurrences of the search text inside the title.
			SpannableStringBuilder textString = Utils.highlight(list.get(position).getTitle(), searchString);
			viewHolder.tv_title.setText(textString);
			viewHolder.tv_fenshu.setText("分数："+list.get(position).getScore());
			return convertView;
		}

		class ViewHolder{
			private ImageView video_img;
			private TextView tv_title,tv_fenshu;
		}

	}
}
