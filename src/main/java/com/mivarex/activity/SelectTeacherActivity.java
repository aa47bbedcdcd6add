/*
 * Lets the user pick a teacher for the exam passed in by the launching screen. initData stores the
 * extras, and loadData posts the exam id to the server. The response handler builds the teacher
 * list, takes the image prefix preUri from the reply and sets a new SelectTeacherAdapter. Tapping
 * a teacher whose status is 1 opens InterviewOrderActivity with that teacher's id, price, name and
 * photo URL plus the carried exam data; any other teacher only gets a hint. The skip link opens
 * InterViewActivity and closes this screen.
 */
package com.mivarex.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.pay.InterviewOrderActivity;
import com.mivarex.adapter.SelectTeacherAdapter;
import com.mivarex.entity.SelectTeacherEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTeacherActivity extends BaseActivity
{
    private static final String TAG = "SelectTeacherActivity";
    private Context context;
    private int examId;
    private int videoId;
    private String examType;//考场名称
    private String school;//学校
    /**
     * Filled only by the server response. Click positions index into it, so it must stay in step
     * with the adapter's rows.
     */
    private List<SelectTeacherEntity> list = new ArrayList<SelectTeacherEntity>();
    private ImageLoader imageLoader;
    private DisplayImageOptions mOptionsHeadDisPlayImage;
    private TextView text_skip;
    private ListView list_teacher;
    /**
     * Null until the server responds. Clicks can only happen after that, because the list starts
     * empty.
     */
    private String preUri;
    @Override
    protected void setView()
    {
        setContentView(R.layout.activity_selectteacher);
    }

    @Override
    protected void initData()
    {
        PingYiGuoApplication.addDestoryActivity(this, "SelectTeacherActivity");
        // Missing extras read as 0 or null. examId is the only value sent to the server; videoId,
        // examType and school are only forwarded on an item click.
        examId = getIntent().getIntExtra("examId", 0);
        videoId = getIntent().getIntExtra("videoId", 0);
        examType = getIntent().getStringExtra("examType");
        school = getIntent().getStringExtra("school");
        context=this;

    }

    @Override
    protected void initView()
    {
        text_skip= (TextView) findViewById(R.id.text_skip);
        list_teacher= (ListView) findViewById(R.id.list_teacher);
        imageLoader = ImageLoader.getInstance();
        mOptionsHeadDisPlayImage = ImageLoaderUtils.asyncImageCircle();

    }

    @Override
    protected void loadData()
    {
        getTeacherInfoFromServer();
    }

    @Override
    protected void viewSetAdapter()
    {

    }

    @Override
    protected void widgetClick()
    {
        text_skip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent=new Intent(context,InterViewActivity.class);
                startActivity(intent);
                // finish() removes this screen, so going back from the interview screen does not
                // return here.
                finish();
            }
        });

        list_teacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Status 1 is the only value that opens the order screen. Any other status shows a
                // hint asking the user to choose an online teacher.
                if(list.get(position).getStatus()==1){
                    // The photo URL is the server prefix, then the stored photo path, then the
                    // fixed suffix shown here.
                    String teacherPhoto = preUri + list.get(position).getTeacherPhoto()+ "@90h_90w_0e";
                    Intent intent=new Intent(context,InterviewOrderActivity.class);
                    intent.putExtra("videoId", videoId);
                    intent.putExtra("teacherId", list.get(position).getTeacherId());
                    intent.putExtra("price", list.get(position).getPrice());
                    intent.putExtra("teacherPhoto", teacherPhoto);
                    intent.putExtra("teacherName", list.get(position).getTeacherName());
                    intent.putExtra("examType", examType);
                    intent.putExtra("school", school);
                    startActivity(intent);
                }else{
                    Utils.shortToast(context, "请选择在线老师进行面试");
                }
            }
        });

    }


    private void getTeacherInfoFromServer()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            // The exam id is sent under the key "id". If put throws, the catch below runs and no
            // request is sent at all.
            jsonObject.put("id", examId);
            HttpUtils.postRequest("appKao/teacherList", jsonObject, new JsonHttpResponseHandler()
            {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.shortToast(context, "您的网络不给力噢");
                    Log.e(TAG, "error预约：" + errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG,"success预约：" + response);
                    if (response.optInt("result") == 100)
                    {
                        // The server's prefix replaces any earlier value and is used by both the
                        // adapter and the click handler.
                        preUri = response.optString("preUri");
                        JSONArray arr = response.optJSONArray("list");
                        if (arr != null)
                        {
                            for (int i = 0; i < arr.length(); i++)
                            {
                                JSONObject obj = arr.optJSONObject(i);
                                SelectTeacherEntity entity=new SelectTeacherEntity();
                                entity.setLevelName(obj.optString("levelName"));
                                entity.setPreferential(obj.optInt("preferential"));
                                entity.setPrice(obj.optDouble("price"));
                                entity.setTeacherId(obj.optInt("teacherId"));
                                entity.setTeacherName(obj.optString("teacherName"));
                                entity.setTeacherPhoto(obj.optString("teacherPhoto"));
                                entity.setVtag(obj.optString("vtag"));
                                entity.setBasePrice(obj.optDouble("basePrice"));
                                entity.setStatus(obj.optInt("status"));
                                list.add(entity);
                            }
                            // A new adapter is built and set on every successful response, over
                            // the same list, which grows with each call.
                            SelectTeacherAdapter adapter=new SelectTeacherAdapter(context,list,preUri,mOptionsHeadDisPlayImage,imageLoader,1);
                            list_teacher.setAdapter(adapter);
                        }
                    } else
                    {
                        // Any result other than 100 goes to HttpUtils.handleCode with the full
                        // response.
                        HttpUtils.handleCode(response.optInt("result"),context,response);
                    }
                }
            });
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns false without reaching super.onKeyDown, so the platform's default
        // back handling never starts. This screen is left through the skip link instead.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
