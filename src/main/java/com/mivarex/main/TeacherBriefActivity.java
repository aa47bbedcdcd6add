/*
 * Shows one teacher's introduction screen. The teacher id and name come from the launching intent,
 * and the views and two image display option sets are set up before the request goes out. The
 * request is a POST carrying the id as JSON plus the stored user id and ak. The response callback
 * runs on these views: result 100 fills the header image, the text and a grid of further images.
 * Results 400 and 401 instead trigger auto-login or reset the stored user and open the login
 * screen. preUri from the response is shared state, later read by the grid adapter to build each
 * image URL.
 */
package com.mivarex.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.R;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.view.GridViewForScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherBriefActivity extends Activity {


    private static final String TAG = "TeacherBriefActivity";
    /**
     * Falls back to 0 when the intent carries no "teacherId" extra, and that 0 is then sent to the
     * server as is.
     */
    private int teacherId;
    private String name;
    private TextView text_name;
    private ImageView image_back;
    private ImageView image_brief;
    private TextView text_brief;
    private GridViewForScrollView grid_brief;
    /**
     * Holds the image path suffixes after the first one. It is filled in the success callback and
     * handed to the adapter by reference, not copied.
     */
    private List<String> list = new ArrayList<>();

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptionsBgImage;
    private DisplayImageOptions mOptionsBg2Image;
    /**
     * Set only in the success callback, before the adapter exists, so every getView call sees it
     * already assigned.
     */
    private String preUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacherbrief);
        teacherId = getIntent().getIntExtra("teacherId", 0);
        name = getIntent().getStringExtra("name");
        // Order matters: the response handler uses the views and the display options, so both must
        // exist before the request is started.
        initView();
        initAsyncImageLoader();
        getInfoFromServer();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });
        text_name = (TextView) findViewById(R.id.text_name);
        text_name.setText(name);
        image_brief = (ImageView) findViewById(R.id.image_brief);
        text_brief = (TextView) findViewById(R.id.text_brief);
        grid_brief = (GridViewForScrollView) findViewById(R.id.grid_brief);
        // Keeps the grid from taking focus when its content loads.
        grid_brief.setFocusable(false);

    }

    private void initAsyncImageLoader() {

        mImageLoader = ImageLoader.getInstance();

        // Header image options: the same placeholder is used for loading, empty URI and failure,
        // and images are cached on disk only. EXACTLY_STRETCHED scales to the view size, and a
        // corner radius of 0 leaves the corners square.
        mOptionsBgImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.main_item_default_fang)
                .showImageForEmptyUri(R.mipmap.main_item_default_fang)
                .showImageOnFail(R.mipmap.main_item_default_fang)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(0))
                .resetViewBeforeLoading(true)
                .build();

        // Same as the header options except for IN_SAMPLE_POWER_OF_2, which decodes subsampled by
        // a power of two, giving smaller bitmaps for grid cells.
        mOptionsBg2Image = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.main_item_default_fang)
                .showImageForEmptyUri(R.mipmap.main_item_default_fang)
                .showImageOnFail(R.mipmap.main_item_default_fang)
                .cacheInMemory(false)//不缓存到内存
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(0))//是否设置为圆角。弧度为多少
                .resetViewBeforeLoading(true)//设置image在加载之前重置imageview
                .build();

    }

    private void getInfoFromServer() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The teacher id goes inside a JSON string under "requestData"; the credentials travel
            // as plain form fields beside it.
            jsonObject.put("teacherId", teacherId);

            RequestParams params = new RequestParams();
            params.put("requestData", jsonObject.toString());
            params.put("userId", SharedPrefer.getUserId());
            params.put("ak", SharedPrefer.getUserAk());

            AsyncHttpClient client = new AsyncHttpClient();
            // 3000 ms limit; a slow server ends in onFailure and the network toast.
            client.setTimeout(3000);
            client.post("https://server.example/ping/appTeacher/introduction", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i(TAG, "error简介:" + errorResponse);
                    Toast.makeText(TeacherBriefActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, "response简介:" + response);

                   // The body's own "result" code selects the branch: 100 means data, 400 means
                   // not logged in, 401 means an account problem. Any other code does nothing.
                   if (response.optInt("result") == 100) {
                       preUri = response.optString("preUri");
                       // "imgUrls" holds paths joined by "<>". For example, "a.jpg<>b.jpg<>c.jpg"
                       // splits into three, where a.jpg becomes the header image and b.jpg and
                       // c.jpg go to the grid. Each path is prefixed with preUri and gets the
                       // fixed suffix appended.
                       String[] imgUri = response.optString("imgUrls").split("<>");

                       //拼接主图
                       String img1 = preUri + imgUri[0] + "@600h_600w_0e";
                       mImageLoader.displayImage(img1, image_brief, mOptionsBgImage);

                       text_brief.setText(response.optString("content"));

                       // Starts at 1 to skip the header image. The list is appended to and never
                       // cleared.
                       for (int i = 1; i < imgUri.length; i++) {
                           list.add(imgUri[i]);
                       }

                       // A new adapter is made for each successful response, wrapping the shared
                       // list.
                       BriefAdapter adapter = new BriefAdapter(list);
                       grid_brief.setAdapter(adapter);

                   } else if (response.optInt("result") == 400) {
                       //用户没有登录
                       AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
                       // After auto-login the request is not retried here, so the screen stays
                       // without content.
                       SharedPrefer.getResultCode();


                   } else if (response.optInt("result") == 401) {
                       //账号存在异常
                       Toast.makeText(TeacherBriefActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
                       // Overwrites the stored id, head URL and ak with "0" and the art type with
                       // 1 before opening login. This screen is not finished, so it stays on the
                       // back stack.
                       SharedPrefer.saveUserId("0");
                       SharedPrefer.saveUserHeadUrl("0");
                       SharedPrefer.saveUserAk("0");
                       SharedPrefer.saveDefaultArtTyped(1);
                       Intent intent = new Intent(TeacherBriefActivity.this, LoginActivity.class);
                       startActivity(intent);
                   }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Grid adapter: each cell shows one path from the given list, turned into a full URL with the
     * activity's preUri.
     */
    class BriefAdapter extends BaseAdapter {
        private List<String> list;

        public BriefAdapter(List<String> list) {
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
            // The position doubles as the id, since the paths carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled view reuses the ImageView cached in its tag, which avoids repeated
            // findViewById calls while scrolling.
            if (convertView == null) {
                convertView = LayoutInflater.from(TeacherBriefActivity.this).inflate(R.layout.item_brief, null);
                viewHolder = new ViewHolder();
                viewHolder.image_brief = (ImageView) convertView.findViewById(R.id.image_brief);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //拼接图片url
            String imageUri = preUri + list.get(position) + "@600h_600w_0e";
            // resetViewBeforeLoading in these options clears the recycled cell first, so an old
            // image does not show while the new one loads.
            mImageLoader.displayImage(imageUri, viewHolder.image_brief, mOptionsBg2Image);

            return convertView;
        }

        /**
         * Caches the single ImageView of an item_brief cell.
         */
        class ViewHolder {
            ImageView image_brief;
        }
    }

}
