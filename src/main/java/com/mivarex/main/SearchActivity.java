/*
 * Runs a search screen that swaps two panels inside one FrameLayout: a start panel of randomly
 * sampled hot words and hot teachers parsed from stored JSON, and a result panel filled from one
 * POST search request. A search starts from the keyboard search action, a hot-word tap or a
 * history row; each path sets the shared searchString field, puts the result panel in the frame
 * and calls getMingShiFromServer. The response handler refills five section lists, hides empty
 * sections, trims four of them to four rows plus a "more" row that opens SearchDetialMore, and
 * adds the keyword to stored history when anything was found. Result adapters read searchString
 * for highlighting and preUri for image URLs, so the handler sets preUri before it builds any
 * adapter.
 */
package com.mivarex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivarex.R;
import com.mivarex.entity.HotTeachersEntity;
import com.mivarex.entity.SearchCommentEntity;
import com.mivarex.entity.SearchDayiEntity;
import com.mivarex.entity.SearchShowEntity;
import com.mivarex.entity.SearchTeacherEntity;
import com.mivarex.entity.SearchTingkeEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.video.TVideoDetailActivity;
import com.mivarex.video.VideoDetailActivity;
import com.mivarex.view.ListViewForScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 搜索
 */
public class SearchActivity extends Activity {
	/**
	 * Section lists inside the result panel. Each receives a new adapter on every response that
	 * carries its array, and the fields are rebound whenever initSearchDetialView inflates a new
	 * panel.
	 */
	private ListViewForScrollView lv_mingshi,lv_dianping,lv_listen,lv_answer,lv_show;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsUserHeadImage;
	private DisplayImageOptions mOptionsBgImg;
	/**
	 * hotTeachers and hotWords hold JSON array text read from SharedPrefer in onCreate and parsed
	 * again each time the start panel is built; preUri is the prefix put before every image path
	 * and is replaced by each search response.
	 */
	private String hotTeachers,hotWords,preUri;
	/**
	 * The plain rl_ rows wrap a whole result section and are hidden when its array is empty; the
	 * _more rows appear only when a section has five or more entries.
	 */
	private RelativeLayout activity_search,rl_dianping_more,rl_answer_more,rl_show_more,rl_listen_more,rl_show,rl_answer,rl_mingshi,rl_dianping,rl_listen;
	private HistoryAdapter historyAdapter;
	private GridView grid_hot,grid_hot_teacher;
	private TextView hot_search_choose,hot_teacher_choose,et_search,line_answer,line_listen,line_mingshi,line_dianping;
	private ImageView image_back,image_search,iv_search_clear;
	private FrameLayout frameLayout;
	/**
	 * searchView is the start panel and searchDetialView the result panel; every swap calls
	 * removeAllViews on frameLayout before addView, so after each swap the frame holds just the
	 * panel that was added.
	 */
	private View searchView,searchDetialView;
	/**
	 * Every hot teacher parsed from hotTeachers; htList (below) holds the random sample of up to
	 * four that the grid shows.
	 */
	private List<HotTeachersEntity> hotTeachersList=new ArrayList<HotTeachersEntity>();
	/**
	 * Every hot word parsed from hotWords; hwList holds the sample of up to eight shown in the
	 * grid.
	 */
	private List hotWordsList=new ArrayList();
	/**
	 * Tag drawables looked up by artType minus one, so the add order in onCreate fixes the
	 * mapping: artType 1 gives the first drawable, 5 the last.
	 */
	private List artlist=new ArrayList();
	/**
	 * Keyword of the current search. Result adapters read it when a row is drawn, "more" listeners
	 * read it at click time, and the response handler saves it to history, so all of them see
	 * whatever value it holds at that moment.
	 */
	private String searchString;
	/**
	 * Up to three history entries for search_history. HistoryAdapter keeps this same list object,
	 * so removing from it and calling notifyDataSetChanged updates the rows.
	 */
	private List newList=new ArrayList();
	private ListView search_history;
	private List htList=new ArrayList();
	private List hwList=new ArrayList();
	/**
	 * Backing lists for the result sections; each is cleared and refilled in place when a response
	 * carries a non-null array for its key.
	 */
	private List<SearchTeacherEntity> teacherList=new ArrayList<SearchTeacherEntity>();
	private List<SearchCommentEntity> commentList=new ArrayList<SearchCommentEntity>();
	private List<SearchDayiEntity> dayiList=new ArrayList<SearchDayiEntity>();
	private List<SearchShowEntity> showList=new ArrayList<SearchShowEntity>();
	private PullToRefreshScrollView pullToRefreshScrollView;
	private List<SearchTingkeEntity> tingkeList=new ArrayList<SearchTingkeEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stored strings are read before initView because initView builds the start panel, which
		// parses hotWords and hotTeachers immediately; the image loader is set up before any
		// adapter can draw a row that needs its options.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		hotTeachers=SharedPrefer.getHotTeachers();
		hotWords=SharedPrefer.getHotWords();

		preUri=SharedPrefer.getPreUri();
		
		// HotTeacherAdapter reads entry artType-1, so artType 3 gives art_xiju; keep this order if
		// entries are added.
		artlist.add(R.mipmap.art_dance);
		artlist.add(R.mipmap.art_qiyue);
		artlist.add(R.mipmap.art_xiju);
		artlist.add(R.mipmap.art_music);
		artlist.add(R.mipmap.art_draw);
		
