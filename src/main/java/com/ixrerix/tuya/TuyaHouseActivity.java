/*
 * Shows a grid of background pictures and returns the one the user picks. onCreate reads the
 * "fromHeKa" extra to choose one of two remote list files and posts to it. From the response it
 * parses a "from=to" range and appends one entity per number to mOnlineTuyaList, the list the
 * adapter reads, then notifies the adapter. Tapping a tile asks for confirmation, then returns the
 * full picture URL under "tuyaPicUrl" with result code 1 and finishes.
 */
package com.ixrerix.tuya;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mivarex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrerix.model.TuyaEntity;
import com.ixrerix.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 彩涂房界面
 * 
 */
public class TuyaHouseActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "TuyaHouseActivity";
	/**
	 * Both list files are parsed the same way: the second '#'-separated field must read like
	 * "900=929".
	 */
	private static String TuyaListUrl = Constants.URL + "download/bjlist.txt";
	private static String HeKaListUrl = Constants.STAR_URL + "download/hekalist.txt";
	private boolean mFromHeka =  false;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsDisPlayImageNoCache;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mTuyaHouseGv;
	private TuyaHouseAdapter mTuyaHouseAdapter;
	/**
	 * Shared by the list builders, which only append, and the adapter, which holds this same
	 * instance.
	 */
	private List<TuyaEntity> mOnlineTuyaList = new ArrayList<TuyaEntity>();
	private String mSelectedTuyaUrl;
	
	/**
	 * Message what 0 scrolls the grid back to its first item.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Log.e(TAG, "kbg, set selection");
				mTuyaHouseGv.setSelection(0);
				break;
			default:
				break;
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuya_house);
		initAsyncImageLoader();
		mFromHeka = getIntent().getBooleanExtra("fromHeKa", false);
		// The request starts before initTuyaHouseView creates the adapter. Its callbacks arrive
		// through the main looper after onCreate returns, so the adapter exists when they notify
		// it.
		if (mFromHeka) {
			getHeKaHouseListFromQiniu();
		} else {
			getTuyaHouseListFromQiniu();
		}
		initTuyaHouseView();
	}
	
	private void initTuyaHouseView() {
		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(this);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.tuya_house_pull_gv);
		// With the mode disabled, pull gestures do not fire the refresh listener below.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				Toast.makeText(TuyaHouseActivity.this, "Pull Down!", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
			}
		});
		mTuyaHouseGv = mPullRefreshGridView.getRefreshableView();
		mTuyaHouseAdapter = new TuyaHouseAdapter();
		mTuyaHouseAdapter.setSource(mOnlineTuyaList);
		mTuyaHouseGv.setAdapter(mTuyaHouseAdapter);
		mTuyaHouseGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The picture URL is the prefix plus the file name, for example the first prefix
				// plus "bj_5.jpg". Unlike the grid thumbnails, it has no resize query.
				mSelectedTuyaUrl = mOnlineTuyaList.get(position).getPrePhotoUri() + mOnlineTuyaList.get(position).getUri(); 
				AlertDialog backAlertDialog = new AlertDialog.Builder(TuyaHouseActivity.this)
						.setMessage("你确认选中当前背景吗？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent();
								intent.putExtra("tuyaPicUrl", mSelectedTuyaUrl);
								// The caller sees result code 1 and reads the URL from the
								// "tuyaPicUrl" extra.
								setResult(1,intent);
								finish();
							}
						}).create();
				backAlertDialog.show();
			}
		});
	}
	
	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		// Loading, empty-URI and failure states all show the same placeholder. Images are cached
		// on disk but not in memory, and each view is reset before a new load.
		mOptionsDisPlayImageNoCache = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tuya_grid_2_column_default)
				.showImageForEmptyUri(R.drawable.tuya_grid_2_column_default)
				.showImageOnFail(R.drawable.tuya_grid_2_column_default)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true)
				.build();
	}
	
	private class TuyaHouseAdapter extends BaseAdapter {
		private List<TuyaEntity> mSrc;
		
		public void setSource(List<TuyaEntity> src) {
			mSrc = src;
		}
		
		@Override
		public int getCount() {
			return mSrc.size();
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
			final View retval;
				retval = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.tuya_house_view_item, null);
			final RelativeLayout deleteRl = (RelativeLayout) retval.findViewById(R.id.delete_tuya_rl);
			ImageView tuyaIv = (ImageView) retval.findViewById(R.id.tuya_pic_iv);
			String tuyaPicUrl = mSrc.get(position).getPrePhotoUri() + mSrc.get(position).getUri();
			// Requests the image with a query carrying width 325 and height 446, so tiles load a
			// reduced copy.
			mImageLoader.displayImage (
					tuyaPicUrl + "?imageView2/1/w/325/h/446", 
					tuyaIv,
					mOptionsDisPlayImageNoCache);
			// The delete overlay in the item layout is hidden on every tile.
			deleteRl.setVisibility(View.GONE);
			return retval;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Only the in-memory cache is cleared here; the disk cache set in the options survives.
		mImageLoader.clearMemoryCache();
	}
	
	// 获取彩涂房列表   
	private void getTuyaHouseFromQiniu(int from, int to) {
		for (int i = from; i <= to; i++) {
			TuyaEntity entity = new TuyaEntity();
			entity.setPrePhotoUri("http://cdn-a.example/");
			entity.setUri("bj_" + i + ".jpg");
			mOnlineTuyaList.add(entity);
		}
		mTuyaHouseAdapter.notifyDataSetChanged();
	}
	
	private void getTuyaHouseListFromQiniu() {
		Log.i(TAG, "kbg, getTuyaHouseListFromQiniu");
		AsyncHttpClient client = new AsyncHttpClient();
		// After 10000 ms without a response the request fails and onFailure builds the fallback
		// range.
		client.setTimeout(10000);
		client.post(TuyaListUrl, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.i(TAG, "kbg, onFailure");
				// A network or HTTP failure uses 900 to 929.
				getTuyaHouseFromQiniu(900, 929);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					// For a response "list#3=40", tmp[1] is "3=40", so from is 3 and to is 40. A
					// missing '#' or '=', or a non-numeric part, throws and falls back to 1 to 30.
					String[] tmp = responseString.trim().split("#");
					String from = tmp[1].split("=")[0];
					String to = tmp[1].split("=")[1];
					getTuyaHouseFromQiniu(Integer.valueOf(from),  Integer.valueOf(to));
				} catch (Exception e) {
					e.printStackTrace();
					getTuyaHouseFromQiniu(1, 30);
				}
			}
		});
	}
	
	// 获取和卡房列表
	private void getHeKaHouseFromQiniu(int from, int to) {
		// Same inclusive loop as the other builder, but the number goes after the prefix's hk_
		// part, so 5 gives hk_5.jpg.
		for (int i = from; i <= to; i++) {
			TuyaEntity entity = new TuyaEntity();
			entity.setPrePhotoUri("http://cdn-b.example/hk_");
			entity.setUri(i + ".jpg");
			mOnlineTuyaList.add(entity);
		}
		mTuyaHouseAdapter.notifyDataSetChanged();
	}
		
	private void getHeKaHouseListFromQiniu() {
		Log.i(TAG, "kbg, getHeKaHouseListFromQiniu");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10000);
		client.post(HeKaListUrl, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.i(TAG, "kbg, onFailure");
				// The failure fallback matches the other list, 900 to 929.
				getHeKaHouseFromQiniu(900, 929);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					String[] tmp = responseString.trim().split("#");
					String from = tmp[1].split("=")[0];
					String to = tmp[1].split("=")[1];
					getHeKaHouseFromQiniu(Integer.valueOf(from),  Integer.valueOf(to));
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure here falls back to a smaller range, 1 to 6.
					getHeKaHouseFromQiniu(1, 6);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		default:
			break;
		}
	}
}
