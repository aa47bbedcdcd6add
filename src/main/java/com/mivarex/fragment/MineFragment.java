/*
 * Builds the personal-centre screen. When the lazy view is created, it binds the rows and shows or
 * hides them from the teacher flag, and each lazy resume reloads the name, avatar and login
 * controls from SharedPrefer. All clicks go through one onClick switch. Most rows first ask Utils
 * whether the user must register, and otherwise start the matching activity. The clear-cache and
 * logout rows open confirmation dialogs. A confirmed logout posts to the server; on a result of
 * 100 it wipes the stored user data, opens the login screen and notifies the host activity through
 * the MineCallBack taken in onAttach.
 */
package com.mivarex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.InterViewActivity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.activity.login.ModifyActivity;
import com.mivarex.main.AboutActivity;
import com.mivarex.activity.mine.ActivityVideoListActivity;
import com.mivarex.activity.mine.AuditListActivity;
import com.mivarex.activity.mine.CouponListActivity;
import com.mivarex.activity.mine.UserVideoCommentListActivity;
import com.mivarex.activity.mine.WalletActivity;
import com.mivarex.activity.pay.OrderManageActivity;
import com.mivarex.activity.pay.TeacherCommentOrderActivity;
import com.mivarex.activity.pay.TeacherCommentedOrderActivity;
import com.mivarex.utils.DeleteCache;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.Utils;
import com.mivarex.view.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * [个人中心]<br/>
 * 功能：个人中心首页
 */
// 继承父类
public class MineFragment extends LazyFragment implements View.OnClickListener {
	private static final String TAG = "MineFragment";
	// 面试、评论、订单、钱包、券、设置、关于、点评订单、活动、审核等入口
	private RelativeLayout relative_interview, relative_assess,
			relative_order, relative_wallet, relative_quan, relative_setting,
			relative_about, relative_comment_order, relative_commented_order,
			relative_activity, relative_audit;
	// 用户姓名，正文
	private TextView text_name,text_login,text_assess;
	/**
	 * Refreshed on every resume by getData, then reused by the profile click, which passes both
	 * values to the edit screen.
	 */
	private String photoUri, userName;
	private CircleImageView circle_head;
	private Context context;
	/**
	 * One Intent shared by most launch cases. setClass only swaps the target class, so extras put
	 * on it by the profile case stay on it for later launches from this fragment.
	 */
	private Intent intent = new Intent();
	private RelativeLayout linear_login;
	private Activity activity;
	/**
	 * Read once, when this fragment instance is constructed, and used by both initView and
	 * onClick, so a role change after that is not seen here. 1 is handled as teacher and 0 as
	 * student; any other value leaves the layout's own visibility untouched in initView.
	 */
	private int isTeacher = PingYiGuoApplication.getInstance().getIsTeacher();
	private ImageLoader imageLoader;
	private DisplayImageOptions optionsUserHead;
	private ImageView iv_loginOut;
	/**
	 * Holds whichever dialog the clear-cache or logout row opened most recently; the dialog
	 * listeners and logout() dismiss through this field rather than through their argument.
	 */
	private SweetAlertDialog sweetAlertDialog;
	private View view_order;
	private View view_interview;
	private View view_activity;
	private View view_audit;

