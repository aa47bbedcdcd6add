/*
 * Shows the results of one search as up to seven titled sections: teachers, users, user videos,
 * teacher courses, mock interviews, online classes and Q&A questions. When the lazy view is
 * created, onCreateViewLazy reads the query from the arguments, binds all views, and posts the
 * query to "appSearch/all". The response handler fills one entity list per JSON array, hides the
 * section for each missing array and gives each list view a fresh inner adapter. Each adapter
 * shows at most three rows and opens a detail screen when a row is tapped, while each section's
 * "more" row opens a full result screen with the same query. If every array is absent, the host
 * activity is told through NothingCallBack.
 */
package com.mivarex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.FamousTeacherHomepage;
import com.mivarex.activity.know.KnowDetialActivity;
import com.mivarex.activity.mine.UserHomeActivity;
import com.mivarex.activity.search.SearchAnalogyExamMore;
import com.mivarex.activity.search.SearchFamousteacherClassMore;
import com.mivarex.activity.search.SearchKnowMore;
import com.mivarex.activity.search.SearchMingshiMore;
import com.mivarex.activity.search.SearchOnlineClassMore;
import com.mivarex.activity.search.SearchUserMore;
import com.mivarex.activity.search.SearchUsersVideoMore;
import com.mivarex.activity.video.TeacherVideoDetialActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.activity.video.VideoOnLineActivity;
import com.mivarex.entity.SearchFamousteachersClassEntity;
import com.mivarex.entity.SearchInterviewEntity;
import com.mivarex.entity.SearchKnowEntity;
import com.mivarex.entity.SearchOnlineClassEntity;
import com.mivarex.entity.SearchUserEntity;
import com.mivarex.entity.SearchUsersVideoEntity;
import com.mivarex.entity.SelectTeacherEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.CircleImageView;
import com.mivarex.view.NoScrollListView;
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
 * Every view field below stays null until onCreateViewLazy has called setContentView and initView,
 * so nothing that touches them may run earlier.
 */
public class SearchDetialFragment extends LazyFragment {

	/**
	 * Each list is filled in place by the response handler and handed by reference to its adapter,
	 * so an adapter reads this same list object.
	 */
	private List<SelectTeacherEntity> searchTeacherList = new ArrayList<>(); // 名师列表
	private List<SearchUserEntity> searchUserList = new ArrayList<>(); // 用户列表
	private List<SearchFamousteachersClassEntity> searchFamousTeacherClassList = new ArrayList<>(); // 名师课堂列表
	private List<SearchInterviewEntity> searchInterviewList = new ArrayList<>(); // 模拟面试列表
	private List<SearchOnlineClassEntity> searchOnlineClassList = new ArrayList<>(); // 名师网络课堂列表
	private List<SearchKnowEntity> searchKnowList = new ArrayList<>(); // 智道列表
	private List<SearchUsersVideoEntity> searchUsersVideoList = new ArrayList<>(); // 百家问列表

