/*
 * Shows a pull-to-refresh list of video courses of one art type, read from the intent extra
 * "type", by posting paged requests to a server and turning each JSON item into a
 * MoreCourseEntity. Pulling down reloads page 1 and replaces the rows. Pulling up asks for the
 * next page only while the server-reported currPage is below totalPages, and appends the new rows.
 * The response fields currPage, totalPages and preUri live in activity fields that the inner
 * adapter reads; preUri is prefixed to every image path. Tapping a row's head picture opens the
 * teacher's page, and tapping the video area opens the detail page.
 */
package com.mivarex.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivarex.R;
import com.mivarex.entity.MoreCourseEntity;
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

/**
 * 更多课程
 *
 */
public class MoreCourseActivity extends Activity {
	private static final String TAG = "MoreCourseActivity";

	private PullToRefreshListView pull_more;
	private ImageView image_back;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsTeaHeadImage;
	private DisplayImageOptions mOptionsVideoImage;

	private MoreCourseAdapter adapter;
	/**
	 * Page number from the last successful response whose result was 100; pull-up compares it with
	 * totalPages to decide whether another page exists. Both stay 0 until that first response
	 * arrives.
	 */
	private int currPage;
	private int totalPages;
	/**
	 * Page number to request next. It is kept apart from currPage so that a failed pull-up can put
	 * it back without touching the server's values.
	 */
	private int page;
	/**
	 * Address prefix from the server, put in front of photoUri and videoWImg to build image
	 * addresses. It is null until the first response with result 100.
	 */
	private String preUri;
	/**
	 * Sent as "type" in every request. It defaults to 0 when the intent carries no "type" extra.
	 */
	private int artType;
	/**
	 * Message what 0 ends the pull animation. Posting it, rather than calling onRefreshComplete
	 * directly, runs it on a later turn of the main loop instead of inside the refresh listener.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				pull_more.onRefreshComplete();
				break;
			}
		}
	};
	/**
	 * Holds every row loaded so far across pages. It is cleared only by a pull-down response that
	 * carries a non-null "list", and the adapter copies it on each update.
	 */
	private List<MoreCourseEntity> list = new ArrayList<MoreCourseEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_morecourse);
		artType = getIntent().getIntExtra("type",0);
		initView();
		initAsyncImageLoader();
		initRefreshView();
		// The first load asks for page 1 with type 0, so the list is cleared before filling.
		page = 1;
		getVideoInfoFromServer(page, 0);
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);

		image_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Both option sets cache on disk but not in memory, stretch images to the view size, and show
	 * one fixed placeholder image while loading, for an empty address and on failure.
	 */
	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();

		// 头像异步处理
		mOptionsTeaHeadImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_content_item_default_head_pic)
				.showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic)
				.showImageOnFail(R.mipmap.main_content_item_default_head_pic).cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true).build();

		mOptionsVideoImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_item_default_fang)
				.showImageForEmptyUri(R.mipmap.main_item_default_fang).showImageOnFail(R.mipmap.main_item_default_fang)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
	}

	private void initRefreshView() {
		pull_more = (PullToRefreshListView) findViewById(R.id.pull_more);

		// BOTH turns on the pull-down and pull-up callbacks of the OnRefreshListener2 below.
		pull_more.setMode(PullToRefreshBase.Mode.BOTH);
		pull_more.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getVideoInfoFromServer(page, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: after a response with currPage 2 and totalPages 3, a pull-up raises
				// page from 2 to 3 and appends. Once currPage reaches 3, a pull-up only shows the
				// toast and ends the animation.
				if (currPage < totalPages) {
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
					// The page counter advances before the request, and a failed or refused
					// request puts it back, so the next pull-up asks for the same page.
					page++;
					getVideoInfoFromServer(page, 1);
				} else {
					Toast.makeText(MoreCourseActivity.this, "已经是最后一页啦", Toast.LENGTH_SHORT).show();
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		});

		adapter = new MoreCourseAdapter();
		pull_more.setAdapter(adapter);
	}

	/**
	 * The parameter page shadows the field, so the callbacks reach the field through
	 * MoreCourseActivity.this. A type of 0 replaces the rows and a type of 1 appends them.
	 */
	private void getVideoInfoFromServer(final int page, final int type) {
		// requestData：{"type":艺术项目,"currPage":请求第几页}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("currPage", page);
			jsonObject.put("type", artType);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());

			AsyncHttpClient client = new AsyncHttpClient();
			// A 3000 ms timeout; a slow server ends in onFailure, which logs, puts the page
			// counter back and completes the refresh.
			client.setTimeout(3000);
			client.post("https://server.example/ping/appShow/teacherVideoByType", params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// The counter is put back only if it still equals the page this request asked
					// for, so a later pull-up that already moved it is left alone. Example: page 3
					// fails while the field is 3, so it goes back to 2.
					if (type == 1 && MoreCourseActivity.this.page == page) {
						MoreCourseActivity.this.page = page - 1;
					}
					Log.e(TAG, "更多课程error：" + errorResponse);
					pull_more.onRefreshComplete();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.e(TAG, "更多课程response：" + response);
					// Only result 100 fills the rows; any other result puts a pull-up's page
					// counter back. The refresh completes either way.
					if (response.optInt("result") == 100) {
						// These fields change whenever the result is 100, even if "list" is
						// missing, so paging can move on while the rows stay as they were.
						currPage = response.optInt("currPage");
						totalPages = response.optInt("totalPages");
						preUri = response.optString("preUri");
						JSONArray arr = response.optJSONArray("list");
						if (arr != null) {
							// 下拉刷新时从第一页重新加载
							if (type == 0) {
								list.clear();
							}
							// Each field is read with opt getters, so missing keys become 0 or
							// empty strings instead of throwing.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.optJSONObject(i);
								MoreCourseEntity entity = new MoreCourseEntity();
								entity.setArtName(obj.optString("artName"));
								entity.setLevelName(obj.optString("levelName"));
								entity.setSubArtName(obj.optString("subArtName"));
								entity.setArtType(obj.optInt("artType"));
								entity.setClickNum(obj.optInt("clickNum"));
								entity.setCommentNum(obj.optInt("commentNum"));
								entity.setCreateTime(obj.optLong("createTime"));
								entity.setLikeNum(obj.optInt("likeNum"));
								entity.setPhotoUri(obj.optString("photoUri"));
								entity.setTeacherId(obj.optInt("teacherId"));
								entity.setTeacherName(obj.optString("teacherName"));
								entity.setTitle(obj.optString("title"));
								entity.setVideoId(obj.optInt("videoId"));
								entity.setVideoImg(obj.optString("videoImg"));
								entity.setVideoTime(obj.optInt("videoTime"));
								entity.setVideoWImg(obj.optString("videoWImg"));
								entity.setVtag(obj.optString("vtag"));
								entity.setVideoUri(obj.optString("videoUri"));

								list.add(entity);
							}
							// Passes the whole accumulated list, not only this page. For either
							// type, the adapter ends up holding the same rows as list.
							adapter.setData(list,type);
							adapter.notifyDataSetChanged();
						}
					} else if (type == 1 && MoreCourseActivity.this.page == page) {
						MoreCourseActivity.this.page = page - 1;
					}
					pull_more.onRefreshComplete();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns an epoch-millisecond time into a relative label. Under 5 minutes, including times in
	 * the future, it gives 刚刚. Under an hour it gives whole minutes, so 1,800,000 ms becomes
	 * 30分钟前. Under 24 hours it gives whole hours, so 7,200,000 ms becomes 2小时前. Anything older is
	 * shown as month and day.
	 */
	private String showTimeRules(long originTime) {
		long x = System.currentTimeMillis() - originTime;
		int y;
		String s = null;
		if (x < 5 * 60 * 1000) {
			s = "刚刚";
		} else if (x < 60 * 60 * 1000) {
			y = (int) (x / (60 * 1000));
			s = y + "分钟前";
		} else if (x < 24 * 60 * 60 * 1000) {
			y = (int) (x / (60 * 60 * 1000));
			s = y + "小时前";
		} else {
			// DateFormat.format accepts a Number, so the boxed long is read as epoch milliseconds
			// in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			s = sdf.format(originTime);
		}
		return s;
	}

	/**
	 * Keeps its own copy of the rows in lists. getView reads the activity's fields preUri and list
	 * and uses the activity's image options.
	 */
	class MoreCourseAdapter extends BaseAdapter {
		private List<MoreCourseEntity> lists = new ArrayList<MoreCourseEntity>();

		/**
		 * Always clears the copy first. For types 0 and 1, adding the list at index 0 of an empty
		 * list or at its end gives the same order, and any other type leaves the adapter empty.
		 */
		public void setData(List<MoreCourseEntity> list,int type) {
			lists.clear();
			if (type==0){
				lists.addAll(0,list);
			}else if (type==1){
				lists.addAll(list);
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
			// The item id is just the position, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New row views are inflated once and their children cached in a ViewHolder stored as
			// the tag; recycled views reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(MoreCourseActivity.this).inflate(R.layout.item_home_listen, null);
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
				viewHolder.relative_video = (RelativeLayout) convertView.findViewById(R.id.relative_video);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Reads the activity's list, which holds the same rows as lists after each setData.
			// The image address is preUri, then the photo path, then a fixed suffix.
			String userPhotoUri = preUri + list.get(position).getPhotoUri() + "@90h_90w_0e";
			mImageLoader.displayImage(userPhotoUri, viewHolder.home_listen_head, mOptionsTeaHeadImage);
			// 点击大牛图像,跳转到大牛主页
			viewHolder.home_listen_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MoreCourseActivity.this, StarHomeActivity.class);
					// Opens the teacher page with a fixed type of 2 and the row's teacherId.
					intent.putExtra("type", 2);
					intent.putExtra("teacherId", lists.get(position).getTeacherId());
					startActivity(intent);
				}
			});
			// 视频封面异步处理
			String videoUri = preUri +lists.get(position).getVideoWImg()+"@200h_800w_0e";
			mImageLoader.displayImage(videoUri, viewHolder.home_listen_firstpage, mOptionsVideoImage);
			viewHolder.home_listen_name.setText(lists.get(position).getTeacherName()+" ");
			viewHolder.home_listen_declare.setText(lists.get(position).getVtag());
			viewHolder.home_listen_comment.setText(lists.get(position).getTitle());
			// The counts are prefixed with a space, and the number is turned into a string by the
			// concatenation.
			viewHolder.home_listen_commentnum.setText(" " + lists.get(position).getCommentNum());
			viewHolder.home_listen_zannum.setText(" " + lists.get(position).getLikeNum());
			viewHolder.home_listen_watchnum.setText(" " + lists.get(position).getClickNum());
			viewHolder.home_listen_date.setText(showTimeRules(lists.get(position).getCreateTime()));
			// The category line joins artName and subArtName with a dot character.
			String ss = list.get(position).getArtName();
			viewHolder.home_listen_classfy.setText(ss+"●"+lists.get(position).getSubArtName());
			viewHolder.home_listen_level.setText(lists.get(position).getLevelName());
			viewHolder.relative_video.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 跳转到听课详情页
					Intent intent = new Intent(MoreCourseActivity.this, ListenDetialActivity.class);
					intent.putExtra("videoWImg", lists.get(position).getVideoWImg());
					intent.putExtra("videoUri", lists.get(position).getVideoUri());
					intent.putExtra("photoUri", lists.get(position).getPhotoUri());
					intent.putExtra("videoId", lists.get(position).getVideoId());
					intent.putExtra("teacherId", lists.get(position).getTeacherId());
					// Sends the row's own artType as "type", not the type this activity was opened
					// with.
					intent.putExtra("type", lists.get(position).getArtType());
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Plain holder of the row's child views, filled once per inflated view and read back
		 * through getTag.
		 */
		class ViewHolder {
			private CircleImageView home_listen_head;
			private TextView home_listen_name;
			private TextView home_listen_classfy;
			private TextView home_listen_level;
			private TextView home_listen_comment;
			private TextView home_listen_date;
			private TextView home_listen_declare;
			private TextView home_listen_commentnum;
			private TextView home_listen_watchnum;
			private TextView home_listen_zannum;
			private ImageView home_listen_firstpage;
			private ImageView home_listen_video;
			private RelativeLayout relative_video;
		}
	}
}
