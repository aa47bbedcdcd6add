/*
 * Lets the user pick an art category, an exam room inside it, and then either a school (chosen
 * from a grid or typed in) or an exam level, then records a video and hands these choices to
 * FaBuVideoActivity. Text read from public storage is parsed by Utils into a category list and two
 * maps keyed by category id. Four grid adapters share the activity's own lists, and their click
 * handlers write the current choice into activity fields. Choosing a category reloads the room and
 * school grids, and choosing a room rebuilds the level grid. The upload button checks the choices,
 * shows a confirm dialog and starts recording. onActivityResult rejects clips under ten seconds
 * and otherwise forwards ids, names, `type` and eight thumbnails.
 */
package com.mivarex.activity.video;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.entity.BaseArtTypeEntity;
import com.mivarex.entity.KaoChangEntity;
import com.mivarex.entity.UniversityEntity;
import com.mivarex.utils.SDCardUtil;
import com.mivarex.utils.Utils;
import com.teltaro.result.RecordResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择考场
 *
 */
public class ChooseExamActivity extends BaseActivity {

	private static final String TAG = ChooseExamActivity.class.getSimpleName();
	/**
	 * classId is the id of the chosen BaseArtTypeEntity, kaochangId the id of the chosen
	 * KaoChangEntity, and schoolId the id of a school picked from the grid; 0 means nothing
	 * chosen, and the upload checks rely on that.
	 */
	private int classId, kaochangId, schoolId;  //分类id  考场id
	/**
	 * school holds the typed name used when type is 3, schoolName the grid pick used when type is
	 * 1, and jsonString the raw text that initData parses and getKaoChangPositionFromKaochangId
	 * parses again.
	 */
	private String school = "",schoolName, kaochangName, className, levelName,jsonString;  //学校名称 考场名称 分类名称
	private GridView mGv_class, mGv_exam_room, mGv_school_name,mGv_art_class;     //艺术分类 考场 院校名称
	private EditText mEt_school_name;       //自己输入的院校名称
	private ImageView mIv_art_class, mIv_school_test,mIv_back;         //艺术分类 校测
	private LinearLayout mLl_art_class, mLl_school_test,mLl_school,mLl_artclass;  //艺术分类 校测
	private TextView mUploadVideo;                         //发布视频
	/**
	 * True sends the upload check down the school branch, false down the level branch.
	 */
	private boolean schoolClassFlag = true;           //艺术分类  校测标志
	/**
	 * LevelEndId is how many level labels the chosen room offers; levelId is 1-based with 0 for
	 * none; defaultBigClass and aakaochangId come from intent extras, where 0 means no preset.
	 */
	private int LevelEndId,levelId,defaultBigClass,aakaochangId;
	private int mWaterMark =1;                 //水印参数
	/**
	 * Read here under keys "kaoList_<category id>", each cast to List<KaoChangEntity>; schoolMap
	 * is read the same way under "kaoUniversityList_<category id>" with List<UniversityEntity>
	 * values.
	 */
	private Map kaochangMap = new HashMap();
	private Map schoolMap = new HashMap();
	private List<BaseArtTypeEntity> classList = new ArrayList<>();
	private List<KaoChangEntity> examRoomList = new ArrayList<>();
	private List<UniversityEntity> schoolNameList = new ArrayList<>();
	/**
	 * Labels currently shown in the level grid, always a prefix of JibieList of length LevelEndId.
	 */
	private List JiList = new ArrayList();
	/**
	 * Twenty-one labels where index i names level i+1, so a level grid position p maps to levelId
	 * p+1 and back to this list.
	 */
	private List<String> JibieList= new ArrayList<String>(){
		{
			add("一级");
			add("二级");
			add("三级");
			add("四级");
			add("五级");
			add("六级");
			add("七级");
			add("八级");
			add("九级");
			add("十级");
			add("十一级");
			add("十二级");
			add("十三级");
			add("十四级");
			add("十五级");
			add("十六级");
			add("十七级");
			add("十八级");
			add("十九级");
			add("二十级");
			add("二十一级");
		}
	};
	/**
	 * Each adapter keeps the very list object passed here, so the code clears and refills these
	 * fields in place and then notifies the adapter; assigning a new list to a field would leave
	 * its grid showing the old one.
	 */
	private ChooseExamBigClassAdapter chooseExamClassAdapter = new ChooseExamBigClassAdapter(this, classList);
	private ChooseExamLittleClassAdapter chooseExamLittleClassAdapter = new ChooseExamLittleClassAdapter(this, examRoomList);
	private ChooseExamUniversityAdapter chooseExamUniversityAdapter = new ChooseExamUniversityAdapter(this, schoolNameList);
	private ChooseArtClassAdapter chooseArtClassAdapter = new ChooseArtClassAdapter(this, JiList);
	/**
	 * Decides which name and id pair is sent as "str" and "oid" in onActivityResult.
	 */
	private int type = 1;    //1 为选择院校 2为选择艺术级别 3为自己输入的学校名字

