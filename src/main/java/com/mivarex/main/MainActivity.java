/*
 * Runs the app's home screen. A bottom bar of four image tabs swaps four fragments inside one
 * container. A filter dialog saves chosen category ids to preferences and then rebuilds the
 * current tab's fragment. A popup menu opened from the top bar leads to account screens, cache
 * clearing, login and logout. onCreate reads stored user state, sends a startup record and a
 * class-info request, prunes week-old cached videos, and only then builds the views; onResume
 * rebuilds the menu so its login and logout rows follow the stored user id. The camera button
 * either opens a screen for teachers or shows a guide dialog that starts recording, and
 * onActivityResult checks the clip length before handing the path and thumbnails on.
 */
package com.mivarex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.igexin.sdk.PushManager;
import com.mivarex.Fragment.KnowFragment;
import com.mivarex.Fragment.ListenFragment;
import com.mivarex.Fragment.ShowFragment;
import com.mivarex.Fragment.TeacherFragment;
import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.DeleteCache;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.UmengShare;
import com.mivarex.video.FaBuVideoActivity;
import com.mivarex.zhifu.MyWalletActivity;
import com.mivarex.zhifu.MyYongJinActivity;
import com.mivarex.zhifu.OrderListActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teltaro.comment.Contant;
import com.teltaro.comment.RequestCode;
import com.teltaro.result.RecordResult;
import com.teltaro.utils.AppGlobalSetting;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the four tab images and, until the first tab click
 * rebinds it, for the camera image; onClick branches on the view id.
 */
