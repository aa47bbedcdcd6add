/*
 * Backs a teacher's home page list that shows two sections in one ListView: tutoring courses, then
 * mock-exam videos. Each section is led by a header row. getCount, getItem and getItemViewType all
 * share one position map: 0 is the first header, 1..m are courses, m+1 is the second header, and
 * m+2 onward are exam entries. For example, m=3 and n=2 gives 7 rows, and positions 5 and 6 map to
 * exam indices 0 and 1. getView picks a holder and layout for each of the four view types. It
 * fills course rows through prepareData and fills exam rows inline with thumbnails, a score bar,
 * score digits and click handlers that start other activities.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.MingshifudaoActivity;
import com.mivarex.activity.course.CourseDetailActivity;
import com.mivarex.activity.video.ChooseExamActivity;
import com.mivarex.activity.video.TeacherVideoDetialActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.entity.FamousTeacherAnalogyExamEntity;
import com.mivarex.entity.TeacherVideoMingshifudaoEntity;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 *老师主页的adapter
 */
public class TeacherHomePageAdapter extends BaseAdapter {
	private Context context;
	private Activity activity;
	private String preUri;
	private List<TeacherVideoMingshifudaoEntity> mingshifudaoEntityList; //名师辅导数据集合
	private List<FamousTeacherAnalogyExamEntity> analogyExamEntityList; //模考视频数据集合
	private int currentType;
	private int teacherId;
	private ViewGroup.LayoutParams params;
	/**
	 * Shared loader; each exam row calls it twice, once per thumbnail.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built by the same factory as mOptionUserVideoBj but kept as a separate instance for the
	 * teacher thumbnail.
	 */
	private DisplayImageOptions mOptionsTeacherVideoBj = ImageLoaderUtils.asyncImageFang(); // 对过Bitmap加载配置--老师作品缩略图
	private DisplayImageOptions mOptionUserVideoBj = ImageLoaderUtils.asyncImageFang(); // 对过Bitmap加载配置--学生作品缩略图

	/**
	 * Digit images indexed 0–9; the exam score is drawn by looking up its decimal digits here.
	 */
	private int[] image_score = new int[]{
			R.mipmap._0,R.mipmap._1,R.mipmap._2,R.mipmap._3,R.mipmap._4,
			R.mipmap._5,R.mipmap._6,R.mipmap._7,R.mipmap._8,R.mipmap._9
	};

	//类型：四个类型
	private final int TYPE_COUNT = 4;
	/**
	 * Header row, used at position 0 and at position m+1.
	 */
	private final int FIRST_TYPE = 0;
	/**
	 * Tutoring course row, at positions 1..m.
	 */
	private final int SECOND_TYPE = 1;
	/**
	 * Mock-exam row, at positions m+2 onward.
	 */
	private final int LAST_TYPE = 2;
	/**
	 * Used only at position 0 when both lists are empty.
	 */
	private final int DEFAULT_TYPE = 3;
	
	/**
	 * Keeps the caller's lists, so getCount and the position map follow their current sizes
	 * whenever the list redraws.
	 */
	public TeacherHomePageAdapter(Context context,Activity activity,String preUri,List<TeacherVideoMingshifudaoEntity> mingshifudaoEntityList,List<FamousTeacherAnalogyExamEntity> analogyExamEntityList,int teacherId){
		this.context=context;
		this.activity = activity;
		this.preUri = preUri;
		this.mingshifudaoEntityList=mingshifudaoEntityList;
		this.analogyExamEntityList=analogyExamEntityList;
		this.teacherId=teacherId;
	}

