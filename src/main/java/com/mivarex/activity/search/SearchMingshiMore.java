/*
 * Shows the full list of teacher search results for the string in the "searchString" extra, one
 * page at a time. getInfoFromServer posts str, type 1 and currPage to appSearch/more. When the
 * result is 100 it stores hasMore and the page number, builds one SelectTeacherEntity per item
 * into searchTeacherList, and notifies the adapter that shares that list. The load listener asks
 * for page+1 only while hasMore is 1, and handler stops the refresh and load spinners on the main
 * thread. Each row shows the photo, name, tags, prices and badge icons, and tapping it opens
 * FamousTeacherHomepage with the teacher's id.
 */
package com.mivarex.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.activity.FamousTeacherHomepage;
import com.mivarex.entity.SelectTeacherEntity;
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

/***
 * 搜索名师更多
 */
public class SearchMingshiMore extends BaseActivity{
	private static final String TAG = "SearchMingshiMore";
	private ListView listview;
	private ImageView iv_back;
	private SearchMingshiAdapter searchMingshiAdapter;
	/**
	 * Holds the most recent struck-through base price built in getView. It is replaced for each
	 * row that needs one and is only read right after being built.
	 */
	private SpannableString spannableString;
	private String searchString;	
	private String preUri;
	private RefreshLayout refresh;
	/**
	 * Last page loaded successfully; loadData asks for page 1 itself, and load-more asks for the
	 * page after it only when the last response had hasMore 1.
	 */
	private int page=1;
	/**
	 * The last hasMore value from the server. Because it starts at 0, a load gesture before page 1
	 * has arrived shows the last-page toast instead of sending a request.
	 */
	private int hasMore=0;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsUserHeadImage;
	/**
	 * The adapter is given this same list, so entries appended in onSuccess become visible once
	 * notifyDataSetChanged runs. Nothing here ever removes entries.
	 */
	private List<SelectTeacherEntity> searchTeacherList = new ArrayList<SelectTeacherEntity>();
	