	/**
	 * Whole section containers; each is made visible or gone depending on whether its JSON array
	 * was present in the last successful response.
	 */
	private RelativeLayout rl_mingshi, rl_users, rl_usersvideo,
			rl_famousteacherclass, rl_interview, rl_onlineclass, rl_know; // 名师、用户、百家问、名师课堂、模拟面试、名师网络课堂、智道
	/**
	 * One list per section; each gets a new adapter on every successful response instead of having
	 * its old adapter notified.
	 */
	private NoScrollListView lv_mingshi, lv_users, lv_usersvideo,
			lv_famousteacherclass, lv_interview, lv_onlineclass, lv_know; // 名师、用户、百家问、名师课堂、模拟面试、名师网络课堂、智道
	/**
	 * Clickable "more" rows; each is shown only when its section returned more than three items,
	 * and each opens that category's full result screen.
	 */
	private RelativeLayout rl_mingshi_more, rl_users_more, rl_usersvideo_more,
			rl_famousteacherclass_more, rl_interview_more, rl_onlineclass_more,
			rl_know_more; // 名师、用户、百家问、名师课堂、模拟面试、名师网络课堂、智道
	private SearchFamousTeacherClassAdapter searchFamousTeacherClassAdapter;
	private SearchAnalogyExamAdapter searchAnalogyExamAdapter;
	private SearchTeacherAdapter searchTeacherAdapter;
	private SearchUsersAdapter searchUsersAdapter;
	private SearchOnlineClassAdapter searchOnlineClassAdapter;
	private SearchKnowAdapter searchKnowAdapter;
	private SearchUsersVideoAdapter searchUsersVideoAdapter;
	/**
	 * Set once from the fragment arguments; the "more" click handlers and every adapter's title
	 * highlighting read this field, not the parameter of getInfoFromServer.
	 */
	private String searchString;
	private ScrollView pull_to;
	private static final String TAG = "SearchDetialFragment";
	private ImageLoader mImageLoader;
	/**
	 * mOptionsUserHeadImage is used for every avatar and mOptionsVideoImage for every cover image
	 * in the adapters below.
	 */
	private DisplayImageOptions mOptionsUserHeadImage, mOptionsVideoImage;
	/**
	 * Prefix put before every relative image path the server returns; it must be set before any
	 * adapter renders a row.
	 */
	private String preUri;

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_searchdetial);

		mImageLoader = ImageLoader.getInstance();
		mOptionsUserHeadImage = ImageLoaderUtils.asyncImageCircle();
		mOptionsVideoImage = ImageLoaderUtils.asyncImageFang();
		preUri = PingYiGuoApplication.getInstance().getPreUri();
		// Precondition: the fragment must be created with an arguments Bundle; if the
		// "searchString" key is absent, the query stays null and null is what gets posted and
		// highlighted.
		searchString = getArguments().getString("searchString");
		Log.e(TAG, "searchString:" + searchString);

		// initView must come before the request, because the asynchronous response handler writes
		// straight into the views bound here.
		initView();
		getInfoFromServer(searchString);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// Only looks up views and wires click handlers; section visibility stays as the layout
		// defines it until a response arrives.
		pull_to = (ScrollView) findViewById(R.id.pull_to);
		lv_mingshi = (NoScrollListView) findViewById(R.id.lv_mingshi);
		lv_users = (NoScrollListView) findViewById(R.id.lv_users);
		lv_usersvideo = (NoScrollListView) findViewById(R.id.lv_usersvideo);
		lv_famousteacherclass = (NoScrollListView) findViewById(R.id.lv_famousteacherclass);
		lv_interview = (NoScrollListView) findViewById(R.id.lv_interview);
		lv_onlineclass = (NoScrollListView) findViewById(R.id.lv_onlineclass);
		lv_know = (NoScrollListView) findViewById(R.id.lv_know);

		rl_mingshi = (RelativeLayout) findViewById(R.id.rl_mingshi);
		rl_users = (RelativeLayout) findViewById(R.id.rl_users);
		rl_usersvideo = (RelativeLayout) findViewById(R.id.rl_usersvideo);
		rl_famousteacherclass = (RelativeLayout) findViewById(R.id.rl_famousteacherclass);
		rl_interview = (RelativeLayout) findViewById(R.id.rl_interview);
		rl_onlineclass = (RelativeLayout) findViewById(R.id.rl_onlineclass);
		rl_know = (RelativeLayout) findViewById(R.id.rl_know);

		rl_mingshi_more = (RelativeLayout) findViewById(R.id.rl_mingshi_more);
		rl_users_more = (RelativeLayout) findViewById(R.id.rl_users_more);
		rl_usersvideo_more = (RelativeLayout) findViewById(R.id.rl_usersvideo_more);
		rl_famousteacherclass_more = (RelativeLayout) findViewById(R.id.rl_famousteacherclass_more);
		rl_interview_more = (RelativeLayout) findViewById(R.id.rl_interview_more);
		rl_onlineclass_more = (RelativeLayout) findViewById(R.id.rl_onlineclass_more);
		rl_know_more = (RelativeLayout) findViewById(R.id.rl_know_more);

		rl_mingshi_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every "more" handler reads searchString when the click happens and passes it as
				// the "searchString" extra, so the full screen repeats the same query.
				Intent intent = new Intent(getActivity(), SearchMingshiMore.class);
				intent.putExtra("searchString", searchString);
				startActivity(intent);
			}
		});


		rl_users_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchUserMore.class);
				intent.putExtra("searchString", searchString);
				startActivity(intent);
			}
		});


		rl_usersvideo_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SearchUsersVideoMore.class);
				intent.putExtra("searchString", searchString);
				startActivity(intent);
			}
		});


		rl_famousteacherclass_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SearchFamousteacherClassMore.class);
				intent.putExtra("searchString", searchString);
				startActivity(intent);
			}
		});


		rl_interview_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SearchAnalogyExamMore.class);
				intent.putExtra("searchString", searchString);
				startActivity(intent);
			}
		});


		rl_onlineclass_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SearchOnlineClassMore.class);
				intent.putExtra("searchString", searchString);
				startActivity(intent);
			}
		});


		rl_know_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SearchKnowMore.class);
				intent.putExtra("searchString", searchString);
				startActivity(intent);
			}
		});

		pull_to.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

	}

	/**
	 * Posts one request for every category at once; each success rebuilds all seven lists and
	 * adapters, so calling this again replaces the earlier results rather than adding to them.
	 */
	public void getInfoFromServer(String searchString) {
		String uri = "appSearch/all";
		JSONObject jsonObject = new JSONObject();
		try {
			// The request body is a single-field object, {"str": query}.
			jsonObject.put("str", searchString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// On a network or HTTP failure, the sections are left exactly as they were; the
				// user only sees a toast.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Utils.shortToast(getActivity(), "您的网络不给力哦！");
				Log.e(TAG, "SearchDetialFragment:" + errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// optInt yields 0 when "result" is missing, so such a response is not treated as
				// success and goes to HttpUtils.handleCode.
				int result = response.optInt("result");
				if (result == 100) {
					Log.e(TAG, "response:" + response);
					//名师
					JSONArray teacherArr = response.optJSONArray("teacherList");
					if (teacherArr != null) {
						rl_mingshi.setVisibility(View.VISIBLE);
						// Cleared before refilling so a repeated response replaces the earlier
						// teachers instead of appending to them.
						searchTeacherList.clear();
						for (int i = 0; i < teacherArr.length(); i++) {
							JSONObject job = teacherArr.optJSONObject(i);
							SelectTeacherEntity entity = new SelectTeacherEntity();
							entity.setVtag(job.optString("vtag"));
							// optDouble yields NaN for a missing price, and any comparison with
							// NaN is false, so the struck-through base price stays hidden for such
							// a teacher.
							entity.setPrice(job.optDouble("price"));
							entity.setBasePrice(job.optDouble("basePrice"));
							entity.setLevelName(job.optString("levelName"));
							entity.setPreferential(job.optInt("preferential"));
							entity.setStatus(job.optInt("status"));
							entity.setTeacherId(job.optInt("teacherId"));
							entity.setTeacherName(job.optString("teacherName"));
							entity.setTeacherPhoto(job
									.optString("teacherPhoto"));
							searchTeacherList.add(entity);
						}
						// The "more" row appears only beyond three items, matching the adapters'
						// three-row cap. For example, 5 teachers show 3 rows plus "more", while
						// exactly 3 show 3 rows and no "more".
						if (teacherArr.length() <=3) {
							rl_mingshi_more.setVisibility(View.GONE);
						}
						else {
							rl_mingshi_more.setVisibility(View.VISIBLE);
						}

						// A fresh adapter over the refilled list; the list view gets it directly
						// and no notifyDataSetChanged is used.
						searchTeacherAdapter = new SearchTeacherAdapter(getActivity(),
								searchTeacherList);
						lv_mingshi.setAdapter(searchTeacherAdapter);
					} else {
						rl_mingshi.setVisibility(View.GONE);
					}


					// Users need only id, name and photo; the users adapter uses all three for its
					// row and its click intent.
					JSONArray UserArr = response.optJSONArray("userList");
					if (UserArr != null) {
						rl_users.setVisibility(View.VISIBLE);
						searchUserList.clear();
						for (int i = 0; i < UserArr.length(); i++) {
							JSONObject job = UserArr.optJSONObject(i);
							SearchUserEntity entity = new SearchUserEntity();
							entity.setUserId(job.optInt("userId"));
							entity.setUserName(job.optString("userName"));
							entity.setUserPhoto(job.optString("userPhoto"));
							searchUserList.add(entity);
						}
						if (UserArr.length() <=3) {
							rl_users_more.setVisibility(View.GONE);
						}
						else {
							rl_users_more.setVisibility(View.VISIBLE);
						}

						searchUsersAdapter = new SearchUsersAdapter(getActivity(),
								searchUserList);
						lv_users.setAdapter(searchUsersAdapter);
					} else {
						rl_users.setVisibility(View.GONE);
					}


					JSONArray UserVideoArr = response.optJSONArray("userVideoList");
					if (UserVideoArr != null) {
						rl_usersvideo.setVisibility(View.VISIBLE);
						searchUsersVideoList.clear();
						for (int i = 0; i < UserVideoArr.length(); i++) {
							JSONObject job = UserVideoArr.optJSONObject(i);
							SearchUsersVideoEntity entity = new SearchUsersVideoEntity();
							entity.setTitle(job.optString("title"));
							entity.setType(job.optInt("type"));
							// userId is read as a long here, but as an int for the users section.
							entity.setUserId(job.optLong("userId"));
							entity.setUserName(job.optString("userName"));
							entity.setUserPhoto(job.optString("userPhoto"));
							entity.setVideoId(job.optInt("videoId"));
							entity.setVideoImg(job.optString("videoImg"));
							searchUsersVideoList.add(entity);
						}
						if (UserVideoArr.length() <=3) {
							rl_usersvideo_more.setVisibility(View.GONE);
						}
						else {
							rl_usersvideo_more.setVisibility(View.VISIBLE);
						}

						searchUsersVideoAdapter = new SearchUsersVideoAdapter(getActivity(),
								searchUsersVideoList);
						lv_usersvideo.setAdapter(searchUsersVideoAdapter);
					} else {
						rl_usersvideo.setVisibility(View.GONE);
					}


					// The JSON keys do not match the section names: "courseVideoList" fills the
					// teacher course section, "kaoVideoList" the mock interview section,
					// "teacherVideoList" the online class section and "zhiDaoList" the Q&A
					// section.
					JSONArray FamousteacherClassArr = response.optJSONArray("courseVideoList");
					if (FamousteacherClassArr != null) {
						rl_famousteacherclass.setVisibility(View.VISIBLE);
						searchFamousTeacherClassList.clear();
						for (int i = 0; i < FamousteacherClassArr.length(); i++) {
							JSONObject job = FamousteacherClassArr.optJSONObject(i);
							SearchFamousteachersClassEntity entity = new SearchFamousteachersClassEntity();
							entity.setScore(job.optInt("score"));
							entity.setUserName(job.optString("userName"));
							entity.setTitle(job.optString("title"));
							entity.setTvideoId(job.optInt("tvideoId"));
							entity.setTvideoImg(job.optString("tvideoImg"));
							entity.setVideoImg(job.optString("videoImg"));
							entity.setVideoId(job.optInt("videoId"));
							searchFamousTeacherClassList.add(entity);
						}
						if (FamousteacherClassArr.length() <=3) {
							rl_famousteacherclass_more.setVisibility(View.GONE);
						}
						else {
							rl_famousteacherclass_more.setVisibility(View.VISIBLE);
						}
						searchFamousTeacherClassAdapter = new SearchFamousTeacherClassAdapter(getActivity(),
								searchFamousTeacherClassList);
						lv_famousteacherclass.setAdapter(searchFamousTeacherClassAdapter);
					} else {
						rl_famousteacherclass.setVisibility(View.GONE);
					}


					// Mock interview entries carry the same fields as teacher courses; their
					// adapter shows the score as text rather than an icon.
					JSONArray analogyArr = response.optJSONArray("kaoVideoList");
					if (analogyArr != null) {
						rl_interview.setVisibility(View.VISIBLE);
						searchInterviewList.clear();
						for (int i = 0; i < analogyArr.length(); i++) {
							JSONObject job = analogyArr.optJSONObject(i);
							SearchInterviewEntity entity = new SearchInterviewEntity();
							entity.setUserName(job.optString("userName"));
							entity.setTvideoId(job.optInt("tvideoId"));
							entity.setTitle(job.optString("title"));
							entity.setScore(job.optInt("score"));
							entity.setTvideoImg(job.optString("tvideoImg"));
							entity.setVideoId(job.optInt("videoId"));
							entity.setVideoImg(job.optString("videoImg"));
							searchInterviewList.add(entity);
						}
						if (analogyArr.length() <=3) {
							rl_interview_more.setVisibility(View.GONE);
						}
						else {
							rl_interview_more.setVisibility(View.VISIBLE);
						}
						searchAnalogyExamAdapter = new SearchAnalogyExamAdapter(getActivity(),
								searchInterviewList);
						lv_interview.setAdapter(searchAnalogyExamAdapter);
					} else {
						rl_interview.setVisibility(View.GONE);
					}


					// Online class entries use "id" as their video id, and the click handler sends
					// it under the "videoId" extra.
					JSONArray onlineclassArr = response.optJSONArray("teacherVideoList");
					if (onlineclassArr != null) {
						rl_onlineclass.setVisibility(View.VISIBLE);
						searchOnlineClassList.clear();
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
						if (onlineclassArr.length() <=3) {
							rl_onlineclass_more.setVisibility(View.GONE);
						}
						else {
							rl_onlineclass_more.setVisibility(View.VISIBLE);
						}
						searchOnlineClassAdapter = new SearchOnlineClassAdapter(getActivity(),
								searchOnlineClassList);
						lv_onlineclass.setAdapter(searchOnlineClassAdapter);
					} else {
						rl_onlineclass.setVisibility(View.GONE);
					}


					// Q&A entries keep only id and title; the id is later passed on as
					// "problemId".
					JSONArray knowArr = response.optJSONArray("zhiDaoList");
					if (knowArr != null) {
						rl_know.setVisibility(View.VISIBLE);
						searchKnowList.clear();
						for (int i = 0; i < knowArr.length(); i++) {
							JSONObject job = knowArr.optJSONObject(i);
							SearchKnowEntity entity = new SearchKnowEntity();
							entity.setId(job.optInt("id"));
							entity.setTitle(job.optString("title"));
							searchKnowList.add(entity);
						}
						if (knowArr.length() <=3) {
							rl_know_more.setVisibility(View.GONE);
						}
						else {
							rl_know_more.setVisibility(View.VISIBLE);
						}
						searchKnowAdapter = new SearchKnowAdapter(getActivity(),
								searchKnowList);
						lv_know.setAdapter(searchKnowAdapter);
					} else {
						rl_know.setVisibility(View.GONE);
					}
					// The host is told there is nothing only when all seven keys are absent. A
					// response where every array is present but empty shows seven empty sections
					// and sends no callback.
					if (knowArr == null && onlineclassArr == null
							&& analogyArr == null
							&& FamousteacherClassArr == null
							&& UserVideoArr == null && teacherArr == null
							&& UserArr == null) {
						// callBack is set in onAttach, which runs before any response can arrive.
						callBack.sendMessage(true);
					}
				} else {
					// Any result code other than 100 is passed to HttpUtils.handleCode together
					// with the whole response, and the sections are left untouched.
					HttpUtils.handleCode(result, getActivity(), response);
				}
			}
		};
		// The call returns at once; the handler above runs later, when the response or the failure
		// arrives.
		HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
	}

	/**
	 * 精选名师
	 */
	class SearchTeacherAdapter extends BaseAdapter {

		/**
		 * Holds the fragment's searchTeacherList itself, not a copy, so clearing that list also
		 * empties what this adapter sees.
		 */
		private List<SelectTeacherEntity> list;
		private Context context;

		public SearchTeacherAdapter(Context context,
				List<SelectTeacherEntity> list) {
			super();
			this.list = list;
			this.context = context;
		}

		/**
		 * Caps the rows at three. For example, a list of 7 gives 3, a list of 2 gives 2 and an
		 * empty list gives 0; the same rule is repeated in every adapter below.
		 */
		@Override
		public int getCount() {
			int count = 0;
			if (list.size() >= 3) {
				count = 3;
			} else {
				count = list.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Uses the row position as the id, because the entities provide no stable id here.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Standard holder pattern: the row layout is inflated and its views looked up only when
		 * there is no recycled view; otherwise the holder stored in the view's tag is reused.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_selectteacher, null);
				viewHolder = new ViewHolder();
				viewHolder.relative_teacher = (RelativeLayout) convertView
						.findViewById(R.id.relative_teacher);
				viewHolder.relative_head = (RelativeLayout) convertView
						.findViewById(R.id.relative_head);
				viewHolder.circle_head = (CircleImageView) convertView
						.findViewById(R.id.circle_head);
				viewHolder.text_name = (TextView) convertView
						.findViewById(R.id.text_name);
				viewHolder.text_tag = (TextView) convertView
						.findViewById(R.id.text_tag);
				viewHolder.text_explain = (TextView) convertView
						.findViewById(R.id.text_explain);
				viewHolder.text_price = (TextView) convertView
						.findViewById(R.id.text_price);
				viewHolder.text_basePrice = (TextView) convertView
						.findViewById(R.id.text_basePrice);
				viewHolder.image_limit = (ImageView) convertView
						.findViewById(R.id.image_limit);
				viewHolder.image_state = (ImageView) convertView
						.findViewById(R.id.image_state);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Builds the full image URL from preUri, the server path and a fixed suffix; the other
			// adapters do the same with their own suffixes.
			String teacherPhoto = preUri + list.get(position).getTeacherPhoto()
					+ "@90h_90w_0e";
			mImageLoader.displayImage(teacherPhoto, viewHolder.circle_head,
					mOptionsUserHeadImage);

			viewHolder.text_name.setText(list.get(position).getTeacherName());
			viewHolder.text_explain.setText(list.get(position).getVtag());
			viewHolder.text_tag.setText(list.get(position).getLevelName());
			// The price is concatenated as a double, so a price of 99 shows as "￥99.0起".
			viewHolder.text_price.setText("￥"
					+ list.get(position).getPrice() + "起");

			// The base price is shown, struck through across its whole text, only when it is above
			// the price. For example, base 120.0 against price 99.0 shows "￥120.0起" crossed out,
			// while equal prices hide it.
			if (list.get(position).getBasePrice() > list.get(position)
					.getPrice()) {
				viewHolder.text_basePrice.setVisibility(View.VISIBLE);
				String basePrice = "￥"
						+ list.get(position).getBasePrice() + "起";
				SpannableString spannableString = new SpannableString(basePrice);
				spannableString.setSpan(new StrikethroughSpan(), 0,
						basePrice.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.text_basePrice.setText(spannableString);
			} else {
				viewHolder.text_basePrice.setVisibility(View.GONE);
			}

			// A missing "preferential" reads as 0, which clears the badge; values outside 0 to 3
			// leave the image as it is.
			if (list.get(position).getPreferential() == 1) {
				// 限时优惠
				viewHolder.image_limit.setImageResource(R.mipmap.select_youhui);
			} else if (list.get(position).getPreferential() == 0) {
				// 无优惠
				viewHolder.image_limit.setImageResource(0);
			} else if (list.get(position).getPreferential() == 2) {
				// 热门课程
				viewHolder.image_limit.setImageResource(R.mipmap.select_remen);
			} else if (list.get(position).getPreferential() == 3) {
				// 每周公益课
				viewHolder.image_limit.setImageResource(R.mipmap.select_gongyi);
			}

			// A missing "status" reads as 0 and shows the offline icon; values other than 0 and 1
			// leave the icon unchanged.
			if (list.get(position).getStatus() == 1) {
				// 在线
				viewHolder.image_state.setImageResource(R.mipmap.select_online);
			} else if (list.get(position).getStatus() == 0) {
				// 离线
				viewHolder.image_state.setImageResource(R.mipmap.select_offline);
			}

			convertView.setClickable(true);
			// The listener is replaced on every bind, so a recycled row always opens the teacher
			// at its current position, and the teacherId goes to FamousTeacherHomepage.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int teacherId = list.get(position).getTeacherId();
					Intent intent = new Intent(context,
							FamousTeacherHomepage.class);
					intent.putExtra("teacherId", teacherId);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Holds the view lookups for one inflated row, stored in its tag; relative_head and
		 * relative_teacher are looked up but not used in getView.
		 */
		class ViewHolder {
			CircleImageView circle_head; // 头像
			TextView text_name, text_tag, text_explain, text_price,
					text_basePrice;
			ImageView image_limit, image_state;
			RelativeLayout relative_head, relative_teacher;
		}
	}

	/**
	 * 用户适配器（头像+姓名）
	 */
	class SearchUsersAdapter extends BaseAdapter {
		private Context ctx;
		/**
		 * The empty initializer is replaced by the constructor, which stores the fragment's own
		 * list.
		 */
		private List<SearchUserEntity> list = new ArrayList<>();

		public SearchUsersAdapter(Context ctx, List<SearchUserEntity> list) {
			super();
			this.ctx = ctx;
			this.list = list;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (list.size() >= 3) {
				count = 3;
			} else {
				count = list.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each user row shows the avatar and the highlighted name; tapping the row opens that
		 * user's home screen.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.item_search_users, null);
				viewHolder = new ViewHolder();
				viewHolder.cc_headImg = (CircleImageView) convertView
						.findViewById(R.id.cc_headImg);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// This full URL, suffix included, is the one passed on as the "userPhoto" extra when
			// the row is tapped.
			String ImgUri = preUri + list.get(position).getUserPhoto()
					+ "@90h_90w_0e";
			mImageLoader.displayImage(ImgUri, viewHolder.cc_headImg,
					mOptionsUserHeadImage);
			convertView.setClickable(true);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens UserHomeActivity with id, name, photo URL and intentType 1.
					Intent intent = new Intent(ctx, UserHomeActivity.class);
					intent.putExtra("userId", list.get(position).getUserId());
					intent.putExtra("userName", list.get(position)
							.getUserName());
					intent.putExtra("userPhoto", ImgUri);
					intent.putExtra("intentType", 1);
					startActivity(intent);
				}
			});

			// Passes the name and the query to Utils.highlight and shows the styled text it
			// returns; the title adapters below do the same.
			SpannableStringBuilder textString = Utils.highlight(
					list.get(position).getUserName(), searchString);
			viewHolder.tv_name.setText(textString);
			return convertView;
		}

		class ViewHolder {
			private CircleImageView cc_headImg;
			private TextView tv_name;
		}
	}

	/**
	 * 名师课堂适配器
	 */
	class SearchFamousTeacherClassAdapter extends BaseAdapter {
		private Context ctx;
		private List<SearchFamousteachersClassEntity> list = new ArrayList<>();

		/**
		 * Takes the fragment's teacher course list by reference, like the other adapters.
		 */
		public SearchFamousTeacherClassAdapter(
				Context ctx,
				List<SearchFamousteachersClassEntity> searchFamousTeacherClassList) {
			super();
			this.ctx = ctx;
			this.list = searchFamousTeacherClassList;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (list.size() >= 3) {
				count = 3;
			} else {
				count = list.size();
			}
			return count;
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
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(ctx,
						R.layout.item_search_famousteacherclass, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.video_img = (ImageView) convertView
						.findViewById(R.id.video_img);
				viewHolder.iv_xin = (ImageView) convertView
						.findViewById(R.id.iv_xin); // 星数
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			// Opens TeacherVideoDetialActivity with tvideoId, the author name and intentType 1;
			// the mock interview adapter opens the same screen with intentType 2.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx,
							TeacherVideoDetialActivity.class);
					intent.putExtra("tvideoId", list.get(position)
							.getTvideoId());
					intent.putExtra("intentType", 1);
					intent.putExtra("userName", list.get(position).getUserName());
					startActivity(intent);
				}
			});
			// The cover image comes from tvideoImg; the entity's videoImg and videoId are parsed
			// but not shown here.
			String ImgUri = preUri + list.get(position).getTvideoImg()
					+ "@110h_110w_0e";
			mImageLoader.displayImage(ImgUri, viewHolder.video_img,
					mOptionsVideoImage);

			SpannableStringBuilder textString = Utils.highlight(
					list.get(position).getTitle(), searchString);
			viewHolder.tv_title.setText(textString);
			// Only scores 1 to 5 have an icon and a score of 0 clears it. Other values set nothing.
			switch (list.get(position).getScore()) {
			case 0:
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
			}
			return convertView;
		}

		class ViewHolder {
			private TextView tv_title;
			private ImageView video_img, iv_xin;
		}
	}


	/**
	 * 百家问适配器
	 */
	class SearchUsersVideoAdapter extends BaseAdapter {

		/**
		 * Rows for user videos show the author's avatar and name, the video cover and the
		 * highlighted title.
		 */
		private Context ctx;
		private List<SearchUsersVideoEntity> list = new ArrayList<>();

		public SearchUsersVideoAdapter(Context ctx,
				List<SearchUsersVideoEntity> list) {
			super();
			this.ctx = ctx;
			this.list = list;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (list.size() >= 3) {
				count = 3;
			} else {
				count = list.size();
			}
			return count;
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
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.item_search_usersvideo, null);
				viewHolder = new ViewHolder();
				viewHolder.cc_headImg = (CircleImageView) convertView
						.findViewById(R.id.cc_headImg);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.video_name = (TextView) convertView
						.findViewById(R.id.video_name);
				viewHolder.img_video = (ImageView) convertView
						.findViewById(R.id.img_video);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			convertView.setClickable(true);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Every row opens VideoDetailInterviewActivity, and type decides only the
					// intentType extra: type 1 sends 2, type 2 sends 1, and any other type sends
					// no intentType.
					int type = list.get(position).getType();
					Intent intent;
					intent = new Intent(ctx,
							VideoDetailInterviewActivity.class);
					intent.putExtra("videoId", list.get(position).getVideoId());
					intent.putExtra("videoImg", list.get(position).getVideoImg());
					if (type == 1) {
						// 百家问
						intent.putExtra("intentType", 2);
					} else if (type == 2) {
						// 用户视频
						intent.putExtra("intentType", 1);
					}
					startActivity(intent);
				}
			});
			// Two images are loaded per row: the avatar with the avatar options and the cover with
			// the video options, each with its own suffix.
			String ImgUri = preUri + list.get(position).getUserPhoto()
					+ "@62h_62w_0e";
			mImageLoader.displayImage(ImgUri, viewHolder.cc_headImg,
					mOptionsUserHeadImage);

			String imgUri = preUri + list.get(position).getVideoImg()
					+ "@110h_110w_0e";
			mImageLoader.displayImage(imgUri, viewHolder.img_video,
					mOptionsVideoImage);

			SpannableStringBuilder textString = Utils.highlight(
					list.get(position).getTitle(), searchString);
			viewHolder.video_name.setText(textString);
			viewHolder.tv_name.setText(list.get(position).getUserName());
			return convertView;
		}

		class ViewHolder {
			private CircleImageView cc_headImg;
			private TextView tv_name, video_name;
			private ImageView img_video;
		}
	}

	/**
	 * 模拟面试适配器
	 */
	class SearchAnalogyExamAdapter extends BaseAdapter {

		/**
		 * Adapter for mock interviews; its rows look like the teacher course rows but show the
		 * score as text.
		 */
		private Context ctx;
		private List<SearchInterviewEntity> list = new ArrayList<>();

		public SearchAnalogyExamAdapter(Context ctx,
				List<SearchInterviewEntity> searchInterviewList) {
			super();
			this.ctx = ctx;
			this.list = searchInterviewList;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (list.size() >= 3) {
				count = 3;
			} else {
				count = list.size();
			}
			return count;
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
			ViewHolder viewHolder;
			if (convertView == null) {
				// Reuses the teacher course row layout and also looks up tv_fenshu in it; its
				// iv_xin view is never set by this adapter.
				convertView = View.inflate(ctx,
						R.layout.item_search_famousteacherclass, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.tv_fenshu = (TextView) convertView
						.findViewById(R.id.tv_fenshu);
				viewHolder.video_img = (ImageView) convertView
						.findViewById(R.id.video_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike the teacher course adapter, this also sends the cover path as
					// "videoImg" and uses intentType 2.
					Intent intent = new Intent();
					intent.setClass(ctx, TeacherVideoDetialActivity.class);
					intent.putExtra("tvideoId", list.get(position)
							.getTvideoId());
					intent.putExtra("videoImg", list.get(position)
							.getTvideoImg());
					intent.putExtra("intentType", 2);
					intent.putExtra("userName", list.get(position).getUserName());
					startActivity(intent);
				}
			});
			// The thumbnail comes from tvideoImg, the same field that is sent as "videoImg" on
			// click.
			String ImgUri = preUri + list.get(position).getTvideoImg()
					+ "@110h_110w_0e";
			mImageLoader.displayImage(ImgUri, viewHolder.video_img,
					mOptionsVideoImage);

			SpannableStringBuilder textString = Utils.highlight(
					list.get(position).getTitle(), searchString);
			viewHolder.tv_title.setText(textString);
			// Shows the raw integer score after the label, for example a score of 85 gives
			// "分数：85"; a missing score shows 0.
			viewHolder.tv_fenshu.setText("分数："
					+ list.get(position).getScore());
			return convertView;
		}

		class ViewHolder {
			private TextView tv_title;
			private TextView tv_fenshu;
			private ImageView video_img;
		}
	}

	/**
	 * 名师网络课堂适配器
	 */
	class SearchOnlineClassAdapter extends BaseAdapter {

		/**
		 * Online class rows show the teacher's photo, name and level together with the class cover
		 * and highlighted title.
		 */
		private Context ctx;
		private List<SearchOnlineClassEntity> list = new ArrayList<>();

		public SearchOnlineClassAdapter(Context ctx,
				List<SearchOnlineClassEntity> list) {
			super();
			this.ctx = ctx;
			this.list = list;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (list.size() >= 3) {
				count = 3;
			} else {
				count = list.size();
			}
			return count;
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
			ViewHolder viewHolder;
			if (convertView == null) {
				// Reuses the user video row layout and also fills its tv_tag with the teacher's
				// level name.
				convertView = View.inflate(ctx, R.layout.item_search_usersvideo, null);
				viewHolder = new ViewHolder();
				viewHolder.cc_headImg = (CircleImageView) convertView
						.findViewById(R.id.cc_headImg);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.video_name = (TextView) convertView
						.findViewById(R.id.video_name);
				viewHolder.img_video = (ImageView) convertView
						.findViewById(R.id.img_video);
				viewHolder.tv_tag = (TextView) convertView
						.findViewById(R.id.tv_tag);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			convertView.setClickable(true);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends the entry's "id" under the key "videoId"; no other extra is passed.
					Intent intent = new Intent(ctx,VideoOnLineActivity.class);
					intent.putExtra("videoId", list.get(position).getId());
					startActivity(intent);
				}
			});
			// The teacher photo uses the avatar options and the class cover uses the video
			// options, with the same suffixes as the user video rows.
			String ImgUri = preUri + list.get(position).getTeacherPhoto() + "@62h_62w_0e";
			mImageLoader.displayImage(ImgUri, viewHolder.cc_headImg,
					mOptionsUserHeadImage);

			String vImgUri = preUri + list.get(position).getVideoImg() + "@110h_110w_0e";
			mImageLoader.displayImage(vImgUri, viewHolder.img_video,
					mOptionsVideoImage);

			SpannableStringBuilder textString = Utils.highlight(
					list.get(position).getTitle(), searchString);
			viewHolder.video_name.setText(textString);
			viewHolder.tv_name.setText(list.get(position).getTeacherName());
			viewHolder.tv_tag.setText(list.get(position).getLevelName());
			return convertView;
		}

		class ViewHolder {
			private CircleImageView cc_headImg;
			private TextView tv_name, video_name,tv_tag;
			private ImageView img_video;
		}
	}

	/**
	 * 智道适配器
	 */
	class SearchKnowAdapter extends BaseAdapter {

		/**
		 * Q&A rows show only the highlighted question title.
		 */
		private Context ctx;
		private List<SearchKnowEntity> list = new ArrayList<>();

		public SearchKnowAdapter(Context ctx,
				List<SearchKnowEntity> searchKnowList) {
			super();
			this.ctx = ctx;
			this.list = searchKnowList;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (list.size() >= 3) {
				count = 3;
			} else {
				count = list.size();
			}
			return count;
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
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(ctx,
						R.layout.item_search_know, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.textView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses getActivity() rather than ctx; the two are the same object, because the
					// fragment built this adapter with getActivity().
					Intent intent = new Intent(getActivity(), KnowDetialActivity.class);
					intent.putExtra("problemId", list.get(position).getId());
					startActivity(intent);
				}
			});

			SpannableStringBuilder textString = Utils.highlight(
					list.get(position).getTitle(), searchString);
			viewHolder.textView.setText(textString);
			return convertView;
		}

		class ViewHolder {
			private TextView textView;
		}
	}


	/**
	 * Precondition: the host activity must implement NothingCallBack, or this cast throws
	 * ClassCastException when the fragment is attached.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callBack = (NothingCallBack) getActivity();
	}

	/**
	 * Set once in onAttach and used only by the response handler, when every result array is
	 * missing.
	 */
	private NothingCallBack callBack;
	/**
	 * The host activity implements this; the only call here passes true, meaning the search
	 * returned none of the seven categories.
	 */
	public interface NothingCallBack {
		void sendMessage(boolean isNothing);
	}
}
