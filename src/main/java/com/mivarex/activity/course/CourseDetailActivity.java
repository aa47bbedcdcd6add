/*
 * Shows one course's details fetched from the server and leads on to ordering, the teacher's
 * homepage and sharing. initData reads courseId from the launching intent (0 when absent),
 * loadData posts it to "appCourse/info", and the success callback fills the views and stores
 * courseName, courseNum, price, teacherId and photo in fields. The sign-up click reads those
 * fields and forwards them to CourseOrderActivity, so before a successful response they still hold
 * null or 0. The teacher-photo and share listeners are attached only inside that success path, so
 * on failure or a non-100 result those views do nothing.
 */
package com.mivarex.activity.course;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.activity.FamousTeacherHomepage;
import com.mivarex.activity.pay.CourseOrderActivity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.UmengShare;
import com.mivarex.utils.Utils;
import com.mivarex.view.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情
 */
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG="CourseDetailActivity";
    private Context context;
    private ImageView image_back,image_img,image_share;
    private TextView text_courseName,
            text_courseProcess,
            text_name,
            text_level,
            text_tag,
            text_content,
            text_price,
            text_basePrice;
    private Button btn_signUp;
    private CircleImageView circle_head;

    private DisplayImageOptions optionImg, optionPhoto;
    private ImageLoader imageLoader;

    private String courseName,photo;
    private int courseId,courseNum,teacherId;
    private double price;
    private SpannableString spannableString;
    /**
     * Read once when the activity object is constructed, so a change to the stored flag while this
     * screen is open is not seen; only the value 0 lets the sign-up click open the order screen.
     */
    private int isTeacher = SharedPrefer.getIsTeacher();

    @Override
    protected void setView() {
        setContentView(R.layout.activity_coursedetail);
    }

    @Override
    protected void initView() {
        image_back= (ImageView) findViewById(R.id.image_back);
        image_img= (ImageView) findViewById(R.id.image_img);
        image_share= (ImageView) findViewById(R.id.image_share);
        text_courseName= (TextView) findViewById(R.id.text_courseName);
        text_courseProcess= (TextView) findViewById(R.id.text_courseProcess);
        circle_head= (CircleImageView) findViewById(R.id.circle_head);
        text_name= (TextView) findViewById(R.id.text_name);
        text_level= (TextView) findViewById(R.id.text_level);
        text_tag= (TextView) findViewById(R.id.text_tag);
        text_content= (TextView) findViewById(R.id.text_content);
        text_price= (TextView) findViewById(R.id.text_price);
        text_basePrice= (TextView) findViewById(R.id.text_basePrice);
        btn_signUp= (Button) findViewById(R.id.btn_signUp);
    }

    @Override
    protected void viewSetAdapter() {

    }

    @Override
    protected void initData() {
        context=this;
        // Defaults to 0 when the launcher passed no courseId, and that 0 is then sent as the
        // request id.
        courseId=getIntent().getIntExtra("courseId",0);
        PingYiGuoApplication.addDestoryActivity(this, "CourseDetailActivity");
        imageLoader = ImageLoader.getInstance();
        optionImg = ImageLoaderUtils.asyncImageFang();
        optionPhoto = ImageLoaderUtils.asyncImageCircle();
        // Relies on initView having already set btn_signUp. This only greys the button; the click
        // still fires, and the isTeacher check in onClick is what keeps teachers from ordering.
        if(isTeacher==1){
            btn_signUp.setBackgroundResource(R.mipmap.graybutton);
        }
    }

    @Override
    protected void loadData() {
        getCourseDetailFromServer();
    }

    @Override
    protected void widgetClick() {
        image_back.setOnClickListener(this);
        btn_signUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_signUp://购买课程
                // Users who still need to register get a toast and go no further, whatever
                // isTeacher holds.
                if (Utils.checkIfNeedToGoRegister(context)) {
                    Utils.shortToast(context,"您需要登录之后才可以报名");
                    break;
                }
                // The combined condition comes down to isTeacher == 0; any other value ends the
                // click with no feedback.
                if(isTeacher != 1 && isTeacher == 0){
                    if (Utils.checkIfNeedToGoRegister(context)) {
                        Utils.shortToast(context,"您需要登录之后才可以报名");
                        break;
                    }
                    // courseName, courseNum, price, teacherId and photo come from the last
                    // successful detail response; tapping before it arrives sends null for the
                    // strings and 0 for the numbers.
                    Intent coursePay=new Intent(context, CourseOrderActivity.class);
                    coursePay.putExtra("courseName",courseName);
                    coursePay.putExtra("courseNum",courseNum);//课次数量
                    coursePay.putExtra("price",price);//课程单价
                    coursePay.putExtra("courseId",courseId);
                    coursePay.putExtra("teacherId",teacherId);
                    coursePay.putExtra("teacherPhoto",photo);
                    startActivity(coursePay);
                }
                break;
        }
    }

    /**
     * 请求课程详情
     */
    private void getCourseDetailFromServer() {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("id",courseId);
            // The request body is just the id; the response is read with opt getters, so missing
            // keys yield empty strings, 0 or NaN instead of exceptions.
            HttpUtils.postRequest("appCourse/info", jsonObject, new JsonHttpResponseHandler(){

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Failure is only logged: the views keep their layout defaults and no retry is
                    // made.
                    Log.e(TAG, "errorResponse课程详情:" + errorResponse);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, "response课程详情:" + response);

                    // 100 is the success code; every other result goes to HttpUtils.handleCode
                    // along with the whole response.
                    if (response.optInt("result") == 100) {
                        // Image paths in the response are relative; each is appended to this
                        // prefix and a fixed suffix is added after it.
                        String preUri=response.optString("preUri");//图片链接网址
                        teacherId=response.optInt("teacherId");//老师ID
                        //课程图片
                        String img=preUri + response.optString("courseImg") + "@226h_226w_0e";
                        imageLoader.displayImage(img, image_img, optionImg);
                        //课程名字
                        courseName=response.optString("courseName");
                        text_courseName.setText(courseName);
                        //课次
                        courseNum=response.optInt("courseNum");
                        text_courseProcess.setText("课次：共"+courseNum+"节");
                        //课程价格
                        price=response.optDouble("price");
                        // The double is printed with Java's default formatting, so 99 shows as "￥
                        // 99.0", and a missing price shows as NaN.
                        text_price.setText("￥ "+price);
                        //课程原价
                        if(response.optDouble("basePrice") > price){
                            String basePrice="￥ "+response.optDouble("basePrice");
                            spannableString=new SpannableString(basePrice);
                            spannableString.setSpan(new StrikethroughSpan(),0,basePrice.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            text_basePrice.setText(spannableString);
                        }
                        //头像
                        photo=preUri + response.optString("teacherPhoto") + "@144h_144w_0e";
                        imageLoader.displayImage(photo, circle_head, optionPhoto);
                        // teacherId is read when the photo is tapped, so it is the value from the
                        // latest successful response.
                        circle_head.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent famous=new Intent(context, FamousTeacherHomepage.class);
                                famous.putExtra("teacherId",teacherId);
                                startActivity(famous);
                            }
                        });
                        //老师姓名
                        text_name.setText(response.optString("teacherName"));
                        //老师资格
                        text_level.setText(response.optString("levelName"));
                        text_level.setBackgroundResource(R.mipmap.main_tag);
                        //老师头衔
                        text_tag.setText(response.optString("vtag"));
                        //课程简介
                        text_content.setText(response.optString("content"));
                        //分享图标
                        image_share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The link uses courseId from the intent, and the image is the
                                // course image URL built above, captured when this listener was
                                // created.
                                String shareUri="appShare/courseInfo?id="+courseId;
                                UmengShare.getInstance().shareVideo(CourseDetailActivity.this
                                        , "1对1名师辅导班，火热报名中——来自评艺果", courseName+"正在招生，赶快来报名吧", shareUri, img);
                            }
                        });
                    }else{
                        HttpUtils.handleCode(response.optInt("result"),context, response);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
