/*
 * Shows search results for type 3 as a list that grows one server page at a time, drawing a score
 * icon on each row and opening a video detail screen on tap. loadData sends the page 1 request
 * before initRefreshView creates the adapter, so the success path depends on the reply arriving
 * after the adapter exists. Successful responses store hasMore and append their entries to the
 * list that the adapter wraps. Pulling down only stops the spinner, while loading more raises page
 * and requests it only while hasMore is 1.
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
import com.mivarex.entity.SearchFamousteachersClassEntity;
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

//搜索名师课程更多
public class SearchFamousteacherClassMore extends BaseActivity {

	private static final String TAG="SearchFamousteacherClassMore";

	private ImageView iv_back;
	private ListView listview;


	/**
	 * This list is appended to across pages. The adapter wraps this same instance.
	 */
	private List<SearchFamousteachersClassEntity> searchFamousTeacherClassList=new ArrayList<SearchFamousteachersClassEntity>();
	/**
	 * This stays null until initRefreshView runs. onSuccess dereferences it, so it must be set
	 * before any reply is handled.
	 */
	private SearchFamousTeacherClassAdapter searchFamousTeacherClassAdapter;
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
					Utils.shortToast(SearchFamousteacherClassMore.this, "已经是最后一页啦");
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
				}else{
					// The load indicator is stopped at once, before the request finishes, rather
					// than when the response arrives.
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
					// The page number advances before the request and goes back if the request
					// fails, so that page will be requested again.
					page =  page+1;
					getInfoFromServer(searchString,page);
				}
			}
		});
		// The adapter is built and attached here, not in initData, so the list stays empty on
		// screen until this runs.
		searchFamousTeacherClassAdapter =new SearchFamousTeacherClassAdapter(this,searchFamousTeacherClassList);
		listview.setAdapter(searchFamousTeacherClassAdapter);
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_mingshimore);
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
		mOptionsVideoImage= ImageLoaderUtils.asyncImageFang();
		preUri=PingYiGuoApplication.getInstance().getPreUri();
		searchString=getIntent().getStringExtra("searchString");
		// searchString comes from the launching intent's "searchString" extra. It is also used
		// later in getView to highlight titles.
		Log.e(TAG, searchString);
	}

	@Override
	protected void loadData() {
		// The request goes out first and the adapter is created on the next line. If a reply were
		// handled before that, onSuccess would find no adapter.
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
	 * Sends {str, type 3, currPage} to appSearch/more. The callbacks run after the reply arrives,
	 * so the caller gets no result back.
	 */
	public void getInfoFromServer(String searchString, final int currPage) {

		String uri = "appSearch/more";
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("str", searchString);
			jsonObject.put("type", 3);
			jsonObject.put("currPage", currPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Utils.shortToast(SearchFamousteacherClassMore.this, "您的网络不给力哦！");
				// The page number is rolled back only when the failed request is still the newest
				// one, and never for page 1. For example, with page at 4, a failure for page 4
				// sets page to 3. A late failure for page 3 while page is already 4 leaves it at
				// 4.
				if (currPage > 1 && currPage == page) {
					page--;
				}
				Log.e(TAG, "SearchFamousteacherClassMore:" + errorResponse);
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

					JSONArray FamousteacherClassArr=response.optJSONArray("list");

					// When the list is missing, the existing rows stay and the adapter is not
					// notified.
					if (FamousteacherClassArr!=null) {

						for (int i=0; i<FamousteacherClassArr.length(); i++) {
							JSONObject job=FamousteacherClassArr.optJSONObject(i);
							SearchFamousteachersClassEntity entity =new SearchFamousteachersClassEntity();

							// Missing keys become 0 or an empty string through the opt getters,
							// not an exception. A missing score therefore takes the score 0 branch
							// in getView.
							entity.setScore(job.optInt("score"));
							entity.setUserName(job.optString("userName"));
							entity.setTitle(job.optString("title"));
							entity.setTvideoId(job.optInt("tvideoId"));
							entity.setTvideoImg(job.optString("tvideoImg"));
							entity.setVideoImg(job.optString("videoImg"));
							entity.setVideoId(job.optInt("videoId"));
							searchFamousTeacherClassList.add(entity);
						}

						// The existing adapter is notified so the ListView keeps its scroll position.
						searchFamousTeacherClassAdapter.notifyDataSetChanged();

					}

				} else {
					HttpUtils.handleCode(response.optInt("result"), SearchFamousteacherClassMore.this, response);
				}
			}
		};

		HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
	}

	/**
	 * Reads the activity's list, preUri, image loader and searchString directly, so it only works
	 * as an inner class of this activity.
	 */
	class SearchFamousTeacherClassAdapter extends BaseAdapter{

		private Context ctx;
		/**
		 * This empty list is always replaced by the constructor argument.
		 */
		private List<SearchFamousteachersClassEntity> list=new ArrayList<SearchFamousteachersClassEntity>();

		public SearchFamousTeacherClassAdapter(Context ctx, List<SearchFamousteachersClassEntity> list){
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
				viewHolder.video_img=(ImageView)convertView.findViewById(R.id.video_img);
				viewHolder.iv_xin=(ImageView)convertView.findViewById(R.id.iv_xin);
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
					Intent intent =new Intent(ctx, TeacherVideoDetialActivity.class);
					intent.putExtra("tvideoId", list.get(position).getTvideoId());
					// Unlike the type 4 screen, this one sends intentType 1 and no image extra.
					intent.putExtra("intentType", 1);
					intent.putExtra("userName", list.get(position).getUserName());
					startActivity(intent);
				}
			});
			// Builds the URL as preUri plus tvideoImg plus a fixed suffix. For example, a
			// tvideoImg of "b.png" becomes preUri + "b.png@110h_110w_0e".
			String ImgUri=preUri+list.get(position).getTvideoImg()+"@110h_110w_0e";
			mImageLoader.displayImage(ImgUri, viewHolder.video_img, mOptionsVideoImage);

			// Highlights occurrences of the search text inside the title.
			SpannableStringBuilder textString = Utils.highlight(list.get(position).getTitle(), searchString);
			viewHolder.tv_title.setText(textString);

			// Scores 1 through 5 each pick a course icon and a score of 0 shows none. Any other
			// score leaves iv_xin unchanged.
			switch (list.get(position).getScore()) {
				case 0:
					// The drawable is cleared explicitly because a recycled view may still show
					// the icon of an earlier row.
					viewHolder.iv_xin.setImageDrawable(null);
					break;
				case 1:
					viewHolder.iv_xin.setImageResource(R.mipmap.course1);
					break;
				case 2:
					viewHolder.iv_xin.setImageResource(R.mipmap.course2);
					break;
				case 3:
					viewHolder.iv_xin.setImageResource(R.mipmap.course3);
					break;
				case 4:
					viewHolder.iv_xin.setImageResource(R.mipmap.course4);
					break;
				case 5:
					viewHolder.iv_xin.setImageResource(R.mipmap.course5);
					break;
				default:
					break;
			}

			// Returns the reused or newly inflated view with its title, image and icon bound for
			// this position.
			return convertView;
		}

		class ViewHolder{
			private ImageView video_img,iv_xin;
			private TextView tv_title;
		}

	}
}
