/*
 * Shows one reviewed video. It fetches the review detail for the id passed in the intent, shows
 * the reviewer's avatar, name and star score, plays the video, and lists related reviews below it.
 * onCreate builds the player views, then getVideoFromServer posts the request; on success it fills
 * the header, calls setVideoPlayer and refills the list that TVideoAdapter draws, and tapping a
 * list thumbnail runs the same fetch for another id. setVideoPlayer plays a file from the video
 * cache directory when one is present; otherwise it streams the video while putCache downloads it
 * to a temporary directory and moves it into the cache once complete. onPause saves the playback
 * offset and empties the temporary directory, onRestart resumes from that offset, and isStop tells
 * the download thread the activity has stopped.
 */
package com.mivarex.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.io.Files;
import com.mivarex.R;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.entity.TVideoDetailEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.DeleteCache;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.UmengShare;
import com.mivarex.view.CustomToast;
import com.mivarex.view.ListViewForScrollView;
import com.mivarex.view.VideoView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVideoDetailActivity extends Activity {
	private static final String TAG = "TVideoDetail";
	private ImageView image_back;
	private VideoView videoView;
	private LinearLayout linear_videoPlayer,linear_bj;
	private ImageView imageView;
	/**
	 * Playback offset recorded in onPause only while the video is playing; onRestart seeks to it
	 * after the player prepares again, so it keeps its previous value if playback was already
	 * paused.
	 */
	private int position;
	private int tvideoId;
	private String title;
	private ImageView image_result;
	private CircleImageView image_star_head;
	private TextView text_star_name;
	/**
	 * Both width and height are taken from the screen width in initView, so the player and poster
	 * are squares as wide as the screen.
	 */
	private int width;
	private int height;
	private ImageLoader mImageLoader;
	private ListViewForScrollView grid_comment;
	private DisplayImageOptions mOptionsStarHeadUrlDisPlayImage,mOptionsStarOtherBgUrlDisPlayImage,mOptionsUserBgUrlDisPlayImage,mOptionsVideoBjUrlDisPlayImage;
	private ImageView image_share;
	/**
	 * URL prefixes from the last successful response; image and video paths in the response are
	 * relative and are joined to these, including in TVideoAdapter.getView.
	 */
	private String preUri;
	private String preVideoUri;
	private ImageView image_loading;
	private Animation rotateAnimation;
	private RelativeLayout relative_loading;
	private ScrollView pull_refresh;
	/**
	 * Review entries shown under the player; the adapter keeps this same instance, so clearing and
	 * refilling it on each fetch changes what the adapter reads.
	 */
	private List<TVideoDetailEntity> list = new ArrayList<TVideoDetailEntity>();
	/**
	 * Set in onStop and onDestroy and never reset; the download thread in putCache reads it before
	 * downloading and again after finishing.
	 */
	private boolean isStop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tvideo_detail);
		// A missing extra gives id 0, which is still sent to the server.
		tvideoId = getIntent().getIntExtra("tvideoId", 0);
		title = getIntent().getStringExtra("title");
		// Order matters: initView creates videoView and imageView, and initAsyncImageLoader sets
		// mImageLoader and the options, before getVideoFromServer's callback uses any of them.
		initView();
		initAsyncImageLoader();
		initRefreshView();
		getVideoFromServer(tvideoId, title);


	}
	@Override
	protected void onPause() {
		super.onPause();
		if(videoView!=null&&videoView.isPlaying()){
			videoView.pause();
			Log.i(TAG, "position0=="+videoView.getCurrentPosition());
			position = videoView.getCurrentPosition();
		}
		// Empties the temporary download directory used by putCache on every pause; finished files
		// have already been moved to the separate video cache directory and are not touched here.
		DeleteCache.deleteFilesByDirectory(new File(Environment.getExternalStorageDirectory() + File.separator
				+ ".pingyiguo_cache"));
	}
	@Override
	protected void onRestart() {
		
		Log.i(TAG, "onRestart");
		super.onRestart();
		// Shows the poster and spinner again while the player re-prepares, then hides them once it
		// is prepared and playing from the saved offset.
		imageView.setVisibility(View.VISIBLE);
		linear_bj.setVisibility(View.VISIBLE);
		initLoadingView();
		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.start();
				// Playback starts first and then seeks to the offset saved in onPause.
				videoView.seekTo(position);
				imageView.setVisibility(View.GONE);
				linear_bj.setVisibility(View.GONE);
				cancelLoadingView();

			}
		});

	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		image_result = (ImageView) findViewById(R.id.image_result);
		image_star_head = (CircleImageView) findViewById(R.id.image_star_head);
		text_star_name = (TextView) findViewById(R.id.text_star_name);
		grid_comment = (ListViewForScrollView) findViewById(R.id.grid_comment);
		image_share = (ImageView) findViewById(R.id.image_share);
		linear_videoPlayer = (LinearLayout) findViewById(R.id.linear_videoPlayer);
		linear_bj = (LinearLayout) findViewById(R.id.linear_bj);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.widthPixels;
		// Player and poster are created in code and added to their own containers; linear_bj holds
		// the poster that covers the player until playback begins.
		videoView = new VideoView(this);
		imageView = new ImageView(this);
		videoView.setLayoutParams(new LayoutParams(width, height));
		imageView.setLayoutParams(new LayoutParams(width, height));
		linear_videoPlayer.addView(videoView);
		linear_bj.addView(imageView);
		// Tapping the player area toggles between pause and start.
		linear_videoPlayer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (videoView != null && videoView.isPlaying()) {
					videoView.pause();
				} else {
					videoView.start();
				}
			}
		});
		// On a playback error the loading layout and poster are shown again; returning true marks
		// the error as handled by this listener.
		videoView.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				relative_loading.setVisibility(View.VISIBLE);
				linear_bj.setVisibility(View.VISIBLE);
				return true;
			}
		});
	
	}

	/**
	 * 加载动画的方法
	 */
	private void initLoadingView() {
		// Views are looked up on each call; cancelLoadingView uses these fields, so it depends on
		// this method having run at least once.
		relative_loading = (RelativeLayout) findViewById(R.id.relative_loading);
		image_loading = (ImageView) findViewById(R.id.image_loading);
		image_loading.setVisibility(View.VISIBLE);
		rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		image_loading.startAnimation(rotateAnimation);

	}
	/**
	 * 取消加载动画的方法
	 */
	private void cancelLoadingView() {
		image_loading.clearAnimation();
		relative_loading.setVisibility(View.GONE);
	}
	private void initAsyncImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		// All four option sets cache on disk only and use default images on empty or failed URLs;
		// the avatar stretches exactly to its view, the others downsample by powers of two, and
		// the poster set has no loading image.
		mOptionsStarHeadUrlDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_content_item_default_head_pic)
				.showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic)
				.showImageOnFail(R.mipmap.main_content_item_default_head_pic)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
		mOptionsStarOtherBgUrlDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_item_default_fang).showImageForEmptyUri(R.mipmap.main_item_default_fang)
				.showImageOnFail(R.mipmap.main_item_default_fang).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true).build();
		mOptionsUserBgUrlDisPlayImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_item_default_fang)
				.showImageForEmptyUri(R.mipmap.main_item_default_fang)
				.showImageOnFail(R.mipmap.main_item_default_fang)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
		mOptionsVideoBjUrlDisPlayImage = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.main_item_default_fang)
				.showImageOnFail(R.mipmap.main_item_default_fang)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
	}
	private void initRefreshView() {
		// Scroll container that a tap on a list thumbnail scrolls back to the top.
		pull_refresh = (ScrollView) findViewById(R.id.pull_refresh);
	}
	private void getVideoFromServer(int tvideoId,final String title) {
		// The id goes inside a JSON string sent as the requestData form field, with the stored
		// user id and ak as separate fields.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", tvideoId);

			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client = new AsyncHttpClient();
			// A timeout or network error ends in onFailure, which only logs and shows a network
			// toast; nothing on screen is reset.
			client.setTimeout(3000);
			client.post("https://app.server.example/ping/appTeacher/commentDetail",
					params, new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode,
								Header[] headers,
								String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							Log.i(TAG, "error点评:" + responseString);
							Toast.makeText(TVideoDetailActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers,
								final JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "response点评:" + response);
							// Result 100 fills the page, 400 triggers an automatic login and 401
							// sends the user to log in; other codes change nothing.
							if (response.optInt("result") == 100) {
								preUri = response.optString("preUri");
								preVideoUri = response.optString("preVideoUri");
								// Avatar URL is preUri plus the relative photo path plus a fixed
								// suffix; the poster and list images follow the same pattern with
								// other suffixes.
								String userPhoto = preUri
										+ response.optJSONObject("detail").optString("userPhoto") + "@90h_90w_0e";
								mImageLoader.displayImage(userPhoto, image_star_head, mOptionsStarHeadUrlDisPlayImage);
								text_star_name.setText(response.optJSONObject("detail").optString("nickName"));
								// When isSubVideo is 1, finishing playback shows a toast saying
								// the 30-second preview has ended; otherwise no completion
								// listener is set here.
								if(response.optInt("isSubVideo")==1){
									videoView.setOnCompletionListener(new OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											CustomToast customToast = new CustomToast(TVideoDetailActivity.this);
											customToast.show("30秒试听结束", 5);
										}
									});
								}

								// The share listener captures this response, so after a re-fetch
								// the new listener shares the newly loaded review.
								image_share.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// The share path is relative and built from the review's
										// tvideoId and teacherId; the share image is preUri plus
										// tvideoImg.
										String shareUri = "appShare/starVideo?id="
												+ response.optJSONObject("detail").optInt("tvideoId") + "&teacherId="
												+ response.optJSONObject("detail").optInt("teacherId");
										UmengShare.getInstance().shareVideo(TVideoDetailActivity.this,
												response.optJSONObject("detail").optString("nickName") + "点评了作品《"
														+ title + "》-评艺果",
												"《评艺果》青少年艺术1+1名师教育", shareUri, preUri
														+ response.optJSONObject("detail").optString("tvideoImg"));
									}

								});

								// Scores 1 to 5 pick a star image; any other value, including a
								// missing score read as 0, leaves the previous image in place.
								int score = response.optJSONObject("detail").optInt("score");
								if (score == 1) {
									image_result.setImageResource(R.mipmap.detail_star_1);
								} else if (score == 2) {
									image_result.setImageResource(R.mipmap.detail_star_2);
								} else if (score == 3) {
									image_result.setImageResource(R.mipmap.detail_star_3);

								} else if (score == 4) {
									image_result.setImageResource(R.mipmap.detail_star_4);
								} else if (score == 5) {
									image_result.setImageResource(R.mipmap.detail_star_5);

								}

								// videoUri is the full streaming URL, while uri is the bare
								// relative path that setVideoPlayer uses as the file name under
								// the cache directories.
								String videoUri = preVideoUri + response.optJSONObject("detail").optString("tvideoUri");

								final String uri = response.optJSONObject("detail").optString("tvideoUri");

								String imgUri = preUri + response.optJSONObject("detail").optString("tvideoImg") + "@600h_600w_0e";

								mImageLoader.displayImage(imgUri, imageView, mOptionsVideoBjUrlDisPlayImage);
								// The spinner starts before setVideoPlayer, which cancels it at
								// once when the file is already cached.
								initLoadingView();
								setVideoPlayer(uri, videoUri);
								// If the response has no list array, the list is still emptied but
								// no new adapter is set, so the existing adapter keeps the same
								// emptied list.
								if (list != null) {
									list.clear();
								}
								JSONArray arr = response.optJSONArray("list");
								if (arr != null) {
									// Each element is copied field by field with opt getters, so
									// missing keys become empty strings or 0.
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.optJSONObject(i);
										TVideoDetailEntity entity = new TVideoDetailEntity();
										entity.setCreateTime(obj.optString("createTime"));
										entity.setTvideoId(obj.optInt("tvideoId"));
										entity.setNickName(obj.optString("nickName"));
										entity.setScore(obj.optInt("score"));
										entity.setTeacherId(obj.optInt("teacherId"));
										entity.setTitle(obj.optString("title"));
										entity.setTvideoImg(obj.optString("tvideoImg"));
										entity.setTvideoUri(obj.optString("tvideoUri"));
										entity.setUserId(obj.optInt("userId"));
										entity.setVideoId(obj.optInt("videoId"));
										entity.setVideoUri(obj.optString("videoUri"));
										entity.setVodeoImg(obj.optString("vodeoImg"));
										list.add(entity);
									}
									// A new adapter is built on each successful fetch that returns
									// a list.
									TVideoAdapter adapter = new TVideoAdapter(list);
									grid_comment.setAdapter(adapter);
								}
							} else if (response.optInt("result") == 400) {
								// Result 400 calls AutoLogin with the stored user id and token.
								AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
								if (SharedPrefer.getResultCode() == 100) {

								}

							} else if (response.optInt("result") == 401) {
								// Result 401 resets the stored user id, head URL and ak to "0",
								// sets the default art type to 1 and opens LoginActivity without
								// finishing this activity.
								Toast.makeText(TVideoDetailActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
								SharedPrefer.saveUserId("0");
								SharedPrefer.saveUserHeadUrl("0");
								SharedPrefer.saveUserAk("0");
								SharedPrefer.saveDefaultArtTyped(1);
								Intent intent = new Intent(TVideoDetailActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						}
					});

		} catch (JSONException e) {
			// Only the put into jsonObject can throw this; the request is then never sent.
			e.printStackTrace();
		}

	}
	/**
	 * Draws one row per review entry from the list it is given, reusing inflated rows through the
	 * ViewHolder stored as the row's tag.
	 */
	class TVideoAdapter extends BaseAdapter {
		private List<TVideoDetailEntity> list;

		public TVideoAdapter(List<TVideoDetailEntity> list) {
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

			// The row id is the position itself.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A row is inflated and its views looked up only when there is no recycled row;
			// recycled rows reuse the holder from their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(TVideoDetailActivity.this).inflate(R.layout.item_starhome, null);
				viewHolder = new ViewHolder();
				viewHolder.text_date = (TextView) convertView.findViewById(R.id.text_date);
				viewHolder.relative = (RelativeLayout) convertView.findViewById(R.id.relative);
				viewHolder.relative_time = (RelativeLayout) convertView.findViewById(R.id.relative_time);
				viewHolder.text_title = (TextView) convertView.findViewById(R.id.text_title);
				viewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);
				viewHolder.text_name = (TextView) convertView.findViewById(R.id.text_name);
				viewHolder.image_star_video = (ImageView) convertView.findViewById(R.id.image_star_video);
				viewHolder.image_user_video = (ImageView) convertView.findViewById(R.id.image_user_video);
				viewHolder.image_result = (ImageView) convertView.findViewById(R.id.image_result);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String strTime = "";
			String title = "";
			// The date header appears on the first row and on any row whose parsed date differs
			// from the row above, so consecutive rows with the same date share one header.
			if (position == 0) {
				viewHolder.relative_time.setVisibility(View.VISIBLE);
				strTime = parseDate(list.get(position).getCreateTime());
				viewHolder.text_date.setText(strTime);
			} else {
				strTime = parseDate(list.get(position).getCreateTime());
				viewHolder.text_date.setText(strTime);
				if (strTime.equals(parseDate(list.get(position - 1).getCreateTime()))) {
					viewHolder.relative_time.setVisibility(View.GONE);
				} else {
					viewHolder.relative_time.setVisibility(View.VISIBLE);
				}
			}
			// The title is wrapped in # marks and coloured blue; the fixed prefix before the first
			// # is three characters, so for title ABC start is 3 and end is 3 + 5 = 8.
			title = "点评了#" + list.get(position).getTitle() + "#的作品";
			int start = title.indexOf("#" + list.get(position).getTitle() + "#");
			int end = start + ("#" + list.get(position).getTitle() + "#").length();
			SpannableStringBuilder style = new SpannableStringBuilder(title);
			style.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			viewHolder.text_title.setText(style);

			// The large thumbnail uses tvideoImg and the user thumbnail uses vodeoImg, each with
			// its own size suffix.
			String starPhotoUri = preUri + list.get(position).getTvideoImg() + "@280h_280w_0e";

			final String userPhotoUri = preUri + list.get(position).getVodeoImg() + "@346h_346w_0e";

			mImageLoader.displayImage(starPhotoUri, viewHolder.image_star_video, mOptionsStarOtherBgUrlDisPlayImage);
			// Tapping the user thumbnail opens VideoDetailInterviewActivity with the entry's video
			// id, full image URL, nick name and intentType 2.
			viewHolder.image_user_video.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TVideoDetailActivity.this,VideoDetailInterviewActivity.class);
					intent.putExtra("videoId",list.get(position).getVideoId());
					intent.putExtra("videoImg", userPhotoUri);
					intent.putExtra("userName", list.get(position).getNickName());
					intent.putExtra("intentType", 2);
					startActivity(intent);
				}
			});
			// Tapping the review thumbnail reloads this page for that entry's tvideoId and title
			// and scrolls to the top; the reload clears and refills list.
			viewHolder.image_star_video.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getVideoFromServer(list.get(position).getTvideoId(), list.get(position).getTitle());
					pull_refresh.smoothScrollTo(0, 0);


				}
			});


			mImageLoader.displayImage(userPhotoUri, viewHolder.image_user_video, mOptionsUserBgUrlDisPlayImage);
			mImageLoader.displayImage(starPhotoUri, viewHolder.image_star_video, mOptionsStarOtherBgUrlDisPlayImage);
			String time = "";
			time = list.get(position).getCreateTime();
			// createTime must have a date part, a space, then a colon-separated time; a time part
			// of 14:20:05 shows as 14:20 followed by the review label.
			String[] ss = time.split(" ");
			String[] s = ss[1].split(":");
			viewHolder.text_time.setText(s[0] + ":" + s[1] + "点评");
			viewHolder.text_name.setText("表演者：" + list.get(position).getNickName());
			int score = list.get(position).getScore();
			// teacherId 0 shows the userhome_uncomment image; otherwise scores 1 to 5 pick a star,
			// and any other score leaves whatever image the recycled row had.
			if (list.get(position).getTeacherId() == 0) {
				viewHolder.image_result.setImageResource(R.mipmap.userhome_uncomment);
			} else {
				if (score == 1) {
					viewHolder.image_result.setImageResource(R.mipmap.userhome_star1);
				} else if (score == 2) {
					viewHolder.image_result.setImageResource(R.mipmap.userhome_star2);
				} else if (score == 3) {
					viewHolder.image_result.setImageResource(R.mipmap.userhome_star3);

				} else if (score == 4) {
					viewHolder.image_result.setImageResource(R.mipmap.userhome_star4);
				} else if (score == 5) {
					viewHolder.image_result.setImageResource(R.mipmap.userhome_star5);

				}
			}
			return convertView;
		}

		/**
		 * Caches a row's child views so getView does not look them up again on recycled rows.
		 */
		class ViewHolder {
			TextView text_date;
			RelativeLayout relative;
			RelativeLayout relative_time;
			TextView text_title;
			TextView text_time;
			TextView text_name;
			ImageView image_star_video;
			ImageView image_user_video;
			ImageView image_result;
		}

	}

	/**
	 * Takes the date part before the first space, splits it on '-' and keeps the second and third
	 * fields as MM-dd; when that equals today's MM-dd in the default time zone it returns the
	 * today label instead. The year is not compared, so the same month and day in another year
	 * also reads as today.
	 */
	public String parseDate(String time) {
		String[] s = time.split(" ");
		s = s[0].split("-");
		String strTime = s[1] + "-" + s[2];
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		String currTime = sdf.format(new Date());
		if (strTime.equals(currTime)) {
			strTime = "今天";
		}
		return strTime;
	}
	private void setVideoPlayer(final String uri, final String videoUri) {
		// 先从缓存里面找，如果存在就本地播放,否则，在网络播放
		final String videoPath = Environment.getExternalStorageDirectory() + File.separator + ".pingyiguo_videoCache"
				+ File.separator + uri;
		File file = new File(videoPath);
		final boolean inCacheDir = isInsideDirectory(new File(Environment.getExternalStorageDirectory()
				+ File.separator + ".pingyiguo_videoCache"), file);
		// Streams from the network when the path is outside the cache directory or the file is
		// absent; only a file already inside the cache directory is played locally.
		if (!inCacheDir || !file.exists()) {
			if (inCacheDir) {
				file.getParentFile().mkdirs();
			}
			videoView.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					videoView.start();
					// The buffering listener is registered only after preparation and hides the
					// spinner and poster once some data is buffered and the position has moved
					// past 0.
					videoView.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

						@Override
						public void onBufferingUpdate(MediaPlayer mp, int percent) {
							if (percent > 0) {
								if (videoView.getCurrentPosition() > 0) {
									cancelLoadingView();
									linear_bj.setVisibility(View.GONE);
									imageView.setVisibility(View.GONE);
								}
							}
						}
					});
				}
			});
			Uri videoUriNet = Uri.parse(videoUri);
			videoView.setVideoURI(videoUriNet);
			videoView.requestFocus();
			if (inCacheDir) {
				// The download runs alongside streaming and fetches the same URL a second time.
				putCache(videoUri,videoPath,uri);
			}

		} else {
			// For a cached file the poster and spinner are hidden and playback starts immediately,
			// without waiting for a prepared callback.
			linear_bj.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			cancelLoadingView();
			Uri videoUriLocal = Uri.parse(videoPath);
			videoView.setVideoURI(videoUriLocal);
			videoView.start();
			videoView.requestFocus();
		}
	}
	/**
	 * Downloads the video on a new thread into the temporary directory under the same relative
	 * name, and moves it to videoPath only when the byte count matches the reported content
	 * length.
	 */
	private void putCache(final String videoUri, final String videoPath, final String uri) {
		new Thread(new Runnable() {
			HttpURLConnection conn = null;
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			@Override
			public void run() {
				if (!isStop) {
					// Running total of bytes written, compared with the content length at the end.
					int cashSize = 0;
					String cachePath = Environment.getExternalStorageDirectory() + File.separator + ".pingyiguo_cache"
							+ File.separator + uri;
					try {
						File cacheFile = new File(cachePath);
						// Applies the same containment check to the temporary directory and
						// returns without downloading if the path escapes it.
						if (!isInsideDirectory(new File(Environment.getExternalStorageDirectory() + File.separator
								+ ".pingyiguo_cache"), cacheFile)) {
							return;
						}
						if (!cacheFile.exists()) {
							cacheFile.getParentFile().mkdirs();
							cacheFile.createNewFile();
						}
						// Opening the stream truncates any partial file left by an earlier run.
						bos = new BufferedOutputStream(new FileOutputStream(cacheFile));
						URL url = new URL(videoUri);
						conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("GET");
						conn.setDoInput(true);
						conn.setConnectTimeout(5000);
						// Content length is -1 when the server does not report it; the totals then
						// never match and the file stays in the temporary directory.
						final int size = conn.getContentLength();
						conn.connect();
						if (conn.getResponseCode() == 200) {
							bis = new BufferedInputStream(conn.getInputStream());
							byte[] buff = new byte[1024 * 8];
							int c;
							// Copies in 8 KB chunks, flushing after each one.
							while (-1 != (c = bis.read(buff))) {
								bos.write(buff, 0, c);
								cashSize += c;
								bos.flush();
							}
							// For example, a content length of 1048576 and 1048576 bytes read
							// moves the file; if the stream ends at 900000 bytes, the partial file
							// stays where it is.
							if (size == cashSize) {
								// Moving the finished file to videoPath lets the next
								// setVideoPlayer call for this uri play it locally.
								Files.move(cacheFile, new File(videoPath));
							}
						}
					} catch (IOException e) {
						// Any I/O failure is only printed, and the partial file remains in the
						// temporary directory.
						e.printStackTrace();
					}
				}
				// The connection and streams are released here only once isStop is set.
				if(isStop){
					Log.e(TAG, "isStop=="+isStop);
					if(conn!=null)
						conn.disconnect();
					try {
						if(bis!=null)
							bis.close();
						if(bos!=null)
							bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		
		
		
	}
	/**
	 * Compares canonical paths, so ".." segments and links are resolved first; the trailing
	 * separator keeps a sibling such as /sd/cacheX from matching base /sd/cache. Returns false if
	 * either path cannot be resolved.
	 */
	private static boolean isInsideDirectory(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	@Override
	protected void onStop() {
		// Tells any running download thread that the activity has left the foreground.
		isStop = true;
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		isStop  = true;
		super.onDestroy();
	}
}