	@Override
	public int getCount() {//两个标题行加上两组数据
		int count = 0;
		// Two header rows are always counted, so two empty lists still give 2 rows.
		count = mingshifudaoEntityList.size()+analogyExamEntityList.size()+2;
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Header positions fall through and return null, because no entity sits behind them.
		Object object = null;
		if(position == 0 || position == mingshifudaoEntityList.size()+1){
		}else if(position > 0 && position <= mingshifudaoEntityList.size()){
			object = mingshifudaoEntityList.get(position-1);
		}else if(position > mingshifudaoEntityList.size()+1){
			// Subtracts m for the courses and 2 for the headers; with m=3, position 5 gives exam
			// index 0.
			object = analogyExamEntityList.get(position-mingshifudaoEntityList.size()-2);
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}


	@Override
	public int getItemViewType(int position) {
		int type = 0;
		if(position == 0){
			// With both lists empty, position 0 becomes the placeholder row. Position 1 still
			// equals m+1 and is typed as a header, and getView hides that header.
			if(mingshifudaoEntityList.size() == 0 && analogyExamEntityList.size() == 0){
				type = DEFAULT_TYPE;
			}else{
				type = FIRST_TYPE;
			}
		}else if(position > 0 && position <= mingshifudaoEntityList.size()){
			type = SECOND_TYPE;
		}else if(position == mingshifudaoEntityList.size()+1){
			type = FIRST_TYPE;
		}else if(position > mingshifudaoEntityList.size()+1){
			type = LAST_TYPE;
		}
		return type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Stored in a field shared by every getView call, so it only holds the type of the most
		// recent row.
		currentType = getItemViewType(position);
		switch (currentType) {
		case FIRST_TYPE:
			FirstViewHolder firstViewHolder = null;
			if (convertView == null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.item_teacher_home_first,null);
				firstViewHolder = new FirstViewHolder();
				firstViewHolder.relative_view = (RelativeLayout) convertView.findViewById(R.id.relative_view);
				firstViewHolder.text_title = (TextView) convertView.findViewById(R.id.text_title);
				firstViewHolder.text_more = (TextView) convertView.findViewById(R.id.text_more);
				// Captures the layout's own title and "more" visibility on first inflate, so a
				// recycled view that once served as the second header can be reset by the else
				// branch.
				firstViewHolder.defaultTitle = firstViewHolder.text_title.getText();
				firstViewHolder.defaultMoreVisibility = firstViewHolder.text_more.getVisibility();
				convertView.setTag(firstViewHolder);
			} else {
				firstViewHolder = (FirstViewHolder) convertView.getTag();
			}
			// Header visibility is decided from which lists are empty and which header this is.
			// Recycled header views keep the visibility they were last given.
			// The second header, at size+1, heads the exam videos and opens all of them.
			if(position == mingshifudaoEntityList.size()+1){
				//模考视频title
				firstViewHolder.text_title.setText("辅导案例");
				firstViewHolder.text_more.setVisibility(View.VISIBLE);
				// Opens MingshifudaoActivity for this teacher. The first header's else branch
				// clears this listener again when the view is reused.
				firstViewHolder.text_more.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, MingshifudaoActivity.class);
						intent.putExtra("teacherId", teacherId);
						activity.startActivity(intent);
					}
				});
			}else{
				firstViewHolder.text_title.setText(firstViewHolder.defaultTitle);
				firstViewHolder.text_more.setVisibility(firstViewHolder.defaultMoreVisibility);
				firstViewHolder.text_more.setOnClickListener(null);
				// Only m=0 hides the first header here. Position 0 is typed FIRST only when the
				// exam list is non-empty, so the page then starts with the second header.
				if(mingshifudaoEntityList.size() == 0){
					//隐藏整个控制条
					firstViewHolder.relative_view.setVisibility(View.GONE);
				}
			}
			// With exam entries absent, the second header at m+1 is hidden while position 0 is
			// forced visible. Example: m=2, n=0 leaves only the first header and two course rows
			// showing.
			if(analogyExamEntityList.size() == 0){
				if(position == 0){
					firstViewHolder.relative_view.setVisibility(View.VISIBLE);
				}else{
					//隐藏整个控制条
					firstViewHolder.relative_view.setVisibility(View.GONE);
				}
			}
			// Runs last, so it wins over the VISIBLE set just above when both lists are empty.
			if(mingshifudaoEntityList.size() == 0 && analogyExamEntityList.size() == 0){
				//隐藏整个控制条
				firstViewHolder.relative_view.setVisibility(View.GONE);
			}
			break;
		
		case DEFAULT_TYPE:
			DefaultViewHolder defaultViewHolder = null;
			if (convertView == null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.item_teacher_home_default,null);
				defaultViewHolder = new DefaultViewHolder();
				defaultViewHolder.image_default = (ImageView) convertView.findViewById(R.id.image_default);
				convertView.setTag(defaultViewHolder);
			} else {
				defaultViewHolder = (DefaultViewHolder) convertView.getTag();
			}
			// The placeholder row needs no data binding, so the holder is only created and reused.
			break;
			
		case SECOND_TYPE:
			SecondViewHolder secondViewHolder = null;
			if (convertView == null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.item_mingshifudao,null);
				secondViewHolder = new SecondViewHolder();
				secondViewHolder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
				secondViewHolder.iv_baoming = (ImageView) convertView.findViewById(R.id.iv_baoming);
				secondViewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				secondViewHolder.relative = (RelativeLayout) convertView.findViewById(R.id.relative);
				convertView.setTag(secondViewHolder);
			} else {
				secondViewHolder = (SecondViewHolder) convertView.getTag();
			}
			//适配:142
			SystemUtils.getAdaptationHeight(142, secondViewHolder.relative , activity);
			//添加数据
			prepareData(position,secondViewHolder);
			// prepareData is given the list position and subtracts the one header in front of the
			// courses.
			break;
			
		case LAST_TYPE:
			LastViewHolder lastViewHolder = null;
			if (convertView == null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.item_famousteacher_analogyexam,null);
				lastViewHolder = new LastViewHolder();
				lastViewHolder.relative_teacher_video = (RelativeLayout) convertView.findViewById(R.id.relative_teacher_video);
				lastViewHolder.relative_user_video = (RelativeLayout) convertView.findViewById(R.id.relative_user_video);
				lastViewHolder.image_teacher_video = (ImageView) convertView.findViewById(R.id.image_teacher_video);
				lastViewHolder.image_user_video = (ImageView) convertView.findViewById(R.id.image_user_video);
				lastViewHolder.text_result = (TextView) convertView.findViewById(R.id.text_result);
				lastViewHolder.text_zuopin = (TextView) convertView.findViewById(R.id.text_zuopin);
				lastViewHolder.text_stuName = (TextView) convertView.findViewById(R.id.text_stuName);
				lastViewHolder.image_progress = (ImageView) convertView.findViewById(R.id.image_progress);
				lastViewHolder.image_progress_bj = (ImageView) convertView.findViewById(R.id.image_progress_bj);
				lastViewHolder.image_progress_top = (ImageView) convertView.findViewById(R.id.image_progress_top);
				lastViewHolder.image_num1 = (ImageView) convertView.findViewById(R.id.image_num1);
				lastViewHolder.image_num2 = (ImageView) convertView.findViewById(R.id.image_num2);
				lastViewHolder.image_num3 = (ImageView) convertView.findViewById(R.id.image_num3);
				lastViewHolder.image_interview = (ImageView) convertView.findViewById(R.id.image_interview);
				lastViewHolder.tv_kaochang = (TextView) convertView.findViewById(R.id.tv_kaochang);
				lastViewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				convertView.setTag(lastViewHolder);
			} else {
				lastViewHolder = (LastViewHolder) convertView.getTag();
			}
			
			// Final so the click listeners below can read the same exam entry after getView
			// returns.
			final int position1 = position-mingshifudaoEntityList.size()-2;
			// Thumbnail URLs are preUri plus the entity's path plus this fixed suffix, and the
			// teacher URL is also passed on click.
			String teacherImg = preUri + analogyExamEntityList.get(position1).getTvideoImg() + "@296h_296w_0e";
			imageLoader.displayImage(teacherImg, lastViewHolder.image_teacher_video, mOptionsTeacherVideoBj);
			String userImg = preUri + analogyExamEntityList.get(position1).getVideoImg() + "@296h_296w_0e";
			imageLoader.displayImage(userImg, lastViewHolder.image_user_video, mOptionUserVideoBj);
			
			//如果分数大于80分---优秀：60-80---合格：小于60--再努力
			SystemUtils.getAdaptationWH(296, lastViewHolder.relative_teacher_video, activity);
			SystemUtils.getAdaptationWH(296, lastViewHolder.relative_user_video, activity);
			
			// Bands: 80 and above, 60 to 79, and below 60 each get their own result text.
			if(analogyExamEntityList.get(position1).getScore() >= 80){
				lastViewHolder.text_result.setText("考核结果：优秀");
			}else if(analogyExamEntityList.get(position1).getScore() >= 60 && analogyExamEntityList.get(position1).getScore() < 80){
				lastViewHolder.text_result.setText("考核结果：合格");
			}else{
				lastViewHolder.text_result.setText("考核结果：再努力");
			}
			
			lastViewHolder.text_zuopin.setText("作品："+analogyExamEntityList.get(position1).getTitle());
			lastViewHolder.text_stuName.setText("学员："+analogyExamEntityList.get(position1).getUserName());
			// Bar range scales the 296 design unit from a 720-wide design to the real screen; a
			// 1080-wide screen gives x=444.
			int x = SystemUtils.getScreenWidth(activity)*296/720;
			// Score as a share of that range; score 75 on a 1080 screen gives h=333, so the bar
			// height becomes 324 after the 9 subtracted below.
			int h = x*analogyExamEntityList.get(position1).getScore()/100;
			// Held in a field and reused for each exam row, so it only refers to the last row's
			// bar parameters.
			params = lastViewHolder.image_progress.getLayoutParams();
			
			params.height = h-9;
			lastViewHolder.image_progress.setLayoutParams(params);
			
			// Digits are laid out right-aligned: num3 is always units, num2 tens, num1 only for
			// 100. For example, 87 shows image_score[8] and image_score[7].
			if(analogyExamEntityList.get(position1).getScore() == 100){
				lastViewHolder.image_num1.setVisibility(View.VISIBLE);
				lastViewHolder.image_num2.setVisibility(View.VISIBLE);
				lastViewHolder.image_num3.setVisibility(View.VISIBLE);
				lastViewHolder.image_num1.setImageResource(image_score[1]);
				lastViewHolder.image_num2.setImageResource(image_score[0]);
				lastViewHolder.image_num3.setImageResource(image_score[0]);
			}else{
				// Scores 0–9 hide both leading digit views so only one digit shows.
				if(analogyExamEntityList.get(position1).getScore() < 10){
					lastViewHolder.image_num1.setVisibility(View.GONE);
					lastViewHolder.image_num2.setVisibility(View.GONE);
					lastViewHolder.image_num3.setVisibility(View.VISIBLE);
					lastViewHolder.image_num3.setImageResource(image_score[analogyExamEntityList.get(position1).getScore()]);
				}else{
					lastViewHolder.image_num1.setVisibility(View.GONE);
					lastViewHolder.image_num2.setVisibility(View.VISIBLE);
					lastViewHolder.image_num3.setVisibility(View.VISIBLE);
					lastViewHolder.image_num2.setImageResource(image_score[analogyExamEntityList.get(position1).getScore()/10]);
					lastViewHolder.image_num3.setImageResource(image_score[analogyExamEntityList.get(position1).getScore()%10]);
				}
			}
			// Opens the student's video by videoId and then finishes the hosting activity, so
			// going back does not return here.
			lastViewHolder.relative_user_video.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, VideoDetailInterviewActivity.class);
					intent.putExtra("videoId", analogyExamEntityList.get(position1).getVideoId());
					activity.startActivity(intent);
					activity.finish();
				}
			});
			
			lastViewHolder.relative_teacher_video.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, TeacherVideoDetialActivity.class);
					intent.putExtra("tvideoId", analogyExamEntityList.get(position1).getTvideoId());
					intent.putExtra("videoImg", teacherImg);
					// Passes the fixed value 2 as intentType along with the thumbnail URL built
					// above.
					intent.putExtra("intentType", 2);
					activity.startActivity(intent);
				}
			});
			
			lastViewHolder.tv_price.setText("￥" + analogyExamEntityList.get(position1).getPrice() + "/次");
			lastViewHolder.tv_kaochang.setText(analogyExamEntityList.get(position1).getKaoChangName());
			
			// The listener is set to null for teachers so a recycled row does not keep a handler
			// bound for another row.
			if (PingYiGuoApplication.getInstance().getIsTeacher() == 1) {
				lastViewHolder.image_interview.setOnClickListener(null);
			}else{
				lastViewHolder.image_interview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, ChooseExamActivity.class);
						// Passes the entry's art type and exam-site id to ChooseExamActivity.
						intent.putExtra("defaultBigClass",analogyExamEntityList.get(position1).getArtType());
						intent.putExtra("kaochangId",analogyExamEntityList.get(position1).getKaoChangId());
						Log.i("ChooseExam", analogyExamEntityList.get(position1).getArtType()+"  "+analogyExamEntityList.get(position1).getKaoChangId());
						activity.startActivity(intent);
					}
				});
			}
			break;
		}
		return convertView;
	}

	//准备视频数据
	private void prepareData(final int position, SecondViewHolder viewHolder){
		//专业和价格
		viewHolder.tv_class.setText(mingshifudaoEntityList.get(position-1).getCourseName());
		viewHolder.tv_price.setText("￥" + mingshifudaoEntityList.get(position-1).getPrice() + " （"+mingshifudaoEntityList.get(position-1).getCourseNum()+"节）");
		
		// Clearing the listener matters because holders are reused and may still carry a handler
		// from an earlier row.
		if (PingYiGuoApplication.getInstance().getIsTeacher() == 1) {
			viewHolder.iv_baoming.setOnClickListener(null);
		}else{
			viewHolder.iv_baoming.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CourseDetailActivity.class);
					intent.putExtra("courseId", mingshifudaoEntityList.get(position-1).getCourseId());
					// Started through context rather than activity, unlike the exam-row handlers.
					context.startActivity(intent);
				}
			});
		}
		
	}
	
	/**
	 * Also keeps the header's initial title and "more" visibility from the inflated layout, used
	 * to reset reused header views.
	 */
	class FirstViewHolder{
		RelativeLayout relative_view;
		TextView text_title;
		TextView text_more;
		CharSequence defaultTitle;
		int defaultMoreVisibility;
	}
	
	class DefaultViewHolder{
		ImageView image_default;
	}
	
	class SecondViewHolder{
		TextView tv_class,tv_price;
		ImageView iv_baoming;
		RelativeLayout relative;
	}
	
	class LastViewHolder{
		RelativeLayout relative_teacher_video,relative_user_video;
		ImageView image_teacher_video,image_user_video,image_progress,image_progress_bj,image_progress_top;
		ImageView image_num1,image_num2,image_num3,image_interview;
		TextView text_result,text_zuopin,text_stuName;
		TextView tv_kaochang, tv_price;
	}
}
