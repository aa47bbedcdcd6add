/*
 * Shows a paged, pull-to-refresh list of teacher videos from a server, filtered by art type, sub
 * type and teacher level read from SharedPrefer. onCreateView builds the list and asks for page 1.
 * Pulling down clears the shared listenList and reloads page 1, and pulling up asks for the next
 * page until currPage reaches totalPages. Responses with result 100 are written to main2.txt on
 * external storage, and a failed first-page load rebuilds the list from that file. ListenAdapter
 * renders listenList, and its rows, avatars and category labels open detail, teacher and course
 * screens.
 */
package com.mivarex.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivarex.R;
import com.mivarex.entity.ListenFragmentEntity;
import com.mivarex.io.SDCardUtil;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.main.ListenDetialActivity;
import com.mivarex.main.MainActivity;
import com.mivarex.main.MoreCourseActivity;
import com.mivarex.main.StarHomeActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenFragment extends Fragment {
	
	private View listen;
	private PullToRefreshListView refreshListView;
	/**
	 * The same list object is handed to every ListenAdapter, so the response handlers change the
	 * adapter's data by editing this list and then calling notifyDataSetChanged.
	 */
	private List<ListenFragmentEntity> listenList = new ArrayList<ListenFragmentEntity>();
	private ListenAdapter adapter;
	/**
	 * Next page to request. onPullUpToRefresh increments it before the request and onFailure
	 * decrements it again, so a retry asks for the same page.
	 */
	private int page = 1;// 请求的页码
	/**
	 * The fields from here to type hold the values of the last tapped row. The row click listener
	 * writes them just before it builds the detail intent.
	 */
	private String vtag;// 小标题
	private int commentNum;// 评论数
	private String title;
	private int likeNum;// 赞
	private String videoWImg;// 大图
	private int videoId;
	private String videoImg;// 首图
	private int subArtType;// 子分类
	private String photoUri;// 老师头像
	/**
	 * Prefix joined to every relative image path in getView. It is loaded from SharedPrefer and
	 * filled from a response only while it is still empty.
	 */
	private String preUri;// 域名
	private String videoUri;// 上传的视频
	private int artType;
	private String teacherName;
	private int teacherId;
	private int teacherLevelId;
	private int type;// 音乐美术分类
	/**
	 * currPage and totalPages are copied from the last parsed response and decide whether a
	 * pull-up may ask for another page.
	 */
	private int currPage;//当前页码
	private int totalPages;//全部页码
	private MainActivity mainActivity;

	private static final String TAG = "ListenFragment";

	private ImageLoader mImageLoader;// 加载图片的工具
	private DisplayImageOptions mOptionsUserHeadImage;// 加载默认图片用的
	private DisplayImageOptions mOptionsBgImage;// 加载专辑封面的

	/**
	 * Builds both option sets used by getView. Avatars show the default head picture while
	 * loading, for an empty URI and on failure, while covers only get a loading placeholder. Both
	 * cache on disk but not in memory, downsample by powers of two, draw with corner radius 0, and
	 * clear a recycled view before loading so an old image doesn't show in a reused row.
	 */
	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();

		mOptionsUserHeadImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_content_item_default_head_pic)
				.showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic)
				.showImageOnFail(R.mipmap.main_content_item_default_head_pic).cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true).build();

		mOptionsBgImage = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_big_map)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = ((MainActivity) getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		artType = SharedPrefer.getBigArtTypeNum();
		subArtType = SharedPrefer.getLittleArtTypeNum();
		teacherLevelId = SharedPrefer.getTeacherLeverNum();
		preUri = SharedPrefer.getPreUri();
		Log.e("listen", "arttype=" + artType);
		Log.e("listen", "subArtType=" + subArtType);
		Log.e("listen", "teacherLevelId=" + teacherLevelId);
		listen = inflater.inflate(R.layout.view_listen, container, false);
		refreshListView = (PullToRefreshListView) listen.findViewById(R.id.pull_to);
		initAsyncImageLoader();
		initRefreshView();
		adapter = new ListenAdapter(getActivity(), listenList);
		refreshListView.setAdapter(adapter);
		// Type 0 marks this as a first-page load, so a network failure falls back to the cached
		// file and does not touch page.
		getListenInfoFromServer(artType, subArtType, teacherLevelId, 1,0);
		return listen;
	}

	/**
	 * 初始化可刷新的listView
	 */
	private void initRefreshView() {
		// BOTH turns on pull-down (reload) and pull-up (next page) on the same list.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// msg.what 0 makes the handler call onRefreshComplete, so the pull indicator is
				// reset as soon as the pull is handled, before any response arrives.
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
				// page is reset and the list cleared first, so the page-1 response replaces the
				// rows instead of adding to them.
				page = 1;
				listenList.clear();
				adapter.notifyDataSetChanged();
				getListenInfoFromServer(artType, subArtType, teacherLevelId, page,0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// For example, currPage 3 and totalPages 3 show the last-page toast and send no
				// request. Before any response both values are 0, so 0 >= 0 takes this branch too.
				if (currPage>= totalPages) {
					Toast.makeText(getActivity(),"已经是最后一页啦",Toast.LENGTH_SHORT).show();
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
					page++;
					getListenInfoFromServer(artType, subArtType, teacherLevelId, page,1);
				}
			}
		});

	}

	/**
	 * 网络请求
	 * 
	 * @param artType 专辑分类
	 * @param subArtType 选中子分类
	 * @param teacherLevelId 老师级别id
	 * @param page 请求的页码
	 * @param type 上拉还是下拉 0 表示下拉 1表示上拉
	 */
	private void getListenInfoFromServer(int artType, int subArtType, int teacherLevelId, int page, final int type) {

		// The filters go in one JSON string under requestData: type is the art type, currPage the
		// page, num the sub type and number the teacher level. userId and ak are sent as separate
		// form fields.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", artType);
			jsonObject.put("currPage", page);
			jsonObject.put("num", subArtType);
			jsonObject.put("number", teacherLevelId);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());

			AsyncHttpClient client = new AsyncHttpClient();
			// Timeout of 3000 ms. A slower server ends in onFailure, which for a pull-up gives
			// back the page increment.
			client.setTimeout(3000);

			client.post("https://video-server.example/ping/appShow/teacherVideo", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.e(TAG, "听课:" + response);
					// Result codes handled: 100 is a normal page, 103 means nothing matched but
					// any list sent is still shown, 400 starts an automatic login, and 401 clears
					// the stored account and opens the login screen. Any other code changes
					// nothing.
					if (response.optInt("result") == 100) {
						//写入SDcard
						if (SDCardUtil.isExtraStorage() && getActivity() != null) {
							SDCardUtil.WriteStoragePublic(getActivity().getApplicationContext() ,"main2.txt", response + "");
						}
						// A stored non-empty prefix is kept. Only an empty one is replaced by the
						// server's value, which is then saved for the next launch.
						if (preUri.equals("")){
							preUri = response.optString("preUri");
							SharedPrefer.savePreUri(preUri);
						}
						totalPages = response.optInt("totalPages");
						currPage = response.optInt("currPage");
						// A response for page 1 (or 0) clears the list so it replaces the rows,
						// while later pages append. For example, currPage 2 adds its items after
						// the page-1 rows.
						if (currPage<=1){
							listenList.clear();
						}
						// optJSONArray returns null when list is missing, so the loop is skipped.
						// Missing keys in an item become 0 or an empty string through the opt
						// getters.
						JSONArray arr = response.optJSONArray("list");
						if (arr != null) {
							for (int i = 0; i < arr.length(); i++) {
								JSONObject job = arr.optJSONObject(i);
								ListenFragmentEntity entity = new ListenFragmentEntity();
								entity.setCreateTime(job.optLong("createTime"));
								entity.setVideoTime(job.optLong("videoTime"));
								entity.setVideoImg(job.optString("videoImg"));
								entity.setVideoUri(job.optString("videoUri"));
								entity.setArtType(job.optInt("artType"));
								entity.setTeacherName(job.optString("teacherName"));
								entity.setVtag(job.optString("vtag"));
								entity.setCommentNum(job.optInt("commentNum"));
								entity.setTitle(job.optString("title"));
								entity.setLikeNum(job.optInt("likeNum"));
								entity.setVideoWImg(job.optString("videoWImg"));
								entity.setVideoId(job.optInt("videoId"));
								entity.setClickNum(job.optInt("clickNum"));
								entity.setPhotoUri(job.optString("photoUri"));
								entity.setTeacherId(job.optInt("teacherId"));
								entity.setSubArtName(job.optString("subArtName"));
								entity.setLevelName(job.optString("levelName"));
								entity.setArtName(job.optString("artName"));

								listenList.add(entity);
							}
						}
						// 刷新adapter
						adapter.notifyDataSetChanged();
					} else if (response.optInt("result") == 103) {
						// Unlike result 100, this branch neither clears the list nor updates
						// currPage and totalPages, so any items are appended to what is already
						// shown.
						Toast.makeText(getActivity(),"没有找到哦！看看其他的吧",Toast.LENGTH_SHORT).show();
						if (preUri.equals("")){
							preUri = response.optString("preUri");
							SharedPrefer.savePreUri(preUri);
						}
						JSONArray arr = response.optJSONArray("list");
						if (arr != null) {
							for (int i = 0; i < arr.length(); i++) {
								JSONObject job = arr.optJSONObject(i);
								ListenFragmentEntity entity = new ListenFragmentEntity();
								entity.setCreateTime(job.optLong("createTime"));
								entity.setVideoTime(job.optLong("videoTime"));
								entity.setVideoImg(job.optString("videoImg"));
								entity.setVideoUri(job.optString("videoUri"));
								entity.setArtType(job.optInt("artType"));
								entity.setTeacherName(job.optString("teacherName"));
								entity.setVtag(job.optString("vtag"));
								entity.setCommentNum(job.optInt("commentNum"));
								entity.setTitle(job.optString("title"));
								entity.setLikeNum(job.optInt("likeNum"));
								entity.setVideoWImg(job.optString("videoWImg"));
								entity.setVideoId(job.optInt("videoId"));
								entity.setClickNum(job.optInt("clickNum"));
								entity.setPhotoUri(job.optString("photoUri"));
								entity.setTeacherId(job.optInt("teacherId"));
								entity.setSubArtName(job.optString("subArtName"));
								entity.setLevelName(job.optString("levelName"));
								entity.setArtName(job.optString("artName"));

								listenList.add(entity);
							}
						}
						// 刷新adapter
						adapter.notifyDataSetChanged();
					} else if (response.optInt("result") == 400) {
						// 此次登录为自动登录
						AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
						SharedPrefer.getResultCode();
					} else if (response.optInt("result") == 401) {
						Toast.makeText(getActivity(), "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
						// 此次登录为手动重新登录
						SharedPrefer.saveUserId("0");//用户id
						SharedPrefer.saveUserHeadUrl("0");
						SharedPrefer.saveUserAk("0"); // 网络请求签名

						SharedPrefer.saveDefaultArtTyped(1); // 专辑默认音乐
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.e(TAG,"error:"+errorResponse);
					Toast.makeText(getActivity(), "你的网络不给力噢", Toast.LENGTH_LONG).show();
					// A failed pull-up only undoes page++. A failed first-page load reads the
					// cached response instead when external storage is present.
					if (type == 1) {
						ListenFragment.this.page--;
					} else if (SDCardUtil.isExtraStorage()) {  //有SDCard的话从SDCard上读文件
						String response = SDCardUtil.ReadStoragePublic("main2.txt");
						parseJson(response,0);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Turns a millisecond timestamp into a relative label. Under 5 minutes gives the first label.
	 * Under an hour gives whole minutes, e.g. 1,500,000 ms gives 25. Under a day gives whole
	 * hours, e.g. 7,200,000 ms gives 2. Anything older is formatted as MM-dd. A timestamp in the
	 * future makes x negative and also gets the first label.
	 */
	private String showTimeRules(long originTime) {
		long x = System.currentTimeMillis() - originTime;
		String s = null;
		if (x < 300000L) {
			s = "刚刚";
		} else if (x < 3600000L) {
			int y = (int) (x / 60000L);
			s = y + "分钟前";
		} else if (x < 86400000L) {
			int y = (int) (x / 3600000L);
			s = y + "小时前";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			 s = sdf.format(originTime).toString();
		}
		return s;
	}
    /**
     * Rebuilds the list from the cached response text. Unlike onSuccess, it ignores the result
     * code and always overwrites preUri. It attaches a new adapter and ends the pull in every path
     * except a JSONException, which is only logged and leaves the list unchanged.
     */
    private void parseJson(String jsonString,int type){
		try {
			Log.e(TAG, "jsonString==" + jsonString);
		if (jsonString!=null&&!"".equals(jsonString) ) {
			JSONObject response = new JSONObject(jsonString);
		if (response!=null&&!"".equals(response)){
			preUri = response.optString("preUri");
			totalPages = response.optInt("totalPages");
			currPage = response.optInt("currPage");
			// Same clearing rule as onSuccess: cached page 1 replaces the list, and a later page
			// appends.
			if (currPage<=1){
				listenList.clear();
			}
			JSONArray arr = response.optJSONArray("list");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject job = arr.optJSONObject(i);
					ListenFragmentEntity entity = new ListenFragmentEntity();
					entity.setCreateTime(job.optLong("createTime"));
					entity.setVideoTime(job.optLong("videoTime"));
					entity.setVideoImg(job.optString("videoImg"));
					entity.setVideoUri(job.optString("videoUri"));
					entity.setArtType(job.optInt("artType"));
					entity.setTeacherName(job.optString("teacherName"));
					entity.setVtag(job.optString("vtag"));
					entity.setCommentNum(job.optInt("commentNum"));
					entity.setTitle(job.optString("title"));
					entity.setLikeNum(job.optInt("likeNum"));
					entity.setVideoWImg(job.optString("videoWImg"));
					entity.setVideoId(job.optInt("videoId"));
					entity.setClickNum(job.optInt("clickNum"));
					entity.setPhotoUri(job.optString("photoUri"));
					entity.setTeacherId(job.optInt("teacherId"));
					entity.setSubArtName(job.optString("subArtName"));
					entity.setLevelName(job.optString("levelName"));
					entity.setArtName(job.optString("artName"));
					listenList.add(entity);
				}
			}
			// The new adapter wraps the same listenList and replaces the adapter field, so later
			// notifyDataSetChanged calls go to it.
			adapter = new ListenAdapter(getActivity(), listenList);
			refreshListView.setAdapter(adapter);
			refreshListView.onRefreshComplete();
		}
		} else {
			// With no cached text, the current list is reattached unchanged so the pull indicator
			// still ends.
			adapter = new ListenAdapter(getActivity(), listenList);
			refreshListView.setAdapter(adapter);
			refreshListView.onRefreshComplete();
		}

		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Only what == 0 is handled. It ends the refresh on the thread that owns this handler, which
	 * is where the refresh listeners post to it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 刷新结束之后重置刷新状态
				refreshListView.onRefreshComplete();
				break;
			}

		};
	};

	/**
	 * Renders each ListenFragmentEntity as one row. It keeps the given list reference rather than
	 * a copy, so edits to listenList show after notifyDataSetChanged.
	 */
	class ListenAdapter extends BaseAdapter {
		private Context ctx;
		private List<ListenFragmentEntity> lists = new ArrayList<ListenFragmentEntity>();

		public ListenAdapter(Context ctx, List<ListenFragmentEntity> lists) {
			this.ctx = ctx;
			this.lists = lists;
		}

		/**
		 * Clears the list, then inserts at the front for type 0 or appends for type 1. After the
		 * clear both give the same order, and any other type leaves the list empty.
		 */
		public void setData(List<ListenFragmentEntity> list, int type) {

			lists.clear();
			if (list != null) {
				if (type == 0) {
					lists.addAll(0, list);
				} else if (type == 1) {
					lists.addAll(list);
				}
			}

		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// The ViewHolder is stored as the view's tag, so findViewById runs only when a row is
			// first inflated and recycled rows reuse the cached views.
			if (convertView == null) {

				convertView = LayoutInflater.from(ctx).inflate(R.layout.item_home_listen, null);
				viewHolder = new ViewHolder();
				viewHolder.home_listen_head = (CircleImageView) convertView.findViewById(R.id.home_listen_head);

				viewHolder.home_listen_name = (TextView) convertView.findViewById(R.id.home_listen_name);
				viewHolder.home_listen_classfy = (TextView) convertView.findViewById(R.id.home_listen_classfy);
				viewHolder.home_listen_level = (TextView) convertView.findViewById(R.id.home_listen_level);
				viewHolder.home_listen_comment = (TextView) convertView.findViewById(R.id.home_listen_comment);
				viewHolder.home_listen_date = (TextView) convertView.findViewById(R.id.home_listen_date);
				viewHolder.home_listen_declare = (TextView) convertView.findViewById(R.id.home_listen_declare);
				viewHolder.home_listen_commentnum = (TextView) convertView.findViewById(R.id.home_listen_commentnum);
				viewHolder.home_listen_watchnum = (TextView) convertView.findViewById(R.id.home_listen_watchnum);
				viewHolder.home_listen_zannum = (TextView) convertView.findViewById(R.id.home_listen_zannum);

				viewHolder.home_listen_firstpage = (ImageView) convertView.findViewById(R.id.home_listen_firstpage);
				viewHolder.home_listen_video = (ImageView) convertView.findViewById(R.id.home_listen_video);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			// A new listener is set on each bind because it captures position. On a recycled view
			// it replaces the listener for the row's old position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The row's values pass through the fragment fields into the intent extras.
					// The type extra carries the row's art type.
					videoImg = lists.get(position).getVideoImg();
					videoWImg = lists.get(position).getVideoWImg();
					videoUri = lists.get(position).getVideoUri();
					photoUri = lists.get(position).getPhotoUri();
					videoId = lists.get(position).getVideoId();
					teacherId = lists.get(position).getTeacherId();
					type = lists.get(position).getArtType();
					Intent intent = new Intent(getActivity(),ListenDetialActivity.class);
					intent.putExtra("videoWImg", videoWImg);
					intent.putExtra("videoUri",videoUri);
					intent.putExtra("photoUri",photoUri);
					intent.putExtra("videoId",videoId );
					intent.putExtra("teacherId",teacherId );
					intent.putExtra("type",type );
					startActivity(intent);

				}
			});
			// 加载用户头像
			String userPhotoUri = preUri + lists.get(position).getPhotoUri() + "@90h_90w_0e";
			mImageLoader.displayImage(userPhotoUri, viewHolder.home_listen_head, mOptionsUserHeadImage);
			// 点击用户头像跳转到明星home页
			viewHolder.home_listen_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//启动明星home页
					Intent intent = new Intent(getActivity(),StarHomeActivity.class);
					intent.putExtra("type",2);
					intent.putExtra("teacherId",lists.get(position).getTeacherId() );
					startActivity(intent);
				}
			});
			// 加载专辑封面图
			String videoUri = preUri + lists.get(position).getVideoWImg() + "@256h_680w_1e_1c";
			mImageLoader.displayImage(videoUri, viewHolder.home_listen_firstpage, mOptionsBgImage);

			viewHolder.home_listen_name.setText(lists.get(position).getTeacherName() + " ");
			viewHolder.home_listen_declare.setText(lists.get(position).getVtag());
			viewHolder.home_listen_comment.setText(lists.get(position).getTitle());
			// Counts are shown with a leading space, and a missing count shows as 0 from optInt.
			viewHolder.home_listen_commentnum.setText(" " + lists.get(position).getCommentNum());
			viewHolder.home_listen_zannum.setText(" " + lists.get(position).getLikeNum());
			viewHolder.home_listen_watchnum.setText(" " + lists.get(position).getClickNum());
			// createTime goes through showTimeRules. A missing value (0 from optLong) is more than
			// a day old and shows as an MM-dd date.
			viewHolder.home_listen_date.setText(showTimeRules(lists.get(position).getCreateTime()));
			String ss = lists.get(position).getArtName();
			// The category label joins art name and sub-art name with " ● ". Tapping it opens the
			// course list for the row's art type.
			viewHolder.home_listen_classfy.setText(ss + " ● " + lists.get(position).getSubArtName());
			viewHolder.home_listen_classfy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//启动更多课程
					Intent intent = new Intent(getActivity().getApplicationContext(),MoreCourseActivity.class);
					intent.putExtra("type",lists.get(position).getArtType());
					startActivity(intent);
				}
			});
			viewHolder.home_listen_level.setText(lists.get(position).getLevelName());

			return convertView;
		}

		/**
		 * Holds the views of one inflated row so getView can refill a recycled row without looking
		 * them up again.
		 */
		class ViewHolder {
			private TextView home_listen_date; // 日期
			private TextView home_listen_comment; // 标题
			private TextView home_listen_commentnum; // 评论数
			private TextView home_listen_watchnum; // 观看数
			private TextView home_listen_zannum; // 赞数
			private TextView home_listen_level; // 级别
			private TextView home_listen_declare; // 小标题
			private TextView home_listen_classfy; // 音乐 ● 吉他
			private ImageView home_listen_firstpage; // 视频首页
			private ImageView home_listen_video; // 播放按钮
            private TextView home_listen_name;  //老师名字
			private CircleImageView home_listen_head; // 头像
		}
	}

}
