/*
 * Shows a paged list of course entries in a pull-to-refresh list, fetched from the
 * "appCourse/index" endpoint. Pull-to-refresh reloads page 1 and load-more asks for the next page
 * until currPage reaches totalPages; both paths go through getInfoFromServer. Its success handler
 * rebuilds the lookup maps (art types, exam sites, universities, base art types) and hands them to
 * the application object and preferences, then replaces or appends list rows. The isTeacher flag
 * from each response goes to the host activity through CallBack, which onAttach takes by casting
 * the activity. A Handler stops the refresh or load spinner.
 */
package com.mivarex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.ListView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.pay.TeacherCommentOrderActivity;
import com.mivarex.adapter.FamousTeacherAdapter;
import com.mivarex.entity.ArtTypeEntity;
import com.mivarex.entity.BaseArtTypeEntity;
import com.mivarex.entity.FamousTeacherEntity;
import com.mivarex.entity.KaoChangEntity;
import com.mivarex.entity.UniversityEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.SDCardUtil;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.Utils;
import com.mivarex.view.RefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment：名师辅导
 */
public class FamousTeacherFragment extends LazyFragment {
	private static final String TAG = "FamousTeacherFragment";

	/**
	 * 名师辅导列表
	 */
	private ListView mLv_famousteacher;
	
	/**集合*/
	private List<FamousTeacherEntity> famousTeacherList = new ArrayList<FamousTeacherEntity>();
	
	/**适配器*/
	private FamousTeacherAdapter adapter;
	
	/**刷新控件*/
	private RefreshLayout refresh_teacher;
	
	/**
	 * Last isTeacher value from the server; a value of 1 on the first successful response opens
	 * the comment order screen.
	 */
	private int isTeacher;
	/**初始页*/
	private int page = 1;
	
	/**
	 * Image or resource prefix from the server, passed to the adapter and stored in the
	 * application object.
	 */
	private String preUri;
	/**
	 * Page numbers reported by the server, not the requested page; the load listener compares them
	 * to decide whether another page exists.
	 */
	private int currPage;
	private int totalPages;
	
	/**考场数据*/
	private Map<String,List<KaoChangEntity>> kaochangMap = new HashMap<String,List<KaoChangEntity>>();
	/**艺术分类*/
	private Map<String,List<ArtTypeEntity>> artTypeMap = new HashMap<String,List<ArtTypeEntity>>();
	
	/**艺术大类*/
	private List<BaseArtTypeEntity> baseArtTypeList = new ArrayList<BaseArtTypeEntity>();
	
