/*
 * Shows a paged grid of hot videos and lets the user narrow it to a subcategory chosen from a
 * drop-down filter panel. onCreate builds the views, the image options and the pull-to-refresh
 * control, then requests page 1 of the hot list. Each response fills the shared list, and
 * HotAdapter copies it into the grid; pulling down reloads page 1 and pulling up asks for the next
 * page. The fields flag and typeId decide whether refreshes hit the hot endpoint or the
 * per-subcategory endpoint. They are set once a subcategory cell in TypeAdapter is tapped.
 */
package com.mivarex.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivarex.R;
import com.mivarex.entity.ArtTypeEntity;
import com.mivarex.entity.HotEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.view.GridViewForScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotActivity extends Activity {
	
	private static final String TAG = "HotActivity";
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsHotHeadImage;
	private DisplayImageOptions mOptionsHotBgImage;
	/**
	 * Image base prefix from the latest successful response; HotAdapter puts it in front of every
	 * photo and cover path.
	 */
	private String preUri;
	/**
	 * Page numbers echoed by the last successful response. Both start at 0, so a pull-up before
	 * any response arrives takes the last-page branch.
	 */
	private int currPage,totalPages;//当前页面
	private String jsonString;
	private ImageView image_filter,image_wudao,image_qiyue,image_xiju,image_shengyue;
	private PopupWindow popup_search;
	private GridViewForScrollView gridView,gridView_hot;
	private ImageView image_back;
	/**
	 * Message 0 ends the pull-to-refresh animation. It is posted, so it runs after the current
	 * listener callback returns.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				scroll_hot.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Next page to request; pull-up raises it, pull-down and a subcategory pick reset it to 1, and
	 * a failed load-more rolls it back.
	 */
	private int page =1;
	/**
	 * Top-level category shown in the filter panel, 1 to 4, matching the four icons and the
	 * artList_1..artList_4 keys read by getData.
	 */
	private int artType = 1;
	private PullToRefreshScrollView scroll_hot;
	private HotAdapter adapter;
	/**
	 * False while browsing the hot list; set true once a subcategory is picked, after which
	 * refreshes query the detail endpoint with typeId.
	 */
	private boolean flag = false;
	private int typeId;
	
	/**
	 * All videos loaded so far across pages; cleared when a page-one response arrives.
	 */
	private List<HotEntity> list = new ArrayList<HotEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot);
		// Cached subcategory JSON; getData parses it again on every category switch.
		jsonString = SharedPrefer.getLittleArtType();//获取小分类的字符串
		
		initHotView();
		initAsyncImageLoader();
		initRefreshView();
		
		// Initial load: page 1 of the hot list, type 0 (replace), no subcategory.
		getHotInfoFromServer(1, 0,0,"appShow/hotVideoPaging");
	}
	
	/**初始化热门页面*/
	private void initHotView(){
		gridView_hot = (GridViewForScrollView) findViewById(R.id.gridView_hot);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		image_filter = (ImageView)findViewById(R.id.image_filter);
		initSearchView();
		
	}
	
	/**初始化筛选的弹出框*/
	private void initSearchView(){
		//获取屏幕的宽高
		DisplayMetrics metrics = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metrics);  
        
		// The panel spans the full screen width and wraps its height. The background drawable with
		// outside-touchable lets a tap outside the panel dismiss it. Focusable lets it take input.
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_search, null);
		int width = metrics.widthPixels;
		int height = LayoutParams.WRAP_CONTENT;
		popup_search = new PopupWindow(view, width, height);
		popup_search.setBackgroundDrawable(new BitmapDrawable());
		popup_search.setOutsideTouchable(true);
		popup_search.setFocusable(true);
		image_wudao = (ImageView)view.findViewById(R.id.image_wudao);
		// The first icon starts selected to match artType = 1 and the getData(1) call below.
		image_wudao.setSelected(true);
		image_qiyue = (ImageView)view.findViewById(R.id.image_qiyue);
		image_xiju  = (ImageView)view.findViewById(R.id.image_xiju);
		image_shengyue = (ImageView)view.findViewById(R.id.image_shengyue);
		gridView = (GridViewForScrollView) view.findViewById(R.id.gridView);
		
		// Fills the subcategory grid with category 1 before the panel is first shown.
		getData(1);
		
		image_wudao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each of the four icon listeners follows the same steps: store its category
				// number, select only its own icon, and rebuild the subcategory grid for that
				// category.
				artType = 1;
				image_wudao.setSelected(true);
				image_qiyue.setSelected(false);
				image_xiju.setSelected(false);
				image_shengyue.setSelected(false);
			
				getData(artType);
			}
		});
		image_qiyue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				artType = 2;
				image_wudao.setSelected(false);
				image_qiyue.setSelected(true);
				image_xiju.setSelected(false);
				image_shengyue.setSelected(false);
				getData(artType);
			}
		});
		image_xiju.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				artType = 3;
				image_wudao.setSelected(false);
				image_qiyue.setSelected(false);
				image_xiju.setSelected(true);
				image_shengyue.setSelected(false);
				getData(artType);
			}
		});
		image_shengyue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				artType = 4;
				image_wudao.setSelected(false);
				image_qiyue.setSelected(false);
				image_xiju.setSelected(false);
				image_shengyue.setSelected(true);
				getData(artType);
			}
		});
		image_filter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the panel anchored just below the filter icon.
				popup_search .showAsDropDown(v);
			}

		});
	}
	
	
	/**初始化配置文件*/
	private void initAsyncImageLoader(){
		mImageLoader = ImageLoader.getInstance();
		
		// Avatar options: the default head picture stands in while loading, for an empty URI and
		// on failure. Images are cached on disk only, not in memory, and shown unrounded (radius
		// 0).
		mOptionsHotHeadImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_content_item_default_head_pic)  //默认loading图片
				.showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic) //路径为空时显示的图片
				.showImageOnFail(R.mipmap.main_content_item_default_head_pic).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true)
				.build();
		
		// Cover options: only a loading placeholder is set, so an empty URI or a failure falls
		// back to the loader's defaults. Decoding is subsampled by powers of two.
		mOptionsHotBgImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_item_default_fang) //默认loading图片
				.cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default
				.displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true)
				.build();
	
	}
	
	/**初始化下拉刷新控件*/
	private void initRefreshView(){
		scroll_hot = (PullToRefreshScrollView) findViewById(R.id.scroll_hot);
		// BOTH enables pull-down (reload page 1) and pull-up (load next page).
		scroll_hot.setMode(Mode.BOTH);
		scroll_hot.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull-down always restarts at page 1 with type 0, so the success handler clears
				// the list. It stays on whichever endpoint flag currently selects.
				page = 1;
				if(flag == false){
					getHotInfoFromServer(page, 0, 0, "appShow/hotVideoPaging");
				}else{
					getHotInfoFromServer(page, 0, typeId, "appShow/detailVideoPaging");
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// If the last response already reached the final page, the user gets a toast and
				// the spinner is stopped, with no request. Example: currPage 3 and totalPages 3
				// end here.
				if(currPage >= totalPages){
					Toast.makeText(HotActivity.this, "已经是最后一页啦", Toast.LENGTH_SHORT).show();
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
				}else{
					// The spinner is stopped at once, before the next page is requested. page is
					// raised first so the request asks for, say, page 4 after page 3.
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
					page ++;
					if(flag == false){
						getHotInfoFromServer(page, 1, 0, "appShow/hotVideoPaging");
					}else{
						getHotInfoFromServer(page, 1, typeId, "appShow/detailVideoPaging");
					}
				}
				
			}
		});
		
		adapter = new HotAdapter();
		gridView_hot.setAdapter(adapter);
		
	}
	
	/**从服务器获取数据*/
	private void getHotInfoFromServer(final int page,final int type,int typeId,String uri){
		// Request body: the hot endpoint needs only currPage, the detail endpoint also needs the
		// subcategory id under "type". type is 0 for a reload and 1 for load-more. It is captured
		// for the callbacks together with the requested page.
		JSONObject jsonObject = new JSONObject();
		try {
			if("appShow/hotVideoPaging".equals(uri)){
				jsonObject.put("currPage",page);//第几页
			}else if("appShow/detailVideoPaging".equals(uri)){
				jsonObject.put("type",typeId);//分类
				jsonObject.put("currPage",page);//第几页
			}
			
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());

			AsyncHttpClient client = new AsyncHttpClient();
			// A 3000 ms timeout. The call is async, so the handler methods below run later, when
			// the response or failure arrives.
			client.setTimeout(3000);
			client.post("https://server.example/api/" + uri, params, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.e(TAG, "热门error："+errorResponse);
					// A failed load-more gives back the page increment so the next pull-up asks
					// for the same page again. Example: page 4 fails and page goes back to 3. The
					// check skips the rollback if page has since changed, for example by a
					// pull-down reset to 1.
					if(type == 1 && HotActivity.this.page == page){
						HotActivity.this.page = page - 1;
					}
					Toast.makeText(HotActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
					scroll_hot.onRefreshComplete();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "response热门："+response);
					// Result codes choose one of three branches: store the data, try an automatic
					// login again, or clear the stored credentials and open the login screen. Any
					// other code falls through with no action.
					if(response.optInt("result") == 100){
						preUri = response.optString("preUri");
						currPage = response.optInt("currPage");
						totalPages = response.optInt("totalPages");
						// A response for page 1 (or 0) replaces the list; later pages append to
						// it.
						if(currPage <= 1){
							list.clear();
						}
						JSONArray arr = response.optJSONArray("list");
						if(arr != null){
							for(int i=0;i<arr.length();i++){
								JSONObject obj = arr.optJSONObject(i);
								HotEntity entity = new HotEntity();
								entity.setVideoUri(obj.optString("videoUri"));
								entity.setVideoImg(obj.optString("videoImg"));
								entity.setVideoId(obj.optInt("videoId"));
								entity.setClickNum(obj.optInt("clickNum"));
								entity.setNickName(obj.optString("nickName"));
								entity.setUserId(obj.optInt("userId"));
								entity.setUserPhoto(obj.optString("userPhoto"));
								list.add(entity);
							}
							// The adapter receives the whole accumulated list. Since lists is
							// cleared first, both type 0 and type 1 end with lists holding every
							// entry of list in order.
							adapter.setData(list,type);
							adapter.notifyDataSetChanged();
							scroll_hot.onRefreshComplete();
						}
					}else if(response.optInt("result") == 400){
						// Starts an automatic login again with the stored user id and token and
						// stops the spinner. The page is not requested again here.
						AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
						SharedPrefer.getResultCode();
						scroll_hot.onRefreshComplete();
					}else if(response.optInt("result") == 401){
						Toast.makeText(HotActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
						// Stored user id, head URL and ak are overwritten with "0" and the default
						// art type is set to 1 before the login screen opens.
						SharedPrefer.saveUserId("0");
						SharedPrefer.saveUserHeadUrl("0");
						SharedPrefer.saveUserAk("0");
						SharedPrefer.saveDefaultArtTyped(1);
						Intent intent = new Intent(HotActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Grid adapter with its own copy of the entries, so the grid only changes when setData and
	 * notifyDataSetChanged run.
	 */
	class HotAdapter extends BaseAdapter{
		private List<HotEntity> lists = new ArrayList<HotEntity>();
		
		/**
		 * Only 0 and 1 are passed. Any other type would leave lists empty, because it is cleared
		 * unconditionally.
		 */
		private void setData(List<HotEntity> list, final int type){
			lists.clear();
			if(type == 0){
				lists.addAll(0, list);
			}else if(type == 1){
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = LayoutInflater.from(HotActivity.this).inflate(R.layout.item_hot, null);
				viewHolder = new ViewHolder();
				viewHolder.image_hot_bg = (ImageView)convertView.findViewById(R.id.image_hot_bg);
				viewHolder.circle_head = (CircleImageView)convertView.findViewById(R.id.circle_head);
				viewHolder.text_num = (TextView)convertView.findViewById(R.id.text_num);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Full image URLs are preUri + stored path + a fixed suffix; the cover URL is kept so
			// it can be passed on to the detail screen.
			String userPhoto = preUri+lists.get(position).getUserPhoto()+"@80h_80w_0e";
			mImageLoader.displayImage(userPhoto, viewHolder.circle_head, mOptionsHotHeadImage);
			final String videoImg = preUri+lists.get(position).getVideoImg()+"@346h_346w_0e";
			mImageLoader.displayImage(videoImg, viewHolder.image_hot_bg, mOptionsHotBgImage);
			// Play count shortened by parseNum, then followed by the "plays" label.
			viewHolder.text_num.setText(parseNum(lists.get(position).getClickNum())+"次播放");
			viewHolder.image_hot_bg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HotActivity.this, VideoDetailInterviewActivity.class);
					// Each tap reads the entry at this row's position and opens the video detail
					// screen with its id, cover URL, nickname and intentType 2.
					intent.putExtra("videoId", lists.get(position).getVideoId());
					intent.putExtra("videoImg", videoImg);
					intent.putExtra("userName", lists.get(position).getNickName());
					intent.putExtra("intentType", 2);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			ImageView image_hot_bg;
			TextView text_num;
			CircleImageView circle_head;
		}
	}
	
	/** 对数字进行处理 */
	public String parseNum(int num) {
		// The digit count of the decimal string decides the format. 1234 has 4 digits and becomes
		// 1.234 formatted "#.0", giving "1.2k". 12345 has 5 digits and becomes 1.2345, giving
		// "1.2w". 999 and 123456 are returned unchanged.
		String numString = String.valueOf(num);
		int i = numString.length();
		String s;
		if (i == 4) {
			double d = num / 1000.0;
			DecimalFormat df = new DecimalFormat("#.0");
			s = df.format(d) + "k";
		} else if (i == 5) {
			double d = num / 10000.0;
			DecimalFormat df = new DecimalFormat("#.0");
			s = df.format(d) + "w";
		} else {
			s = "" + num;
		}
		return s;
	}
	
	
	private void getData(int artType){
		try {
			// The cached JSON is parsed afresh on each call. If it is not valid JSON, the
			// exception is printed and the grid keeps its old adapter.
			final JSONObject jsonObject = new JSONObject(jsonString);
			// list_type is emptied and refilled in place; the TypeAdapter built below holds this
			// same list object.
			if(list_type != null){
				list_type.clear();
			}
			if(artType == 1){
				JSONArray arr1 = jsonObject.optJSONArray("artList_1");
				for(int i=0;i<arr1.length();i++){
					JSONObject obj = arr1.optJSONObject(i);
					ArtTypeEntity entity = new ArtTypeEntity();
					entity.setName(obj.optString("name"));
					entity.setId(obj.optInt("id"));
					list_type.add(entity);
				}
			}else if(artType == 2){
				JSONArray arr1 = jsonObject.optJSONArray("artList_2");
				for(int i=0;i<arr1.length();i++){
					JSONObject obj = arr1.optJSONObject(i);
					ArtTypeEntity entity = new ArtTypeEntity();
					entity.setName(obj.optString("name"));
					entity.setId(obj.optInt("id"));
					list_type.add(entity);
				}
			}else if(artType == 3){
				JSONArray arr1 = jsonObject.optJSONArray("artList_3");
				for(int i=0;i<arr1.length();i++){
					JSONObject obj = arr1.optJSONObject(i);
					ArtTypeEntity entity = new ArtTypeEntity();
					entity.setName(obj.optString("name"));
					entity.setId(obj.optInt("id"));
					list_type.add(entity);
				}
			}else if(artType == 4){
				JSONArray arr1 = jsonObject.optJSONArray("artList_4");
				for(int i=0;i<arr1.length();i++){
					JSONObject obj = arr1.optJSONObject(i);
					ArtTypeEntity entity = new ArtTypeEntity();
					entity.setName(obj.optString("name"));
					entity.setId(obj.optInt("id"));
					list_type.add(entity);
				}
			}
			
			// A new adapter is set each time so the grid shows the refilled list.
			TypeAdapter adapter = new TypeAdapter(list_type);
			gridView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Subcategories of the current artType, shared by getData and every TypeAdapter.
	 */
	List<ArtTypeEntity> list_type = new ArrayList<ArtTypeEntity>();
	/**
	 * Cells show subcategory names. A tap switches the main grid to that subcategory.
	 */
	class TypeAdapter extends BaseAdapter{
		
		private List<ArtTypeEntity> list;
		
		public TypeAdapter(List<ArtTypeEntity> list) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = LayoutInflater.from(HotActivity.this).inflate(R.layout.item_fabu, null);
				viewHolder = new ViewHolder();
				viewHolder.text_type = (TextView)convertView.findViewById(R.id.text_type);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text_type.setText(list.get(position).getName());
			viewHolder.text_type.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking a subcategory switches all later refreshes to the detail endpoint
					// with this id. It reloads page 1 with type 0 so the list is replaced, then
					// closes the panel.
					typeId = list.get(position).getId();
					page = 1;
					getHotInfoFromServer(page, 0, typeId, "appShow/detailVideoPaging");
					popup_search.dismiss();
					flag = true;
				}
			});
			
			return convertView;
			
		}

		class ViewHolder{
			TextView text_type;
		}
	}
}