	/**
	 * what 0 clears the pull-to-refresh spinner and what 1 clears the load-more spinner.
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
		setContentView(R.layout.activity_mingshimore);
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
	 * Requests one page of teachers. currPage controls whether onFinish stops the load spinner,
	 * and on success it becomes page.
	 */
	public void getInfoFromServer(String searchString,final int currPage) {
		String uri = "appSearch/more";
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("str", searchString);
			// This activity sends type 1, while SearchKnowMore sends 5 to the same appSearch/more
			// path.
			jsonObject.put("type", 1);
			jsonObject.put("currPage", currPage);		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Utils.shortToast(SearchMingshiMore.this, "您的网络不给力哦！");
				Log.e(TAG, "SearchMingshiMore:"+errorResponse);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Page 1 is requested by loadData rather than by a load gesture, so only later
				// pages have a load spinner to end. This runs after failure as well as after
				// success.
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
				// Any other result code is handed to HttpUtils.handleCode, and the list, page and
				// hasMore stay as they were.
				if(response.optInt("result") == 100){							
					Log.e(TAG, "response:"+response);
					hasMore=response.optInt("hasMore");
					page=currPage;
					JSONArray teacherArr=response.optJSONArray("list");
					// A reply without a "list" array still moves page and hasMore forward but adds
					// no rows.
					if(teacherArr!=null){
						for (int i = 0; i < teacherArr.length(); i++) {
							JSONObject job = teacherArr.optJSONObject(i);		
							SelectTeacherEntity entity =new SelectTeacherEntity();
							entity.setVtag(job.optString("vtag"));
							// optDouble gives NaN when a price is missing. Every comparison with
							// NaN is false, so in getView the struck-through base price is then
							// hidden.
							entity.setPrice(job.optDouble("price"));
							entity.setBasePrice(job.optDouble("basePrice"));
							entity.setLevelName(job.optString("levelName"));
							entity.setPreferential(job.optInt("preferential"));
							entity.setStatus(job.optInt("status"));
							entity.setTeacherId(job.optInt("teacherId"));
							entity.setTeacherName(job.optString("teacherName"));
							entity.setTeacherPhoto(job.optString("teacherPhoto"));				
							searchTeacherList.add(entity);							
						}
					// The existing adapter is refreshed so the ListView keeps its scroll position.
					searchMingshiAdapter.notifyDataSetChanged();
				}
				}else{
					HttpUtils.handleCode(response.optInt("result"),SearchMingshiMore.this,response);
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
				// Pull-to-refresh sends no request and only has handler stop its spinner, so the
				// rows shown do not change.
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
				// The spinner is stopped at once when no page is left, otherwise when the request
				// ends, so no second swipe can send page+1 before the first reply comes back.
				if(hasMore != 1){
					Utils.shortToast(SearchMingshiMore.this, "已经是最后一页啦");
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
				}else{
					getInfoFromServer(searchString, page+1);
				}
			}
		});

		// 给listview设置adapter
		searchMingshiAdapter = new SearchMingshiAdapter(this, searchTeacherList);
		// The adapter is created here on the list that onSuccess fills. Because loadData calls
		// this right after starting the page 1 request, the adapter exists before that reply is
		// handled.
		listview.setAdapter(searchMingshiAdapter);
	}
	
	
	
	/* 搜索名师适配 */
		class SearchMingshiAdapter extends BaseAdapter{
		    private List<SelectTeacherEntity> list=new ArrayList<SelectTeacherEntity>();
		    private Context ctx;
		    class ViewHolder{
		        RelativeLayout relative_teacher;
		        RelativeLayout relative_head;
		        CircleImageView circle_head;
		        TextView text_name;
		        TextView text_tag;
		        TextView text_explain;
		        TextView text_price;
		        TextView text_basePrice;
		        ImageView image_limit;
		        ImageView image_state;
		    }
		    public SearchMingshiAdapter(Context ctx,List<SelectTeacherEntity> list){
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
		    public View getView(int position, View convertView, ViewGroup parent) {
		        ViewHolder viewHolder;
		        if(convertView==null){
		            convertView= LayoutInflater.from(ctx).inflate(R.layout.item_selectteacher, null);
		            viewHolder=new ViewHolder();
		            viewHolder.relative_teacher=(RelativeLayout)convertView.findViewById(R.id.relative_teacher);
		            viewHolder.relative_head=(RelativeLayout)convertView.findViewById(R.id.relative_head);
		            viewHolder.circle_head=(CircleImageView)convertView.findViewById(R.id.circle_head);
		            viewHolder.text_name=(TextView)convertView.findViewById(R.id.text_name);
		            viewHolder.text_tag=(TextView)convertView.findViewById(R.id.text_tag);
		            viewHolder.text_explain=(TextView)convertView.findViewById(R.id.text_explain);
		            viewHolder.text_price=(TextView)convertView.findViewById(R.id.text_price);
		            viewHolder.text_basePrice=(TextView)convertView.findViewById(R.id.text_basePrice);
		            viewHolder.image_limit=(ImageView)convertView.findViewById(R.id.image_limit);
		            viewHolder.image_state=(ImageView)convertView.findViewById(R.id.image_state);
		            convertView.setTag(viewHolder);
		        }else{
		            viewHolder=(ViewHolder)convertView.getTag();
		        }
		        // The photo URL is preUri, then the stored teacherPhoto path, then the fixed
		        // "@90h_90w_0e" suffix. It is loaded into the circular view with the options set
		        // up in initData.
		        String teacherPhoto=preUri+list.get(position).getTeacherPhoto()+"@90h_90w_0e";
		        mImageLoader.displayImage(teacherPhoto, viewHolder.circle_head, mOptionsUserHeadImage);
		        viewHolder.text_name.setText(list.get(position).getTeacherName());
		        viewHolder.text_explain.setText(list.get(position).getVtag());
		        viewHolder.text_tag.setText(list.get(position).getLevelName());
		        // The double is concatenated as is, so a price of 99.0 is shown as "￥99.0起".
		        viewHolder.text_price.setText("￥"+list.get(position).getPrice()+"起");
		        // For example, a basePrice of 120.0 over a price of 99.0 shows "￥120.0起" struck
		        // through along its full length. An equal or lower base price sets the view to
		        // GONE, so a recycled row never shows another teacher's old price.
		        if(list.get(position).getBasePrice()>list.get(position).getPrice()){
		            viewHolder.text_basePrice.setVisibility(View.VISIBLE);
		            String basePrice="￥"+list.get(position).getBasePrice()+"起";
		            spannableString = new SpannableString(basePrice);
		            spannableString.setSpan(new StrikethroughSpan(), 0, basePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		            viewHolder.text_basePrice.setText(spannableString);
		        }else{
		            viewHolder.text_basePrice.setVisibility(View.GONE);
		        }
		        // preferential 1, 2 and 3 pick the select_youhui, select_remen and select_gongyi
		        // icons, and 0 clears the image by setting resource 0.
		        if(list.get(position).getPreferential()==1){
		            viewHolder.image_limit.setImageResource(R.mipmap.select_youhui);
		        }else if(list.get(position).getPreferential()==0){
		            viewHolder.image_limit.setImageResource(0);
		        }else if(list.get(position).getPreferential()==2){
		            viewHolder.image_limit.setImageResource(R.mipmap.select_remen);
		        }else if(list.get(position).getPreferential()==3){
		            viewHolder.image_limit.setImageResource(R.mipmap.select_gongyi);
		        }
		        // status 1 shows the select_online icon and status 0 shows select_offline.
		        if(list.get(position).getStatus()==1){
		            viewHolder.image_state.setImageResource(R.mipmap.select_online);
		        }else if(list.get(position).getStatus()==0){
		            viewHolder.image_state.setImageResource(R.mipmap.select_offline);
		        }
		        convertView.setClickable(true);
		        // The listener is replaced each time the row is bound. It reads teacherId at tap
		        // time and passes it to FamousTeacherHomepage as the "teacherId" extra.
		        convertView.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                int teacherId=list.get(position).getTeacherId();
		                Intent intent=new Intent(ctx,FamousTeacherHomepage.class);
		                intent.putExtra("teacherId",teacherId);
		                startActivity(intent);
		            }
		        });
		        return convertView;
		    }
		}
	
}
