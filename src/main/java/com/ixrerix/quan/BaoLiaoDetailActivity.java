/*
 * Shows one item fetched by the id passed in the launching intent: author, title, time, like
 * count, a leading picture, body text, further captioned pictures, and a paged list of comments
 * underneath. onCreate sets up image-loader options and views, then sends three POSTs: the detail,
 * the view count, and (from inside view setup) the first comment page. Every request wraps a JSON
 * object holding the current user id and the item id in a requestData form field, and only a
 * result of 100 is treated as success. Comment pages accumulate in mBaoLiaoCommentList, while
 * mCurrentPage and mTotalPages, both copied from the server, decide whether pulling up the scroll
 * view loads another page. Likes, reports and new comments are separate POSTs, and a posted
 * comment reloads the comments from page 1.
 */
package com.ixrerix.quan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivarex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixrerix.model.BaoLiaoCommentEntity;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;
import com.mivarex.utils.UmengShare;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 爆料内容界面 
 */
public class BaoLiaoDetailActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "BaoLiaoDetailActivity";
	
	/**
	 * Only message 0 is handled, and it ends the pull-to-refresh animation. The refresh listener
	 * sends this message instead of calling onRefreshComplete itself, so that call runs after
	 * onRefresh has returned rather than inside it.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) 
        {
        	super.handleMessage(msg);
        	switch(msg.what)
        	{
        		case 0:
        			mPullRefreshScrollView.onRefreshComplete();
        			break;
        	}
        }
    };
	
	private boolean mIsAppRunning = true;
    
	/**
	 * Item id read from the "baoLiaoId" extra; every request sends it as "id".
	 */
	private String mInputBaoLiaoId;
	/**
	 * Read from the "userId" extra and compared with each comment's userId to decide whether that
	 * comment shows its reply icon. It is separate from SharedPrefer.getUserId(), which is the id
	 * the requests send.
	 */
	private String mInputUserId;
	private ImageLoader mImageLoader;
	/**
	 * Options for the body pictures, built in initAsyncImageLoader.
	 */
	private DisplayImageOptions mOptionsDisPlayImage;
	/**
	 * Options for avatars, used both for the author's head and for every comment row.
	 */
	private DisplayImageOptions mOptionsUserHeadUrlDisPlayImage;
	private CircleImageView mHeadCiv;
	private TextView mNameTv;
	private TextView mTitleTv;
	private TextView mTimeTv;
	private TextView mZanTv;
	private RelativeLayout mFaBuRl;
	private RelativeLayout mPingLunRl;
	private EditText mFaBuContentEt;
    private LinearLayout mMultiCommentsLL;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private SoundPool mZanSoundPool;
	/**
	 * Body text from the detail response, passed as the share content; it stays null until the
	 * detail arrives.
	 */
	private String mShareContent;
	/**
	 * Full URL of the first picture without the size suffix, passed to the share call as its
	 * image.
	 */
	private String mShareShowUrl;
	
	//爆料文章图片默认的宽度
	private int mImageWidth = 0;
	
	//爆料文章图片地址后缀
	private String mTxtContentPicHouZhui = "?imageView2/4/w/450";
	
	//评论的当前页码
	private int mCurrentPage = 0;
	/**
	 * Both page fields are copied from commentPaging responses. They start at 0, so a pull before
	 * any page has arrived counts as the last page (0 >= 0) and sends no request.
	 */
	private int mTotalPages = 0;
	
	/**
	 * All comments loaded so far across pages. It is cleared when page 1 loads, appended to for
	 * later pages, and re-rendered in full every time.
	 */
	private List<BaoLiaoCommentEntity> mBaoLiaoCommentList = 
			new ArrayList<BaoLiaoCommentEntity>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoliao_detail);
    	
		mInputBaoLiaoId = getIntent().getStringExtra("baoLiaoId");
		mInputUserId = getIntent().getStringExtra("userId");
        // Must run before initBaoLiaoDetailView, because that method starts the comment request
        // whose callbacks use mImageLoader and the avatar options.
        initAsyncImageLoader();
		mIsAppRunning = getIntent().getBooleanExtra("isAppRunning", true);
        initBaoLiaoDetailView();
        
		// The detail and view-count requests are independent, and their responses may arrive in
		// either order.
		getBaoLiaoDetailfromServer(mInputBaoLiaoId);
		
		sendBaoLiaoSeenToServer(mInputBaoLiaoId);
	}
	
	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();  
		// Body pictures use no memory or disk caching and power-of-two downsampling. The default
		// picture is shown while loading, for an empty URI and on failure, and a radius of 0
		// leaves the corners square.
		mOptionsDisPlayImage = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.news_detail_default_pic)
		.showImageForEmptyUri(R.drawable.news_detail_default_pic)
		.showImageOnFail(R.drawable.news_detail_default_pic)
		.cacheInMemory(false)  
		.cacheOnDisk(false)  
		.considerExifParams(true)  
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)  
		.displayer(new RoundedBitmapDisplayer(0))  
		.resetViewBeforeLoading(true)
		.build();  
		
		// Avatars follow the same pattern with the default head picture, but they are cached on
		// disk so an avatar repeated across comments can be read back from disk.
		mOptionsUserHeadUrlDisPlayImage = new DisplayImageOptions.Builder()
							   .showImageOnLoading(R.drawable.user_default_head_pic)
							   .showImageForEmptyUri(R.drawable.user_default_head_pic)
							   .showImageOnFail(R.drawable.user_default_head_pic)
							   .cacheInMemory(false)
							   .cacheOnDisk(true)
							   .considerExifParams(true)
							   .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
							   .displayer(new RoundedBitmapDisplayer(0))
							   .resetViewBeforeLoading(true)
							   .build();
	}
	
	//事件层初始化界面
	private void initBaoLiaoDetailView()
    {
    	ImageView backIv = (ImageView)findViewById(R.id.back_iv);
    	backIv.setOnClickListener(this);

    	mHeadCiv = (CircleImageView)findViewById(R.id.owner_head_iv);
    	mNameTv = (TextView)findViewById(R.id.name_tv);
    	mTitleTv = (TextView)findViewById(R.id.title_tv);
    	mTimeTv = (TextView)findViewById(R.id.time_tv);
    	
    	//举报图标
    	ImageView juBaoIv = (ImageView)findViewById(R.id.jubao_iv);
    	// Every tap sends a new report. Only a 103 result gives feedback, which is the server's
    	// errorMessage as a toast.
    	juBaoIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "kbg, click jubao");
				sendBaoLiaoJuBaoToServer(mInputBaoLiaoId);
			}
		});
    	
    	//赞
    	mZanTv = (TextView) findViewById(R.id.zan_tv);
   		// The displayed count changes only after the server confirms the like, in
   		// sendBaoLiaoZanToServer.
   		mZanTv.setOnClickListener(new View.OnClickListener() {
   			@Override  
   			public void onClick(View v) 
   			{
   				Log.i(TAG, "kbg, click zan");
   				sendBaoLiaoZanToServer();
   			}
   		});
    	
    	//分享图标
    	ImageView shareIv = (ImageView)findViewById(R.id.share_iv);
    	shareIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "kbg, click share");
				// The title stays empty until a successful detail response sets it, so taps are
				// ignored before the detail loads or if the server's title is empty.
				String title = mTitleTv.getText().toString();
				if (title.length() > 0) {
					// Relative share path carrying the current user's id as i and the item id as
					// id.
					String shareUri = "appShare/babyNews?from=m&i=" + SharedPrefer.getUserId()
							+ "&id=" + mInputBaoLiaoId; 
					UmengShare.getInstance().shareBaoLiaoDetail(BaoLiaoDetailActivity.this, title, mShareContent, shareUri, mShareShowUrl);
				}
			}
		});
    	
    	mFaBuRl = (RelativeLayout)findViewById(R.id.fabu_rl);
    	mPingLunRl = (RelativeLayout)findViewById(R.id.pinglun_rl);
    	mFaBuContentEt = (EditText)findViewById(R.id.input_pinglun_et);
    	
    	// Tapping the compose panel's own area cancels composing: hideFaBuView clears the text,
    	// restores the comment bar and hides the keyboard.
    	mFaBuRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "kbg, click fabu rl");
				hideFaBuView();
			}
		});
    	
    	ImageView fabuIv = (ImageView)findViewById(R.id.fabu_iv);
    	fabuIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "kbg, click fabu");
				// Empty input is rejected locally with a toast. Whitespace-only text passes, since
				// only the length is checked.
				if (mFaBuContentEt.getText().toString().length() <= 0) {
					Toast.makeText(BaoLiaoDetailActivity.this, "请输入需要评论的内容", Toast.LENGTH_SHORT).show();
					return;
				}
				addCommentsToServer(mFaBuContentEt.getText().toString());
			}
		});
    	
    	//评论图标
    	ImageView pinglunIv = (ImageView)findViewById(R.id.pinglun_iv);
    	// Swaps the bottom comment bar for the compose panel, then forces focus onto the input so
    	// showSoftInput has a focused view to attach the keyboard to.
    	pinglunIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "kbg, click pinglun");
				mFaBuRl.setVisibility(View.VISIBLE);
				mPingLunRl.setVisibility(View.GONE);
				
				mFaBuContentEt.setFocusable(true);  
				mFaBuContentEt.setFocusableInTouchMode(true);  
				mFaBuContentEt.requestFocus();  
				InputMethodManager inputManager = (InputMethodManager) mFaBuContentEt.getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mFaBuContentEt, 0);
			}
		});
    	
    	mMultiCommentsLL = (LinearLayout)findViewById(R.id.multi_comments_ll);
		// Only sends the page-1 request here. Its callbacks use mPullRefreshScrollView, but they
		// run later on the main thread, after that field is assigned below.
		getMultiCommentsFromServer(1);
    	
    	mPullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.scrollpullrefreshview);
    	// Only pull-up is enabled, so user gestures do not reach the PULL_FROM_START branch below.
    	mPullRefreshScrollView.setMode(Mode.PULL_FROM_END);
    	
    	mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>(){
			@Override  
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
				} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
					// Example: after page 2 of 3 has loaded, 2 < 3 and page 3 is requested. Once
					// page 3 arrives, 3 >= 3 and further pulls only show the toast.
					if (mCurrentPage >= mTotalPages) {
						Toast.makeText(BaoLiaoDetailActivity.this, "已经最后一页了", Toast.LENGTH_SHORT).show();
						// No request is sent on this path, so the refresh is ended here or the
						// indicator would keep spinning.
						mHandler.sendEmptyMessage(0);
					} else {
						getMultiCommentsFromServer(mCurrentPage + 1);
					}
				}
			}
        });
    	
    	// Pool for up to 10 streams. The single like sample is loaded here and played by ID 1 when
    	// a like succeeds.
    	mZanSoundPool = new SoundPool(10,AudioManager.STREAM_SYSTEM,5);
    	mZanSoundPool.load(this,R.raw.zan,1);
    }
	
	//隐藏发布评论视图
	private void hideFaBuView() {
		// Clearing the text first means a cancelled or posted comment does not reappear when the
		// panel is reopened.
		mFaBuContentEt.setText("");
		mFaBuRl.setVisibility(View.GONE);
		mPingLunRl.setVisibility(View.VISIBLE);
		
		InputMethodManager inputMethodManager =   
		        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Uses the input's window token, so the keyboard that showSoftInput opened for
		// mFaBuContentEt is the one closed.
		inputMethodManager.hideSoftInputFromWindow(mFaBuContentEt.getWindowToken(), 0);   
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
        	case R.id.back_iv:
        		// Only the back icon is routed through this listener; the other views have their
        		// own anonymous listeners.
        		finish();
        		break;
				
		default:
			break;
		}
    }
	
    @Override
    public void onBackPressed()
    {
    	Log.e(TAG, "kbg, onBackPressed");
    	
    	super.onBackPressed();
    }
   
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the share component receives results from the screens it opens during a
		// share.
		UmengShare.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// View heights are only known after layout, so this waits for window focus rather than
		// running in onCreate. It runs on every focus gain and copies the title's measured height
		// onto title_mark_tv.
		if (hasFocus) {
			if (mTitleTv != null) {
				TextView titleTv = (TextView)findViewById(R.id.title_mark_tv);
				titleTv.getLayoutParams().height = mTitleTv.getHeight();
				titleTv.setHeight(mTitleTv.getHeight());
			}
        }
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}

	@Override
	public void onPause() {
	    super.onPause();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    Log.e(TAG, "kbg, onDestroy");
	    
	    // Nulling the pool lets a like response that arrives after destruction skip playing the
	    // sound.
	    if (mZanSoundPool != null) {
	    	mZanSoundPool.release();
	    	mZanSoundPool = null;
	    }
	    
	    // Stops pending loads on the shared loader and drops its cached bitmaps from memory.
	    mImageLoader.stop();
	    mImageLoader.clearMemoryCache();
	    System.gc();
    }
	
	//从服务器获取爆料详情
	private void getBaoLiaoDetailfromServer(String baoLiaoId) { ///baby/appBabyNews/detail
		Log.i(TAG, "kbg, getBaoLiaoDetailfromServer");
		// Same request shape as every call here: a JSON object with the current user id and the
		// item id, sent as the requestData form field by a new client with a 10-second timeout. A
		// JSONException from put is only printed.
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("id", baoLiaoId);
			
			RequestParams params = new RequestParams();
	        params.put("requestData",jsonObject.toString());

	        AsyncHttpClient client = new AsyncHttpClient();
	        client.setTimeout(10000);
	        client.post(Constants.URL + "appBabyNews/detail", params, new JsonHttpResponseHandler() {			
	            @Override
	            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	                super.onFailure(statusCode, headers, throwable, errorResponse);
	                Log.i(TAG, "kbg, onFailure");
	            }
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	                super.onSuccess(statusCode, headers, response);
	                
	                // Only result 100 fills the view. Any other result or a failure leaves the
	                // views empty with the placeholder avatar, which also keeps sharing disabled.
	                if (response.optInt("result") == 100) {
	                	mNameTv.setText(response.optJSONObject("info").optString("nickName"));
	                	mTitleTv.setText(response.optJSONObject("info").optString("title"));
	                	mTimeTv.setText(response.optJSONObject("info").optString("createTime"));
	                	mZanTv.setText(response.optJSONObject("info").optString("likeNum"));
	                	// Avatar URL is built from the server's preUserUri prefix, then the
	                	// author's photoUri, then a fixed size query.
	                	String headUrl = response.optString("preUserUri") + 
	                			 response.optJSONObject("info").optString("photoUri") + "?imageView2/1/w/90/h/90";
	                	mImageLoader.displayImage(headUrl, mHeadCiv, mOptionsUserHeadUrlDisPlayImage);
	                	
	                	mShareContent = response.optJSONObject("info").optString("content");
	                	
	                	// The pictures and body text are built from this same response.
	                	updateMultiContentView(response);
	                }
	                
	            }
	        });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//更新新闻的图文界面
    private void updateMultiContentView(JSONObject response) {
    	
    	String prePicUrl = response.optString("preUserUri");
    	// imgUri and imgTag are parallel lists joined with "<>", so the i-th caption belongs to
    	// the i-th picture. Example: "a.jpg<>b.jpg" with "cap1" gives two pictures, and the second
    	// one has no caption.
    	String[] uris = response.optJSONObject("info").optString("imgUri").split("<>");
    	String[] urlAlts = response.optJSONObject("info").optString("imgTag").split("<>");
    	
    	// 684/720 of the screen width, multiplied before dividing so integer division loses
    	// little: a 1080-pixel screen gives 1080*684/720 = 1026.
    	mImageWidth = SystemUtils.getScreenWidth(this) * 684 / 720;
    	
    	LayoutInflater inflate = LayoutInflater.from(this);
    	
    	// Views are appended without clearing multi_pic_ll; this runs once per successful detail
    	// response.
    	LinearLayout multiPicLL = (LinearLayout)findViewById(R.id.multi_pic_ll);
    	
    	// The first picture and its caption go above the body text, and the remaining pictures
    	// follow it.
    	RelativeLayout firstRl = (RelativeLayout)inflate.inflate(R.layout.baoliao_detail_pic_with_alt, null);
		TextView firstPicTv = (TextView)firstRl.findViewById(R.id.baoliao_detail_pic_tv);
		firstPicTv.setText(urlAlts[0]);
		ImageView firstPicIv = (ImageView)firstRl.findViewById(R.id.baoliao_detail_pic_iv);
		firstPicIv.getLayoutParams().width = mImageWidth;
		
		mShareShowUrl = prePicUrl + uris[0];
		mImageLoader.displayImage(prePicUrl + uris[0] + mTxtContentPicHouZhui, 
				firstPicIv, mOptionsDisPlayImage, new SimpleImageLoadingListener() {
        	@Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            	// Keeps the bitmap's aspect ratio at the fixed width: a 900x600 bitmap at width
            	// 1026 gets a height of 600*1026/900 = 684.
            	view.getLayoutParams().height = loadedImage.getHeight() * mImageWidth / loadedImage.getWidth();
            }
        });
		multiPicLL.addView(firstRl);
		
		//正文部分
		RelativeLayout contentRl = (RelativeLayout)inflate.inflate(R.layout.baoliao_detail_txt, null);
		TextView contentTv = (TextView)contentRl.findViewById(R.id.content_tv);
		contentTv.setText(response.optJSONObject("info").optString("content"));
		multiPicLL.addView(contentRl);
		
		//图片部分
		if (uris.length > 1) {
			for (int i = 1; i < uris.length; i++) {
				
				RelativeLayout rl = (RelativeLayout)inflate.inflate(R.layout.baoliao_detail_pic_with_alt, null);
				
				TextView picTv = (TextView)rl.findViewById(R.id.baoliao_detail_pic_tv);
				// A picture without a matching caption hides its caption view instead of showing
				// it empty.
				if (i < urlAlts.length) {
					picTv.setText(urlAlts[i]);
				} else {
					picTv.setVisibility(View.GONE);
				}
				ImageView picIv = (ImageView)rl.findViewById(R.id.baoliao_detail_pic_iv);
				picIv.getLayoutParams().width = mImageWidth;
				
				mImageLoader.displayImage(prePicUrl + uris[i] + mTxtContentPicHouZhui, 
						picIv, mOptionsDisPlayImage, new SimpleImageLoadingListener() {
                	@Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    	view.getLayoutParams().height = loadedImage.getHeight() * mImageWidth / loadedImage.getWidth();
                    }
                });
				multiPicLL.addView(rl);
			}
		}
    }
    
    //向服务器发送爆料的浏览记录
    private void sendBaoLiaoSeenToServer(String baoLiaoId) { ///appCount/babyNewsClick
    	// Records one view. The response does not change any UI.
    	Log.i(TAG, "kbg, sendBaoLiaoSeenToServer");
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("id", baoLiaoId);
			
			RequestParams params = new RequestParams();
	        params.put("requestData",jsonObject.toString());

	        AsyncHttpClient client = new AsyncHttpClient();
	        client.setTimeout(10000);
	        client.post(Constants.URL + "appCount/babyNewsClick", params, new JsonHttpResponseHandler() {			
	            @Override
	            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	                super.onFailure(statusCode, headers, throwable, errorResponse);
	                Log.i(TAG, "kbg, onFailure");
	            }
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	                super.onSuccess(statusCode, headers, response);
	                
	                if (response.optInt("result") == 100) {
	                	
	                }
	            }
	        });
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    //向服务器发送爆料举报信息
    private void sendBaoLiaoJuBaoToServer(String baoLiaoId) { ///appBabyNews/jubao
    	Log.i(TAG, "kbg, sendBaoLiaoJuBaoToServer");
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("id", baoLiaoId);
			
			RequestParams params = new RequestParams();
	        params.put("requestData",jsonObject.toString());

	        AsyncHttpClient client = new AsyncHttpClient();
	        client.setTimeout(10000);
	        client.post(Constants.URL + "appBabyNews/jubao", params, new JsonHttpResponseHandler() {			
	            @Override
	            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	                super.onFailure(statusCode, headers, throwable, errorResponse);
	                Log.i(TAG, "kbg, onFailure");
	            }
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	                super.onSuccess(statusCode, headers, response);
	                // A report gets no success message; only 103 shows the server's error text.
	                if (response.optInt("result") == 100) {
	                	
	                } else if (response.optInt("result") == 103) {
	                	String errMsg = response.optString("errorMessage");
	                	Toast.makeText(BaoLiaoDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
	                }
	            }
	        });
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
  //向服务器点赞
	private void sendBaoLiaoZanToServer() {
		Log.i(TAG, "kbg, sendBaoLiaoZanToServer");
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("id", mInputBaoLiaoId);
			
			RequestParams params = new RequestParams();
	        params.put("requestData",jsonObject.toString());

	        AsyncHttpClient client = new AsyncHttpClient();
	        client.setTimeout(10000);
	        client.post(Constants.URL + "appBabyNews/like", params, new JsonHttpResponseHandler() {			
	            @Override
	            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	                super.onFailure(statusCode, headers, throwable, errorResponse);
	                Log.i(TAG, "kbg, onFailure");
	            }
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	                super.onSuccess(statusCode, headers, response);
	                
	                if (response.optInt("result") == 100) {
	                	Toast.makeText(BaoLiaoDetailActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
	                	// Increments the displayed count locally by one instead of reading the new
	                	// count back from the server.
	                	int zanNum = Integer.valueOf(mZanTv.getText().toString());
	                	mZanTv.setText(String.valueOf(zanNum + 1));
	                	if (mZanSoundPool != null) {
	                		// Plays sound ID 1 at full left and right volume, priority 0, with no
	                		// loop and at normal rate. The null check skips it once onDestroy has
	                		// released the pool.
	                		mZanSoundPool.play(1, 1, 1, 0, 0, 1);
	                	}
	                } else if (response.optInt("result") == 103) {
	                	String errMsg = response.optString("errorMessage");
	                	Toast.makeText(BaoLiaoDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
	                }
	            }
	        });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//向服务器发送评论
	private void addCommentsToServer(String comments) { ///appBabyNews/addComment
		Log.i(TAG, "kbg, addCommentsToServer");
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("id", mInputBaoLiaoId);
			// The comment text is sent exactly as typed, including any leading or trailing
			// whitespace.
			jsonObject.put("content", comments);
			
			RequestParams params = new RequestParams();
	        params.put("requestData",jsonObject.toString());

	        AsyncHttpClient client = new AsyncHttpClient();
	        client.setTimeout(10000);
	        client.post(Constants.URL + "appBabyNews/addComment", params, new JsonHttpResponseHandler() {			
	            @Override
	            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	                super.onFailure(statusCode, headers, throwable, errorResponse);
	                Log.i(TAG, "kbg, onFailure");
	            }
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	                super.onSuccess(statusCode, headers, response);
	                Log.i(TAG, "kbg, onSuccess, response:" + response);
	                
	                if (response.optInt("result") == 100) {
	                	Toast.makeText(BaoLiaoDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
	                	// On success the panel closes, and comments reload from page 1. That
	                	// clears the list and resets the page count, so the new comment shows in a
	                	// fresh first page.
	                	hideFaBuView();
	                	getMultiCommentsFromServer(1);
	                } else if (response.optInt("result") == 103) {
	                	String errMsg = response.optString("errorMessage");
	                	Toast.makeText(BaoLiaoDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
	                }
	            }
	        });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	//从服务器获取评论的数据
	private void getMultiCommentsFromServer(final int curPage) { ///appBabyNews/commentPaging
		try {
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("id", mInputBaoLiaoId);
			// The page stored afterwards is the response's currPage, not this argument.
			jsonObject.put("currPage", curPage);
			
			RequestParams params = new RequestParams();
	        params.put("requestData",jsonObject.toString());

	        AsyncHttpClient client = new AsyncHttpClient();
	        client.setTimeout(10000);
	        client.post(Constants.URL + "appBabyNews/commentPaging", params, new JsonHttpResponseHandler() {			
	            @Override
	            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	                super.onFailure(statusCode, headers, throwable, errorResponse);
	                Log.i(TAG, "kbg, onFailure");
	                // A failed request must still end the refresh, or the pull-up indicator keeps
	                // spinning.
	                mPullRefreshScrollView.onRefreshComplete();
	            }
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	                super.onSuccess(statusCode, headers, response);
	                Log.i(TAG, "kbg, onSuccess, response:" + response);
	                
	                if (response.optInt("result") == 100) {
	                	mCurrentPage = response.optInt("currPage");
	                	mTotalPages = response.optInt("totalPages");
	                	TextView commentSizeTv = (TextView)findViewById(R.id.comment_size_tv);
	                	commentSizeTv.setText(response.optInt("totalRows") + "条评论");
	                	
	                	// Uses the requested page, not the returned one, to choose between
	                	// replacing and appending: page 1 or lower replaces the list, and later
	                	// pages add to its end.
	                	if (curPage <= 1) {
	                		mBaoLiaoCommentList.clear();
	                	}
	                	
	                	JSONArray commentsArray = response.optJSONArray("list");
	                	
	                	for (int i = 0; i < commentsArray.length(); i++) {
	                		JSONObject jsonObject = (JSONObject)commentsArray.opt(i);
	                		BaoLiaoCommentEntity entity = new BaoLiaoCommentEntity();
	                		entity.jsonContent = jsonObject;
	                		// The avatar prefix comes from each page response and is stored on
	                		// every entity, because updateMultiCommentView reads it per row.
	                		entity.preUserPhotoUri = response.optString("preUserUri");
	                		mBaoLiaoCommentList.add(entity);
	                	}
	                	
	                	updateMultiCommentView();
	                	
	                } else if (response.optInt("result") == 103) {
	                	String errMsg = response.optString("errorMessage");
	                	Toast.makeText(BaoLiaoDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
	                }
	                
	                // Runs after every successful HTTP response, whether or not the result was
	                // 100.
	                mPullRefreshScrollView.onRefreshComplete();
	            }
	        });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//更新评论列表界面
    private void updateMultiCommentView() {
    	LayoutInflater inflate = LayoutInflater.from(this);
    	
    	// Rebuilds every row from the full list each time, so rows from earlier pages are
    	// re-inflated and their avatars requested again when a new page arrives.
    	mMultiCommentsLL.removeAllViews();
    	for (int i = 0; i < mBaoLiaoCommentList.size(); i++) {
    		RelativeLayout rl = (RelativeLayout)inflate.inflate(R.layout.baoliao_comments_item, null);
    		
    		ImageView replyIv = (ImageView)rl.findViewById(R.id.reply_iv);
    		// The reply icon appears only on comments whose userId equals the intent's userId
    		// extra. If that extra is absent, equals(null) is false and no row shows it.
    		if (mBaoLiaoCommentList.get(i).jsonContent.optString("userId").equals(mInputUserId)) {
    			replyIv.setVisibility(View.VISIBLE);
    		} else {
    			replyIv.setVisibility(View.GONE);
    		}
    		
    		CircleImageView headCiv = (CircleImageView)rl.findViewById(R.id.comments_owner_civ);
    		String headUrl = mBaoLiaoCommentList.get(i).preUserPhotoUri + 
               			 mBaoLiaoCommentList.get(i).jsonContent.optString("photoUri") + "?imageView2/1/w/126/h/126";
    		mImageLoader.displayImage(headUrl, headCiv, mOptionsUserHeadUrlDisPlayImage);
    		
    		TextView ownerNameTv = (TextView)rl.findViewById(R.id.comments_owner_name_tv);
    		ownerNameTv.setText(mBaoLiaoCommentList.get(i).jsonContent.optString("nickName"));
    		
    		TextView commentTv = (TextView)rl.findViewById(R.id.comments_tv);
    		commentTv.setText(mBaoLiaoCommentList.get(i).jsonContent.optString("content"));
    		
    		TextView commentTimeTv = (TextView)rl.findViewById(R.id.comments_timer_tv);
    		commentTimeTv.setText(mBaoLiaoCommentList.get(i).jsonContent.optString("createTime"));
    		
    		mMultiCommentsLL.addView(rl);
    	}
    }
}
