/*
 * Lets the user pick a place and hands it back to the activity that started this screen. On
 * creation it asks the Baidu place search for places near the stored latitude and longitude. Each
 * later edit of the search box instead asks Baidu's suggestion service for the typed text. Both
 * replies refill the shared mBaoLiaoLocList, which the inner adapter shows as a name line and a
 * second detail line. Tapping a row finishes the activity with result code 20 and that row's name,
 * latitude and longitude as string extras.
 */
package com.ixrerix.quan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivarex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrerix.utils.SharedPrefer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaBaoLiaoLocListActivity extends Activity implements View.OnClickListener {
	private static final String TAG = FaBaoLiaoLocListActivity.class.getSimpleName();

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsUserHeadUrlDisPlayImage;

	/**
	 * Only what 0 is handled, and it just ends the list's refresh indicator.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mFollowPullRefreshListView.onRefreshComplete();
				break;
			}
		}
	};

	private PullToRefreshListView mFollowPullRefreshListView;
	private FollowContentAdapter mFollowContentAdapter;
	/**
	 * Backing data for the adapter. It is cleared and refilled only inside the two request
	 * callbacks, each of which then calls notifyDataSetChanged.
	 */
	private List<BaoLiaoLocListEntity> mBaoLiaoLocList = new ArrayList<BaoLiaoLocListEntity>();

	private EditText mSearchLocEt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabaoliao_loc_list);
		initAsyncImageLoader();
		initStarNewsView();
	}

	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		// Every loading, empty or failed image shows the default head picture. Images are cached
		// on disk only, and a corner radius of 0 gives square corners.
		mOptionsUserHeadUrlDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_default_head_pic).showImageForEmptyUri(R.drawable.user_default_head_pic)
				.showImageOnFail(R.drawable.user_default_head_pic).cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true).build();
	}

	private void initStarNewsView() {
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(this);

		mSearchLocEt = (EditText) findViewById(R.id.my_location_et);
		// The hint shows the stored address, so an empty box still shows where the user is.
		mSearchLocEt.setHint(SharedPrefer.getAddress());
		mSearchLocEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.e(TAG, "kbg, size:" + mSearchLocEt.length());
				// Each change that leaves text in the box starts a new suggestion request.
				// Clearing the box starts none, so the last list stays on screen.
				if(mSearchLocEt.length() > 0) {
					getLocationListFromBaiduByEditTextKey(mSearchLocEt.getText().toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mFollowPullRefreshListView = (PullToRefreshListView) findViewById(R.id.follow_pull_refresh_list);
		// DISABLED turns off pull gestures, so the refresh listener below is not reached by
		// pulling.
		mFollowPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mFollowPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				}
			}
		});
		mFollowPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "kbg, onItemClick, position:"+position+", id:"+id);
				String address;
				String latitude;
				String longitude;

				// position includes the pull-to-refresh header row
				BaoLiaoLocListEntity baoLiaoLocListEntity = mBaoLiaoLocList.get(position - 1);
				JSONObject jsonObject = baoLiaoLocListEntity.baoliaoLocJsonContent;
				address = jsonObject.optString("name");
				// Rows are only stored when their JSON has a location key. The typed-text row
				// carries "0" for both values, so picking it returns zero coordinates.
				latitude = jsonObject.optJSONObject("location").optString("lat");
				longitude = jsonObject.optJSONObject("location").optString("lng");

				Intent intent = new Intent();
				intent.putExtra("address", address);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				// The caller must check for result code 20 to read the address, latitude and
				// longitude extras.
				FaBaoLiaoLocListActivity.this.setResult(20, intent);
				FaBaoLiaoLocListActivity.this.finish();
			}
		});
		ListView actualListView = mFollowPullRefreshListView.getRefreshableView();

		mFollowContentAdapter = new FollowContentAdapter(this);
		actualListView.setAdapter(mFollowContentAdapter);

		getLocationListFromBaidu();
	}

	private void getLocationListFromBaidu() {
		String IC_APP = "YOUR_BAIDU_AK";
		String latitude = SharedPrefer.getLatitude();
		String longitude = SharedPrefer.getLongitude();
		// Searches 20 results within a 1000 radius of the stored position, with a fixed encoded
		// category query. For example, latitude "39.9" and longitude "116.4" give
		// location=39.9,116.4.
		String baiduUrl ="https://api.map.baidu.com/place/v2/search?&output=json&ak="+IC_APP+"&page_size=20&scope=1&query=%E6%88%BF%E5%9C%B0%E4%BA%A7%24%E8%B4%AD%E7%89%A9%24%E4%BC%91%E9%97%B2%E5%A8%B1%E4%B9%90%24%E4%BA%A4%E9%80%9A%E8%AE%BE%E6%96%BD%24%E5%85%AC%E5%8F%B8%E4%BC%81%E4%B8%9A%24%E9%A4%90%E9%A5%AE%24%E7%94%9F%E6%B4%BB%E5%A8%B1%E4%B9%90&radius=1000&location="+latitude+","+longitude;

		try {
			JSONObject jsonObject = new JSONObject();
			// The user id travels as a form field named requestData. All search settings are in
			// the URL query string.
			jsonObject.put("myUserId", SharedPrefer.getUserId());

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			Log.i(TAG, "kbg, send json xxx:"+ params.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			// Timeout is 10000 milliseconds.
			client.setTimeout(10000);
			client.post(baiduUrl, params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.i(TAG, "kbg, onFailure");
					// On failure the indicator stops and the current list is kept.
					mFollowPullRefreshListView.onRefreshComplete();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Log.i(TAG, "kbg, onSuccess, response:"+response);

					JSONArray locListArray = response.optJSONArray("results");
					// A missing or empty results array leaves the old list as it was and does not
					// stop the refresh indicator.
					if (locListArray != null && locListArray.length() > 0) {
						mBaoLiaoLocList.clear();

						JSONObject jsonObject;
						for(int i=0; i<locListArray.length(); i++) {
							jsonObject = (JSONObject) locListArray.opt(i);

							// Entries without a location are skipped, so the click handler can
							// always read one.
							if(jsonObject.has("location")) {
								BaoLiaoLocListEntity baoliaoLocListEntity = new BaoLiaoLocListEntity();
								baoliaoLocListEntity.baoliaoLocJsonContent = jsonObject;
								// For nearby results the second line is the place's address.
								baoliaoLocListEntity.location2 = jsonObject.optString("address");
								mBaoLiaoLocList.add(baoliaoLocListEntity);
							}
						}
						mFollowContentAdapter.notifyDataSetChanged();
						mFollowPullRefreshListView.onRefreshComplete();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getLocationListFromBaiduByEditTextKey(final String key) {
		String IC_APP = "YOUR_BAIDU_AK";
		// If encoding throws, the raw key is used unencoded. UTF-8 is a required Java charset, so
		// encoding normally succeeds; for example "a b" becomes "a+b".
		String encodedKey = key;
		try {
			encodedKey = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Sends the encoded text as q, with a fixed encoded region value.
		String baiduUrl ="https://api.map.baidu.com/place/v2/suggestion?region=%E5%85%A8%E5%9B%BD&output=json&ak="+IC_APP+"&q="+encodedKey;

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("myUserId", SharedPrefer.getUserId());

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			Log.i(TAG, "kbg, send json xxx:"+ params.toString());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(10000);
			client.post(baiduUrl, params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.i(TAG, "kbg, onFailure");
					mFollowPullRefreshListView.onRefreshComplete();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Log.i(TAG, "kbg, onSuccess, response:"+response);

					// Each keystroke sends its own request, and replies can arrive out of order. A
					// reply is used only if its key still matches the trimmed box text. For
					// example, typing "a" then "ab" sends two requests; a late reply for "a" is
					// dropped.
					if (!key.equals(mSearchLocEt.getText().toString().trim())) {
						return;
					}
					JSONArray locListArray = response.optJSONArray("result");
					// Unlike the nearby search, an empty result array still rebuilds the list. In
					// that case only the typed-text row remains.
					if (locListArray != null) {
						mBaoLiaoLocList.clear();

						// first entry is the typed text itself, without coordinates
						JSONObject jsonLocObj = new JSONObject();
						try {
							// Dummy coordinates give this row the same shape as real results, so
							// the click handler can read it the same way.
							jsonLocObj.put("lat", "0");
							jsonLocObj.put("lng", "0");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						JSONObject jsonObj = new JSONObject();
						try {
							jsonObj.put("name", key);
							jsonObj.put("location", jsonLocObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						BaoLiaoLocListEntity baoliaoLocListEntity = new BaoLiaoLocListEntity();
						baoliaoLocListEntity.baoliaoLocJsonContent = jsonObj;
						baoliaoLocListEntity.location2 = "";
						mBaoLiaoLocList.add(baoliaoLocListEntity);

						JSONObject jsonObject;
						for(int i=0; i<locListArray.length(); i++) {
							jsonObject = (JSONObject) locListArray.opt(i);

							if(jsonObject.has("location")) {
								BaoLiaoLocListEntity baoliaoLocListEntity2 = new BaoLiaoLocListEntity();
								baoliaoLocListEntity2.baoliaoLocJsonContent = jsonObject;
								// City and district are joined with no separator, so city "X" and
								// district "Y" give "XY". A missing key adds "".
								baoliaoLocListEntity2.location2 = jsonObject.optString("city") + jsonObject.optString("district");
								mBaoLiaoLocList.add(baoliaoLocListEntity2);
							}
						}
						mFollowContentAdapter.notifyDataSetChanged();
						mFollowPullRefreshListView.onRefreshComplete();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders mBaoLiaoLocList directly. Adapter positions start at 0 here, while the click
	 * listener's positions count the header row.
	 */
	private class FollowContentAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public FollowContentAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			// The row count always equals the shared list's size, so it follows each refill after
			// notifyDataSetChanged.
			return mBaoLiaoLocList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated once and keep their TextViews in a tag. Recycled rows reuse
			// that holder and skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fabaoliao_loc_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.location1 = (TextView) convertView.findViewById(R.id.location1_tv);
				viewHolder.location2 = (TextView) convertView.findViewById(R.id.location2_tv);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			BaoLiaoLocListEntity baoLiaoLocListEntity = mBaoLiaoLocList.get(position);
			JSONObject jsonObject = baoLiaoLocListEntity.baoliaoLocJsonContent;
			// The first line is the JSON name. For the typed-text row, that is the search text
			// itself.
			viewHolder.location1.setText(jsonObject.optString("name"));
			viewHolder.location2.setText(mBaoLiaoLocList.get(position).location2);

			return convertView;
		}

		private class ViewHolder {
			public TextView location1;
			public TextView location2;
		}
	}

	@Override
	public void onBackPressed() {
		Log.e(TAG, "kbg, onBackPressed");
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_iv:
				finish();
				break;
		}
	}

	/**
	 * Holds one list row. baoliaoLocJsonContent is the result object, or the built typed-text
	 * object, and is read for name and location. location2 is the ready-made detail text.
	 */
	public class BaoLiaoLocListEntity {
		public JSONObject baoliaoLocJsonContent;
		public String location2;
	}
}
