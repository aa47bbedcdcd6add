/*
 * Shows one online lesson video with its teacher, the teacher's other lessons and related
 * teachers. onCreate binds the views, reads the "videoId" extra and posts it to the detail
 * endpoint. The detail reply fills the header, starts playback through VideoPlayerUtil and
 * supplies the teacherId that the other-lessons and related-teacher requests need. When player
 * setup returns true, a background thread downloads the video into a cache folder and moves it to
 * a download folder once every byte has arrived. The click handler, the response callbacks and
 * that thread share fields such as preUri, page, currPage, totalPages and isDown.
 */
package com.mivarex.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.io.Files;
import com.mivarex.R;
import com.mivarex.activity.FamousTeacherHomepage;
import com.mivarex.adapter.MoreClassAdapter;
import com.mivarex.adapter.MoreTeacherAdapter;
import com.mivarex.entity.MoreTeacherEntity;
import com.mivarex.entity.TeacherMoreClassEntity;
import com.mivarex.utils.DeleteCache;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.Utils;
import com.mivarex.utils.VideoPlayerUtil;
import com.mivarex.view.CircleImageView;
import com.mivarex.view.ListViewForScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.sinavideo.sdk.VDVideoView;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoOnLineActivity extends Activity implements OnClickListener{
	/**
	 * Tag for the Log lines that print each server reply.
	 */
	private static final String TAG = "VideoOnLineActivity";
	private RelativeLayout relative_videoPlayer,relative_teacher_info;
	/**
	 * 视频播放SDK实例化
	 */
	private VDVideoView  video_videoPlayer;
	/**
	 * 返回键
	 */
	private ImageView image_back,image_share;
	/**
	 * 课程标题
	 */
	private TextView text_title;
	/**
	 * 老师头像
	 */
	private CircleImageView circle_head;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionsPhoto;
	private TextView text_name,text_level,text_tag,text_commentNum,text_zanNum;
	/**
	 * 评论
	 */
	private ImageView image_comment,image_more;
	/**
	 * videoId comes from the intent extra, 0 if absent; teacherId is set by the detail reply and
	 * read later by the more button and the avatar click.
	 */
	private int videoId,teacherId,artType;
	private MoreClassAdapter adapter1;
	private Context context;
	private Activity activity;
	private RelativeLayout relative_teacher,relative_otherClass;
	private ListViewForScrollView list_class,list_teacher;
	/**
	 * 当前页码
	 */
	private int currPage,totalPages,likeNum;
	/**
	 * preUri is rewritten by all three replies, so its value depends on which reply arrived last;
	 * uri is the relative video path, reused as the file name in both local folders.
	 */
	private String videoPath,videoUri, uri,preUri,preVideoUri;
	/**
	 * 线
	 */
	private View view;
	/**
	 * Only onPause writes this, setting it to false, which makes the download loop stop.
	 */
	private boolean isDown = true;
	/**
	 * Last page asked for by the more button; it starts at 1 because the detail reply already
	 * loads page 1.
	 */
	private int page = 1;
	/**
	 * Both lists only grow: each reply appends, so list1 holds every page loaded so far.
	 */
	private List<TeacherMoreClassEntity> list1 = new ArrayList<TeacherMoreClassEntity>();
	private List<MoreTeacherEntity> list2=new ArrayList<MoreTeacherEntity>();
	/**
	 * handleMessage breaks for every what value, so the messages onClick posts here start no work.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		initView();
		initData();
		loadData();
		widgetClick();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback before the partial-download folder is emptied and the download loop is
		// told to stop.
		video_videoPlayer.pause();
		// 获取默认缓存目录 (文件读写)
		File _file = new File(Environment.getExternalStorageDirectory() + File.separator + "com.mivarex" + File.separator + "cache");
		// This folder is where putVideoCache writes while downloading, so an unfinished file is
		// removed here; a finished one was already moved to videoDownload.
		DeleteCache.deleteFilesByDirectory(_file);
		isDown = false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		video_videoPlayer.unRegisterSensorManager();
		video_videoPlayer.release(true);
	}
	protected void setView() {
		setContentView(R.layout.activity_videoonline);
	}
	@SuppressWarnings("deprecation")
	protected void initView() {
		relative_videoPlayer = (RelativeLayout) findViewById(R.id.relative_videoPlayer);
		relative_teacher_info = (RelativeLayout) findViewById(R.id.relative_teacher_info);
		relative_teacher = (RelativeLayout) findViewById(R.id.relative_teacher);
		video_videoPlayer = (VDVideoView) findViewById(R.id.video_videoPlayer);
		//返回
		image_back = (ImageView) findViewById(R.id.image_back);
		image_share = (ImageView) findViewById(R.id.image_share);
		//标题
		text_title = (TextView) findViewById(R.id.text_title);
		//老师头像
		circle_head = (CircleImageView) findViewById(R.id.circle_head);
		text_name = (TextView) findViewById(R.id.text_name);
		text_level = (TextView) findViewById(R.id.text_level);
		text_tag = (TextView) findViewById(R.id.text_tag);
		image_comment = (ImageView) findViewById(R.id.image_comment);
		text_commentNum = (TextView) findViewById(R.id.text_commentNum);
		text_zanNum = (TextView) findViewById(R.id.text_zanNum);
		//listview
		relative_otherClass = (RelativeLayout) findViewById(R.id.relative_otherClass);
		image_more = (ImageView) findViewById(R.id.image_more);
		list_class = (ListViewForScrollView) findViewById(R.id.list_class);
		//相关名师
		list_teacher = (ListViewForScrollView) findViewById(R.id.list_teacher);
		view = (View) findViewById(R.id.view);
	}
	protected void initData() {
		//图片加载
		imageLoader = ImageLoader.getInstance();
		optionsPhoto = ImageLoaderUtils.asyncImageCircle();
		context = this;
		activity = this;
		//设置布局大小
		SystemUtils.getAdaptationWH(720, relative_videoPlayer,activity);
		SystemUtils.getAdaptationHeight(146, relative_teacher_info,activity);
		
		// 以播放器的父布局作为播放器容器
		video_videoPlayer.setVDVideoViewContainer((ViewGroup) video_videoPlayer.getParent());
		// A missing extra gives 0, and 0 is what the detail request then sends.
		videoId = getIntent().getIntExtra("videoId", 0);
		// The adapter starts empty; getOtherClassFromServer fills it.
		adapter1 = new MoreClassAdapter(context,activity);
		list_class.setAdapter(adapter1);
		list_teacher.setFocusable(false);
	}
	protected void loadData() {
		getVideoInfoFromServer();
	}
	protected void widgetClick() {
		image_back.setOnClickListener(this);
		image_share.setOnClickListener(this);
		text_zanNum.setOnClickListener(this);
		image_comment.setOnClickListener(this);
		image_more.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回键
		case R.id.image_back:
			finish();
			break;
		//点评
		case R.id.image_comment:
			Intent intent = new Intent(context,VideoCommentTeacherActivity.class);
			intent.putExtra("videoId", videoId);
			startActivity(intent);
			break;
		//点赞
		case R.id.text_zanNum:
			// A true result means the user is not logged in, so only a toast is shown and no like
			// is sent.
			boolean ifNeedToGoRegister = Utils.checkIfNeedToGoRegister(context);
			if(ifNeedToGoRegister){
				//判断是否登录
				Utils.shortToast(context, "只有登录了才可以点赞");
			}else
			{
				getLikeToServer();
			}
			break;
		case R.id.image_more:
			// Example: reply with currPage 2, totalPages 2 gives only the last-page toast;
			// currPage 1, totalPages 3 raises page to 2 and requests it with type 1.
			if(currPage>=totalPages){
				Utils.shortToast(context, "已经是最后一页啦");
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}else{
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
				// page is raised before the request and rolled back if the request fails, so
				// the next tap asks for that page again.
				page++;//改变page
				getOtherClassFromServer(page,1,teacherId);//调用改变的page
			}
			break;
		}
	}
	/**
	 * 获取视频详情
	 */
	private void getVideoInfoFromServer() {
		// Body is {"id": videoId}; result 100 is treated as success and other codes go to
		// HttpUtils.handleCode.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", videoId);
			HttpUtils.postRequest("appShow/detailTeacherVideo", jsonObject, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Utils.shortToast(context,"你的网络不给力哦");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "在线课堂:"+response);
					int result = response.optInt("result");
					if (result == 100) {
						preUri = response.optString("preUri");
						preVideoUri = response.optString("preVideoUri");
						// The code assumes a "list" object is present; optJSONObject returns null
						// without it.
						JSONObject obj = response.optJSONObject("list");
						// This local shadows the field and is only passed on to the
						// related-teacher request.
						int artType = obj.optInt("artType");
						teacherId = obj.optInt("teacherId");
						// These two requests wait for the detail reply because they need its
						// teacherId; type 0 marks the first page load.
						getOtherClassFromServer(1,0,teacherId);
						getMoreTeacherFromServer(teacherId,artType);
						text_title.setText(obj.optString("title"));
						text_name.setText(obj.optString("teacherName"));
						text_tag.setText(obj.optString("vtag"));
						text_level.setText(obj.optString("levelName"));
						likeNum = obj.optInt("likeNum");
						text_zanNum.setText(""+likeNum);
						text_commentNum.setText(""+obj.optInt("commentNum"));
						// Built from this reply's preUri before the other replies overwrite the
						// field.
						String photo = preUri+obj.optString("photoUri")+"@90h_90w_0e";
						imageLoader.displayImage(photo, circle_head, optionsPhoto);
						// The listener reads the teacherId field at click time, not a copy.
						circle_head.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,FamousTeacherHomepage.class);
								intent.putExtra("teacherId", teacherId);
								startActivity(intent);
							}
						});
						// Example: preVideoUri "P" and videoUri "a.mp4" give videoUri "Pa.mp4",
						// uri "a.mp4" and videoPath ending in videoDownload/a.mp4.
						videoUri = preVideoUri+obj.optString("videoUri");
						uri = obj.optString("videoUri");
						videoPath = Environment.getExternalStorageDirectory() + File.separator + "com.mivarex" + File.separator + "videoDownload" + File.separator + uri;
						// Only a true result starts the background download.
						boolean setVideoPlayer = VideoPlayerUtil.setVideoPlayer(uri, videoUri, video_videoPlayer, context);
						if(setVideoPlayer){
							putVideoCache(videoPath, videoUri, uri);
						}
					} else {
						HttpUtils.handleCode(result, context, response);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取当前老师的更多课程
	 */
	private void getOtherClassFromServer(final int page,final int type,int teacherId) {
		// Sends the current videoId, the teacher and the requested page; type is passed through to
		// the adapter and to the failure rollback.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", videoId);
			jsonObject.put("teacherId", teacherId);
			jsonObject.put("currPage", page);
			HttpUtils.postRequest("appShow/teacherOtherVideo", jsonObject, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// Rolls back only a more-button request whose page is still the latest.
					// Example: a failed request for page 3 sets page to 2, while a failure for an
					// older page after page already moved on changes nothing.
					if (type == 1 && VideoOnLineActivity.this.page == page) {
						VideoOnLineActivity.this.page = page - 1;
					}
					Utils.shortToast(context,"你的网络不给力哦");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "更多课程:"+response);
					int result = response.optInt("result");
					if (result == 100) {
						// Shared preUri is replaced and later handed to the adapter with this
						// page's data.
						preUri = response.optString("preUri");
						JSONArray arr = response.optJSONArray("list");
						//当前页
						currPage = response.optInt("currPage");
						totalPages = response.optInt("totalPages");
						// A missing array changes nothing; the section keeps its earlier
						// visibility.
						if(arr!=null){
							// An empty page hides the whole section: header, more button, list and
							// divider.
							if(arr.length()==0){
								relative_otherClass.setVisibility(View.GONE);
								image_more.setVisibility(View.GONE);
								list_class.setVisibility(View.GONE);
								view.setVisibility(View.GONE);
							}else {
								relative_otherClass.setVisibility(View.VISIBLE);
								//只有一页时隐藏更多按钮
								if(totalPages == 1){
									image_more.setVisibility(View.GONE);
								}else{
									image_more.setVisibility(View.VISIBLE);
								}
								list_class.setVisibility(View.VISIBLE);
								view.setVisibility(View.VISIBLE);
								// Entries are appended after the earlier pages' entries in list1.
								for (int i = 0; i < arr.length(); i++) {
									JSONObject job = arr.optJSONObject(i);
									TeacherMoreClassEntity entity= new TeacherMoreClassEntity();
									entity.setCommentNum(job.optInt("commentNum"));
									entity.setArtType(job.optInt("artType"));
									entity.setLikeNum(job.optInt("likeNum"));
									entity.setVideoId(job.optInt("videoId"));
									entity.setClickNum(job.optInt("clickNum"));
									entity.setTeacherId(job.optInt("teacherId"));
									entity.setCreateTime(job.optLong("createTime"));
									entity.setVideoImg(job.optString("videoImg"));
									entity.setTitle(job.optString("title"));
									list1.add(entity);
								}
								// The adapter receives the whole accumulated list, not just this
								// page.
								adapter1.setData(list1, type, preUri);
								adapter1.notifyDataSetChanged();
								Log.i(TAG, "  "+adapter1.getCount());
							}
						}
					} else {
						HttpUtils.handleCode(response.optInt("result"), context, response);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取相关名师数据
	 */
	private void getMoreTeacherFromServer(int teacherId,int artType) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("teacherId", teacherId);
			jsonObject.put("type", artType);
			HttpUtils.postRequest("appShow/otherTypeTeacher", jsonObject, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Utils.shortToast(context,"你的网络不给力哦");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "相关名师:"+response);
					int result = response.optInt("result");
					if (result == 100) {
						preUri = response.optString("preUri");
						JSONArray arr = response.optJSONArray("list");
						// A null or empty array hides the section, but the adapter below is still
						// set on success.
						if(arr!=null){
							if(arr.length()==0){
								relative_teacher.setVisibility(View.GONE);
							}else {
								for (int i = 0; i < arr.length(); i++) {
									JSONObject job = arr.optJSONObject(i);
									MoreTeacherEntity entity = new MoreTeacherEntity();
									entity.setArtField(job.optString("artField"));
									entity.setPhotoUri(job.optString("photoUri"));
									entity.setTeacherId(job.optInt("teacherId"));
									entity.setTeacherName(job.optString("teacherName"));
									entity.setVtag(job.optString("vtag"));
									entity.setLevelName(job.optString("levelName"));
									list2.add(entity);
								}
							}
						}else {
							relative_teacher.setVisibility(View.GONE);
						}
						// A new adapter is built each time over list2, which keeps entries from
						// any earlier reply.
						MoreTeacherAdapter adapter = new MoreTeacherAdapter(list2, context, activity,preUri);
						list_teacher.setAdapter(adapter);
					} else {
						HttpUtils.handleCode(result, context, response);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 课堂点赞
	 */
	private void getLikeToServer() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", videoId);
			HttpUtils.postRequest("appShow/videoLike", jsonObject, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Utils.shortToast(context,"你的网络不给力哦");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "点赞:"+response);
					int result = response.optInt("result");
					if (result == 100) {
						Utils.shortToast(context, "点赞成功");
						text_zanNum.setText(""+(likeNum+1));
					} else {
						HttpUtils.handleCode(response.optInt("result"), context, response);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 课堂缓存
	 */
	private void putVideoCache(final String videoPath, final String videoUri, final String uri) {
		// Runs off the main thread; it streams to cache/uri and moves the file to videoPath only
		// when the byte count matches the server's Content-Length.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int cashSize = 0;
				HttpURLConnection conn = null;
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				String cacheDir = Environment.getExternalStorageDirectory() + File.separator + "com.mivarex" + File.separator + "cache";
				String downloadDir = Environment.getExternalStorageDirectory() + File.separator + "com.mivarex" + File.separator + "videoDownload";
				// The cache file has the same relative name as the final download file.
				String cachePath = cacheDir + File.separator + uri;
				try {
					//将缓存文件放于SD卡的缓存文件夹
					File cacheFile = new File(cachePath);
					File videoFile = new File(videoPath);
					// Both paths are resolved canonically before any file is made. Example: a uri
					// of "../x" resolves outside the cache folder, so the method logs and returns.
					if (!isInsideDirectory(new File(cacheDir), cacheFile)
							|| !isInsideDirectory(new File(downloadDir), videoFile)) {
						Log.w(TAG, "视频路径不在缓存目录内: " + uri);
						return;
					}
					// Parent folders are created first because createNewFile fails if they don't
					// exist.
					if (!cacheFile.exists()) {
						cacheFile.getParentFile().mkdirs(); // 创建父文件
						cacheFile.createNewFile(); // 创建文件
					}
					// FileOutputStream truncates any existing file, so each run starts writing
					// from byte zero.
					bos = new BufferedOutputStream(new FileOutputStream(cacheFile));//以指定的 File缓存文件对象作为输出目标，创建文件的字节流数据，封装到缓冲输出流中
					//建立对服务器的连接
					URL url = new URL(videoUri);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					// Only a connect timeout is set; reads may block without a limit.
					conn.setConnectTimeout(5000);
					//获得文件的总长度
					int contentLength = conn.getContentLength();
					conn.connect();
					// Any status other than 200 leaves the empty cache file behind and moves
					// nothing.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						//把连接上的输入流封装到缓冲采集流中
						bis = new BufferedInputStream(conn.getInputStream());
						byte[] buffer = new byte[8 * 1024];
						int count = 0;
						//循环读取流数据
						while ((count = bis.read(buffer)) != -1 && isDown) {
							//缓存文件写入数据
							bos.write(buffer, 0, count);
							cashSize += count;
							bos.flush(); //强制写入
						}
						//移动缓存文件至正式缓存文件夹下,并重命名
						if (contentLength == cashSize) {
							// Guava's Files.move renames the file, or copies it and then deletes
							// the source if renaming fails. The cache parent is created above and
							// the videoDownload parent here.
							Files.createParentDirs(videoFile);
							Files.move(cacheFile, videoFile);
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs on every exit path, including the early return and an IOException.
					if (conn != null) {
						conn.disconnect(); //关闭连接
					}
					try {
						if (bis != null) {
							bis.close(); //关闭输入流
						}
						if (bos != null) {
							bos.close(); //关闭输出流
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * The separator appended to the base path makes a sibling such as "cache2/x" fail the prefix
	 * test for "cache"; canonical paths resolve ".." and symlinks before comparing.
	 */
	private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

}