public class MainActivity extends FragmentActivity implements
		OnClickListener {
	private static final String TAG = "MainActivity";
	/**
	 * Device id read in uploadApp; it is stored in preferences and sent as the "key" field of the
	 * startup record.
	 */
	private String imei;
	private ImageView iv_teacher, iv_listen, iv_answer, iv_show;
	private FragmentTransaction transaction;
	private Fragment fragment;
	private TeacherFragment teacherFragment = null;
	private ListenFragment listenFragment = null;
	private KnowFragment knowFragment = null;
	private ShowFragment showFragment = null;
	private ImageView image_camera;

	/**
	 * onClick sets the flag of the tapped tab and clears the other three; the filter dialog's
	 * confirm button reads these flags to decide which tab to rebuild, testing teacher, then
	 * listen, then know, then show.
	 */
	private boolean teacherFlag = false;
	private boolean listenFlag = false;
	private boolean knowFlag = false;
	private boolean showFlag = false;
	/**
	 * While true, setSelect replaces the target fragment with a new instance instead of showing
	 * the existing one; it is cleared once all four tab counters reach 1.
	 */
	private boolean shaixuanFlag=false;
	
	/**
	 * Watermark position passed to the recording session in recordVideo.
	 */
	private int mWaterMark = 1;
	private PopupWindow pop_menu;
	private ImageView image_menu, image_search, image_shaixuan;
	private RelativeLayout relative_myHome, relative_myOrder, relative_Coupon,relative_myWallet,
			relative_delCache, relative_about,relative_yindao,relative_login,relative_loginout,relative_myYongJin;
	private boolean flag = false;
	private boolean flag1 = false;
	/**
	 * Parsed with Integer.parseInt from the stored string, so an empty or non-numeric stored id
	 * throws NumberFormatException in onCreate or onNewIntent.
	 */
	private int userId;
	/**
	 * onCreate replaces a stored 0 with 1 before copying it into type.
	 */
	private int defaultArtType;
	private ImageView image_ok;
	private boolean isFirst = true;
	private int type = 1;
	/**
	 * The string "0" means no pending upload; getPath prompts only when both values differ from
	 * "0", and its confirm button writes "0" back.
	 */
	private String picUri, videoUri;
	private int currPage;
	private int totalPages;
	private String videoPath;
	/**
	 * Filled by autoVideoCache with the .mp4 files found in the hidden video cache directory, then
	 * checked for age.
	 */
	private List<File> list_video = new ArrayList<File>();
	
	private String waterMarkPath;
	
	private final String ACTION_NAME = "发送广播";
	
	//得到美术专业大类、小类信息
	private GridView grid_bigclass,grid_littleclass;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptionsStarHeadImage,mOptionsUserHeadImage,
	mOptionsStarBgImage,mOptionsJoinBgImage,mOptionsAdBgImage;
	/**
	 * Big-class names, rebuilt each time the filter dialog opens; BigGridIdList holds the matching
	 * ids so that grid position p maps to id p.
	 */
	private List BigGridList;
	private List BigGridIdList=new ArrayList();
	/**
	 * Little-class names shown for the currently chosen big class, rebuilt on each big-class click
	 * and shared with the little-class adapter.
	 */
	private List LittleGridList=new ArrayList();
	/**
	 * LittleIdList, LittleNameList and LittleArtTypeList hold every little class of every big
	 * class, flattened in one order, so one index gives the id, name and art type of the same
	 * entry.
	 */
	private List LittleIdList=new ArrayList();
	private List LittleNameList=new ArrayList();
	private List LittleArtTypeList=new ArrayList();
	/**
	 * Teacher level names and ids read from preferences; the teacher-level adapter looks an id up
	 * by grid position.
	 */
	private List TeacherClassList=new ArrayList();
	private List TeacherClassIdList=new ArrayList();
	//筛选页面
	private ImageView shaixuan_close,shaixuan_clearall,shaixuan_sure;
	private RelativeLayout shaxuan_bigclass,shaixuan_littleclass,teacher_class;
	private GridView grid_teacher_class;
	/**
	 * A value of 0 means no choice. All three are zeroed each time the dialog opens and by
	 * clear-all, and saved to preferences on confirm.
	 */
	public int bigClassId,teacherClassId,littleClassId;
	/**
	 * Each counter is set to 1 when setSelect replaces an existing fragment of its tab while
	 * shaixuanFlag is set. Once all four equal 1, the flag and all counters return to 0, so a
	 * filter rebuilds each tab at most once.
	 */
	private int shownum,knownum,teachernum,listennum;

	/**
	 * 1 marks a teacher. It is read from preferences in onCreate and overwritten later by the
	 * class-info response.
	 */
	private int isTeacher;
	private boolean flags=false;
	
	/**
	 * Time of the last back press that showed the exit toast; 0 before any press.
	 */
	private long firstTime = 0;
	
	/**
	 * Holders of the cell highlighted in each filter grid; a new click resets the previous
	 * holder's icon before highlighting the clicked one, so one cell per grid stays marked.
	 */
	private BigDialogGridAdapter.ViewHolder preBigview;//第一次选择的
	private LittleDialogGridAdapter.ViewHolder preLittview;//第二次选择的
	private TeacherClassDialogGridAdapter.ViewHolder preTeaview;//第三次选择的
	@Override
	public void onClick(View v) {
		image_camera.setImageResource(R.mipmap.main_camera);
		image_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Teachers go straight to the teacher screen; other users see the guide dialog,
				// whose confirm button starts recording.
				if (isTeacher == 1) {
					Intent intent = new Intent(MainActivity.this,
							TeacherNotCommentActivity.class);
					startActivity(intent);
				} else {
					
					openYinDao();
				}
			}
		});
		resetImgs();
		switch (v.getId()) {
		case R.id.iv_teacher:
			// Restores the camera for teachers after the answer tab hid it; for other users this
			// case leaves visibility unchanged.
			if (isTeacher == 1) {
				image_camera.setVisibility(View.VISIBLE);
			}
		
				listenFlag=false;
				knowFlag = false;
				showFlag = false;
			
			teacherFlag=true;
			setSelect(1);
			break;
		case R.id.iv_listen:
			if (isTeacher == 1) {
				image_camera.setVisibility(View.VISIBLE);
			}
		
				listenFlag=true;
				knowFlag = false;
				showFlag = false;
			teacherFlag=false;
			setSelect(2);
			break;
		case R.id.iv_answer:
			listenFlag=false;
			knowFlag = true;
			showFlag = false;
			teacherFlag=false;
			// For teachers the camera is hidden on this tab. For other users it turns into an ask
			// button, and checkIfNeedToGoRegister opens the login screen instead when no user id
			// is stored.
			if (isTeacher == 1) {//对老师隐藏提问
				image_camera.setVisibility(View.INVISIBLE);
			} else {
				image_camera.setImageResource(R.mipmap.know_answer);
				image_camera.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!checkIfNeedToGoRegister()) {
							Intent intent = new Intent(MainActivity.this,
									KnowAskActivity.class);
							startActivity(intent);
						}
					}
				});
			}
			setSelect(3);
			break;
		case R.id.iv_show:
			if (isTeacher == 1) {
				image_camera.setVisibility(View.VISIBLE);
			}
			
					listenFlag=false;
					knowFlag = false;
					showFlag = true;
					teacherFlag=false;
				
			setSelect(4);
			break;
		case R.id.image_camera:
			if (isTeacher == 1) {
				Intent intent = new Intent(MainActivity.this,
						TeacherNotCommentActivity.class);
				startActivity(intent);
			} else {
				openYinDao();
			}

			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//恢复时先隐藏已有的Fragment
		if (savedInstanceState !=null)
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			hideFragment(transaction);
			transaction.commit();
		}
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_main);
		 // Resets the three stored filter ids to 0 on each launch, so fragments start without a
		 // filter.
		 SharedPrefer.saveBigArtTypeNum(0);
		 SharedPrefer.saveLittleArtTypeNum(0);
		 SharedPrefer.saveTeacherLeverNum(0);
		 SharedPrefer.saveFirst(true);
		UmengUpdateAgent.update(this);
		 picUri = SharedPrefer.getPicUri();
		 videoUri = SharedPrefer.getVideoPath();
		 Log.i(TAG, videoUri+" "+picUri);
		 // Offers to resume an upload left pending by an earlier session.
		 getPath(picUri,videoUri);
		 userId = Integer.parseInt(SharedPrefer.getUserId());
		 defaultArtType = SharedPrefer.getDefaultArtType();
		// A stored art type of 0 means none was chosen, so the app falls back to type 1.
		if (defaultArtType == 0) {
			defaultArtType = 1;
		}
		 type = defaultArtType;
		 Log.i(TAG, "type=="+type);
		uploadApp();
		// The push service starts only when a user id is stored; otherwise onNewIntent starts it
		// after login.
		if(!checkUserIdIsInValid())
		{
			PushManager.getInstance().initialize(getApplicationContext());//初始化个推服务
		}
		isTeacher = SharedPrefer.getIsTeacher();
		
		// getClassInfoFromServer is asynchronous, so initView and the tab logic run with the
		// isTeacher value from preferences until the response arrives and updates it.
		autoVideoCache();
		getClassInfoFromServer();
		initView();
		
	}
	
	/**
	 * Called from onCreate and again from onNewIntent after login. On the second call
	 * teacherFragment already exists, so it is removed and a new instance is added in the same
	 * transaction.
	 */
	private void initView(){
		image_shaixuan = (ImageView) findViewById(R.id.image_shaixuan);
		image_shaixuan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each time the dialog opens, the three selections are zeroed and the whole dialog
				// view is inflated again, so no earlier highlight carries over.
				bigClassId=0;
				littleClassId=0;
				teacherClassId=0;
				final Dialog dialog = new Dialog(MainActivity.this,R.style.dialog);
				View dialogView = View.inflate(MainActivity.this, R.layout.view_shaixuan, null);
				// Cleared before the refill below so that id positions line up with the freshly
				// built BigGridList.
				BigGridIdList.clear();
				
				shaixuan_close=(ImageView)dialogView.findViewById(R.id.shaixuan_close);
				shaixuan_close.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				//清空所有选项
				shaixuan_clearall=(ImageView)dialogView.findViewById(R.id.shaixuan_clearall);
				// Zeroes the three ids, so a later confirm saves 0 for each filter.
				shaixuan_clearall.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						bigClassId=0;
						littleClassId=0;
						teacherClassId=0;
					}
				});
			
				//点击筛选筛选出的内容
				shaixuan_sure=(ImageView)dialogView.findViewById(R.id.shaixuan_sure);
				// Saves the three ids, raises shaixuanFlag, and re-selects the active tab so
				// setSelect builds a new fragment for it. For example, big id 3 with nothing else
				// chosen on the listen tab saves 3, 0, 0 and calls setSelect(2).
				shaixuan_sure.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SharedPrefer.saveBigArtTypeNum(bigClassId);
						SharedPrefer.saveLittleArtTypeNum(littleClassId);
						SharedPrefer.saveTeacherLeverNum(teacherClassId);
						Log.e("123456789", "bigClassId:"+bigClassId+";littleClassId:"+littleClassId+";teacherClassId:"+teacherClassId);
					    flags=true;
					    shaixuanFlag=true;//重写nwe 一个homeFragment
					    if (teacherFlag)
					    {
					    	
					    	setSelect(1); 
					    } else if(listenFlag)
					    {
					
					    	setSelect(2);
					    } else if (knowFlag)
					    {
					    	setSelect(3);
					    } else if (showFlag)
					    {
					    	setSelect(4); 
					    }
						dialog.dismiss();

					}
				});
				shaxuan_bigclass=(RelativeLayout)dialogView.findViewById(R.id.shaixuan_bigclass);
				shaixuan_littleclass=(RelativeLayout)dialogView.findViewById(R.id.shaixuan_littleclass);
				teacher_class=(RelativeLayout)dialogView.findViewById(R.id.teacher_class);
				
				//bigGridClass
				
				grid_bigclass=(GridView)dialogView.findViewById(R.id.grid_bigclass);
				
				// The stored big-class JSON is an array of objects with "name" and "id"; names
				// fill the grid and ids go into BigGridIdList at the same index.
				String strBigClass = SharedPrefer.getBigArtType();
				//初始化界面的大类信息
				com.alibaba.fastjson.JSONArray joy=JSON.parseArray(strBigClass);
				if (joy!=null)
				{
					BigGridList=new ArrayList();
					for (int i=0;i<joy.size();i++) {
						BigGridList.add(joy.getJSONObject(i).getString("name"));
						BigGridIdList.add(joy.getJSONObject(i).getIntValue("id"));
					}
				}
				BigDialogGridAdapter  bigDialogGridAdapter=new BigDialogGridAdapter(MainActivity.this, BigGridList);
				bigDialogGridAdapter.notifyDataSetChanged();
				grid_bigclass.setAdapter(bigDialogGridAdapter);
				
				//littleGridClass
				grid_littleclass=(GridView)dialogView.findViewById(R.id.grid_littleclass);
				
				
				//teacher_Class
				grid_teacher_class=(GridView)dialogView.findViewById(R.id.grid_teacher_class);
				// The teacher level JSON has the same name/id shape; names fill the third grid.
				String teacherClass = SharedPrefer.getTeacherLever();
				JSONArray arr = JSON.parseArray(teacherClass);
				if (arr != null) {
					TeacherClassList.clear();
					for (int i = 0; i < arr.size(); i++) {
						
						
						String name = arr.getJSONObject(i).getString("name");
						TeacherClassList.add(name);
						int teacherClassid= arr.getJSONObject(i).getIntValue("id");
						TeacherClassIdList.add(teacherClassid);

					}
				
					
				}
				TeacherClassDialogGridAdapter  teacherClassDialogGridAdapter=new TeacherClassDialogGridAdapter(MainActivity.this, TeacherClassList);
				teacherClassDialogGridAdapter.notifyDataSetChanged();
				grid_teacher_class.setAdapter(teacherClassDialogGridAdapter);

				dialog.setContentView(dialogView);
				dialog.show();


			}
		});
		image_menu = (ImageView) findViewById(R.id.image_menu);
		//搜索
		image_search=(ImageView)findViewById(R.id.image_search);
		image_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MainActivity.this,SearchActivity.class);
				startActivity(intent);
				
			}
		});
		iv_teacher = (ImageView) findViewById(R.id.iv_teacher);
		iv_listen = (ImageView) findViewById(R.id.iv_listen);
		iv_answer = (ImageView) findViewById(R.id.iv_answer);
		iv_show = (ImageView) findViewById(R.id.iv_show);
		// The teacher tab is the initial tab: it is added, its icon is highlighted and teacherFlag
		// is raised, all before the tab listeners are bound.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		teacherFlag=true;
		if (teacherFragment == null) {
			// Built with false here, while setSelect builds TeacherFragment with true.
			teacherFragment = new TeacherFragment(false);
			transaction.add(R.id.home_fragment, teacherFragment);
		} else {
			transaction.remove(teacherFragment);
			teacherFragment = new TeacherFragment(false);
			transaction.add(R.id.home_fragment, teacherFragment);
			transaction.show(teacherFragment);
		}
		iv_teacher.setImageResource(R.mipmap.teacher_selected);
		transaction.commit();
		
		
		
		iv_teacher.setOnClickListener(this);
		iv_listen.setOnClickListener(this);
		iv_answer.setOnClickListener(this);
		iv_show.setOnClickListener(this);

		image_camera = (ImageView) findViewById(R.id.image_camera);


		// The camera first routes to this activity's onClick; the first tab click replaces this
		// binding.
		image_camera.setOnClickListener(this);

		
			
			relative_yindao=(RelativeLayout)findViewById(R.id.relative_yindao);
			// The empty listener makes the overlay clickable, so it consumes taps instead of
			// passing them to the views beneath; onBackPressed hides it.
			relative_yindao.setOnClickListener(new OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					
				}
			});
		
			
		
		image_ok=(ImageView)findViewById(R.id.image_ok);
		initAsyncImageLoader();

	}

	/**
	 * 初始化菜单
	 */
	private void initMenuView(){
		// Called from every onResume, so the popup and its rows are built anew and the
		// login/logout visibility matches the stored user id at that moment.
		View view = LayoutInflater.from(this).inflate(
				R.layout.popwindow_menu, null);
		// Scales a width of 300 on a 720-wide design to the real screen; for example, a 1080 px
		// wide screen gives 1080 * 300 / 720 = 450 px.
		int width = SystemUtils.getScreenWidth(MainActivity.this) * 300 / 720;

		pop_menu = new PopupWindow(view, width,
				LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that outside touches can dismiss the popup on older
		// platform versions.
		pop_menu.setBackgroundDrawable(new BitmapDrawable());
		pop_menu.setOutsideTouchable(true);
		pop_menu.setFocusable(true);

		relative_myHome = (RelativeLayout) view
				.findViewById(R.id.relative_myHome);
		relative_myHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop_menu != null) {
					pop_menu.dismiss();
				}
				// Opens the user home for isTeacher 0 and the teacher home with type 1 for
				// isTeacher 1; any other value opens nothing.
				if (!checkIfNeedToGoRegister()) {
					if (isTeacher == 0) {
						Intent intent = new Intent(MainActivity.this,
								UserHomeActivity.class);
						intent.putExtra("userId", userId);
						startActivity(intent);
					} else if (isTeacher == 1) {
						Intent intent = new Intent(MainActivity.this,
								StarHomeActivity.class);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				}
			}
		});
		relative_myOrder = (RelativeLayout) view
				.findViewById(R.id.relative_myOrder);
		relative_myOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop_menu != null) {
					pop_menu.dismiss();
				}
				if (!checkIfNeedToGoRegister()) {
					if (isTeacher == 0) {
						Intent intent = new Intent(MainActivity.this,
								OrderListActivity.class);
						startActivity(intent);
					} else if (isTeacher == 1) {
						Intent intent = new Intent(MainActivity.this,
								TeacherNotCommentActivity.class);
						startActivity(intent);
					}
				}
			}
		});
