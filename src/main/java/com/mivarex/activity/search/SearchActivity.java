/*
 * Runs a search screen with three parts: a text box, a list of up to three recent search words,
 * and a frame that shows either the hot-word SearchFragment or a SearchDetialFragment for one
 * query. The recent words are kept in SharedPrefer as one comma-joined string. A query starts from
 * three places: the keyboard's search action, a hot word passed in through sendMessage(String), or
 * a tapped history row. Each of them swaps a detail fragment into view_frame with the word under
 * the "searchString" argument, and the first two also put the word into historyList, cut it to
 * three, save it and rebuild the adapter. When the detail fragment reports no result through
 * sendMessage(boolean), the hot-word fragment comes back and the box is cleared. Focus moving
 * between the box and the frame shows or hides the history list and the keyboard.
 */
package com.mivarex.activity.search;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.mivarex.R;
import com.mivarex.fragment.SearchDetialFragment;
import com.mivarex.fragment.SearchFragment;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.Utils;
import com.mivarex.view.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the callback target for both fragments: a chosen hot word arrives as a String, a
 * search with no result as a boolean.
 */
public class SearchActivity extends FragmentActivity implements SearchFragment.HotWordsCallBack, SearchDetialFragment.NothingCallBack {

	private static final String TAG = "SearchActivity";
	private TextView tv_cancel;
	private EditText et_search;
	private FrameLayout view_frame;
	private LinearLayout activity_search;
	private ImageView iv_search;
	/**
	 * Set by sendMessage(boolean); reset to false each time the keyboard search action starts a
	 * detail fragment.
	 */
	private boolean nothingFlag = false;
	private SearchFragment searchFragment;
	private SearchDetialFragment searchDetialFragment;
	private ListView search_history;
	private HistoryAdapter historyAdapter;
	/**
	 * Newest-first list of history words, handed by reference to each HistoryAdapter, so every
	 * change made here is what the rows read.
	 */
	private List<String> historyList = new ArrayList<String>();
	/**
	 * Rebuilt from historyList before each save, with a comma before every word, so ["b","a"]
	 * becomes ",b,a"; the empty first piece after split is skipped by the equals("") checks.
	 */
	private String historyStr = "";
	private String searchString;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		initView();
		
