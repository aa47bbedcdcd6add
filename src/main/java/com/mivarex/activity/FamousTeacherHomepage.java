/*
 * Shows one teacher's home page: a header with profile details, two photo sizes and a two-page
 * intro pager, followed by a list of the teacher's courses and mock-exam entries. The teacher id
 * arrives as the "teacherId" extra; loadData posts it to "appTeacher/home", and the success
 * callback fills the header views and both entity lists before building TeacherHomePageAdapter.
 * The header is inflated separately and attached as a ListView header view, so it scrolls with the
 * rows. The steps depend on each other in order: setView inflates the pager pages that
 * initHeadView searches, initView finds the views that initData sizes and wires, and loadData
 * needs the id, image loader and URL prefix set by initData.
 */
package com.mivarex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.adapter.TeacherHomePageAdapter;
import com.mivarex.adapter.TeacherReadmePagerAdapter;
import com.mivarex.entity.FamousTeacherAnalogyExamEntity;
import com.mivarex.entity.TeacherVideoMingshifudaoEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamousTeacherHomepage extends BaseActivity {

    private static final String TAG = "FamousTeacherHomepage";
    private ListView list_homepage;
    private RelativeLayout relative_head,image,xinxi;
    private TeacherHomePageAdapter adapter;
    private ImageView image_teacher,image_back,point1,point2;
    private TextView tv_watch_more,tv_text,tv_teacherName,tv_teacherMiaoshu,
            tv_kaochang,tv_studentNum,tv_rate;
    private CircleImageView cc_headImg;
    /**
     * view1 and view2 are the two pager pages; headView holds the header inflated for the list.
     */
    private View headView,view1,view2;
    private ViewPager vp_shuoming;
    private int teacherId;
    private Context context;
    private Activity activity;
    /**
     * preUri is prepended to every image path from the response; name is filled only by a
     * successful response and is then passed on to the readme screen.
     */
    private String preUri,teacherphoto,name;
    /**
     * 图片缓存技术的核心类，用于缓存所有下载好的图片
     */
    private ImageLoader imageLoader;
    /**
     * 图片配置
     */
    private DisplayImageOptions optionsPhoto,optionsInfoPhoto;
    /**
     * Both entity lists are reused across responses and emptied before each refill.
     */
    private List<TeacherVideoMingshifudaoEntity> mingshifudaoEntityList = new ArrayList<>();
    private TeacherReadmePagerAdapter teacherReadmePagerAdapter;
    private List<View> viewList = new ArrayList<>();
    private List<FamousTeacherAnalogyExamEntity> analogyExamEntityList = new ArrayList<>();
    @Override
    protected void setView() {
        setContentView(R.layout.activity_teacher_homepage);
        // The pages are inflated here without a parent, ahead of initView, because initHeadView
        // looks up tv_text and tv_watch_more inside view2.
        view1 = View.inflate(this, R.layout.view_empty_readme, null);
        view2 = View.inflate(this, R.layout.view_text_readme, null);

    }
    @Override
    protected void initView() {
        list_homepage = (ListView) findViewById(R.id.list_homepage);
        initHeadView();
    }

    /**
     * Views are looked up in headView rather than the activity because the header is not part of
     * the content view until addHeaderView attaches it.
     */
    private void initHeadView(){
        headView = LayoutInflater.from(this).inflate(R.layout.activity_teacher_homepage_head,null);
        relative_head = (RelativeLayout) headView.findViewById(R.id.relative_head);
        image = (RelativeLayout) headView.findViewById(R.id.image);
        xinxi = (RelativeLayout) headView.findViewById(R.id.xinxi);
        image_teacher = (ImageView) headView.findViewById(R.id.image_teacher);
        image_back = (ImageView) headView.findViewById(R.id.image_back);
        cc_headImg = (CircleImageView) headView.findViewById(R.id.cc_headImg);
        tv_teacherName = (TextView) headView.findViewById(R.id.tv_teacherName);
        tv_teacherMiaoshu = (TextView) headView.findViewById(R.id.tv_teacherMiaoshu);
        tv_kaochang = (TextView) headView.findViewById(R.id.tv_kaochang);
        tv_studentNum = (TextView) headView.findViewById(R.id.tv_studentNum);
        tv_rate = (TextView) headView.findViewById(R.id.tv_rate);
        tv_text = (TextView) view2.findViewById(R.id.tv_text);
        tv_watch_more = (TextView) view2.findViewById(R.id.tv_watch_more);
        point1 = (ImageView) headView.findViewById(R.id.point1);
        point2 = (ImageView) headView.findViewById(R.id.point2);
        vp_shuoming = (ViewPager) headView.findViewById(R.id.vp_shuoming);
    }
    @Override
    protected void initData() {
        // A missing extra gives 0, and that 0 is still sent in the request.
        teacherId = getIntent().getIntExtra("teacherId",0);
        context = this;
        activity = this;
        imageLoader = ImageLoader.getInstance();
        optionsPhoto = ImageLoaderUtils.asyncImageCircle();
        optionsInfoPhoto = ImageLoaderUtils.asyncImageMingshiFang();
        preUri = PingYiGuoApplication.getInstance().getPreUri();
        // The header blocks and the avatar are sized through SystemUtils from the fixed values
        // passed here, before the header is attached.
        SystemUtils.getAdaptationHeight(628, relative_head, activity);
        SystemUtils.getAdaptationHeight(500, image, activity);
        SystemUtils.getAdaptationWH(162,cc_headImg,activity);
        // Page order matters: index 0 is the empty page and index 1 is the text page, matching the
        // point1 and point2 indicators below.
        viewList.add(view1);
        viewList.add(view2);
        teacherReadmePagerAdapter = new TeacherReadmePagerAdapter(viewList);
        vp_shuoming.setAdapter(teacherReadmePagerAdapter);
        vp_shuoming.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // The indicators update on scroll-state changes by reading the current item: page
                // 0 gives point1 the dian image and point2 dian2, and page 1 swaps them. Other
                // indices cannot occur because the pager holds two pages.
                if (vp_shuoming.getCurrentItem() == 0){
                    point1.setImageResource(R.mipmap.dian);
                    point2.setImageResource(R.mipmap.dian2);
                }else if (vp_shuoming.getCurrentItem() == 1){
                    point2.setImageResource(R.mipmap.dian);
                    point1.setImageResource(R.mipmap.dian2);
                }
            }
        });
        // The header is added before any adapter is set, because the adapter is only assigned
        // later in the response callback; some platform versions reject headers added after
        // setAdapter.
        list_homepage.addHeaderView(headView);
    }
    @Override
    protected void loadData() {
        getInfoFromSever(teacherId);
    }
    @Override
    protected void viewSetAdapter() {

    }
    @Override
    protected void widgetClick() {
            image_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        // name is null until a response with an info object has arrived, so an early tap sends a
        // null "name" extra.
        tv_watch_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FamousTeacherHomepage.this,FamousTeacherReadmeActivity.class);
                intent.putExtra("teacherId",teacherId);
                intent.putExtra("name",name);
                startActivity(intent);
            }
        });
    }
    /* 老师个人主页*/
    public void getInfoFromSever(int tid) {
        String uri = "appTeacher/home";
        JSONObject jsonObject = new JSONObject();
        // put declares JSONException; if it is thrown, it is only logged and the request still
        // goes out with whatever the object holds.
        try {
            jsonObject.put("teacherId", tid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks touch views directly, so they rely on the library delivering them on the
        // thread that created the handler, here the main thread.
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On failure the user sees a toast, and the header keeps its layout defaults.
                Utils.shortToast(FamousTeacherHomepage.this, "您的网络不给力哦！");
                Log.e(TAG,TAG+":"+errorResponse);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONObject obj1;
                JSONObject job;
                // optInt yields 0 when "result" is missing, so such a response goes to handleCode
                // along with other non-100 codes.
                int code = response.optInt("result");
                if (code == 100) {
                    Log.e(TAG, TAG + response);
                    JSONObject infoJob = response.optJSONObject("info");
                    if (infoJob != null){
                        tv_teacherName.setText(infoJob.optString("teacherName"));
                        name = infoJob.optString("teacherName");
                        tv_teacherMiaoshu.setText(infoJob.optString("vtag"));
                        tv_kaochang.setText(infoJob.optString("artField"));
                        // Counts get display suffixes: a rateNum of 85 shows as "85%" and a
                        // studentNum of 12 as "12人".
                        tv_studentNum.setText(infoJob.optInt("studentNum")+"人");
                        tv_rate.setText(infoJob.optInt("rateNum")+"%");
                        // The same photo path gets two different size suffixes: the first URL
                        // feeds the round avatar and the second the large header image, each with
                        // its own display options.
                        teacherphoto = preUri + infoJob.optString("teacherPhoto")+ "@160h_160w_0e";
                        imageLoader.displayImage(teacherphoto, cc_headImg, optionsPhoto);
                        String teacherInfophoto = preUri + infoJob.optString("teacherPhoto")+ "@500h_720w_1e_1c";
                        imageLoader.displayImage(teacherInfophoto, image_teacher, optionsInfoPhoto);
                        // "..." is appended even when infoStr is short or empty, so an empty value
                        // shows as "...".
                        tv_text.setText(infoJob.optString("infoStr")+"...");
                    }
                    JSONArray mingshifudaoJoy = response.optJSONArray("courseList");
                    JSONArray arr = response.optJSONArray("list");
                    // Both arrays must be present; if either is missing, the adapter is not
                    // rebuilt and the list keeps its previous rows. If both are empty, dividers
                    // are set to zero height and the adapter is built with empty lists.
                    if (mingshifudaoJoy != null && arr!=null){
                        if(mingshifudaoJoy.length() == 0 && arr.length()==0){
                            list_homepage.setDividerHeight(0);
                        }
                        int i;
                        TeacherVideoMingshifudaoEntity entity;
                        FamousTeacherAnalogyExamEntity analogyExamEntity;
                        if(mingshifudaoEntityList != null){
                            mingshifudaoEntityList.clear();
                        }
                        for ( i=0;i<mingshifudaoJoy.length();i++) {
                            job = mingshifudaoJoy.optJSONObject(i);
                            entity = new TeacherVideoMingshifudaoEntity();
                            entity.setCourseId(job.optInt("courseId"));
                            entity.setCourseName(job.optString("courseName"));
                            entity.setCourseNum(job.optInt("courseNum"));
                            entity.setPrice(job.optInt("price"));
                            mingshifudaoEntityList.add(entity);
                        }
                        if(analogyExamEntityList !=null){
                            analogyExamEntityList.clear();
                        }
                        // The loop index i is reused from the course loop and restarts at 0 for
                        // the exam entries.
                        for( i=0;i<arr.length();i++) {
                            obj1 = arr.optJSONObject(i);
                            analogyExamEntity = new FamousTeacherAnalogyExamEntity();
                           analogyExamEntity.setScore(obj1.optInt("score"));
                           analogyExamEntity.setTitle(obj1.optString("title"));
                           analogyExamEntity.setTvideoId(obj1.optInt("tvideoId"));
                           analogyExamEntity.setTvideoImg(obj1.optString("tvideoImg"));
                           analogyExamEntity.setUserId(obj1.optInt("userId"));
                           analogyExamEntity.setUserName(obj1.optString("userName"));
                           analogyExamEntity.setVideoId(obj1.optInt("videoId"));
                           analogyExamEntity.setVideoImg(obj1.optString("videoImg"));
                           analogyExamEntity.setKaoChangName(obj1.optString("kaoChangName"));
                           analogyExamEntity.setPrice(obj1.optInt("price"));
                           analogyExamEntity.setArtType(obj1.optInt("artType"));
                           analogyExamEntity.setKaoChangId(obj1.optInt("kaoChangId"));
                            analogyExamEntityList.add(analogyExamEntity);
                        }
                        // A new adapter is created for every successful response; tid is handed to
                        // it together with both lists.
                        adapter = new TeacherHomePageAdapter(context,activity,preUri,mingshifudaoEntityList,analogyExamEntityList,tid);
                        list_homepage.setAdapter(adapter);
                    }
                }else{
                    // Codes other than 100 are passed with the full response to
                    // HttpUtils.handleCode for handling.
                    HttpUtils.handleCode(response.optInt("result"), FamousTeacherHomepage.this, response);
                }
            }
        };
        // The request is asynchronous, so loadData returns before any header view or list row is
        // filled.
        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);
    }
}