		initAsyncImageLoader();
		initView();
	}

	/**
	 * Wires the top bar and the search field, then builds both panels and shows the start panel.
	 * iv_search_clear must be looked up before initSearchView runs, because initSearchView hides
	 * it.
	 */
	private void initView() {
		// The root layout takes focus first so the search field does not hold it at launch; the
		// field gaining focus is what opens the history list.
		activity_search = (RelativeLayout) findViewById(R.id.activity_search);
		activity_search .setFocusable(true);
		activity_search .setFocusableInTouchMode(true);
		activity_search.requestFocus();
		
		iv_search_clear = (ImageView) findViewById(R.id.iv_search_clear);
		// Clearing returns to a freshly built start panel. htList must be emptied here because
		// parseHotTeachers only appends to it, while parseHotWords clears hwList itself.
		iv_search_clear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				et_search.setText("");
				frameLayout.removeAllViews();
				hwList.clear();
				htList.clear();
				initSearchView();
				frameLayout.addView(searchView);
			}
		});
		search_history = (ListView) findViewById(R.id.search_history);

		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		image_search = (ImageView) findViewById(R.id.image_search);
		// The search icon only reveals the history list; it never sends a request.
		image_search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				search_history.setVisibility(View.VISIBLE);
			}
		});
		
		et_search = (TextView) findViewById(R.id.et_search);
		// Gaining focus shows up to three stored keywords; losing focus hides the list. With an
		// empty stored set nothing changes, so the list keeps its current visibility and adapter.
		et_search.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Set<String> set=SharedPrefer.getHistory();
					if(set.size()!=0){
						search_history.setVisibility(View.VISIBLE);
					}
					if(set.size()!=0){
						// Which three entries appear follows the iteration order of the Set
						// returned by getHistory: five stored entries give the first three
						// iterated, two give both.
						List list=new ArrayList();
						Iterator iterator=set.iterator();
						while(iterator.hasNext()){
							list.add(iterator.next());
						}
						// newList is cleared and refilled instead of replaced, then wrapped in a
						// new HistoryAdapter, so newList and the adapter's list stay the same
						// object for the delete handler.
						newList.clear();
						if(list.size()>=3){
							for(int i=0;i<3;i++){
								newList.add(list.get(i));
							}
						}else{
							for(int i=0;i<list.size();i++){
								newList.add(list.get(i));
							}
						}
						if(newList!=null){
							historyAdapter=new HistoryAdapter(SearchActivity.this, newList);
							search_history.setAdapter(historyAdapter);
						}
					}
				} else {
					search_history.setVisibility(View.GONE);
				}
			}
		});
		
		// Touching anywhere on the root pulls focus back to it, which takes focus from the search
		// field and so hides history; returning false leaves the touch unconsumed.
		activity_search.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				activity_search.setFocusable(true);
				activity_search.setFocusableInTouchMode(true);
				activity_search.requestFocus();
				return false;
			}
		});
		
		// Only the keyboard search action acts. Empty text is ignored, one character shows a toast
		// and clears the field, two or more start a search: "a" is rejected, "ab" searches.
		// Returning false reports the action as unhandled.
		et_search.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchString=et_search.getText().toString();
					if(!searchString.equals("")){
						if(searchString.length()>=2){
							et_search.setText(searchString);
							frameLayout.removeAllViews();
							// A new result panel is inflated and every section field rebound to it
							// before the request goes out; the response callback runs later on the
							// main thread and fills this panel, which is added to the frame right
							// after.
							initSearchDetialView();
							getMingShiFromServer(searchString);
							frameLayout.addView(searchDetialView);
							iv_search_clear.setVisibility(View.VISIBLE);
						}else{
							Toast.makeText(SearchActivity.this, "输入内容过少", Toast.LENGTH_SHORT).show();
							et_search.setText("");
						}
					}
				}
				return false;
			}
		});
		// frameLayout is looked up after the listeners that use it; those listeners only fire on
		// user input, after initView has returned.
		frameLayout = (FrameLayout) findViewById(R.id.view_frame);
		initSearchView();
		// Both panels exist from the start because hot-word and history taps reuse the current
		// searchDetialView without inflating a new one.
		initSearchDetialView();
		frameLayout.addView(searchView);
	}
	private void initSearchDetialView(){
		// Inflates a new result panel and rebinds every section field to it; views of any earlier
		// panel are no longer reachable through these fields.
		searchDetialView = View.inflate(this, R.layout.view_search_detial, null);
		pullToRefreshScrollView = (PullToRefreshScrollView) searchDetialView.findViewById(R.id.pull_to);
		lv_mingshi = (ListViewForScrollView) searchDetialView.findViewById(R.id.lv_mingshi);
		lv_dianping = (ListViewForScrollView) searchDetialView.findViewById(R.id.lv_dianping);
		lv_listen = (ListViewForScrollView) searchDetialView.findViewById(R.id.lv_listen);
		lv_answer = (ListViewForScrollView) searchDetialView.findViewById(R.id.lv_answer);
		lv_show = (ListViewForScrollView) searchDetialView.findViewById(R.id.lv_show);
		
		rl_mingshi = (RelativeLayout) searchDetialView.findViewById(R.id.rl_mingshi);
		rl_answer = (RelativeLayout) searchDetialView.findViewById(R.id.rl_answer);
		rl_dianping = (RelativeLayout) searchDetialView.findViewById(R.id.rl_dianping);
		rl_listen = (RelativeLayout) searchDetialView.findViewById(R.id.rl_listen);
		rl_show = (RelativeLayout) searchDetialView.findViewById(R.id.rl_show);
		
		line_answer = (TextView) searchDetialView.findViewById(R.id.line_answer);
		line_dianping = (TextView) searchDetialView.findViewById(R.id.line_dianping);
		line_listen = (TextView) searchDetialView.findViewById(R.id.line_listen);
		line_mingshi = (TextView) searchDetialView.findViewById(R.id.line_mingshi);

		rl_dianping_more = (RelativeLayout) searchDetialView.findViewById(R.id.rl_dianping_more);
		rl_listen_more = (RelativeLayout) searchDetialView.findViewById(R.id.rl_listen_more);
		rl_answer_more = (RelativeLayout) searchDetialView.findViewById(R.id.rl_answer_more);
		rl_show_more = (RelativeLayout) searchDetialView.findViewById(R.id.rl_show_more);
	}

	private void initSearchView(){
		// Inflates a new start panel, samples hot words and teachers into hwList and htList and
		// binds them to the two grids. The "choose" labels resample in place and call
		// notifyDataSetChanged, which works because each adapter holds the very list object being
		// refilled. It ends by hiding the clear icon, since this panel has no active keyword.
		searchView = View.inflate(this, R.layout.view_search, null);
		grid_hot = (GridView) searchView.findViewById(R.id.grid_hot);
		parseHotWords();
		final HotWordAdapter hotWordAdapter=new HotWordAdapter(SearchActivity.this,hwList);
		grid_hot.setAdapter(hotWordAdapter);
		grid_hot.setHorizontalSpacing(5);

		grid_hot_teacher = (GridView) searchView.findViewById(R.id.grid_hot_teacher);
		parseHotTeachers();
		final HotTeacherAdapter hotTeacherAdapter=new HotTeacherAdapter(SearchActivity.this,htList);
		grid_hot_teacher.setAdapter(hotTeacherAdapter);
		grid_hot_teacher.setHorizontalSpacing(5);

		hot_search_choose = (TextView) searchView.findViewById(R.id.hot_search_choose);
		hot_search_choose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// parseHotWords also clears hwList; the adapter is kept and only notified.
				hwList.clear();
				parseHotWords();
				hotWordAdapter.notifyDataSetChanged();
			}
		});
		
		hot_teacher_choose = (TextView) searchView.findViewById(R.id.hot_teacher_choose);
		hot_teacher_choose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Required here because parseHotTeachers appends without clearing htList.
				htList.clear();
				parseHotTeachers();
				hotTeacherAdapter.notifyDataSetChanged();
			}
		});
		iv_search_clear.setVisibility(View.GONE);
	}
	/**
	 * Shows each hot word with a fixed default icon; a tap runs a search for that word. The
	 * listener reads hwList, which is the same list this adapter holds.
	 */
	class HotWordAdapter extends BaseAdapter{
		private List list=new ArrayList();
		private Context ctx;
	
		public HotWordAdapter(Context ctx,List list){
			this.ctx=ctx;
			this.list=list;
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView=View.inflate(ctx, R.layout.item_dialog_grid, null);
				viewHolder=new ViewHolder();
				viewHolder.iv_class=(ImageView) convertView.findViewById(R.id.iv_class);
				viewHolder.tv_class=(TextView) convertView.findViewById(R.id.tv_class);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// The listener is set on every getView call, recycled rows included, so it always
			// captures the position currently drawn.
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					searchString=hwList.get(position).toString();
					iv_search_clear.setVisibility(View.VISIBLE);
					et_search.setText(searchString);
					frameLayout.removeAllViews();
					// Reuses the existing result panel instead of inflating a new one; the
					// response then refills its sections.
					frameLayout.addView(searchDetialView);
					getMingShiFromServer(searchString);
				}
			});
			viewHolder.iv_class.setImageResource(R.mipmap.hotwords_default);
			viewHolder.tv_class.setText(list.get(position).toString());
			return convertView;
		}
		class ViewHolder{
			private ImageView iv_class;
			private TextView tv_class;
		}
	}
	/**
	 * Each cell shows a teacher's name, an art-type tag and a head image whose URL is preUri, then
	 * imgUri, then a fixed suffix; a tap opens StarHomeActivity with type 2 and the teacherId.
	 */
	class HotTeacherAdapter extends BaseAdapter{
		private List<HotTeachersEntity> list=new ArrayList<HotTeachersEntity>();
		private Context ctx;
	
		public HotTeacherAdapter(Context ctx,List<HotTeachersEntity> list){
			this.ctx=ctx;
			this.list=list;
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=View.inflate(ctx, R.layout.search_hotteachers, null);
				viewHolder.hotteacher_head=(CircleImageView) convertView.findViewById(R.id.hotteacher_head);
				viewHolder.hotteacher_name=(TextView) convertView.findViewById(R.id.hotteacher_name);
				viewHolder.hotteacher_tag=(ImageView) convertView.findViewById(R.id.hotteacher_tag);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int teacherId=list.get(position).getTeacherId();
					Intent intent=new Intent(SearchActivity.this,StarHomeActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("teacherId", teacherId);
					startActivity(intent);
				}
			});
			viewHolder.hotteacher_name.setText(list.get(position).getNickName());
			// artType 1 to 5 maps to artlist index 0 to 4.
			viewHolder.hotteacher_tag.setImageResource((Integer)artlist.get(list.get(position).getArtType()-1));
			String userPhotoUri = preUri + list.get(position).getImgUri() + "@90h_90w_0e";
			mImageLoader.displayImage(userPhotoUri, viewHolder.hotteacher_head, mOptionsUserHeadImage);
			return convertView;
		}
		class ViewHolder{
			private CircleImageView hotteacher_head;
			private TextView hotteacher_name;
			private ImageView hotteacher_tag;
		}
	}
	/**
	 * Teacher results: head image from preUri plus imgUri, name with the current searchString
	 * highlighted; a tap opens StarHomeActivity with the same extras as the hot-teacher grid.
	 */
	class SearchMingshiAdapter extends BaseAdapter{
		private List<SearchTeacherEntity> list=new ArrayList<SearchTeacherEntity>();
		private Context ctx;
	
		public SearchMingshiAdapter(Context ctx,List<SearchTeacherEntity> list){
			this.ctx=ctx;
			this.list=list;
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView=View.inflate(ctx, R.layout.item_search_mingshi, null);
				viewHolder=new ViewHolder();
				viewHolder.moreteacher_head=(CircleImageView) convertView.findViewById(R.id.moreteacher_head);
				viewHolder.moreteacher_name=(TextView) convertView.findViewById(R.id.moreteacher_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int teacherId = list.get(position).getTeacherId();
					Intent intent = new Intent(SearchActivity.this,StarHomeActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("teacherId", teacherId);
					startActivity(intent);
				}
			});
			String ImgUri = preUri + list.get(position).getImgUri() + "@90h_90w_0e";
			mImageLoader.displayImage(ImgUri, viewHolder.moreteacher_head, mOptionsUserHeadImage);
			SpannableStringBuilder textString=highlight(list.get(position).getNickName(), searchString);
			viewHolder.moreteacher_name.setText(textString);
			return convertView;
		}
		class ViewHolder{
			private CircleImageView moreteacher_head;
			private TextView moreteacher_name;
		}
	}
	/**
	 * Comment-video results: highlighted title, thumbnail from tvideoImg and a star image chosen
	 * by score; a tap opens TVideoDetailActivity with tvideoId and title.
	 */
	class SearchDianpingAdapter extends BaseAdapter{
		private List<SearchCommentEntity> list=new ArrayList<SearchCommentEntity>();
		private Context ctx;
	
		public SearchDianpingAdapter(Context ctx,List<SearchCommentEntity> list){
			this.ctx=ctx;
			this.list=list;
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView=View.inflate(ctx, R.layout.item_search_dianping, null);
				viewHolder=new ViewHolder();
				viewHolder.image_class=(ImageView) convertView.findViewById(R.id.image_class);
				viewHolder.image_show=(ImageView) convertView.findViewById(R.id.image_show);
				viewHolder.show_title=(TextView) convertView.findViewById(R.id.show_title);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int tvideoId = list.get(position).getTvideoId();
					String title=list.get(position).getTitle();
					
					Intent intent = new Intent(SearchActivity.this,TVideoDetailActivity.class);
					intent.putExtra("tvideoId",tvideoId);
					intent.putExtra("title", title);
					startActivity(intent);
				}
			});
			SpannableStringBuilder textString=highlight(list.get(position).getTitle(), searchString);
			viewHolder.show_title.setText(textString);
			String videoImgUri=preUri+list.get(position).getTvideoImg()+"@88h_88w_0e";
			mImageLoader.displayImage(videoImgUri, viewHolder.image_show, mOptionsBgImg);
			// Score 0 clears the image so a recycled row drops stars from its earlier entry;
			// scores 1 to 5 pick the matching drawable, so 3 shows three_star.
			switch(list.get(position).getScore()){
			case 0:
				viewHolder.image_class.setImageDrawable(null);
				break;
			case 1:
				viewHolder.image_class.setImageResource(R.mipmap.one_star);
				break;
			case 2:
				viewHolder.image_class.setImageResource(R.mipmap.two_star);
				break;
			case 3:
				viewHolder.image_class.setImageResource(R.mipmap.three_star);
				break;
			case 4:
				viewHolder.image_class.setImageResource(R.mipmap.four_star);
				break;
			case 5:
				viewHolder.image_class.setImageResource(R.mipmap.five_star);
				break;
			}
			return convertView;
		}
		class ViewHolder{
			private ImageView image_class;
			private ImageView image_show;
			private TextView show_title;
		}
	}
	/**
	 * Results from daYiList show only a highlighted title; a tap opens KnowDetialActivity with the
	 * entry id as problemId.
	 */
	class SearchDayiAdapter extends BaseAdapter{
		private List<SearchDayiEntity> list=new ArrayList<SearchDayiEntity>();
		private Context ctx;
	
		public SearchDayiAdapter(Context ctx,List<SearchDayiEntity> list){
			this.ctx=ctx;
			this.list=list;
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView=View.inflate(ctx, R.layout.item_search_answer, null);
				viewHolder=new ViewHolder();
				viewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = list.get(position).getId();
					
					Intent intent = new Intent(SearchActivity.this,KnowDetialActivity.class);
					intent.putExtra("problemId", id);
					startActivity(intent);
				}
			});
			SpannableStringBuilder textString=highlight(list.get(position).getTitle(), searchString);
			viewHolder.tv_title.setText(textString);
			return convertView;
		}
		class ViewHolder{
			private TextView tv_title;
		}
	}
	/**
	 * Results from tingKeList: highlighted title, thumbnail from preUri plus videoImg, and
	 * clickNum followed by a fixed suffix. The constructor accepts a raw List and assigns it to
	 * the typed field, so callers must pass SearchTingkeEntity items. A tap opens
	 * ListenDetialActivity with the entry id under "videoId".
	 */
	class SearchListenAdapter extends BaseAdapter{
		private List<SearchTingkeEntity> list=new ArrayList<SearchTingkeEntity>();
		private Context ctx;
	
		public SearchListenAdapter(Context ctx,List list){
			this.ctx=ctx;
			this.list=list;
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView=View.inflate(ctx, R.layout.item_search_listen, null);
				viewHolder=new ViewHolder();
				viewHolder.image_show=(ImageView) convertView.findViewById(R.id.image_show);
				viewHolder.show_times=(TextView) convertView.findViewById(R.id.show_times);
				viewHolder.show_title=(TextView) convertView.findViewById(R.id.show_title);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = list.get(position).getId();
					
					Intent intent = new Intent(SearchActivity.this,ListenDetialActivity.class);
					intent.putExtra("videoId", id);
					startActivity(intent);
				}
			});
			SpannableStringBuilder textString=highlight(list.get(position).getTitle(), searchString);
			viewHolder.show_title.setText(textString);
			String videoImgUri=preUri+list.get(position).getVideoImg()+"@88h_88w_0e";
			mImageLoader.displayImage(videoImgUri, viewHolder.image_show, mOptionsBgImg);
			viewHolder.show_times.setText(list.get(position).getClickNum()+"次播放");
			return convertView;
		}
		class ViewHolder{
			private ImageView image_show;
			private TextView show_times;
			private TextView show_title;
		}
	}
	/**
	 * Results from videoList: same row contents as the tingKe adapter, but a tap opens
	 * VideoDetailActivity with the entry's videoId.
	 */
	class SearchShowAdapter extends BaseAdapter{
		private List<SearchShowEntity> list=new ArrayList<SearchShowEntity>();
		private Context ctx;
	
		public SearchShowAdapter(Context ctx,List<SearchShowEntity> list){
			this.ctx=ctx;
			this.list=list;
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView=View.inflate(ctx, R.layout.item_search_show, null);
				viewHolder=new ViewHolder();
				viewHolder.image_show=(ImageView) convertView.findViewById(R.id.image_show);
				viewHolder.show_times=(TextView) convertView.findViewById(R.id.show_times);
				viewHolder.show_title=(TextView) convertView.findViewById(R.id.show_title);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int videoId = list.get(position).getVideoId();
					
					Intent intent = new Intent(SearchActivity.this,VideoDetailActivity.class);
					intent.putExtra("videoId", videoId);
					startActivity(intent);
				}
			});
			SpannableStringBuilder textString=highlight(list.get(position).getTitle(), searchString);
			viewHolder.show_title.setText(textString);
			String videoImgUri=preUri+list.get(position).getVideoImg()+"@88h_88w_0e";
			mImageLoader.displayImage(videoImgUri, viewHolder.image_show, mOptionsBgImg);
			viewHolder.show_times.setText(list.get(position).getClickNum()+"次播放");
			return convertView;
		}
		class ViewHolder{
			private ImageView image_show;
			private TextView show_times;
			private TextView show_title;
		}
	}
	/**
	 * History rows: a tap searches that keyword again in the current result panel and hides the
	 * history list; the clear icon deletes the keyword from storage and from the visible list.
	 */
	class HistoryAdapter extends BaseAdapter{
		private List list=new ArrayList();
		private Context ctx;
	
		public HistoryAdapter(Context ctx,List list){
			this.ctx=ctx;
			this.list=list;
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView=View.inflate(ctx, R.layout.item_search_history, null);
				viewHolder=new ViewHolder();
				viewHolder.iv_clear=(ImageView) convertView.findViewById(R.id.iv_clear);
				viewHolder.tv_search_string=(TextView) convertView.findViewById(R.id.tv_search_string);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					searchString=list.get(position).toString();
					et_search.setText(searchString);
					frameLayout.removeAllViews();
					frameLayout.addView(searchDetialView);
					getMingShiFromServer(searchString);
					search_history.setVisibility(View.GONE);
					
					iv_search_clear.setVisibility(View.VISIBLE);
				}
			});
			viewHolder.tv_search_string.setText(list.get(position).toString());
			viewHolder.iv_clear.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Set<String> set=SharedPrefer.getHistory();
					// Uses position in newList, which is this adapter's list because onFocusChange
					// builds the adapter over newList. Storage is updated first, then the visible
					// list: clearing row 1 of ["a","b","c"] removes "b" from both.
					set.remove(newList.get(position));
					SharedPrefer.saveHistory(set);
					
					newList.remove(position);
					historyAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		class ViewHolder{
			private ImageView iv_clear,iv_clock;
			private TextView tv_search_string;
		}
	}
	private void parseHotTeachers(){
		// Rebuilds hotTeachersList from the stored JSON, skipping parsing when parseArray gives
		// null, then draws random indices into a HashSet until it holds min(4, n) distinct ones
		// and appends those teachers to htList. With n = 10, repeated draws are discarded until
		// four differ; with n = 2 both are used; with n = 0 the loop never runs.
		hotTeachersList.clear();
		
		JSONArray jsonArray=JSON.parseArray(hotTeachers);
		if(jsonArray!=null){
			for(int i=0;i<jsonArray.size();i++){
				JSONObject job=jsonArray.getJSONObject(i);
				HotTeachersEntity hotTeachersEntity=new HotTeachersEntity();
				hotTeachersEntity.setNickName(job.getString("nickName"));
				hotTeachersEntity.setImgUri(job.getString("imgUri"));
				hotTeachersEntity.setTeacherId(job.getIntValue("teacherId"));
				hotTeachersEntity.setArtType(job.getIntValue("artType"));
				hotTeachersList.add(hotTeachersEntity);
			}
		}
		Set set=new HashSet();
		while(set.size()<Math.min(4, hotTeachersList.size())){
			set.add((int)(Math.random()*hotTeachersList.size()));
		}
		Iterator iterator=set.iterator();
		while(iterator.hasNext()){
			// Appended in the HashSet's iteration order, not the order drawn.
			htList.add(hotTeachersList.get((Integer)iterator.next()));
		}
	}
	private void parseHotWords(){
		// Same sampling as parseHotTeachers with a limit of eight: 20 words give eight distinct
		// picks, 3 words give all three. hwList is cleared first, so a call replaces the sample
		// instead of adding to it.
		hwList.clear();
		hotWordsList.clear();
		JSONArray jsonArray=JSON.parseArray(hotWords);
		for(int i=0;i<jsonArray.size();i++){
			hotWordsList.add(jsonArray.getString(i));
		}
		List list=new ArrayList();
		Set set=new HashSet();
		while(set.size()<Math.min(8, hotWordsList.size())){
			set.add((int)(Math.random()*hotWordsList.size()));
		}
		Iterator iterator=set.iterator();
		while(iterator.hasNext()){
			list.add(hotWordsList.get((Integer)iterator.next()));
		}
		// Shuffled so the displayed order does not follow the HashSet's iteration order over the
		// picked indices.
		Collections.shuffle(list);
		Iterator iterator2=list.iterator();
		while(iterator2.hasNext()){
			hwList.add(iterator2.next());
		}
	}
	/** 异步加载图片 */
	private void initAsyncImageLoader() {
		// The two option sets differ only in placeholder: one for head photos, one for video
		// thumbnails. Both cache on disk but not in memory, use corner radius 0, and reset the
		// view before loading so a recycled row shows the placeholder instead of its previous
		// image.
		mImageLoader = ImageLoader.getInstance();
		mOptionsUserHeadImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_content_item_default_head_pic) 
				.showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic)
				.showImageOnFail(R.mipmap.main_content_item_default_head_pic) 
				.cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true)
				.build();
		mOptionsBgImg = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_item_default_fang)
				.showImageForEmptyUri(R.mipmap.main_item_default_fang)
				.showImageOnFail(R.mipmap.main_item_default_fang)
				.cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true)
				.build();
	}
	/**关键字高亮显示*/
	public static SpannableStringBuilder highlight(String text, String target) {  
        // Pattern.quote makes the keyword match literally, so "a.b" or "c++" are not treated as
        // regular expressions; matching is case-sensitive. Each match gets its own colour span:
        // text "ab-ab" with target "ab" colours [0,2) and [3,5).
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);  
        CharacterStyle span = null;  
  
        Pattern p = Pattern.compile(Pattern.quote(target));  
        Matcher m = p.matcher(text);  
        while (m.find()) {  
            // setSpan with an object already attached moves that span, so one shared instance
            // would colour only the last match.
            span = new ForegroundColorSpan(Color.rgb(0,151,255));// 需要重复！  
            spannable.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        }  
        return spannable;  
    }
	
	private void getMingShiFromServer(final String keyword){
		// Sends the keyword as a JSON string under requestData, with userId and ak from
		// SharedPrefer, and a 3000 ms timeout. The handler's callbacks run on the main thread, so
		// they can touch views directly. If building the parameters throws, the stack trace is
		// printed and no request is sent.
		org.json.JSONObject jsonObject = new org.json.JSONObject();
		try {
			jsonObject.put("str", keyword);
			RequestParams params = new RequestParams();
		    params.put("requestData", jsonObject.toString());
		    params.put("userId", SharedPrefer.getUserId());
		    params.put("ak", SharedPrefer.getUserAk());
		    AsyncHttpClient client = new AsyncHttpClient();
		    client.setTimeout(3000);
		    client.post("https://search.example/ping/appIndex/search", params, new JsonHttpResponseHandler(){
		    	
		    	@Override
		    	public void onFailure(int statusCode, Header[] headers,Throwable throwable, org.json.JSONObject errorResponse) {
		    		super.onFailure(statusCode, headers, throwable, errorResponse);
		    		// Only a toast is shown; the result panel keeps whatever it showed before.
		    		Toast.makeText(SearchActivity.this, "你的网络不给力噢",Toast.LENGTH_LONG).show();
		    	}

		    	@Override
		    	public void onSuccess(int statusCode, Header[] headers,org.json.JSONObject response) {
		    		super.onSuccess(statusCode, headers, response);
		    		Log.e("123456789", "class:"+response);
		    		// preUri is replaced before any adapter is built so new thumbnails use this
		    		// response's prefix, and it is stored for later use.
		    		preUri=response.optString("preUri");
		    		SharedPrefer.savePreUri(preUri);
		    		// Sections are processed only when result is 100; the other codes handled
		    		// below leave the result panel untouched.
		    		if(response.optInt("result")==100){
		    				org.json.JSONArray teacherArr = response.optJSONArray("teacherList");
		    				// A null array, from a missing key or a value that is not an array,
		    				// leaves that section's list, adapter and visibility as they were; an
		    				// empty array hides the section and its divider.
		    				if (teacherArr != null) {
		    					teacherList.clear();
		    					for (int i = 0; i < teacherArr.length(); i++) {
		    						org.json.JSONObject job = teacherArr.optJSONObject(i);
		    						SearchTeacherEntity bean = new SearchTeacherEntity();
		    						bean.setImgUri(job.optString("imgUri"));
		    						bean.setNickName(job.optString("nickName"));
		    						bean.setTeacherId(job.optInt("teacherId"));
		    						teacherList.add(bean);
		    					}
		    					if(teacherArr.length()==0){
		    						rl_mingshi.setVisibility(View.GONE);
		    						line_mingshi.setVisibility(View.GONE);
		    					}else{
		    						rl_mingshi.setVisibility(View.VISIBLE);
		    						line_mingshi.setVisibility(View.VISIBLE);
		    					}
		    					// The teacher section always lists every entry and has no "more"
		    					// row.
		    					SearchMingshiAdapter ma = new SearchMingshiAdapter(SearchActivity.this,teacherList);
		    					lv_mingshi.setAdapter(ma);
		    				}

		    				org.json.JSONArray commentArr = response.optJSONArray("commentVideoList");
		    				if (commentArr != null) {
		    					commentList.clear();
		    					for (int i = 0; i < commentArr.length(); i++) {
		    						org.json.JSONObject job = commentArr.optJSONObject(i);
		    						SearchCommentEntity bean = new SearchCommentEntity();
		    						bean.setScore(job.optInt("score"));
		    						bean.setTitle(job.optString("title"));
		    						bean.setTvideoId(job.optInt("tvideoId"));
		    						bean.setTvideoImg(job.optString("tvideoImg"));
		    						bean.setVideoId(job.optInt("videoId"));
		    						bean.setVideoImg(job.optString("videoImg"));
		    						commentList.add(bean);
		    					}
		    					
		    					if(commentArr.length()==0){
		    						rl_dianping.setVisibility(View.GONE);
		    						line_dianping.setVisibility(View.GONE);
		    					}else{
		    						rl_dianping.setVisibility(View.VISIBLE);
		    						line_dianping.setVisibility(View.VISIBLE);
		    						
		    						// Five or more entries show the first four and a "more" row
		    						// opening SearchDetialMore with type 1 and the keyword: 7
		    						// entries give four rows plus "more", 4 entries give four rows
		    						// and no "more".
		    						if(commentArr.length()>=5){
		    							rl_dianping_more.setVisibility(View.VISIBLE);
		    							List list=new ArrayList();
		    							for(int i=0;i<4;i++){
		    								list.add(commentList.get(i));
		    							}
		    							SearchDianpingAdapter da = new SearchDianpingAdapter(SearchActivity.this,list);
		    							lv_dianping.setAdapter(da);
		    							
		    							rl_dianping_more.setOnClickListener(new OnClickListener() {
		    								public void onClick(View v) {
		    									Intent intent=new Intent(SearchActivity.this,SearchDetialMore.class);
		    									intent.putExtra("type", 1);
		    									intent.putExtra("str", searchString);
		    									startActivity(intent);
		    								}
		    							});
		    						}else{
		    							SearchDianpingAdapter da = new SearchDianpingAdapter(SearchActivity.this,commentList);
		    							lv_dianping.setAdapter(da);
		    							rl_dianping_more.setVisibility(View.GONE);
		    						}
		    					}
		    				}
		    				
		    				org.json.JSONArray dayiArray = response.optJSONArray("daYiList");
		    				if (dayiArray != null) {
		    					dayiList.clear();
		    					for (int i = 0; i < dayiArray.length(); i++) {
		    						org.json.JSONObject job = dayiArray.optJSONObject(i);
		    						SearchDayiEntity bean = new SearchDayiEntity();
		    						bean.setTitle(job.optString("title"));
		    						bean.setClickNum(job.optInt("clickNum"));
		    						bean.setId(job.optInt("id"));
		    						dayiList.add(bean);
		    					}
		    					if(dayiArray.length()==0){
		    						rl_answer.setVisibility(View.GONE);
		    						line_answer.setVisibility(View.GONE);
		    					}else{
		    						rl_answer.setVisibility(View.VISIBLE);
		    						line_answer.setVisibility(View.VISIBLE);
		    						// Same rule as the comment section, with type 4 for
		    						// SearchDetialMore.
		    						if(dayiArray.length()>=5){
		    							rl_answer_more.setVisibility(View.VISIBLE);
		    							List list=new ArrayList();
		    							for(int i=0;i<4;i++){
		    								list.add(dayiList.get(i));
		    							}
		    							SearchDayiAdapter daya = new SearchDayiAdapter(SearchActivity.this,list);
		    							lv_answer.setAdapter(daya);
		    							
		    							rl_answer_more.setOnClickListener(new OnClickListener() {
		    								public void onClick(View v) {
		    									Intent intent=new Intent(SearchActivity.this,SearchDetialMore.class);
		    									intent.putExtra("type", 4);
		    									intent.putExtra("str", searchString);
		    									startActivity(intent);
		    								}
		    							});
		    						}else{
		    							SearchDayiAdapter daya = new SearchDayiAdapter(SearchActivity.this,dayiList);
		    							lv_answer.setAdapter(daya);
		    							rl_answer_more.setVisibility(View.GONE);
		    						}
		    					}
		    				}
		    				
		    				org.json.JSONArray showArr = response.optJSONArray("videoList");
		    				if (showArr != null) {
		    					showList.clear();
		    					for (int i = 0; i < showArr.length(); i++) {
		    						org.json.JSONObject job = showArr.optJSONObject(i);
		    						SearchShowEntity bean = new SearchShowEntity();
		    						bean.setClickNum(job.optInt("clickNum"));
		    						bean.setTitle(job.optString("title"));
		    						bean.setVideoImg(job.optString("videoImg"));
		    						bean.setVideoId(job.optInt("videoId"));
		    						showList.add(bean);
		    					}
		    					// This section has no divider line, so only rl_show is toggled.
		    					if(showArr.length()==0){
		    						rl_show.setVisibility(View.GONE);
		    					}else{
		    						rl_show.setVisibility(View.VISIBLE);
		    						// Same five-entry rule, with type 2 for SearchDetialMore.
		    						if(showArr.length()>=5){
		    							rl_show_more.setVisibility(View.VISIBLE);
		    							List list=new ArrayList();
		    							for(int i=0;i<4;i++){
		    								list.add(showList.get(i));
		    							}
		    							SearchShowAdapter sa = new SearchShowAdapter(SearchActivity.this,list);
		    							lv_show.setAdapter(sa);
		    							
		    							rl_show_more.setOnClickListener(new OnClickListener() {
		    								public void onClick(View v) {
		    									Intent intent=new Intent(SearchActivity.this,SearchDetialMore.class);
		    									intent.putExtra("type", 2);
		    									intent.putExtra("str", searchString);
		    									startActivity(intent);
		    								}
		    							});
		    						}else{
		    							SearchShowAdapter sa = new SearchShowAdapter(SearchActivity.this,showList);
		    							lv_show.setAdapter(sa);
		    							rl_show_more.setVisibility(View.GONE);
		    						}
		    					}
		    				}
		    				
		    				org.json.JSONArray tingkeArr = response.optJSONArray("tingKeList");
		    				if (tingkeArr != null) {
		    					tingkeList.clear();
		    					for (int i = 0; i < tingkeArr.length(); i++) {
		    						org.json.JSONObject job = tingkeArr.optJSONObject(i);
		    						SearchTingkeEntity bean = new SearchTingkeEntity();
		    						bean.setClickNum(job.optInt("clickNum"));
		    						bean.setId(job.optInt("id"));
		    						bean.setTitle(job.optString("title"));
		    						bean.setVideoImg(job.optString("videoImg"));
		    						tingkeList.add(bean);
		    					}
		    					if(tingkeArr.length()==0){
		    						rl_listen.setVisibility(View.GONE);
		    						line_listen.setVisibility(View.GONE);
		    					}else{
		    						rl_listen.setVisibility(View.VISIBLE);
		    						line_listen.setVisibility(View.VISIBLE);
		    						
		    						// Same five-entry rule, with type 3 for SearchDetialMore.
		    						if(tingkeArr.length()>=5){
		    							rl_listen_more.setVisibility(View.VISIBLE);
		    							List list=new ArrayList();
		    							for(int i=0;i<4;i++){
		    								list.add(tingkeList.get(i));
		    							}
		    							SearchListenAdapter la = new SearchListenAdapter(SearchActivity.this,list);
		    							lv_listen.setAdapter(la);
		    							
		    							rl_listen_more.setOnClickListener(new OnClickListener() {
		    								public void onClick(View v) {
		    									Intent intent=new Intent(SearchActivity.this,SearchDetialMore.class);
		    									intent.putExtra("type", 3);
		    									intent.putExtra("str", searchString);
		    									startActivity(intent);
		    								}
		    							});
		    						}else{
		    							SearchListenAdapter la = new SearchListenAdapter(SearchActivity.this,tingkeList);
		    							lv_listen.setAdapter(la);
		    							rl_listen_more.setVisibility(View.GONE);
		    						}
		    					}
		    				}
		    				// Sums entries across the five arrays, counting a missing array as 0:
		    				// 2 videos and nothing else give 2, so the keyword is saved.
		    				int total=(showArr==null?0:showArr.length())+(dayiArray==null?0:dayiArray.length())+(tingkeArr==null?0:tingkeArr.length())+(commentArr==null?0:commentArr.length())+(teacherArr==null?0:teacherArr.length());
		    				if(total!=0){
		    					// Stored history is a Set, so searching the same keyword again
		    					// adds no duplicate.
		    					Set<String> set=SharedPrefer.getHistory();
		    					set.add(searchString);
		    					SharedPrefer.saveHistory(set);
		    				}
		    				if(total==0){
		    					// No hits anywhere resets to a fresh start panel with the same
		    					// steps as the clear icon, then shows a toast.
		    					et_search.setText("");
		    					frameLayout.removeAllViews();
		    					hwList.clear();
		    					htList.clear();
		    					initSearchView();
		    					frameLayout.addView(searchView);
		    					Toast.makeText(SearchActivity.this, "没有找到相关内容", Toast.LENGTH_SHORT).show();
		    				}
		    			} else if(response.optInt("result")==103){
		    				Toast.makeText(SearchActivity.this, "没有找到哦！看看其他的吧", Toast.LENGTH_SHORT).show();
		    			}  else if(response.optInt("result")==400){
		    			// Triggers AutoLogin with the stored userId and token; the result panel is
		    			// not changed.
		    			AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
		    			SharedPrefer.getResultCode();
		    		} else if(response.optInt("result")==401){
		    			Toast.makeText(SearchActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
		    			// Resets stored user id, head URL and ak to "0" and the default art type
		    			// to 1, then opens LoginActivity; this activity is not finished.
		    			SharedPrefer.saveUserId("0");
		    			SharedPrefer.saveUserHeadUrl("0");
		    			SharedPrefer.saveUserAk("0");
		    			SharedPrefer.saveDefaultArtTyped(1);
		    			Intent intent=new Intent(SearchActivity.this,LoginActivity.class);
		    			startActivity(intent);
		    		}
		    	}
		    });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