	/**院校数据*/
	private Map<String,List<UniversityEntity>> universityMap = new HashMap<String,List<UniversityEntity>>();
	
	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);

		setContentView(R.layout.fragment_famousteacher);
		mLv_famousteacher = (ListView) findViewById(R.id.listView);
		
		refresh_teacher = (RefreshLayout) findViewById(R.id.refresh_teacher);
		
		initRefreshView();
		
		// Initial load as a refresh (type 0); the page field is already 1, so it stays in step
		// with the request.
		getInfoFromServer(1, 0);
		
	}
	
	/**
	 * 初始化刷新视图
	 */
	private void initRefreshView() {
		refresh_teacher.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3,R.color.swipe_color_4);
		refresh_teacher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.i(TAG, "刷新");
				// Resetting page to 1 discards the load-more position; the list is cleared when
				// the response reports currPage 1.
				page = 1;
				getInfoFromServer(page, 0);
				// The spinner is stopped right after the request is queued, not when the response
				// arrives.
				Message msg = Message.obtain();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
		refresh_teacher.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				Log.i(TAG, "加载");
				Log.i(TAG, "page=="+page);
				// Example: currPage 2 and totalPages 3 requests page 3; currPage 3 and totalPages
				// 3 only toasts. If totalPages is missing, optInt gives 0, so any page counts as
				// the last.
				if(currPage>=totalPages){
					Utils.shortToast(getActivity(), "已经是最后一页啦");
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
				}else{
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);
					
					// The page counter advances before the request, and it is rolled back if
					// the request fails.
					page++;
					getInfoFromServer(page, 1);
				}
			}
		});
		// The adapter is created here, before the first request in onCreateViewLazy, so the
		// success callback always finds it set.
		adapter = new FamousTeacherAdapter(getActivity(),getActivity());
		mLv_famousteacher.setAdapter(adapter);
	}

	/**
	 * 从服务器获取数据
	 * @param page 要加载的页数
	 * @param type 0 刷新  1加载
	 */
	public void getInfoFromServer(final int page, final int type) {
		String uri = "appCourse/index";
		JSONObject jsonObject = new JSONObject();
		try {
			// The page is sent as "currPage"; if put fails, the stack trace is printed and the
			// request still goes out without it.
			jsonObject.put("currPage", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// The rollback only runs when the page field still equals the page that failed.
				// Example: load-more moves page from 2 to 3 and page 3 fails, so page goes back to
				// 2. If a refresh reset page to 1 in the meantime, 1 is not 3, so nothing changes.
				if (type == 1 && FamousTeacherFragment.this.page == page) {
					FamousTeacherFragment.this.page--;
				}
				Utils.shortToast(PingYiGuoApplication.getInstance(), "您的网络不给力哦！");
				Log.e(TAG, "errorResponse:"+errorResponse);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e(TAG, "response主页:"+response);
				// Only result 100 is parsed here; any other code is passed to
				// HttpUtils.handleCode.
				int code = response.optInt("result");
				if(code == 100){
					// The raw first-page response is written to log.txt when external storage is
					// available.
					if (page==1&&SDCardUtil.isExtraStorage()) {
						SDCardUtil.WriteStoragePublic(PingYiGuoApplication.getInstance(), "log.txt", response.toString());
					}
					isTeacher = response.optInt("isTeacher");
					PingYiGuoApplication.getInstance().setIsTeacher(isTeacher);
					// callBack is the host activity cast in onAttach.
					callBack.sendMessage(isTeacher);
					SharedPrefer.saveIsTeacher(isTeacher);
					//如果是老师，第一次来到该界面，打开点评订单界面
					if(isTeacher==1&&isFirstCome&&getActivity()!=null){
						Intent intent1 = new Intent(getActivity(),TeacherCommentOrderActivity.class);
						startActivity(intent1);
						isFirstCome = !isFirstCome;
					}
					preUri = response.optString("preUri");
					currPage = response.optInt("currPage");
					// A missing or zero currPage is treated as page 1, so the list is cleared and
					// the last-page check still works.
					if(currPage==0){
						currPage=1;
					}
					totalPages = response.optInt("totalPages");
					Log.i("000", "curr="+currPage+" total=="+totalPages);
					
					// Every lookup map is cleared and rebuilt on each successful response,
					// whatever page was asked for.
					if(artTypeMap!=null){
						artTypeMap.clear();
					}
					//artTypeMap
					JSONObject artTypeJob = response.optJSONObject("artTypeMap");
					if(artTypeJob!=null){
						// Keys are read as artList_1 to artList_n, where n is the number of keys
						// in the object. Example: three keys give artList_1, artList_2 and
						// artList_3.
						for (int i = 1; i < artTypeJob.length()+1; i++) {
							List<ArtTypeEntity> list = new ArrayList<ArtTypeEntity>();
							JSONArray array = artTypeJob.optJSONArray("artList_"+i);
							for (int j = 0; j < array.length(); j++) {
								JSONObject obj = array.optJSONObject(j);
								ArtTypeEntity artTypeEntity = new ArtTypeEntity();
								artTypeEntity.setArtType(obj.optInt("artType"));
								artTypeEntity.setId(obj.optInt("id"));
								artTypeEntity.setName(obj.optString("name"));
								list.add(artTypeEntity);
							}
							artTypeMap.put("artList_"+i, list);
						}
					}
					//kaochangMap
					if(kaochangMap!=null){
						kaochangMap.clear();
					}
					JSONObject kaochangJob = response.optJSONObject("kaoChangMap");
					if(kaochangJob!=null){
						// Same numbering as the art types, with the kaoList_ prefix.
						for (int i = 1; i < kaochangJob.length()+1; i++) {
							List<KaoChangEntity> list = new ArrayList<KaoChangEntity>();
							JSONArray array = kaochangJob.optJSONArray("kaoList_"+i);
							for (int j = 0; j < array.length(); j++) {
								JSONObject obj = array.optJSONObject(j);
								KaoChangEntity kaoChangEntity = new KaoChangEntity();
								kaoChangEntity.setId(obj.optInt("id"));
								kaoChangEntity.setName(obj.optString("name"));
								kaoChangEntity.setSubArtType(obj.optInt("subArtType"));
								kaoChangEntity.setLevelEndId(obj.optInt("levelEndId"));
								kaoChangEntity.setLevelStartId(obj.optInt("levelStartId"));
								list.add(kaoChangEntity);
							}
							kaochangMap.put("kaoList_"+i, list);
						}
					}
					
					//kaoUniversityMap
					if(universityMap!=null){
						universityMap.clear();
					}
					JSONObject universityJob = response.optJSONObject("kaoUniversityMap");
					if(universityJob!=null){
						// Same numbering, with the kaoUniversityList_ prefix.
						for (int i = 1; i < universityJob.length()+1; i++) {
							List<UniversityEntity> list = new ArrayList<UniversityEntity>();
							JSONArray array = universityJob.optJSONArray("kaoUniversityList_"+i);
							for (int j = 0; j < array.length(); j++) {
								JSONObject job = array.optJSONObject(j);
								UniversityEntity universityEntity = new UniversityEntity();
								universityEntity.setId(job.optInt("id"));
								universityEntity.setName(job.optString("name"));
								list.add(universityEntity);
							}
							universityMap.put("kaoUniversityList_"+i, list);
						}
					}
					
					//baseArtTypeList
					SharedPrefer.saveBigArtType(response.optString("baseArtTypeList"));
					SharedPrefer.saveLittleArtType(response.optString("artTypeMap"));
					if(baseArtTypeList!=null){
						baseArtTypeList.clear();
					}
					JSONArray baseJoy = response.optJSONArray("baseArtTypeList");
					if(baseJoy!=null){
						for (int i = 0; i < baseJoy.length(); i++) {
							JSONObject baseJob = baseJoy.optJSONObject(i);
							BaseArtTypeEntity base = new BaseArtTypeEntity();
							base.setId(baseJob.optInt("id"));
							base.setName(baseJob.optString("name"));
							baseArtTypeList.add(base);
						}
					}
					
					//清空
					if(currPage<=1){
						famousTeacherList.clear();
					}
					JSONArray arrExam = response.optJSONArray("list");
					Log.i(TAG, "length=="+(arrExam == null ? 0 : arrExam.length()));
					if(arrExam!=null){
						for (int j = 0; j < arrExam.length(); j++) {
							JSONObject obj = arrExam.optJSONObject(j);
							FamousTeacherEntity famousTeacherEntity = new FamousTeacherEntity();
							famousTeacherEntity.setRateNum(obj.optInt("rateNum"));
							famousTeacherEntity.setCreateTime(obj.optString("createTime"));
							famousTeacherEntity.setVideoImg(obj.optString("videoImg"));
							famousTeacherEntity.setTeacherPhoto(obj.optString("teacherPhoto"));
							famousTeacherEntity.setScore(obj.optInt("score"));
							famousTeacherEntity.setUserId(obj.optInt("userId"));
							famousTeacherEntity.setPreferential(obj.optInt("preferential"));
							famousTeacherEntity.setTvideoId(obj.optInt("tvideoId"));
							famousTeacherEntity.setCourseId(obj.optInt("courseId"));
							famousTeacherEntity.setTeacherName(obj.optString("teacherName"));
							famousTeacherEntity.setCurrentNum(obj.optInt("currentNum"));
							famousTeacherEntity.setVtag(obj.optString("vtag"));
							famousTeacherEntity.setTitle(obj.optString("title"));
							famousTeacherEntity.setPrice(obj.optInt("price"));
							famousTeacherEntity.setVideoId(obj.optInt("videoId"));
							famousTeacherEntity.setLevelName(obj.optString("levelName"));
							famousTeacherEntity.setTvideoImg(obj.optString("tvideoImg"));
							famousTeacherEntity.setUserName(obj.optString("userName"));
							famousTeacherEntity.setTeacherId(obj.optInt("teacherId"));
							famousTeacherEntity.setCourseName(obj.optString("courseName"));
							famousTeacherList.add(famousTeacherEntity);
						}
					}
					Log.e(TAG, famousTeacherList+"");
					
					// The adapter gets the whole list together with the request type and preUri.
					adapter.setData(famousTeacherList,type,preUri);
					adapter.notifyDataSetChanged();
					
					// The parsed lookup data is handed to the application object so that other
					// screens can read it.
					PingYiGuoApplication.getInstance().setIsTeacher(isTeacher);
					PingYiGuoApplication.getInstance().setBaseArtTypeList(baseArtTypeList);
					PingYiGuoApplication.getInstance().setKaochangMap(kaochangMap);
					PingYiGuoApplication.getInstance().setArtTypeMap(artTypeMap);
					PingYiGuoApplication.getInstance().setPreUri(preUri);
					PingYiGuoApplication.getInstance().setUniversityMap(universityMap);
				}else {
					HttpUtils.handleCode(code, PingYiGuoApplication.getInstance(), response);
				}
			}
		};
		HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
	}
	
	/**
	 * what 0 ends a pull-to-refresh, what 1 ends a load-more. Both messages are sent from the
	 * listeners in initRefreshView.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				refresh_teacher.setRefreshing(false);
				break;
			case 1:
				refresh_teacher.setLoading(false);
				break;
			}
		};
	};
	/**
	 * Reset only with a new fragment instance; the success handler flips it after opening the
	 * order screen.
	 */
	boolean isFirstCome = true;
	
	/**
	 * Must be implemented by the hosting activity; it receives isTeacher after each successful
	 * response.
	 */
	public interface CallBack{
		public void sendMessage(int isTeacher);
	}
	private CallBack callBack;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casting the host activity throws ClassCastException if it does not implement CallBack.
		callBack=(CallBack) getActivity();
	}
	
}