//		我的钱包界面
		relative_myWallet=(RelativeLayout)view
				.findViewById(R.id.relative_myWallet);
		relative_myWallet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop_menu != null) {
					pop_menu.dismiss();
				}
				if (!checkIfNeedToGoRegister()) {
					Intent intent = new Intent(MainActivity.this,MyWalletActivity.class);
						startActivity(intent);
					}
				
			}
		});
		relative_Coupon = (RelativeLayout) view
				.findViewById(R.id.relative_Coupon);
		relative_Coupon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop_menu != null) {
					pop_menu.dismiss();
				}
				if (!checkIfNeedToGoRegister()) {
					Intent intent = new Intent(MainActivity.this,
							CouponActivity.class);
					startActivity(intent);
				}

			}
		});
		//我的佣金界面
		relative_myYongJin=(RelativeLayout)view
				.findViewById(R.id.relative_myYongJin);
		relative_myYongJin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (pop_menu != null) {
						pop_menu.dismiss();
					}
					if (!checkIfNeedToGoRegister()) {
						Intent intent = new Intent(MainActivity.this,
								MyYongJinActivity.class);
						startActivity(intent);
					}
					
				}
			});
		/**
		 * 清除缓存
		 */
		relative_delCache = (RelativeLayout) view.findViewById(R.id.relative_delCache);
		relative_delCache.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pop_menu != null) {
					pop_menu.dismiss();
				}
				//视频缓存
				File file = new File(Environment.getExternalStorageDirectory()+File.separator + ".pingyiguo_videoCache");
				DeleteCache.deleteFilesByDirectory(file);