		//设置着色状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// FLAG_TRANSLUCENT_STATUS exists only from KitKat, hence the version check; the tint
			// manager then paints R.color.titleGreen behind the status bar.
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.titleGreen);
		
		//初始化"搜索"
		if(savedInstanceState == null){
			 FragmentManager fm = getSupportFragmentManager(); 
	         FragmentTransaction transaction = fm.beginTransaction();
	         searchFragment = new SearchFragment();
	         transaction.add(R.id.view_frame, searchFragment,"search");
	         transaction.commit();
		} else {
			searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("search");
		}
	}

	/**
	 * 设置着色状态栏
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets only the translucent-status bit and AND with its complement clears only that
			// bit, so other window flags keep their values.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// The flag change takes effect once the attributes are handed back to the window.
		win.setAttributes(winParams);
	}
	
	/**
	 * Kept apart from initView so the layout exists before initView looks up its views; onCreate
	 * calls the two in that order.
	 */
	protected void setView() {
		setContentView(R.layout.activity_search);
	}

	@SuppressLint("ClickableViewAccessibility")
	protected void initView() {
		iv_search = (ImageView) findViewById(R.id.iv_search);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		view_frame = (FrameLayout) findViewById(R.id.view_frame);
		search_history = (ListView) findViewById(R.id.search_history);
		et_search = (EditText) findViewById(R.id.et_search);
		activity_search = (LinearLayout) findViewById(R.id.activity_search);
		closeInputMethod();
		
		// Parking focus on the frame keeps the text box unfocused when the screen opens.
		view_frame.setFocusable(true); 
		view_frame.setFocusableInTouchMode(true); 
		view_frame.requestFocus(); 
		
		//初始化搜索历史  
		String[] str = SharedPrefer.getSearchHistory().split(",");
		Log.e(TAG,""+str);
		for (int i = 0; i < str.length; i++) {
			// Duplicates are dropped, so repeated words appear once; the stored order (newest
			// first) is kept.
			if(!str[i].equals("")&&!historyList.contains(str[i])){
				historyList.add(str[i]);
			}
		}
		// Keeps only the first three entries: with five words the loop removes indices 4 and then
		// 3, leaving 0 to 2.
		if (historyList.size()>3) {
			for (int i = historyList.size()-1; i > 2; i--) {
				historyList.remove(i);
			}
		}
		// The adapter gets historyList itself, so later edits to the list are seen through it.
		historyAdapter = new HistoryAdapter(this,historyList);
		search_history.setAdapter(historyAdapter);
		
		
		
		// Only the keyboard's search action triggers a query; it is consumed, so the default
		// Enter handling does not move the focus on.
		et_search.setOnEditorActionListener(new OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					searchString = et_search.getText().toString();
					// An empty box does nothing; a single character shows a toast and clears the
					// box; two or more characters start a search.
					if (!searchString.equals("")) {
						if (searchString.length() >= 2) {
							
							et_search.setText(searchString);
							/**
							 * 将搜索记录存储到sharedPrefer中
							 */
							String[] str = SharedPrefer.getSearchHistory().split(",");
							Log.e(TAG,""+str);
							for (int i = 0; i < str.length; i++) {
								if(!str[i].equals("")&&!historyList.contains(str[i])){
									historyList.add(0, str[i]);
								}
							}
							if(!historyList.contains(searchString)){
								historyList.add(0, searchString);
							}
							if (historyList.size()>3) {
								for (int i = historyList.size()-1; i > 2; i--) {
									historyList.remove(i);
								}
							}
							// Cleared first because the field still holds the string from the last
							// save.
							historyStr = "";
							for (int i = 0; i < historyList.size(); i++) {
								historyStr += ","+historyList.get(i);
							}
							SharedPrefer.saveSearchHistory(historyStr);
							// A fresh adapter over the same list makes the ListView redraw the
							// changed rows.
							historyAdapter = new HistoryAdapter(SearchActivity.this,historyList);
							search_history.setAdapter(historyAdapter);
							Log.e(TAG,"historyStr:"+historyStr);
							
							
							FragmentManager fm = getSupportFragmentManager(); 
					         FragmentTransaction transaction = fm.beginTransaction();
					         // A detail fragment left from an earlier query is removed in the same
					         // transaction, so view_frame ends up holding only the new one.
					         if (searchDetialFragment != null) {
					        	 transaction.remove(searchDetialFragment);
					         }
					         searchDetialFragment = new SearchDetialFragment();
					         Bundle bundle = new Bundle();
					         bundle.putString("searchString", searchString);
					         searchDetialFragment.setArguments(bundle);
					         // searchFragment is removed rather than replaced so that
					         // sendMessage(boolean) can add the same instance back.
					         transaction.remove(searchFragment);
					         transaction.add(R.id.view_frame, searchDetialFragment);
					         transaction.commit();
					         // The new detail fragment has found nothing yet; it reports through
					         // sendMessage(boolean) when its reply comes.
					         nothingFlag = false;
					         if(nothingFlag){
					        	 FragmentManager fmm = getSupportFragmentManager();
						         FragmentTransaction transact = fmm.beginTransaction();
						         transact.remove(searchDetialFragment);
						         transact.add(R.id.view_frame, searchFragment);
						         transact.commit();
						         Utils.shortToast(SearchActivity.this, "没有搜索到您输入的内容");
						         et_search.setText("");
						         view_frame.setFocusable(true); 
								 view_frame.setFocusableInTouchMode(true); 
								 view_frame.requestFocus(); 
						         closeInputMethod();
					         }
							
						} else {
							Toast.makeText(SearchActivity.this, "输入内容过少", Toast.LENGTH_SHORT).show();
							et_search.setText("");
						}
					}
					return true;
			        }
			        return false;
			}
		});
		
		// A touch anywhere on the root layout moves focus to the frame and hides the keyboard;
		// returning false lets the touch carry on to the views under it.
		activity_search.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view_frame.setFocusable(true); 
				view_frame.setFocusableInTouchMode(true); 
				view_frame.requestFocus(); 
				closeInputMethod();
				return false;
			}
		});
		view_frame.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view_frame.setFocusable(true); 
				view_frame.setFocusableInTouchMode(true); 
				view_frame.requestFocus(); 
				closeInputMethod();
				return false;
			}
		});
		// Focus reaching the frame by any route also hides the keyboard.
		view_frame.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) { 
					view_frame.setFocusable(true); 
					view_frame.setFocusableInTouchMode(true); 
					view_frame.requestFocus(); 
					closeInputMethod();
			    } 
			}
		});
		// Every touch on the box starts over: a fresh hot-word fragment replaces whatever fills
		// view_frame, under the "search" tag, and the box is emptied. Returning false keeps the
		// EditText's own touch handling, so it still takes focus and places the cursor.
		et_search.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				FragmentManager fm = getSupportFragmentManager(); 
		         FragmentTransaction transaction = fm.beginTransaction();
		         searchFragment = new SearchFragment();
				transaction.replace(R.id.view_frame, searchFragment, "search");
				et_search.setText("");
				transaction.commit();
				openInputMethod();
				search_history.setVisibility(View.VISIBLE);
				return false;
			}
		});
		// Gaining focus does the same reset; losing it hides the keyboard and the history list,
		// which is how the list goes away when focus moves to the frame.
		et_search.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
					if (hasFocus) {
						FragmentManager fm = getSupportFragmentManager(); 
				         FragmentTransaction transaction = fm.beginTransaction();
				         searchFragment = new SearchFragment();
				         transaction.replace(R.id.view_frame, searchFragment, "search");
						et_search.setText("");
						transaction.commit();
						openInputMethod();
						search_history.setVisibility(View.VISIBLE);
						
					} else {
						closeInputMethod();
						search_history.setVisibility(View.GONE);
					}
			}
		});
		
		// Cancel closes the whole screen.
		tv_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 热词回调
	 */
	@Override
	public void sendMessage(String strValue) {
		// The hot word is saved to history by the same merge, trim and save steps as a typed
		// query, but without the two-character minimum, and it is shown in the box.
		searchString = strValue;
		Log.e(TAG,"回调 searchString:"+searchString);
		et_search.setText(strValue);
		/**
		 * 将搜索记录存储到sharedPrefer中
		 */
		String[] str = SharedPrefer.getSearchHistory().split(",");
		Log.e(TAG,""+str);
		for (int i = 0; i < str.length; i++) {
			if(!str[i].equals("")&&!historyList.contains(str[i])){
				historyList.add(0, str[i]);
			}
		}
		if(!historyList.contains(searchString)){
			historyList.add(0, searchString);
		}
		if (historyList.size()>3) {
			for (int i = historyList.size()-1; i > 2; i--) {
				historyList.remove(i);
			}
		}
		historyStr = "";
		for (int i = 0; i < historyList.size(); i++) {
			historyStr += ","+historyList.get(i);
		}
		SharedPrefer.saveSearchHistory(historyStr);
		historyAdapter = new HistoryAdapter(SearchActivity.this,historyList);
		search_history.setAdapter(historyAdapter);
		Log.e(TAG,"historyStr:"+historyStr);
		
		
		FragmentManager fm = getSupportFragmentManager(); 
         FragmentTransaction transaction = fm.beginTransaction();
         searchDetialFragment = new SearchDetialFragment();
         Bundle bundle = new Bundle();
         bundle.putString("searchString", searchString);
         searchDetialFragment.setArguments(bundle);
         transaction.remove(searchFragment);
         transaction.add(R.id.view_frame, searchDetialFragment);
         transaction.commit();
	}
	/**
	 * "未搜索到"回调
	 */
	@Override
	public void sendMessage(boolean flag) {
		// Undoes the swap a search made: the detail fragment goes out and the kept searchFragment
		// instance is added back. Then the box is cleared and focus returns to the frame, whose
		// focus handling hides the history list and the keyboard.
		nothingFlag = flag;	     
         FragmentManager fmm = getSupportFragmentManager();
         FragmentTransaction transact = fmm.beginTransaction();
         transact.remove(searchDetialFragment);
         transact.add(R.id.view_frame, searchFragment);
         transact.commit();
         Utils.shortToast(SearchActivity.this, "没有搜索到您输入的内容");
         et_search.setText("");
		 view_frame.setFocusable(true); 
		 view_frame.setFocusableInTouchMode(true); 
		 view_frame.requestFocus(); 
         closeInputMethod();
	}
	
	/** 
	 * 隐藏输入法键盘 
	 */  
	private void closeInputMethod(){  
		// isActive() with no argument reports whether an input method is active here; hiding uses
		// the root layout's window token, and HIDE_NOT_ALWAYS does not hide a keyboard that was
		// shown with SHOW_FORCED.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		boolean isOpen = imm.isActive();  
		if(isOpen){  
			imm.hideSoftInputFromWindow(activity_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		}  
	}
	/** 
	 * 输入法未激活时隐藏键盘 
	 */  
	private void openInputMethod(){  
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		boolean isOpen = imm.isActive();  
		if(!isOpen){  
			imm.hideSoftInputFromWindow(activity_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		}  
	}
	
	/**
	 * Shows words from the list it is given, one row each, where tapping a row searches that word
	 * and its clear button deletes it.
	 */
	class HistoryAdapter extends BaseAdapter{

		private Context context;
		private List<String> list = new ArrayList<String>();
		
		public HistoryAdapter(Context context, List<String> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// Caps the rows at three however long the list is; five words give three rows.
			return list.size()>3?3:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Views are inflated and looked up only when no recycled row is offered; the holder
			// kept in the tag saves repeated findViewById calls.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.item_search_history, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_clear = (ImageView) convertView.findViewById(R.id.iv_clear);
				viewHolder.tv_search_string = (TextView) convertView.findViewById(R.id.tv_search_string);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			// Listeners are set on every bind because a recycled row would otherwise keep the
			// position of the word it showed before.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tapped row searches its word directly, without changing the history order,
					// and then hides the history list.
					searchString = list.get(position).toString();
					et_search.setText(searchString);
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();
					if (searchDetialFragment != null) {
						transaction.remove(searchDetialFragment);
					}
					searchDetialFragment = new SearchDetialFragment();
					Bundle bundle = new Bundle();
					bundle.putString("searchString", searchString);
					searchDetialFragment.setArguments(bundle);
					transaction.remove(searchFragment);
					transaction.add(R.id.view_frame, searchDetialFragment);
					transaction.commit();
					search_history.setVisibility(View.GONE);
				}
			});
			viewHolder.tv_search_string.setText(list.get(position).toString());
			viewHolder.iv_clear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Merges in stored words, removes the entry at this row's position, then
					// trims, saves and rebuilds the adapter in the same way a search does.
					String[] str = SharedPrefer.getSearchHistory().split(",");
					Log.e(TAG, "" + str);
					for (int i = 0; i < str.length; i++) {
						if (!str[i].equals("") && !historyList.contains(str[i])) {
							historyList.add(0, str[i]);
						}
					}
					historyList.remove(position);

					if (historyList.size() > 3) {
						for (int i = historyList.size() - 1; i > 2; i--) {
							historyList.remove(i);
						}
					}
					historyStr = "";
					for (int i = 0; i < historyList.size(); i++) {
						historyStr += "," + historyList.get(i);
					}
					SharedPrefer.saveSearchHistory(historyStr);
					historyAdapter = new HistoryAdapter(SearchActivity.this, historyList);
					search_history.setAdapter(historyAdapter);
				}
			});

			return convertView;
		}
		/**
		 * Holds the row's views found once at inflation.
		 */
		class ViewHolder{
			private ImageView iv_clock,iv_clear;
			private TextView tv_search_string;
		}
	}
}