	/**
	 * The context is taken before setContentView, and initView must come after it, because
	 * findViewById searches the layout set there.
	 */
	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		// 主线程中初始化相应的操作，比如控件初始化等
		context = getActivity();
		// 设置后台的布局文件
		setContentView(R.layout.fragment_mine);
		initView();
	}

	/**
	 * Runs on each lazy resume, so a login, logout or profile edit made on another screen shows
	 * when the user comes back.
	 */
	@Override
	protected void onResumeLazy() {
		super.onResumeLazy();
		// 设置相应的数据
		getData();
	}

	/***
	 * 初始化控件，并添加相关监听器
	 */
	private void initView() {
		relative_interview = (RelativeLayout) findViewById(R.id.relative_interview);
		relative_assess = (RelativeLayout) findViewById(R.id.relative_assess);
		relative_order = (RelativeLayout) findViewById(R.id.relative_order);
		relative_wallet = (RelativeLayout) findViewById(R.id.relative_wallet);
		relative_quan = (RelativeLayout) findViewById(R.id.relative_quan);
		relative_setting = (RelativeLayout) findViewById(R.id.relative_setting);
		relative_about = (RelativeLayout) findViewById(R.id.relative_about);
		relative_comment_order = (RelativeLayout) findViewById(R.id.relative_comment_order);
		relative_commented_order = (RelativeLayout) findViewById(R.id.relative_commented_order);
		relative_activity = (RelativeLayout) findViewById(R.id.relative_activity);
		relative_audit = (RelativeLayout) findViewById(R.id.relative_audit);
		view_order = findViewById(R.id.view_order);
		view_interview = findViewById(R.id.view_interview);
		view_activity = findViewById(R.id.view_activity);
		view_audit = findViewById(R.id.view_audit);
		
		relative_comment_order.setOnClickListener(this);
		relative_commented_order.setOnClickListener(this);
		relative_interview.setOnClickListener(this);
		relative_assess.setOnClickListener(this);
		relative_order.setOnClickListener(this);
		relative_wallet.setOnClickListener(this);
		relative_quan.setOnClickListener(this);
		relative_setting.setOnClickListener(this);
		relative_about.setOnClickListener(this);
		relative_audit.setOnClickListener(this);
		linear_login = (RelativeLayout) findViewById(R.id.linear_login);
		linear_login.setOnClickListener(this);
		circle_head = (CircleImageView) findViewById(R.id.circle_head);
		circle_head.setOnClickListener(this);
		text_name = (TextView) findViewById(R.id.text_name);
		text_login = (TextView) findViewById(R.id.text_login);
		text_assess = (TextView) findViewById(R.id.text_assess);
		text_login.setOnClickListener(this);
		iv_loginOut = (ImageView) findViewById(R.id.iv_loginOut);
		iv_loginOut.setOnClickListener(this);
		relative_activity.setOnClickListener(this);
		
		/**
		 * if=1即老师登录，老师的界面有一些细节是不需要的，所以即做相对应的隐藏
		 */
		Log.e(TAG, "isTeacher:" + isTeacher);
		// The teacher layout hides order, interview, activity and audit rows with their divider
		// views, shows both teacher order rows and labels the assess row "评价". The student branch
		// below does the reverse and labels it "评论".
		if (isTeacher==1) {
			// 老师登录即隐藏更多的布局
			relative_order.setVisibility(View.GONE);
			view_order.setVisibility(View.GONE);
			view_interview.setVisibility(View.GONE);
			relative_interview.setVisibility(View.GONE);
			relative_commented_order.setVisibility(View.VISIBLE);
			relative_comment_order.setVisibility(View.VISIBLE);
			text_assess.setText("评价");
			relative_activity.setVisibility(View.GONE);
			view_activity.setVisibility(View.GONE);
			relative_audit.setVisibility(View.GONE);
			view_audit.setVisibility(View.GONE);
		}else if (isTeacher == 0) {
			view_order.setVisibility(View.VISIBLE);
			view_interview.setVisibility(View.VISIBLE);
			relative_order.setVisibility(View.VISIBLE);
			relative_interview.setVisibility(View.VISIBLE);
			relative_commented_order.setVisibility(View.GONE);
			relative_comment_order.setVisibility(View.GONE);
			text_assess.setText("评论");
			relative_activity.setVisibility(View.VISIBLE);
			view_activity.setVisibility(View.VISIBLE);
			relative_audit.setVisibility(View.VISIBLE);
			view_audit.setVisibility(View.VISIBLE);
		}

		activity = getActivity();
	}

	/**
	 * Called on every resume. The fixed suffix is appended to whatever head URL is stored, so the
	 * logged-out value "0" also gets it, though that branch never loads the image.
	 */
	private void getData() {
		photoUri = SharedPrefer.getUserHeadUrl() + "@90h_90w_0e";
		userName = SharedPrefer.getUserName();
		imageLoader = ImageLoader.getInstance();
		optionsUserHead = ImageLoaderUtils.asyncImageCircle();

			// In the logged-out branch the avatar falls back to the default picture and the order
			// rows are shown and teacher rows hidden, whatever the role. The name text is not
			// reset here; the logout confirm sets it instead.
			if (Utils.checkUserIdIsInValid()) {
				circle_head.setImageResource(R.mipmap.main_content_item_default_head_pic);
				text_login.setVisibility(View.VISIBLE);
				iv_loginOut.setVisibility(View.GONE);
				view_order.setVisibility(View.VISIBLE);
				relative_order.setVisibility(View.VISIBLE);
				relative_commented_order.setVisibility(View.GONE);
				relative_comment_order.setVisibility(View.GONE);
			} else {
				imageLoader.displayImage(photoUri, circle_head, optionsUserHead);
				text_name.setText(userName);
				text_login.setVisibility(View.GONE);
				iv_loginOut.setVisibility(View.VISIBLE);
			}
	}

	// 添加适量的控件点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 资产控件的点击事件
			case R.id.relative_wallet:
				// When the check says the user must register, only a toast appears and nothing
				// starts. The interview, activity, audit, assess, order and coupon cases follow
				// the same pattern.
				if (Utils.checkIfNeedToGoRegister(context)) {
					Utils.shortToast(context, "您需要登录之后才可以进行操作");
				} else {
					intent.setClass(context, WalletActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.linear_login:
				// Only a student whose stored id is above zero opens the profile editor. parseInt
				// throws NumberFormatException if the stored id is not numeric; after logout the
				// id is "0", so the tap does nothing.
				if (isTeacher==0&&Integer.parseInt(SharedPrefer.getUserId()) > 0) {
					intent.setClass(context, ModifyActivity.class);
					intent.putExtra("userName", userName);
					intent.putExtra("userPhoto", photoUri);
					startActivity(intent);
				}
				break;
			// No login check here, since getData shows this text only in the logged-out state.
			case R.id.text_login:
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
				break;
			// Both teacher order rows use fresh Intents and skip the register check, unlike the
			// other rows.
			case R.id.relative_commented_order:
				startActivity(new Intent(getActivity(),
						TeacherCommentedOrderActivity.class));
				break;
			case R.id.relative_comment_order:
				startActivity(new Intent(getActivity(),
						TeacherCommentOrderActivity.class));
				break;
			case R.id.relative_interview:
				if (Utils.checkIfNeedToGoRegister(context)) {
					Utils.shortToast(context, "您需要登录之后才可以进行操作");
				} else {
					intent.setClass(context, InterViewActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.relative_activity:
				if (Utils.checkIfNeedToGoRegister(context)) {
					Utils.shortToast(context, "您需要登录之后才可以进行操作");
				} else {
					intent.setClass(context, ActivityVideoListActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.relative_audit:
				//作品审核
				if (Utils.checkIfNeedToGoRegister(context)) {
					Utils.shortToast(context, "您需要登录之后才可以进行操作");
				} else {
					intent.setClass(context, AuditListActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.relative_assess:
				if (Utils.checkIfNeedToGoRegister(context)) {
					Utils.shortToast(context, "您需要登录之后才可以查看");
				} else {
					intent.setClass(context, UserVideoCommentListActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.relative_order:
				if (Utils.checkIfNeedToGoRegister(context)) {
					Utils.shortToast(context, "您需要登录之后才可以进行操作");
				} else {
					intent.setClass(context, OrderManageActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.relative_quan:
				if (Utils.checkIfNeedToGoRegister(context)) {
					Utils.shortToast(context, "您需要登录之后才可以进行操作");
				} else {
					intent.setClass(context, CouponListActivity.class);
					startActivity(intent);
				}
				
				break;
			case R.id.relative_setting:
				//清除缓存
				sweetAlertDialog =new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
				sweetAlertDialog.setTitleText("你确定要清除缓存吗？")
				.setContentText(null)
				.setCancelText("取消")
				.setConfirmText("是的")
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sweetAlertDialog.dismiss();
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						//下载的视频缓存
						File file = new File(Environment.getExternalStorageDirectory() + File.separator +"com.mivarex"+ File.separator +"videoDownload");
						DeleteCache.deleteFilesByDirectory(file);
						//应用外部files目录
						String path = Environment.getExternalStorageDirectory() + File.separator + "Android"
								+ File.separator+"data" +File.separator + "com.mivarex" + File.separator +"files";
						File file1 = new File(path);
						DeleteCache.delete(file1);
						//清除外部缓存
						DeleteCache.cleanExternalCache(getActivity());

						//图片加载的缓存
						File file3 = new File(Environment.getExternalStorageDirectory() + File.separator +"com.mivarex"+ File.separator +"UniversalImageLoader"+ File.separator +"Cache");
						DeleteCache.deleteFilesByDirectory(file3);
						
						Toast.makeText(getActivity(), "清除缓存成功", Toast.LENGTH_SHORT).show();
						sweetAlertDialog.dismiss();
					}
				}).show();
				
				break;
			case R.id.relative_about:
				startActivity(new Intent(getActivity(), AboutActivity.class));
				break;
			case R.id.iv_loginOut:
				sweetAlertDialog =new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
				sweetAlertDialog.setTitleText("你确定要退出登录吗？")
					.setContentText(null)
					.setCancelText("取消")
					.setConfirmText("是的")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							// Cancel does not close the logout dialog; it rewrites the same dialog
							// into an error notice with the cancel button hidden and both
							// listeners cleared.
							sDialog.setTitleText("取消！")
								.setContentText("您没有退出登录状态！")
								.setConfirmText("OK")
								.showCancelButton(false)
								.setCancelClickListener(null)
								.setConfirmClickListener(null)
								.changeAlertType(SweetAlertDialog.ERROR_TYPE);
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
		                @Override
		                public void onClick(SweetAlertDialog sDialog) {
		                	// logout() only starts the asynchronous request, so the next line runs
		                	// before the server answers and changes the name text even if logout
		                	// then fails.
		                	logout();
		                	text_name.setText("您还没有登录哦");
		                }
		            }).show();
				break;
			default:
				break;
		}
	}

	/* 退出登录 */
	private void logout() {
		// Posts an empty JSON body. On a network failure it only logs and toasts, leaving the
		// stored login and the open dialog as they were.
		JSONObject params = new JSONObject();
		String uri = "appUser/logout";
		HttpUtils.postRequest(uri, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.e(TAG, "error退出登录:"+errorResponse);
				Toast.makeText(context, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("MineFragment", "response退出登录:"+response);
				// 100 is the only success code. The stored id, head URL and key are set to "0",
				// which the profile check at the linear_login case reads as logged out. After that
				// the application state is reset, the login screen starts, the dialog closes and
				// the host gets true. Any other code goes to HttpUtils.handleCode.
				if (response.optInt("result") == 100) {
					Toast.makeText(context, "退出登录成功", Toast.LENGTH_SHORT).show();
					SharedPrefer.saveUserId("0");
					SharedPrefer.saveUserHeadUrl("0");
					SharedPrefer.saveUserAk("0");
					SharedPrefer.saveUserName("");
					SharedPrefer.saveLogout(true);
					PingYiGuoApplication.getInstance().logout();
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					sweetAlertDialog.dismiss();
					callBack.sendMessage(true);
				}else {
					HttpUtils.handleCode(response.optInt("result"), context, response);
				}
			}
		});
	}

	/**
	 * Stays null until onAttach runs; logout's success path relies on it.
	 */
	private MineCallBack callBack;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement MineCallBack, or this cast throws ClassCastException as
		// soon as the fragment attaches.
		callBack = (MineCallBack) getActivity();
	}

	/**
	 * 留给宿主Activity的回调
	 *
	 */
	public interface MineCallBack {
		/**
		 * Called with true only after the server confirms logout and local user data has been
		 * cleared.
		 */
		void sendMessage(boolean b);
	}
}