//				图片缓存
				File file1 = new File(Environment.getExternalStorageDirectory()+File.separator + ".pingyiguo_picCache");
				DeleteCache.deleteFilesByDirectory(file1);
//				本地数据缓存
				String path =  Environment.getExternalStorageDirectory()+File.separator+"Android"+File.separator+"data"+File.separator+"com.mivarex"+File.separator+"files";
				File file2 = new File(path);
				DeleteCache.delete(file2);
//				清除外部缓存
				DeleteCache.cleanExternalCache(MainActivity.this);
				File file3 = new File(Environment.getExternalStorageDirectory()+File.separator + "UniversalImageLoader"+File.separator +"Cache");
				DeleteCache.deleteFilesByDirectory(file3);
				Toast.makeText(MainActivity.this, "清除缓存成功", Toast.LENGTH_SHORT).show();
				
			}
		});
		/**
		 * 登陆id onclick
		 */
		relative_login = (RelativeLayout)view.findViewById(R.id.relative_login);
		
		relative_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pop_menu != null) {
					pop_menu.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		
		
		/**
		 * 退出登陆
		 */
		relative_loginout=(RelativeLayout)view.findViewById(R.id.relative_loginout);
		relative_loginout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pop_menu != null) {
					pop_menu.dismiss();
				}
				// Logout goes through a confirm dialog; only the positive button calls
				// logoutXingTouTiao, and the negative button just closes it.
				AlertDialog.Builder logoutAlertDialog = new AlertDialog.Builder(MainActivity.this);
				logoutAlertDialog.setMessage("你确认要退出登录吗？");
				logoutAlertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
				
				logoutAlertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						logoutXingTouTiao();
					}
				});
				logoutAlertDialog.create();
				logoutAlertDialog.show();
			}
		});
		
		//根据是否已登录显示不同的按钮状态
		if(checkUserIdIsInValid())
		{
			relative_login.setVisibility(View.VISIBLE);
			relative_loginout.setVisibility(View.GONE);
		}else{
			relative_login.setVisibility(View.GONE);
			relative_loginout.setVisibility(View.VISIBLE);
		}
		
		/**
		 * 关于我们
		 */
		relative_about = (RelativeLayout) view
				.findViewById(R.id.relative_about);
		relative_about.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop_menu != null) {
					pop_menu.dismiss();
				}
				Intent intent = new Intent(MainActivity.this,
						AboutActivity.class);
				startActivity(intent);

			}
		});

		// Rebound on each rebuild, so the menu button always opens the popup created by the latest
		// onResume.
		image_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_menu.showAsDropDown(v);
			}
		});
	}
	
	/**
	 * 设置异步加载图片
	 */
	private void initAsyncImageLoader() {
		// All five option sets cache on disk only and use a corner radius of 0 in
		// RoundedBitmapDisplayer. The first three show a default image on loading, on an empty URI
		// and on failure; the last two show one only while loading. The join set decodes as
		// RGB_565 at 2 bytes per pixel instead of 4.
		mImageLoader = ImageLoader.getInstance();
		mOptionsStarHeadImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						R.mipmap.main_content_item_default_head_pic)
				.showImageForEmptyUri(
						R.mipmap.main_content_item_default_head_pic)
				.showImageOnFail(
						R.mipmap.main_content_item_default_head_pic)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();

		mOptionsUserHeadImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						R.mipmap.main_content_item_default_head_pic)
				.showImageForEmptyUri(
						R.mipmap.main_content_item_default_head_pic)
				.showImageOnFail(
						R.mipmap.main_content_item_default_head_pic)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();

		mOptionsStarBgImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_item_default_fang)
				.showImageForEmptyUri(R.mipmap.main_item_default_fang)
				.showImageOnFail(R.mipmap.main_item_default_fang)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();

		mOptionsJoinBgImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_item_default_fang)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();

		mOptionsAdBgImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.main_item_default_fang)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0))
				.resetViewBeforeLoading(true).build();
	}
	/**
	 * Both stored values must differ from "0" for the prompt to appear; choosing yes opens the
	 * upload screen with both values and type 1, then marks the upload as no longer pending.
	 */
	private void getPath(final String picUri,final String videoUri) {
		if (!("0".equals(picUri))&&!("0").equals(videoUri)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage("你还有视频未上传，是否上传？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(MainActivity.this,FaBuVideoActivity.class);
					intent.putExtra("picUri", picUri);
					intent.putExtra("videoUri", videoUri);
					intent.putExtra("type", 1);
					startActivity(intent);
					SharedPrefer.savePicUri("0");
					SharedPrefer.saveVideoUri("0");
				}
			});
			
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.create();
			builder.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		initMenuView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Sends a startup record: requestData holds the user id, type 1, the device id as "key", the
	 * app version name and a "BOARD/MODEL/RELEASE" device string. The user id and access key are
	 * also sent as separate parameters with a 3000 ms timeout. The response is only logged; a
	 * failure shows a network toast.
	 */
	private void uploadApp() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		SharedPrefer.saveDeviceId(imei);
		PackageManager pm = getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", SharedPrefer.getUserId());
			jsonObject.put("type", 1);
			jsonObject.put("key", imei);
			jsonObject.put("str", info.versionName);
			jsonObject.put("content", android.os.Build.BOARD + "/" + android.os.Build.MODEL+"/"+android.os.Build.VERSION.RELEASE);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://api.example/appRecord/startup", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							Toast.makeText(MainActivity.this, "你的网络不给力喔",
									Toast.LENGTH_LONG).show();
							Log.i(TAG, "error登录信息:" + errorResponse);
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i(TAG, "response登录信息:" + response);
							}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e(TAG, "onNewIntent");
		boolean b = intent.getBooleanExtra("loginStatus", false);
		if (b) {
			picUri = SharedPrefer.getPicUri();
			videoUri = SharedPrefer.getVideoPath();
			Log.i(TAG, videoUri+" "+picUri);
			 getPath(picUri,videoUri);
			 userId = Integer.parseInt(SharedPrefer.getUserId());
			 defaultArtType = SharedPrefer.getDefaultArtType();
			type = defaultArtType;
			uploadApp();
			PushManager.getInstance().initialize(getApplicationContext());//登陆以后再初始化个推服务
			initView();
			flag = false;
		}
	}
	/**
	 * 验证用户id是否合法
	 */
	private boolean checkUserIdIsInValid()
	{
		String userId = SharedPrefer.getUserId();
		if(userId.length() > 0)
		{
			if(!(userId.equals("0")))
			{
				return false;
			}else{
				return true;
			}
		}else{
			return true;
		}
	}
	/**
	 * Posts a logout for the stored user and acts on the result code. 100 clears the stored id,
	 * head URL and access key to "0", resets the art type to 1, logs out the application, opens
	 * login and finishes. 103 shows the server's errorMessage. 400 starts an auto-login with the
	 * stored token. 401 clears the same values and opens login without finishing. Any other code
	 * changes nothing.
	 */
	private void logoutXingTouTiao() {
		RequestParams params = new RequestParams();
		params.put("userId", SharedPrefer.getUserId());
		params.put("ak", SharedPrefer.getUserAk());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(3000);
		client.post("https://api.example/appUser/logout", params, new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.e(TAG, "error退出登录:" + errorResponse);
				Toast.makeText(MainActivity.this, "你的网络不给力喔", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e(TAG, "response退出登录:" + response);
				if (response.optInt("result") == 100) {
					Toast.makeText(MainActivity.this, "退出登录成功", Toast.LENGTH_SHORT).show();
					SharedPrefer.saveUserId("0");
					SharedPrefer.saveUserHeadUrl("0");
					SharedPrefer.saveUserAk("0");
					SharedPrefer.saveDefaultArtTyped(1);
					PingYiGuoApplication.getInstance().logout();
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}else if(response.optInt("result")==103){
				
				String errMsg = response.optString("errorMessage");
				Toast.makeText(MainActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				}else if(response.optInt("result") == 400){
					AutoLogin.autoLogin(SharedPrefer.getUserId(),SharedPrefer.getToken());
					SharedPrefer.getResultCode();
				} else if(response.optInt("result") == 401) {
					Toast.makeText(MainActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
					SharedPrefer.saveUserId("0");
					SharedPrefer.saveUserHeadUrl("0");
					SharedPrefer.saveUserAk("0");
					SharedPrefer.saveDefaultArtTyped(1);
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * 五位数转化成w,四位数转化成k
	 * @param num
	 * @return
	 */
	public String parseNum(int num) {
		String numString = num + "";
		int i = numString.length();
		if (i == 4) {
			double d = (double)num / 1000;
			DecimalFormat df = new DecimalFormat("#.0");
			String p2 = df.format(d);
			return p2+"k";
		} else if (i == 5) {
			double d = (double)num / 10000;
			DecimalFormat df = new DecimalFormat("#.0");
			String p2 = df.format(d);
			return p2+"w";
		} else {
			return num+"";
		}
	}
	
	
	/**
	 * Works only when external storage is mounted. It collects the .mp4 files in the hidden video
	 * cache and deletes those at least 7 whole days old. Age is found by integer division of
	 * milliseconds, so a file 6.9 days old counts as 6 and is kept.
	 */
	private void autoVideoCache() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			videoPath = Environment.getExternalStorageDirectory() + File.separator + ".pingyiguo_videoCache";
			File file = new File(videoPath);
			if (file.exists()) {
				File[] files = file.listFiles();
				if (files.length == 0) {
					
				} else {
					for (File file2 : files) {
						String fileName = file2.getName();
						if (fileName.endsWith(".mp4")) {
							list_video.add(file2);
						}
					}
				}
			}
		}
		for (int i = 0; i < list_video.size(); i++) {
			long time = list_video.get(i).lastModified();
			long day = (System.currentTimeMillis()-time)/1000/86400;
			if (day >= 7) {
				DeleteCache.delete(list_video.get(i));
			}
		}
	}
	/**
	 * Uses the same empty-or-"0" test as checkUserIdIsInValid, but also opens the login screen; it
	 * returns true when it did, and callers then skip their own action.
	 */
	private boolean checkIfNeedToGoRegister() {

		String userId = SharedPrefer.getUserId();
		if (userId.length() <= 0 || userId.equals("0")) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			return true;
		}
		return false;
	}




	/**
	 * 上传短视频(小视频)
	 */
	private void recordVideo(){
		QupaiService teltaroService = AlibabaSDK.getService(QupaiService.class);
		if(teltaroService ==null){
			Toast.makeText(MainActivity.this, "插件没有初始化，无法获取 QupaiService", Toast.LENGTH_LONG).show();
		}else{
			waterMarkPath = Contant.WATER_MARK_PATH;
			VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
			.setOutputDurationLimit(600)//录制最长时间
			.setOutputVideoBitrate(Contant.DEFAULT_BITRATE)//录制的目标码率
			.setHasImporter(true)//是否显示导入按钮
			.setWaterMarkPath(waterMarkPath)
			.setWaterMarkPosition(mWaterMark)
			.setHasEditorPage(false)//是否显示编辑页面
			.build();
			teltaroService.initRecord(info);
			AppGlobalSetting sp = new AppGlobalSetting(MainActivity.this);
			//是否显示列表页面内录制页面的导航提示
			Boolean isGuideShow = sp.getBooleanGlobalItem("Teltaro_has_video_exist_in_user_list_pref", false);
			teltaroService.showRecordPage(MainActivity.this, RequestCode.RECORDE_SHOW,isGuideShow, new FailureCallback() {
				@Override
				public void onFailure(int i, String s) {
					Toast.makeText(MainActivity.this, "onFailure:" + s + "CODE" + i, Toast.LENGTH_LONG).show();
				}
			});
			sp.saveGlobalConfigItem("Teltaro_has_video_exist_in_user_list_pref", false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK is treated as a recording result, whatever the request code.
		if (resultCode == Activity.RESULT_OK) {
			Log.e(TAG, "OK");
			RecordResult result = new RecordResult(data);
			final String videoPath = result.getPath();
			final String[] thum = result.getThumbnail();
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(videoPath);
			String videoTime =retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			
			// The duration metadata is in milliseconds, and integer division gives whole seconds.
			// 9500 ms gives 9 and is rejected, so the draft is deleted and the recorder reopened;
			// 10000 ms gives 10 and is accepted.
			int time = Integer.valueOf(videoTime);
			int n = time /1000;
			if(n < 10){
				// 视频时长不足10秒，删除草稿后重新录制
				Toast.makeText(MainActivity.this, "发布作品不能少于10秒钟哦", Toast.LENGTH_LONG).show();
				QupaiService teltaroService = AlibabaSDK.getService(QupaiService.class);
				teltaroService.deleteDraft(getApplicationContext(), data);
				recordVideo();
				return;
			}else{
			
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(MainActivity.this, FaBuVideoActivity.class);
				List<String> list = new ArrayList<String>();
				// Takes thumbnails 1 through 8 and skips index 0, so the returned array needs at
				// least nine entries.
				for (int i = 1; i <= 8; i ++) {
					list.add(thum[i]);
				}
				bundle.putStringArrayList("list", (ArrayList<String>) list);
				intent.putExtras(bundle);
				intent.putExtra("path", videoPath);
				startActivity(intent);
			}
			
		}
		// 1001 is not RESULT_OK, so this path skips the block above and just reopens the recorder.
		if(requestCode == 1000 && resultCode == 1001){
			recordVideo();
		} 
		// Every result is also forwarded to the share helper, whatever the code.
		UmengShare.getInstance().onActivityResult(requestCode, resultCode, data);

	}
	/**
	 * 点击照相机后显示引导
	 */
	private void openYinDao(){
		final Dialog dialog = new Dialog(MainActivity.this,R.style.dialog);
		View dialogView = View.inflate(this, R.layout.dialog_yindao, null);
		ImageView image_ok = (ImageView) dialogView.findViewById(R.id.image_ok);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		image_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View back) {
				dialog.dismiss();
				recordVideo();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		Log.e(TAG, "kbg, onBackPressed");
		if(relative_yindao.getVisibility() == View.VISIBLE){
			relative_yindao.setVisibility(View.GONE);
		}else{
			long secondTime = System.currentTimeMillis();  
			if (secondTime - firstTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
			}else {
				super.onBackPressed();
			}
		}
	}
	
	
	/**
	 * 请求大类信息及小类信息
	 */
	private void getClassInfoFromServer() {
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", 1);
			jsonObject.put("currPage", 1);
			RequestParams params = new RequestParams();
			params.put("requestData", jsonObject.toString());
			params.put("userId", SharedPrefer.getUserId());
			params.put("ak", SharedPrefer.getUserAk());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(3000);
			client.post("https://api.example/appShow/index", params, new JsonHttpResponseHandler(){
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							Toast.makeText(MainActivity.this, "你的网络不给力喔",
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.i("123456789","class:"+ response);
							if (response.optInt("result") == 100) {
								response.optJSONObject("artTypeMap");
							
								isTeacher = response.optInt("isTeacher");
								SharedPrefer.saveIsTeacher(isTeacher);
								
							} else if (response.optInt("result") == 400) {
								AutoLogin.autoLogin(SharedPrefer.getUserId(),SharedPrefer.getToken());
								SharedPrefer.getResultCode();
				
							}  else if(response.optInt("result") == 401) {
								Toast.makeText(MainActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
								SharedPrefer.saveUserId("0");
								SharedPrefer.saveUserHeadUrl("0");
								SharedPrefer.saveUserAk("0");
								SharedPrefer.saveDefaultArtTyped(1);
								Intent intent = new Intent(MainActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


		//对小类GridView的Adapter
	  class LittleDialogGridAdapter extends BaseAdapter {

	private List list = new ArrayList();
	private Context ctx;

	public LittleDialogGridAdapter(Context ctx, List list) {
		this.ctx = ctx;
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.item_dialog_grid, null);
			viewHolder = new ViewHolder();

			viewHolder.iv_class = (ImageView) convertView.findViewById(R.id.iv_class);
			viewHolder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		convertView.setClickable(true);
		
		final ViewHolder holder = viewHolder;
		
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (preLittview != null) {
					preLittview.iv_class.setImageResource(R.mipmap.shaixuan_default);
				}
				holder.iv_class.setImageResource(R.mipmap.shaixuan_selected);
				preLittview = holder;
				

				// Finds the id by matching the displayed name against the flattened name list
				// across all big classes. The last match wins, so if a name has id 4 under
				// artList_1 and id 9 under artList_2, the result is 9.
				for(int i=0;i<LittleNameList.size();i++)
				{
					if(LittleGridList.get(position).equals(LittleNameList.get(i).toString()))
					{
					littleClassId=(Integer) LittleIdList.get(i);
					Log.e("123456789", "littleClassId:"+littleClassId);
					}
				}
		
			}
		});
		
		// Recycled cells keep their icon, and only the text is rebound here, so a highlight can
		// appear on a reused cell.
		viewHolder.tv_class.setText(list.get(position).toString());
		return convertView;
		}

	class ViewHolder {
	private ImageView iv_class;
	private TextView tv_class;
}

	  }
	  
		//大类GridView的Adapter
	 class BigDialogGridAdapter extends BaseAdapter {

		private List list = new ArrayList();
		private Context ctx;
		public BigDialogGridAdapter(Context ctx, List list) {
			this.ctx = ctx;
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.item_dialog_grid, null);
				viewHolder = new ViewHolder();

				viewHolder.iv_class = (ImageView) convertView.findViewById(R.id.iv_class);
				viewHolder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			
			final ViewHolder holder = viewHolder;
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					if (preBigview != null) {
						preBigview.iv_class.setImageResource(R.mipmap.shaixuan_default);
					}
					holder.iv_class.setImageResource(R.mipmap.shaixuan_selected);
					preBigview = holder;
					bigClassId=(Integer) BigGridIdList.get(position);
					Log.e("123456789", "bigClassId:"+bigClassId);
					shaixuan_littleclass.setVisibility(View.VISIBLE);
					teacher_class.setVisibility(View.VISIBLE);
					
					LittleGridList.clear();
					
					String strLittleClass = SharedPrefer.getLittleArtType();
					com.alibaba.fastjson.JSONObject artListJob=JSON.parseObject(strLittleClass);
					if (artListJob!=null)
					{
						LittleIdList.clear();
						LittleNameList.clear();
						LittleArtTypeList.clear();
						// Reads keys "artList_1" up to "artList_n", where n is the number of keys
						// in the object, so the keys need to be numbered consecutively from 1.
						for (int i=0;i<artListJob.size();i++)
						{
							JSONArray arr =artListJob.getJSONArray("artList_"+(i+1));
							
							for(int j=0;j<arr.size();j++){
							com.alibaba.fastjson.JSONObject typeobj = arr.getJSONObject(j);
							int typeid=typeobj.getIntValue("id");
							LittleIdList.add(typeid);
							String name=typeobj.getString("name");
							LittleNameList.add(name);
							int artType =typeobj.getIntValue("artType");
							LittleArtTypeList.add(artType);
							}
							
						}
					}
					
						// Grid position p maps to key artList_(p+1), so the big-class order in
						// preferences has to match the key numbering.
						JSONArray arr1 = artListJob.getJSONArray("artList_"+(position+1));
						for(int i=0;i<arr1.size();i++){
							com.alibaba.fastjson.JSONObject typeobj = arr1.getJSONObject(i);
							
							LittleGridList.add(typeobj.getString("name"));
						}
					LittleDialogGridAdapter  littleDialogGridAdapter=new LittleDialogGridAdapter(MainActivity.this, LittleGridList);
					grid_littleclass.setAdapter(littleDialogGridAdapter);
				}
			});
			viewHolder.tv_class.setText(list.get(position).toString());
			return convertView;
			}

		class ViewHolder {
		private ImageView iv_class;
		private TextView tv_class;
		}

		  }
	 
	 /**
		 * 老师等级GridView的Adapter
		 */
	  class TeacherClassDialogGridAdapter extends BaseAdapter {

		
		private List list = new ArrayList();
		private Context ctx;

		public TeacherClassDialogGridAdapter(Context ctx, List list) {
			this.ctx = ctx;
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.item_dialog_grid, null);
				viewHolder = new ViewHolder();

				viewHolder.iv_class = (ImageView) convertView.findViewById(R.id.iv_class);
				viewHolder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			convertView.setClickable(true);
			
			final ViewHolder holder = viewHolder;
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (preTeaview != null) {
						preTeaview.iv_class.setImageResource(R.mipmap.shaixuan_default);
					}
					holder.iv_class.setImageResource(R.mipmap.shaixuan_selected);
					preTeaview = holder;
					teacherClassId=(Integer) TeacherClassIdList.get(position);
					Log.e("123456789", "teacherClassId:"+teacherClassId);
					}
			});
			viewHolder.tv_class.setText(list.get(position).toString());
			return convertView;
			}

		class ViewHolder {
		private ImageView iv_class;
		private TextView tv_class;
		}

			  }
	   /**
	    * Builds a map from little-class id to name across every artList_k key. Hashtable rejects
	    * null keys and values, so an entry missing "id" or "name" throws NullPointerException.
	    */
	   public Map<String, String> getTypeMap() {
			String str = SharedPrefer.getLittleArtType();
			com.alibaba.fastjson.JSONObject obj = JSON.parseObject(str);
			Map<String, String> artMap = new Hashtable<String,String>();
			for (int i = 0; i < obj.size(); i++) {
				JSONArray arr = obj.getJSONArray("artList_" + (i+1));
				for (int j = 0; j < arr.size(); j++) {
					com.alibaba.fastjson.JSONObject typeobj = arr.getJSONObject(j);
					String artType = typeobj.getString("id");
					String name = typeobj.getString("name");
					artMap.put(artType, name);
				}
		}
			return artMap;}
	/**
	 * Puts all four tab icons in the unselected state; setSelect then marks the chosen one.
	 */
	private void resetImgs() {
		iv_teacher.setImageResource(R.mipmap.teacher);
		iv_listen.setImageResource(R.mipmap.listen);
		iv_answer.setImageResource(R.mipmap.know);
		iv_show.setImageResource(R.mipmap.show);

	}
	
	/**
	 * Builds one transaction that hides every existing fragment and then, for tab i from 1 to 4,
	 * either shows the existing fragment or, in filter mode, removes it and adds a new one; the
	 * tab icon is highlighted and the transaction committed.
	 */
	private void setSelect(int i) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragment(transaction);

		switch (i) {
		case 1:
			if (shaixuanFlag)
			{
	
				// A fragment created here for the first time does not set its counter, so
				// shaixuanFlag stays raised until all four tabs have been replaced from existing
				// instances.
				if (teacherFragment==null)
				{
					teacherFragment=new TeacherFragment(true);
					transaction.add(R.id.home_fragment,teacherFragment);
				} else {
					transaction.remove(teacherFragment);
					teacherFragment=new TeacherFragment(true);
					transaction.add(R.id.home_fragment,teacherFragment);
					teachernum =1;
				}
			
				
				// Once all four counters are 1, filter mode ends and later tab clicks show the
				// existing fragments again.
				if (knownum==1&&teachernum==1&&listennum==1&&shownum==1)
				{
					
					shaixuanFlag=false;
					knownum=0;
					teachernum=0;
					listennum=0;
					shownum=0;
				}
			} else {
				if (teacherFragment == null) {
					teacherFragment = new TeacherFragment(true); 
					transaction.add(R.id.home_fragment, teacherFragment);
				} else {
					transaction.show(teacherFragment);
				}
			}
			
			iv_teacher.setImageResource(R.mipmap.teacher_selected);
			break;
		case 2:
			if (shaixuanFlag) {//更新状态
				
				if (listenFragment==null)
				{
					listenFragment = new ListenFragment();
					
						transaction.add(R.id.home_fragment, listenFragment);
				
				} else {
					transaction.remove(listenFragment);
				
					listenFragment = new ListenFragment();
					
						transaction.add(R.id.home_fragment, listenFragment);
						
						listennum=1;
					
				}
			
				
				if (knownum==1&&teachernum==1&&listennum==1&&shownum==1)
				{
					shaixuanFlag=false;
					knownum=0;
					teachernum=0;
					listennum=0;
					shownum=0;
				}
			}else {
				if (listenFragment == null) {
					listenFragment = new ListenFragment();
					transaction.add(R.id.home_fragment, listenFragment);
				} else {
					transaction.show(listenFragment);
				}
			}
			iv_listen.setImageResource(R.mipmap.listen_selected);
			break;
		case 3:
			if (shaixuanFlag) {

				if (knowFragment==null)
				{
					knowFragment = new KnowFragment();
					transaction.add(R.id.home_fragment, knowFragment);
				} else {
					transaction.remove(knowFragment);
					knowFragment = new KnowFragment();
						transaction.add(R.id.home_fragment, knowFragment);
					knownum=1;
				}
			
	
				if (knownum==1&&teachernum==1&&listennum==1&&shownum==1)
				{
					shaixuanFlag=false;
					knownum=0;
					teachernum=0;
					listennum=0;
					shownum=0;
				}
			}else {
				if (knowFragment == null) {
					knowFragment = new KnowFragment();
					transaction.add(R.id.home_fragment, knowFragment);
				} else {
					transaction.show(knowFragment);
				}
			}
			iv_answer.setImageResource(R.mipmap.know_selected);
			break;
		case 4:
			if (shaixuanFlag) {				//有筛选更新状态
				
				if (showFragment==null)
				{
					showFragment=new ShowFragment();
					transaction.add(R.id.home_fragment,showFragment);
				} else {
					transaction.remove(showFragment);
					showFragment=new ShowFragment();
					
					transaction.add(R.id.home_fragment,showFragment);
					shownum=1;
				}
				
				
				if (knownum==1&&teachernum==1&&listennum==1&&shownum==1)
				{
					shaixuanFlag=false;
					knownum=0;
					teachernum=0;
					listennum=0;
					shownum=0;
				}
			} else {
				if (showFragment == null) {
					showFragment = new ShowFragment();
					transaction.add(R.id.home_fragment, showFragment);
				} else {
					transaction.show(showFragment);
				}
			}
			iv_show.setImageResource(R.mipmap.show_selected);
			break;
		}

		
		transaction.commit();
	}

	/**
	 * Null checks let this run before any tab has been created; it only queues hides on the given
	 * transaction, and the caller commits it.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		
		
		if (teacherFragment != null)
				transaction.hide(teacherFragment);
		
		if (listenFragment != null)
			transaction.hide(listenFragment);
			
		if (knowFragment != null)
				transaction.hide(knowFragment);
		if (showFragment != null)
				transaction.hide(showFragment);
	



		
	}

}
