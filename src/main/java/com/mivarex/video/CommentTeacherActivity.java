/*
 * Shows one order's teacher and video and lets the user rate it with one to five stars plus a text
 * review. onCreate reads the order id and builds the views, then sets up image options and posts a
 * detail request. That request's success callback fills in the avatar, name, rating image and
 * video cover, locks the form if the order was already rated, and starts playback. Playback uses a
 * copy in the external-storage video cache when one exists. Otherwise it streams the remote video
 * while a background thread downloads it to a temporary folder, moving the file into the cache
 * only when the byte count matches the reported length. Star taps store starNum, which the submit
 * button checks before posting the review, and onStop raises the flag the download thread reads.
 */
package com.mivarex.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.common.io.Files;
import com.mivarex.R;
import com.mivarex.activity.login.LoginActivity;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价名师界面
 *
 */
public class CommentTeacherActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "CommentTeacher";

	/**
	 * The loader singleton and both option sets are assigned in initAsyncImageLoader, which
	 * onCreate runs before the detail request, so they exist by the time its callback displays
	 * images.
	 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsTeaHeadUrlDisPlayImage;
	private DisplayImageOptions mOptionsTeaBjUrlDisPlayImage;
	
	
	/**
	 * Sent as "id" in both the detail and the comment request; it stays 0 when the intent lacks
	 * "orderId", because the field's own initial value is passed as the default.
	 */
	private int orderId;
	/**
	 * Set only by the star click handler; 0 means no star chosen yet, and the submit button
	 * refuses to post while it is 0.
	 */
	private int starNum;
	/**
	 * Read from the detail response only when isComment is 1, to light that many stars in the
	 * locked form.
	 */
	private int commentScore;//评价分
	/**
	 * 1 means the server already holds a review for this order, which switches the page to
	 * read-only.
	 */
	private int isComment;//是否评价
	//正在播放
	private RelativeLayout relative_loading;
	/**
	 * Assigned in initLoadingView; cancelLoadingView uses these, so it must not run before
	 * initLoadingView.
	 */
	private ImageView image_loading;
	private Animation rotateAnimation;
	
	//videoview
	private VideoView videoView;
	/**
	 * Set true by onStop and read by the download thread once before downloading and once after.
	 */
	private boolean isStop=false;//停止线程
	
	
	/**
	 * URL prefixes from the detail response, prepended to the relative image and video paths it
	 * returns.
	 */
	private String preUri;
	private String preVideoUri;
	
	private CircleImageView circle_head;
	private TextView text_name;
	private ImageView image_starNum;
	private LinearLayout linear_videoPlayer;
	private LinearLayout linear_bj;
	private ImageView imageView;

	private ImageView image_star1;
	private ImageView image_star2;
	private ImageView image_star3;
	private ImageView image_star4;
	private ImageView image_star5;
	private List<ImageView> list_image;
	private EditText edit_review;
	private Button button_submit;
	private ImageView image_back;

	/**
	 * Both hold the screen width in pixels, so the video and cover views are square.
	 */
	private int width;
	private int height;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtiy_commentteacher);
		
		// The second argument is the field's current value, 0, used when the extra is missing.
		orderId=getIntent().getIntExtra("orderId", orderId);//上一页传来的订单id
		
		
		initView();//初始化view
		
		initAsyncImageLoader();//初始化
		
		getTeachInfoFromServer();
		
		button_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content=edit_review.getText().toString().trim();
				// Empty text is checked before the star count, so with both missing only the text
				// prompt appears.
				if("".equals(content)){
					Toast.makeText(CommentTeacherActivity.this, "请填写评价内容", Toast.LENGTH_SHORT).show();
				}else if(starNum==0){
					Toast.makeText(CommentTeacherActivity.this, "请对名师做出评价", Toast.LENGTH_SHORT).show();
				}else{
					submitReviewToServer(content);//提交评论到服务器
				}
			}
		});
	}
	
	

	

	private void initView() {
		
		//返回
		image_back=(ImageView)findViewById(R.id.image_back);
		image_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommentTeacherActivity.this.finish();//finish
			}
		});
		
		circle_head=(CircleImageView)findViewById(R.id.circle_head);
		text_name=(TextView)findViewById(R.id.text_name);
		image_starNum=(ImageView)findViewById(R.id.image_starNum);
		
		linear_videoPlayer=(LinearLayout)findViewById(R.id.linear_videoPlayer);
		linear_bj=(LinearLayout)findViewById(R.id.linear_bj);
		
		//获取屏幕的宽度当作黑边的宽和高(正方形)
		DisplayMetrics dm;
		// Example: on a screen 1080 pixels wide both the video view and the cover image become
		// 1080 by 1080.
		dm=new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;//屏幕宽度
		height= dm.widthPixels;//高度和宽度一样
		
		// These two views are created in code rather than inflated so their size can follow the
		// measured screen width.
		videoView=new VideoView(this);
		videoView.setLayoutParams(new ViewGroup.LayoutParams(width, width));//宽和高设置为同样的宽
		//图片
		imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(width, width));//宽和高设置为同样的宽
		
		linear_videoPlayer.addView(videoView);
		// The cover sits over the video area in linear_bj until the player reports it is prepared,
		// or at once when a cached file is played.
		linear_bj.addView(imageView);
		
		linear_videoPlayer.setFocusable(true);
		// Tapping the video area pauses it while playing and starts it otherwise.
		linear_videoPlayer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(videoView!=null&&videoView.isPlaying()){
					videoView.pause();
				}else{
					videoView.start();
				}
			}
		});
		
		
		// Stars are added in order one to five so the click handler can reset all of them by
		// iterating this list.
		list_image=new ArrayList<ImageView>();
		image_star1=(ImageView)findViewById(R.id.image_star1);
		list_image.add(image_star1);
		image_star2=(ImageView)findViewById(R.id.image_star2);
		list_image.add(image_star2);
		image_star3=(ImageView)findViewById(R.id.image_star3);
		list_image.add(image_star3);
		image_star4=(ImageView)findViewById(R.id.image_star4);
		list_image.add(image_star4);
		image_star5=(ImageView)findViewById(R.id.image_star5);
		list_image.add(image_star5);
		
		// The activity is the listener for the five stars only, so its onClick switch handles just
		// their ids.
		image_star1.setOnClickListener(this);
		image_star2.setOnClickListener(this);
		image_star3.setOnClickListener(this);
		image_star4.setOnClickListener(this);
		image_star5.setOnClickListener(this);
		
		edit_review=(EditText)findViewById(R.id.edit_review);
		button_submit=(Button)findViewById(R.id.button_submit);
	}
	
	/**
	 * Called from the detail callback just before setVideoPlayer, which may call cancelLoadingView
	 * immediately for a cached file.
	 */
	private void initLoadingView() {
		//加载动画
		relative_loading=(RelativeLayout)findViewById(R.id.relative_loading);
		image_loading=(ImageView)findViewById(R.id.image_loading);
		
		rotateAnimation=AnimationUtils.loadAnimation(this,R.anim.loading_animation);//加载动画
		image_loading.startAnimation(rotateAnimation);
		
	}
		
	private void cancelLoadingView() {
		// Stops the spinner and hides its container once video is ready.
		image_loading.clearAnimation();
		relative_loading.setVisibility(View.GONE); //加载控件消失
	}




	/**
	 * 初始化Uri->Bitmap
	 */
	private void initAsyncImageLoader() {
		//ImageLoader 单例类加载
		mImageLoader=ImageLoader.getInstance();
		//教师头像
		mOptionsTeaHeadUrlDisPlayImage=new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.main_content_item_default_head_pic)//加载中、空url和失败显示的图片
			.showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic)
			.showImageOnFail(R.mipmap.main_content_item_default_head_pic)
			.cacheInMemory(false)//不内存缓存
			.cacheOnDisk(true)//缓存到sd卡
			.considerExifParams(true)//对JPEG文件图像进行特殊处理
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片的伸缩方式
			.displayer(new RoundedBitmapDisplayer(0))//圆角设置
			.resetViewBeforeLoading(true)//进行默认图片设置
			.build();//Display
			
		//教室背景图
		mOptionsTeaBjUrlDisPlayImage=new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.main_item_default_fang)//空url和失败显示的图片
		.showImageOnFail(R.mipmap.main_item_default_fang)
		.cacheInMemory(false)//不内存缓存
		.cacheOnDisk(true)//缓存到sd卡
		.considerExifParams(true)//对JPEG文件图像进行特殊处理
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//设置图片的伸缩方式
		.displayer(new RoundedBitmapDisplayer(0))//圆角设置
		.resetViewBeforeLoading(true)//进行默认图片设置
		.build();//Display		
		
	}

	/**
	 * 获得名师信息
	 */
	private void getTeachInfoFromServer() {
		try {
			// The order id is wrapped as JSON in the requestData field, next to userId and ak from
			// SharedPrefer.
			JSONObject jsonObjectTOService=new JSONObject();
			jsonObjectTOService.put("id", orderId);
			
			RequestParams params=new RequestParams();
			params.put("requestData",jsonObjectTOService.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak",SharedPrefer.getUserAk());
			//上传到服务器
			AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
				// Three-second timeout for this request.
				asyncHttpClient.setTimeout(3*1000);
				asyncHttpClient.post("https://api.example/ping/appPing/orderDetail", params, new JsonHttpResponseHandler(){
					
					/**
					 * 服务器返回的json数据
					 */
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							Log.e(TAG, "error评价名师:"+errorResponse);
							// Network or server errors that reach this overload only log the error
							// and show a toast; the page stays on its default images.
							Toast.makeText(CommentTeacherActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject  response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "response评价名师:"+response);
							 //result	100:成功；400:ak失效；401:账号异常
							if(response.optInt("result") == 100){
								preUri=response.optString("preUri");//前缀
								preVideoUri=response.optString("preVideoUri");
								
								//取出数据
								isComment=response.optInt("isComment");//是否评论
								
								// Already rated: stars stop responding, the text box cannot take
								// focus, and the submit button disappears.
								if(isComment==1){//已经评论过
									image_star1.setClickable(false);
									image_star2.setClickable(false);
									image_star3.setClickable(false);
									image_star4.setClickable(false);
									image_star5.setClickable(false);
									
									edit_review.setFocusable(false);
									
									button_submit.setVisibility(View.GONE);
									
									commentScore=response.optInt("commentScore");//评论分
									// Example: commentScore 3 lights stars one to three; values
									// outside 1 to 5 leave every star as the layout drew it.
									if(commentScore==1){
										image_star1.setImageResource(R.mipmap.comment_star_press);
									}else if(commentScore==2){
										image_star1.setImageResource(R.mipmap.comment_star_press);
										image_star2.setImageResource(R.mipmap.comment_star_press);
									}else if(commentScore==3){
										image_star1.setImageResource(R.mipmap.comment_star_press);
										image_star2.setImageResource(R.mipmap.comment_star_press);
										image_star3.setImageResource(R.mipmap.comment_star_press);
									}else if(commentScore==4){
										image_star1.setImageResource(R.mipmap.comment_star_press);
										image_star2.setImageResource(R.mipmap.comment_star_press);
										image_star3.setImageResource(R.mipmap.comment_star_press);
										image_star4.setImageResource(R.mipmap.comment_star_press);
									}else if(commentScore==5){
										image_star1.setImageResource(R.mipmap.comment_star_press);
										image_star2.setImageResource(R.mipmap.comment_star_press);
										image_star3.setImageResource(R.mipmap.comment_star_press);
										image_star4.setImageResource(R.mipmap.comment_star_press);
										image_star5.setImageResource(R.mipmap.comment_star_press);
									}
									
									if(response.optString("content")!=null){
										edit_review.setText(response.optString("content"));
										edit_review.setHint(null);//清除hint
										// The earlier review is shown in light grey with no hint,
										// matching the locked state.
										edit_review.setTextColor(Color.rgb(216, 216, 216));
									}
									
								}
								
								//获取名师评分等级设置图片显示
								int score=response.optInt("score");//评分
								// Picks one of five rating images; any other score leaves the
								// layout's image unchanged.
								if(score==1){
									image_starNum.setImageResource(R.mipmap.detail_star_1);
								}else if(score==2){
									image_starNum.setImageResource(R.mipmap.detail_star_2);
								}else if(score==3){
									image_starNum.setImageResource(R.mipmap.detail_star_3);
								}else if(score==4){
									image_starNum.setImageResource(R.mipmap.detail_star_4);
								}else if(score==5){
									image_starNum.setImageResource(R.mipmap.detail_star_5);
								}
								
								
								//加载头像
								String userPhoto=preUri+response.optString("userPhoto");
								
								mImageLoader.displayImage(userPhoto, circle_head, mOptionsTeaHeadUrlDisPlayImage);//display
								text_name.setText(response.optString("nickName"));
								
								// The full URL is used to stream and download, while the bare
								// relative uri becomes the file name under the cache folders.
								String videoUri=preVideoUri+response.optString("videoUri");
								String uri=response.optString("videoUri");//视频地址
								
								
								//加载视频封面
								String imgUri=preUri+response.optString("videoImg")+"@600h_600w_0e";
								
								mImageLoader.displayImage(imgUri, imageView, mOptionsTeaBjUrlDisPlayImage);//display
								
								// The spinner must be started before setVideoPlayer, because the
								// cached-file branch cancels it right away.
								initLoadingView();//初始化加载动画
								setVideoPlayer(uri,videoUri);//设置播放视频
								
							}else if(response.optInt("result") == 400){
								//ak失效，自动登陆
								AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
								int resultCode=SharedPrefer.getResultCode();
								if(resultCode==100){
									
								}
							}else if(response.optInt("result") == 401){
								Toast.makeText(CommentTeacherActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
								SharedPrefer.saveUserId("0");
								SharedPrefer.saveUserHeadUrl("0");
								SharedPrefer.saveUserAk("0");
								SharedPrefer.saveDefaultArtTyped(1);//默认艺术类
								Intent intent=new Intent(CommentTeacherActivity.this,LoginActivity.class);
								CommentTeacherActivity.this.startActivity(intent);
							}
						}
						
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
	}
	
	
	
	/**
	 * 提交评论到服务器
	 * @param content
	 */
	private void submitReviewToServer(String content) {
		try {
			JSONObject jsonObjectTOService=new JSONObject();
			// Same envelope as the detail request, with the star count as "num" and the trimmed
			// text as "content".
			jsonObjectTOService.put("id", orderId);
			jsonObjectTOService.put("num",starNum);
			jsonObjectTOService.put("content", content);
			
			RequestParams params=new RequestParams();
			params.put("requestData",jsonObjectTOService.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak",SharedPrefer.getUserAk());
			//上传到服务器
			AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
				asyncHttpClient.setTimeout(3*1000);
				asyncHttpClient.post("https://api.example/ping/appPing/addComment", params, new JsonHttpResponseHandler(){
					
					/**
					 * 服务器返回的json数据
					 */
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							// Only failures delivered as a plain string are overridden here; they
							// are logged and the user sees nothing.
							Log.e(TAG, "error评价:"+responseString);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject  response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "response评价:"+response);
							 //result	100:成功；400:ak失效；401:账号异常
							if(response.optInt("result") == 100){
								// Success only shows a toast; the form is not locked until the
								// page is loaded again.
								Toast.makeText(CommentTeacherActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
							}else if(response.optInt("result") == 400){
								//ak失效，自动登陆
								AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
								SharedPrefer.getResultCode();
							}else if(response.optInt("result") == 401){
								Toast.makeText(CommentTeacherActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
								SharedPrefer.saveUserId("0");
								SharedPrefer.saveUserHeadUrl("0");
								SharedPrefer.saveUserAk("0");
								SharedPrefer.saveDefaultArtTyped(1);//默认艺术类
								Intent intent=new Intent(CommentTeacherActivity.this,LoginActivity.class);
								CommentTeacherActivity.this.startActivity(intent);
							}
						}
						
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
	}
	

	
	private void setVideoPlayer(String uri,String videoUri) {
		
		// The file lives in a hidden folder on external storage, named by the server's relative
		// video uri.
		String videoPath=Environment.getExternalStorageDirectory()+File.separator+".pingyiguo_videoCache"+File.separator+uri;
		//从本地取
		File file=new File(videoPath);
		// Example: a uri of "../x.mp4" resolves outside the cache folder, so cacheable is false
		// and the video is streamed with nothing written to disk.
		boolean cacheable=isInsideFolder(new File(Environment.getExternalStorageDirectory(),".pingyiguo_videoCache"),file);
		// Streaming is chosen when the path is not cacheable or the file is not cached yet; the
		// local branch runs only for an existing file inside the folder.
		if(!cacheable||!file.exists()){//如果没有本地文件，就跟网上下载
			if(cacheable){
				file.getParentFile().mkdirs();//创建父目录
			}
			// The cover and spinner stay until the player has buffered enough to prepare.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {//停止视屏加载
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					linear_bj.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
					cancelLoadingView();//停止加载动画
				}
			});
			Uri videoUriNet=Uri.parse(videoUri);
			videoView.setVideoURI(videoUriNet);
			videoView.start();
			videoView.requestFocus();
			if(cacheable){
				// The download starts right after streaming begins, so both fetch the same video
				// at the same time.
				putCache(videoUri,videoPath,uri);//缓存见本地
			}
		}else{//从本地提取文件
			// With a local file the cover and spinner go away at once instead of waiting for
			// onPrepared.
			linear_bj.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			cancelLoadingView();//停止加载动画
			Uri videoUriLocal=Uri.parse(videoPath);
			videoView.setVideoURI(videoUriLocal);
			videoView.start();
			videoView.requestFocus();
		}
		
	}

	/**
	 * Returns true only when file resolves under base; canonical paths resolve ".." and links
	 * before comparing.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			// The trailing separator stops a sibling such as "cacheX/a" from matching base
			// "cache".
			String basePath=base.getCanonicalPath()+File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so the video is not cached.
			return false;
		}
	}




	/**
	 * 缓存见本地
	 * @param videoUri
	 */
	private void putCache(final String videoUri,final String videoPath,final String uri) {
		//开启线程保存到本地
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//本地  videoPath   
				//网络  videoUri
				HttpURLConnection conn = null;
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				 //单独保存的路径
				if(isStop==false){
					String cachePath=Environment.getExternalStorageDirectory()+File.separator+".pingyiguo_cache"+File.separator+uri;
					// Both the temporary and the final path are checked again before any file is
					// created.
					if(!isInsideFolder(new File(Environment.getExternalStorageDirectory(),".pingyiguo_cache"),new File(cachePath))
							||!isInsideFolder(new File(Environment.getExternalStorageDirectory(),".pingyiguo_videoCache"),new File(videoPath))){
						return;
					}
					try {
						//下载到temple中
						File cacheFile=new File(cachePath);
						// FileOutputStream truncates an existing file, so a leftover partial
						// download is overwritten from the start.
						if(!cacheFile.exists()){
							cacheFile.getParentFile().mkdirs();//创建父目录
							cacheFile.createNewFile();
						}
						
						bos=new BufferedOutputStream(new FileOutputStream(cacheFile));
						URL url=new URL(videoUri);
						conn = (HttpURLConnection) url.openConnection();
						
						conn.setRequestMethod("GET");
						conn.setDoInput(true);
						conn.setConnectTimeout(5000);//5秒
						// getContentLength connects implicitly and returns -1 when the server
						// gives no length; then size can never equal the nonnegative byte count,
						// so the file is not moved.
						int size=conn.getContentLength();//文件大小
						int cashSize=0;
						conn.connect();
						int c=0;
						// Any status other than 200 leaves an empty temporary file and nothing in
						// the cache.
						if(conn.getResponseCode()==200){//请求成功
							bis=new BufferedInputStream(conn.getInputStream());
							byte[] buff=new byte[8192];
							while((c=bis.read(buff))!=-1){
								bos.write(buff,0,c);
								cashSize+=c;
								bos.flush();
							}
							//移动文件到  videoPath
							if(size==cashSize){//判断文件下载完成
								// Guava's Files.move renames the file, or copies and deletes it
								// when renaming fails.
								Files.move(cacheFile, new File(videoPath));//移动文件
								
							}
						}
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Only when the activity has stopped does the thread disconnect and close both
				// streams.
				if(isStop==true){//停止线程
					Log.e(TAG,"isStop=="+isStop);
					if (conn != null)
						conn.disconnect();
					try {
						if (bis != null)
							bis.close();
						if (bos != null)
							bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
		}).start();
		
	}




	@Override
	public void onClick(View v) {
		// Every star is reset first, so choosing a lower star after a higher one clears the stars
		// above it.
		for(int i=0;i<list_image.size();i++){//所有的全部设置为没选中
			list_image.get(i).setImageResource(R.mipmap.comment_star_normal);
		}
		switch (v.getId()) {
		// Example: tapping star three sets starNum to 3 and lights stars one to three.
		case R.id.image_star1:
			starNum=1;
			image_star1.setImageResource(R.mipmap.comment_star_press);
			break;
		case R.id.image_star2:
			starNum=2;
			image_star1.setImageResource(R.mipmap.comment_star_press);
			image_star2.setImageResource(R.mipmap.comment_star_press);
			break;
		case R.id.image_star3:
			starNum=3;
			image_star1.setImageResource(R.mipmap.comment_star_press);
			image_star2.setImageResource(R.mipmap.comment_star_press);
			image_star3.setImageResource(R.mipmap.comment_star_press);
			break;
		case R.id.image_star4:
			starNum=4;
			image_star1.setImageResource(R.mipmap.comment_star_press);
			image_star2.setImageResource(R.mipmap.comment_star_press);
			image_star3.setImageResource(R.mipmap.comment_star_press);
			image_star4.setImageResource(R.mipmap.comment_star_press);
			break;
		case R.id.image_star5:
			starNum=5;
			image_star1.setImageResource(R.mipmap.comment_star_press);
			image_star2.setImageResource(R.mipmap.comment_star_press);
			image_star3.setImageResource(R.mipmap.comment_star_press);
			image_star4.setImageResource(R.mipmap.comment_star_press);
			image_star5.setImageResource(R.mipmap.comment_star_press);
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onStop() {
		// Tells the download thread the page has stopped; it only takes effect at the thread's
		// checks before and after the download.
		isStop=true;//停止线程
		super.onStop();
	}

	
}
