/*
 * Shows a teacher's introduction: a name from the "name" intent extra, then one request keyed by
 * the "teacherId" extra that fills a large image, a text body and a grid of further images. The
 * reply's "imgUrls" string is split into paths. The first path goes to the large image and the
 * rest are appended to the list field, which BriefAdapter holds and renders in the grid. Each
 * image URL is preUri, then the path, then the same fixed suffix, with preUri read from the
 * activity when each grid cell is drawn.
 */
package com.mivarex.activity;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.NoScrollGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FamousTeacherReadmeActivity extends BaseActivity {

    private static final String TAG = "TeacherBriefActivity";
    private TextView text_name, text_brief;
    private ImageView image_back, image_brief;
    private NoScrollGridView grid_brief;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptionsBgImage;
    private DisplayImageOptions mOptionsBg2Image;
    private int teacherId;
    private String name;
    /**
     * Grid image paths without the preUri prefix; BriefAdapter holds this same instance rather
     * than a copy.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * BriefAdapter reads this at draw time, so it is set before the grid adapter is installed.
     */
    private String preUri;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_famousteacher_readme);

    }

    @Override
    protected void initView() {
        image_back = (ImageView) findViewById(R.id.iv_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        text_name = (TextView) findViewById(R.id.tv_name);
        image_brief = (ImageView) findViewById(R.id.image_brief);
        text_brief = (TextView) findViewById(R.id.text_brief);

        grid_brief = (NoScrollGridView) findViewById(R.id.grid_brief);
    }

    @Override
    protected void initData() {
        // Defaults to 0 when the extra is absent, and is sent as-is.
        teacherId = getIntent().getIntExtra("teacherId", 0);
        // May be null when the caller passes no "name" extra; the TextView then shows empty text.
        name = getIntent().getStringExtra("name");
        text_name.setText(name);

        mImageLoader = ImageLoader.getInstance();
        // Two option sets come from the same factory, one for the large image and one for the grid
        // cells.
        mOptionsBgImage = ImageLoaderUtils.asyncImageFang();
        mOptionsBg2Image = ImageLoaderUtils.asyncImageFang();

    }

    @Override
    protected void loadData() {
        getInfoFromServer();
    }

    @Override
    protected void viewSetAdapter() {
    }

    @Override
    protected void widgetClick() {
    }

    /**
     * 简介
     * */
    public void getInfoFromServer() {
        String uri = "appTeacher/introduction";
        JSONObject jsonObject = new JSONObject();
        // A failed put is only logged; the request below is still sent, then without teacherId.
        try {
            jsonObject.put("teacherId", teacherId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On failure only a toast is shown; the name set in initData stays and the other
                // views are left empty.
                Utils.shortToast(FamousTeacherReadmeActivity.this, "您的网络不给力哦！");
                Log.e(TAG, TAG + ":" + errorResponse);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.optInt("result") == 100) {
                    preUri = response.optString("preUri");
                    // 以"<>"分隔的图片列表，第一张为大图，其余放入网格
                    String[] imgUri = response.optString("imgUrls").split("<>");

                    // imgUri[0] always exists because split returns at least one element; when
                    // imgUrls is absent or has no separator, that single entry is the whole string
                    // and the grid stays empty.
                    String img1 = preUri + imgUri[0] + "@600h_600w_0e";
                    mImageLoader.displayImage(img1, image_brief,
                            mOptionsBgImage);

                    // 简介
                    text_brief.setText(response.optString("content"));
                    // Starts at 1 so the large image is not repeated in the grid: "a<>b<>c" puts a
                    // in the large view and b and c in the grid.
                    for (int i = 1; i < imgUri.length; i++) {
                        list.add(imgUri[i]);
                    }

                    // A new adapter is created per reply over the activity's list field.
                    BriefAdapter adapter = new BriefAdapter(list);
                    grid_brief.setAdapter(adapter);

                } else {
                    HttpUtils.handleCode(response.optInt("result"),
                            FamousTeacherReadmeActivity.this, response);
                }
            }
        };

        HttpUtils.postRequest(uri, jsonObject, jsonHttpResponseHandler);

    }

    class BriefAdapter extends BaseAdapter {
        /**
         * Replaced by the constructor argument, so the adapter works on the caller's list, not
         * this empty one.
         */
        private List<String> list = new ArrayList<String>();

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // The ViewHolder kept in the row's tag lets a recycled row skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(
                        FamousTeacherReadmeActivity.this).inflate(
                        R.layout.item_brief, null);
                viewHolder = new ViewHolder();
                viewHolder.image_brief = (ImageView) convertView
                        .findViewById(R.id.image_brief);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Uses the activity's current preUri and the same suffix as the large image.
            String imageUri = preUri + list.get(position) + "@600h_600w_0e";
            mImageLoader.displayImage(imageUri, viewHolder.image_brief,
                    mOptionsBg2Image);
            return convertView;
        }

        class ViewHolder {
            ImageView image_brief;

        }

    }

}