	@Override
	protected void setView() {
		setContentView(R.layout.activity_choose_exam);
	}

	@Override
	protected void initView() {
		mGv_class = (GridView) findViewById(R.id.gv_class);
		mGv_exam_room = (GridView) findViewById(R.id.gv_exam_room);
		mGv_school_name = (GridView) findViewById(R.id.gv_school_name);
		mGv_art_class=(GridView) findViewById(R.id.gv_art_class);
		mEt_school_name = (EditText) findViewById(R.id.et_school_name);
		mIv_art_class = (ImageView) findViewById(R.id.iv_art_class);
		mIv_school_test = (ImageView) findViewById(R.id.iv_school_test);
		mLl_art_class = (LinearLayout) findViewById(R.id.ll_art_class);
		mLl_school_test = (LinearLayout) findViewById(R.id.ll_school_test);
		mUploadVideo = (TextView) findViewById(R.id.uploadVideo);
		mLl_school=(LinearLayout) findViewById(R.id.ll_school);
		mLl_artclass=(LinearLayout) findViewById(R.id.ll_artclass);
		mIv_back = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	protected void initData() {
		//上传视频 选择考场栈
		PingYiGuoApplication.addDestoryActivity(this, "choose");
		// Parsing happens only for non-null text; otherwise the maps and classList stay empty and
		// every grid shows no items.
		jsonString=SDCardUtil.ReadStoragePublic("log.txt");
		if(classList!=null)
			classList.clear();
		if (jsonString != null) {
			Utils.getKaoChangList(jsonString, kaochangMap);
			Utils.getUniversityList(jsonString, schoolMap);
			Utils.getArtList(jsonString, classList);
		}
		// A 1-based position in classList, consumed by moren.
		defaultBigClass=getIntent().getIntExtra("defaultBigClass", 0);
		Log.e(TAG, "defaultBigClass:"+defaultBigClass);
		aakaochangId=getIntent().getIntExtra("kaochangId", 0);
		Log.e(TAG, "aakaochangId:"+aakaochangId);
		mGv_class.setAdapter(chooseExamClassAdapter);
		mGv_exam_room.setAdapter(chooseExamLittleClassAdapter);
		mGv_school_name.setAdapter(chooseExamUniversityAdapter);
		mGv_art_class.setAdapter(chooseArtClassAdapter);
	}

	@Override
	protected void widgetClick() {
		// With a preset, moren selects the category and room. Otherwise the first cell is
		// highlighted and classId is set to 1 without running the click handler, so the room and
		// school grids show what loadData fills under key suffix 1.
		if(defaultBigClass!=0){
			moren();
		}
		else{
			chooseExamClassAdapter.setSelectedPosition(0);
			chooseExamClassAdapter.notifyDataSetChanged();
			classId = 1;
		}
		// Switching branches clears the school and level picks so a value left over from the other
		// branch is not sent.
		mLl_school_test.setOnClickListener(new View.OnClickListener() {      //点击校测
			@Override
			public void onClick(View v) {
				schoolClassFlag = true;
				mIv_art_class.setImageResource(R.mipmap.one_unselect);
				mIv_school_test.setImageResource(R.mipmap.one_selected);
				mLl_school.setVisibility(View.VISIBLE);
				mLl_artclass.setVisibility(View.GONE);
				type=1;
				school="";
				schoolName="";
				schoolId=0;
				levelId=0;
				levelName="";
				chooseExamUniversityAdapter.setSelectedPosition(-1);
				chooseExamUniversityAdapter.notifyDataSetInvalidated();
			}
		});

		// The level panel is only shown once a room is chosen, because its labels come from that
		// room's LevelEndId; the picks below are cleared either way.
		mLl_art_class.setOnClickListener(new View.OnClickListener() {     //点击艺术分类
			@Override
			public void onClick(View v) {
				schoolClassFlag = false;
				if(kaochangId!=0){
					mIv_art_class.setImageResource(R.mipmap.one_selected);
					mIv_school_test.setImageResource(R.mipmap.one_unselect);
					mLl_artclass.setVisibility(View.VISIBLE);
					mLl_school.setVisibility(View.GONE);
				}else{
					Utils.shortToast(ChooseExamActivity.this,"请先选择考场类型");
				}
				type=2;
				school="";
				schoolId=0;
				levelId=0;
				levelName="";
				schoolName="";
				chooseArtClassAdapter.setSelectedPosition(-1);
				chooseArtClassAdapter.notifyDataSetInvalidated();
			}
		});
		// Touching the field drops any grid school so a typed name takes over; returning false
		// lets the EditText still handle the touch itself (cursor, keyboard).
		mEt_school_name.setOnTouchListener(new View.OnTouchListener() {     //点击输入界面清空已选院校
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chooseExamUniversityAdapter.setSelectedPosition(-1);
				chooseExamUniversityAdapter.notifyDataSetInvalidated();
				schoolName="";
				schoolId=0;
				mEt_school_name.setFocusableInTouchMode(true);
				mEt_school_name.requestFocus();
				return false;
			}
		});
		mEt_school_name.addTextChangedListener(new TextWatcher() {        //记录自己输入的院校名称
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only non-empty text sets type 3. Picking a grid school sets type 1 before
				// calling setText(""), so the resulting empty-text callback leaves type at 1.
				school =mEt_school_name.getText().toString();
				if(school.length()>0){
					type=3;
				}
			}
		});

		mUploadVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: category, room, then the branch chosen by schoolClassFlag;
				// each failure shows a toast and stops before the dialog.
				if(classId==0){
					Utils.shortToast(ChooseExamActivity.this,"请选择艺术分类");
				}
				else{
					Log.e(TAG,"kaochangId"+kaochangId);
					if(kaochangId==0){
						Utils.shortToast(ChooseExamActivity.this, "请选择考场");
					}else {
						Log.e(TAG, "schoolClassFlag" + schoolClassFlag);
						if (schoolClassFlag) {    //校测
							// A grid school (schoolId not 0) passes at once; otherwise the typed
							// text must be 4 to 20 chars, e.g. 3 is rejected and 12 accepted,
							// length counting UTF-16 chars.
							if (schoolId == 0 && (school.equals("") || mEt_school_name.getText().toString().length() == 0)) {
								Utils.shortToast(ChooseExamActivity.this, "请选择或者输入学校");
								return;
							}
							if (schoolId == 0 && mEt_school_name.getText().toString().length() < 4) {
								Utils.shortToast(ChooseExamActivity.this, "院校名称不能少于4个字");
								return;
							}
							if (schoolId == 0 && mEt_school_name.getText().toString().length() > 20) {
								Utils.shortToast(ChooseExamActivity.this, "院校名称不能多于20个字");
								return;
							}
						} else if (levelId == 0) {    //艺术章程
							Utils.shortToast(ChooseExamActivity.this, "请选择考试级别");
							return;
						}
						// Recording starts only after the confirm image is tapped; back dismisses
						// the dialog, taps outside do not.
						final Dialog dialog = new Dialog(ChooseExamActivity.this, R.style.dialog);
						View view = View.inflate(ChooseExamActivity.this, R.layout.dialog_alert,
								null);
						ImageView image_ok = (ImageView) view.findViewById(R.id.image_ok);
						dialog.setContentView(view);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setCancelable(true);
						dialog.show();
						image_ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								dialog.dismiss();
								Utils.recordVideo(ChooseExamActivity.this, mWaterMark);

							}
						});
					}
				}
			}
		});
		mIv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed(){
		finish();
	}

	@Override
	protected void loadData() {
		// Fills the room and school grids for key suffix 1, matching the default classId of 1 set
		// in widgetClick.
		if(examRoomList!=null)
			examRoomList.clear();
		if (kaochangMap.get("kaoList_1") != null)
			examRoomList.addAll((List<KaoChangEntity>) kaochangMap.get("kaoList_1"));

		if(schoolNameList!=null)
			schoolNameList.clear();
		if (schoolMap.get("kaoUniversityList_1") != null)
			schoolNameList.addAll((List<UniversityEntity>) schoolMap.get("kaoUniversityList_1"));
	}

	@Override
	protected void viewSetAdapter() {

	}
	//艺术级别适配器
	class ChooseArtClassAdapter extends BaseAdapter {
		/**
		 * Level grid; items are the plain strings in JiList, shown through string concatenation.
		 */
		private List list = new ArrayList();                     //级别列表
		private TextView preTv;
		private View preView;
		/**
		 * -1 means no cell is highlighted; getView compares it with each position to pick the
		 * selected or unselected look.
		 */
		private int selectedPosition = -1;
		private Context ctx;

		public ChooseArtClassAdapter(Context ctx, List list) {
			this.list = list;
			this.ctx = ctx;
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

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(ctx, R.layout.item_analogy_exam, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A new listener is bound on every call because recycled views would otherwise keep
			// the position of the row they showed before.
			viewHolder.textView.setOnClickListener(new OnLvItemClickListener(position));
			if (selectedPosition == position) {
				viewHolder.textView.setBackgroundResource(R.mipmap.button_selected);
				viewHolder.textView.setTextColor(Color.rgb(255, 255, 255));
			} else {
				viewHolder.textView.setBackgroundResource(R.mipmap.button_unselect);
				viewHolder.textView.setTextColor(Color.rgb(51, 51, 51));
			}
			viewHolder.textView.setText(""+list.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}

		class OnLvItemClickListener implements View.OnClickListener {
			private int position;

			public OnLvItemClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				if (selectedPosition != position) {
					selectedPosition = position;
				}
				notifyDataSetChanged();
				// Example: tapping position 2 gives levelId 3 and levelName the third label in
				// JibieList.
				levelId=position+1;
				Log.e(TAG, TAG+"levelId"+levelId);
				levelName = JibieList.get(position);
				chooseArtClassAdapter.setSelectedPosition(position);
				chooseArtClassAdapter.notifyDataSetInvalidated();
			}
		}
	}

	//院校适配器
	class ChooseExamUniversityAdapter extends BaseAdapter {
		private List<UniversityEntity> list = new ArrayList<>();                     //院校列表
		private TextView preTv;
		private View preView;
		/**
		 * -1 means no school is highlighted, as set when switching branches or touching the text
		 * field.
		 */
		private int selectedPosition = -1;
		private Context ctx;

		public ChooseExamUniversityAdapter(Context ctx, List<UniversityEntity> list) {
			this.list = list;
			this.ctx = ctx;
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

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(ctx, R.layout.item_analogy_exam, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Rebound each time for the same recycling reason as in the level grid.
			viewHolder.textView.setOnClickListener(new OnLvItemClickListener(position));
			if (selectedPosition == position) {
				viewHolder.textView.setBackgroundResource(R.mipmap.button_selected);
				viewHolder.textView.setTextColor(Color.rgb(255, 255, 255));
			} else {
				viewHolder.textView.setBackgroundResource(R.mipmap.button_unselect);
				viewHolder.textView.setTextColor(Color.rgb(51, 51, 51));
			}
			viewHolder.textView.setText(""+ list.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}

		class OnLvItemClickListener implements View.OnClickListener {
			private int position;

			public OnLvItemClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				if (selectedPosition != position) {
					selectedPosition = position;
				}
				notifyDataSetChanged();
				// Picking a grid school sets type 1, stores its id and name, and empties and
				// unfocuses the text field so the typed name no longer applies.
				type=1;
				schoolId = schoolNameList.get(position).getId();
				schoolName = schoolNameList.get(position).getName();
				Log.i(TAG,"000=="+schoolName);
				chooseExamUniversityAdapter.setSelectedPosition(position);
				chooseExamUniversityAdapter.notifyDataSetInvalidated();
				mEt_school_name.setFocusableInTouchMode(false);
				mEt_school_name.clearFocus();
				mEt_school_name.setText("");
			}
		}
	}

	//小考场适配器
	class ChooseExamLittleClassAdapter extends BaseAdapter {
		/**
		 * Holds examRoomList itself, which the category click and moren clear and refill.
		 */
		private List<KaoChangEntity> list;                     //考场列表
		private TextView preTv;
		private View preView;
		private int selectedPosition = -1;
		private Context ctx;
		private static final String TAG="ChooseExamLittleClassAdapter";
		public ChooseExamLittleClassAdapter(Context ctx, List<KaoChangEntity> list) {
			this.list = list;
			this.ctx = ctx;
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

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(ctx, R.layout.item_analogy_exam, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Rebound on every call so a recycled cell reports its current position.
			viewHolder.textView.setOnClickListener(new OnLvItemClickListener(position));
			if (selectedPosition == position) {
				viewHolder.textView.setBackgroundResource(R.mipmap.button_selected);
				viewHolder.textView.setTextColor(Color.rgb(255, 255, 255));
			} else {
				viewHolder.textView.setBackgroundResource(R.mipmap.button_unselect);
				viewHolder.textView.setTextColor(Color.rgb(51, 51, 51));
			}
			viewHolder.textView.setText(list.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}

		class OnLvItemClickListener implements View.OnClickListener {
			private int position;

			public OnLvItemClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				if (selectedPosition != position) {
					selectedPosition = position;
				}
				notifyDataSetChanged();
				// Stores the room's id and name, then rebuilds JiList from the first LevelEndId
				// labels, e.g. a LevelEndId of 5 shows five labels.
				kaochangId = examRoomList.get(position).getId();
				Log.e(TAG, "kaochangId:" + kaochangId);
				chooseExamLittleClassAdapter.setSelectedPosition(position);
				chooseExamLittleClassAdapter.notifyDataSetInvalidated();
				LevelEndId=examRoomList.get(position).getLevelEndId();
				kaochangName = examRoomList.get(position).getName();
				if(JiList!=null)
					JiList.clear();
				for(int i=0;i<LevelEndId;i++){
					JiList.add(JibieList.get(i));
				}
				chooseArtClassAdapter.notifyDataSetChanged();
				// Any earlier level pick is cleared because it may lie outside the new room's
				// range.
				chooseArtClassAdapter.setSelectedPosition(-1);
				chooseArtClassAdapter.notifyDataSetInvalidated();
				levelName="";
				levelId=0;
			}
		}
	}

	//大考场适配器
	class ChooseExamBigClassAdapter extends BaseAdapter {
		private List<BaseArtTypeEntity> list = new ArrayList<>();                     //大考场列表
		private int selectedPosition = -1;
		private Context ctx;
		private static final String TAG="ChooseExamBigClassAdapter";

		public ChooseExamBigClassAdapter(Context ctx, List<BaseArtTypeEntity> list) {
			this.list = list;
			this.ctx = ctx;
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

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(ctx, R.layout.item_analogy_exam, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Rebound on every call so a recycled cell reports its current position.
			viewHolder.textView.setOnClickListener(new OnLvItemClickListener(position));
			if (selectedPosition == position) {
				viewHolder.textView.setBackgroundResource(R.mipmap.button_selected);
				viewHolder.textView.setTextColor(Color.rgb(255, 255, 255));
			} else {
				viewHolder.textView.setBackgroundResource(R.mipmap.button_unselect);
				viewHolder.textView.setTextColor(Color.rgb(51, 51, 51));
			}
			Log.e(TAG,"selectedPosition:"+selectedPosition+"  position:"+position);
			viewHolder.textView.setText(""+ list.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}

		class OnLvItemClickListener implements View.OnClickListener {
			private int position;

			public OnLvItemClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				if (selectedPosition != position) {
					selectedPosition = position;
				}
				notifyDataSetChanged();
				// Stores the category id, then clears room and school choices and their grids
				// before loading the lists for this category.
				classId = classList.get(position).getId();
				chooseExamClassAdapter.setSelectedPosition(position);
				chooseExamLittleClassAdapter.setSelectedPosition(-1);
				chooseExamLittleClassAdapter.notifyDataSetChanged();
				kaochangId=0;
				kaochangName="";
				chooseExamUniversityAdapter.setSelectedPosition(-1);
				chooseExamUniversityAdapter.notifyDataSetInvalidated();
				schoolId=0;
				school="";
				schoolName="";
				if(examRoomList!=null)
					examRoomList.clear();
				if(schoolNameList!=null)
					schoolNameList.clear();

				List kaochangkeyList=new ArrayList();
				if(kaochangkeyList!=null)
					kaochangkeyList.clear();
				// Scans kaochangMap's keys for "kaoList_<id>" and only when it is present copies
				// that room list and the "kaoUniversityList_<id>" school list; e.g. id 3 reads
				// kaoList_3 and kaoUniversityList_3, and a missing key leaves both grids empty.
				kaochangkeyList.addAll(Utils.getMapKey(kaochangMap));
				for(int i=0;i<kaochangkeyList.size();i++){

					if(("kaoList_"+classList.get(position).getId()).equals(kaochangkeyList.get(i).toString())){
						Log.e(TAG,""+String.valueOf(classList));
						if(kaochangMap.get("kaoList_"+classList.get(position).getId()) != null)
							examRoomList.addAll((List<KaoChangEntity>) kaochangMap.get("kaoList_"+classList.get(position).getId()));
						if (schoolMap.get("kaoUniversityList_"+classList.get(position).getId()) != null)
							schoolNameList.addAll((List<UniversityEntity>) schoolMap.get("kaoUniversityList_"+classList.get(position).getId()));
					}
				}
				// The three grids are refreshed only after the lists are refilled, so each draws
				// its new contents once.
				className = classList.get(position).getName();
				chooseExamClassAdapter.notifyDataSetChanged();
				chooseExamLittleClassAdapter.notifyDataSetChanged();
				chooseExamUniversityAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Applies the intent presets. defaultBigClass serves both as a 1-based position in classList
	 * and as the key suffix, so a value of 2 selects classList.get(1) and reads kaoList_2. It
	 * needs classList already filled by initData.
	 */
	private void moren(){
		chooseExamClassAdapter.setSelectedPosition(defaultBigClass-1);
		chooseExamClassAdapter.notifyDataSetInvalidated();
		if(examRoomList!=null)
			examRoomList.clear();
		if(schoolNameList!=null)
			schoolNameList.clear();
		List kaochangkeyList=new ArrayList();
		if(kaochangkeyList!=null)
			kaochangkeyList.clear();
		kaochangkeyList.addAll(Utils.getMapKey(kaochangMap));
		for(int i=0;i<kaochangkeyList.size();i++){
			if(("kaoList_"+defaultBigClass).equals(kaochangkeyList.get(i).toString())){
				Log.e(TAG,""+classList);
				if(kaochangMap.get("kaoList_"+defaultBigClass) != null) {
					Log.e(TAG,""+classList);
					examRoomList.addAll((List<KaoChangEntity>) kaochangMap.get("kaoList_"+defaultBigClass));
				}
				if (schoolMap.get("kaoUniversityList_"+defaultBigClass) != null)
					schoolNameList.addAll((List<UniversityEntity>) schoolMap.get("kaoUniversityList_"+defaultBigClass));
			}
		}
		// Unlike the grid click, classId comes from the entity at that position, not from
		// defaultBigClass itself.
		classId = classList.get(defaultBigClass-1).getId();
		Log.e(TAG, TAG+"  classId:" + classId);
		className = classList.get(defaultBigClass-1).getName();
		Log.e(TAG, TAG+"  className:" + className);
		chooseExamLittleClassAdapter.notifyDataSetChanged();
		chooseExamUniversityAdapter.notifyDataSetChanged();
		// The highlight, LevelEndId and room name all use the index from
		// getKaoChangPositionFromKaochangId, which is an index within whichever room list held the
		// id, applied here to examRoomList.
		chooseExamLittleClassAdapter.setSelectedPosition(getKaoChangPositionFromKaochangId(aakaochangId));
		chooseExamLittleClassAdapter.notifyDataSetInvalidated();
		kaochangId=aakaochangId;
		LevelEndId = examRoomList.get(getKaoChangPositionFromKaochangId(aakaochangId)).getLevelEndId();
		kaochangName = examRoomList.get(getKaoChangPositionFromKaochangId(aakaochangId)).getName();
		if(JiList!=null)
			JiList.clear();
		// Builds the level labels for the preset room exactly as a room click does, e.g. a
		// LevelEndId of 4 shows four labels.
		for(int i=0;i<LevelEndId;i++){
			JiList.add(JibieList.get(i));
		}
		chooseArtClassAdapter.notifyDataSetChanged();
	}

	/**
	 * 根据考场ID获取考场在当前考场列表中的position
	 *
	 * @param Id
	 * @return position
	 */
	private int getKaoChangPositionFromKaochangId(int Id) {
		// Parses jsonString again into a fresh map, walks keys kaoList_1 up to kaoList_n where n
		// is the map size, and records the index of the matching id within its own list; a later
		// match overwrites an earlier one, and 0, the first item, is returned when nothing
		// matches.
		int kaochangPosition = 0;
		Map<String, List<KaoChangEntity>> map = new HashMap<String, List<KaoChangEntity>>();
		if (jsonString != null) {
			Utils.getKaoChangList(jsonString, map);
		}
		List<KaoChangEntity> kaoChangEntitiesList1 = new ArrayList<KaoChangEntity>();
		for (int i = 1; i < map.size() + 1; i++) {                     //遍历考场 Map
			List<KaoChangEntity> kaoChangEntitieslist = map.get("kaoList_" + i);
			for (int j = 0; j < kaoChangEntitieslist.size(); j++) {      // 遍历当前考场 List
				if (Id == kaoChangEntitieslist.get(j).getId()) {
					kaochangPosition = j;
					break;
				}
			}
		}
		return kaochangPosition;
	}

	/**
	 * 用户自己完成拍摄\剪辑
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK or CANCELED is ignored.
		if (resultCode == RESULT_OK) {
			Log.e(TAG, "OK");
			RecordResult result = new RecordResult(data);
			String videoPath = result.getPath();
			String[] thum = result.getThumbnail();
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(videoPath);
			String videoTime = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// The duration metadata is in milliseconds and divided as integers, so 9999 ms gives 9
			// and is rejected while 10000 gives 10 and is accepted; a rejected draft is deleted
			// and the recorder reopened.
			if (Integer.valueOf(videoTime) / 1000 < 10) {
				Toast.makeText(ChooseExamActivity.this, "发布作品不能少于10秒钟哦",
						Toast.LENGTH_LONG).show();
				QupaiService teltaroService =  AlibabaSDK.getService(QupaiService.class);
				teltaroService.deleteDraft(getApplicationContext(), data);
				Utils.recordVideo(this, 1);
			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(ChooseExamActivity.this, FaBuVideoActivity.class);
				List<String> list = new ArrayList<>();
				// Takes thumbnail entries 1 through 8, skipping entry 0, so the array needs at
				// least nine entries.
				for (int i = 1; i <= 8; i++) {
					list.add(thum[i]);
				}
				bundle.putInt("classId", classId);
				bundle.putString("className", className);
				bundle.putInt("kaochangId", kaochangId);
				bundle.putString("kaochangName", kaochangName);
				bundle.putInt("type", type);
				Log.e(TAG, "type==" + type);
				// str and oid by type: 1 sends the grid school name and id, 2 the level label and
				// levelId, 3 the typed name with oid 0.
				if (type == 1) {
					bundle.putString("str", schoolName);
					Log.e(TAG, "schoolName==" + schoolName);
					bundle.putInt("oid", schoolId);
				} else if (type == 2) {
					bundle.putString("str", levelName);
					bundle.putInt("oid", levelId);
				} else if (type == 3) {
					bundle.putString("str", school);
					bundle.putInt("oid", 0);
				}
				bundle.putStringArrayList("list", (ArrayList<String>) list);
				intent.putExtras(bundle);
				// path and intentType sit beside the bundle's keys; putExtras has already copied
				// the bundle into the intent.
				intent.putExtra("path", videoPath);
				intent.putExtra("intentType", 1);

				startActivity(intent);

			}
		} else if (resultCode == RESULT_CANCELED) {

			// Cancelling only shows a toast; all choices stay, so the user can press upload again.
			Toast.makeText(this, "视频录制已取消", Toast.LENGTH_SHORT).show();

		}

	}
}
