/*
 * Shows teachers grouped by level for one of four art categories, with a popup grid of subtypes
 * used as a filter. onCreate reads the starting category from the "type" extra and the stored
 * art-type JSON. initSearchView then selects that category's button, fills list_type through
 * getData, and requests teachers for the first subtype. getTeacherInfoFromServer posts to the
 * server and, on result 100, refills the shared fields list, list1 and preUri, which
 * MoreStarAdapter and GridViewAdapter read to build level rows with nested teacher grids. Tapping
 * a subtype in the popup repeats that request, while the category buttons only refill the subtype
 * grid.
 */
package com.mivarex.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.R;
import com.mivarex.entity.ArtTypeEntity;
import com.mivarex.entity.MoreStarEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.view.GridViewForScrollView;
import com.mivarex.view.ListViewForScrollView;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看更多老师
 */

public class MoreStarActivity extends Activity {

    private static final String TAG = "MoreStarActivity";
    private ListViewForScrollView listView_more;
    private ImageView image_back;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptionsMoreHeadImage;
    private DisplayImageOptions mOptionsMoreBgImage;
    /**
     * Prefix from the last successful response, put in front of each teacherPhoto path when head
     * images are loaded.
     */
    private String preUri;
    /**
     * Starting category from the launching Intent; it is 0 when the extra is absent, and then no
     * button is preselected and no teachers are requested.
     */
    private int type;
    private ImageView image_filter;
    private PopupWindow popup_search;
    private ImageView image_wudao;
    private ImageView image_qiyue;
    private ImageView image_xiju;
    private ImageView image_shengyue;
    /**
     * Category of the last button tapped; only the click handlers write it, and each passes it
     * straight to getData.
     */
    private int artType = 1;
    /**
     * Teachers from the last successful response; GridViewAdapter filters this field, not
     * MoreStarAdapter's copy of the reference, by levelId.
     */
    private List<MoreStarEntity> list = new ArrayList();
    /**
     * Level titles from the last response; each entry becomes one row of the main list, in
     * response order.
     */
    private List<String> list1 = new ArrayList<>();
    /**
     * Subtypes of the currently selected category, rebuilt by getData and shown by TypeAdapter in
     * the popup grid.
     */
    List<ArtTypeEntity> list_type = new ArrayList<ArtTypeEntity>();
    /**
     * Stored art-type JSON, read once in onCreate, holding one array per category under the keys
     * artList_1 to artList_4.
     */
    private String jsonString;
    private GridViewForScrollView gridView;
    private int isTeacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morestar);
        type = getIntent().getIntExtra("type", 0);
        jsonString = SharedPrefer.getLittleArtType();
        isTeacher = SharedPrefer.getIsTeacher();
        Log.i(TAG,"isTeacher=="+isTeacher);
        // initView builds the popup, and that may already start the teacher request; the row views
        // later read mImageLoader and mOptionsMoreHeadImage, which initAsyncImageLoader sets next.
        initView();
        initAsyncImageLoader();
    }

    private void initView() {
        listView_more = (ListViewForScrollView) findViewById(R.id.listView_more);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // image_filter must be found before initSearchView runs, because that method attaches the
        // popup-opening listener to it.
        image_filter = (ImageView) findViewById(R.id.image_filter);
        initSearchView();
    }

    private void initSearchView() {
        // The popup spans the full screen width taken from the display metrics, with its height
        // wrapping the inflated content.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        View view = LayoutInflater.from(MoreStarActivity.this).inflate(R.layout.popwindow_search, null);
        int width = metrics.widthPixels;
        popup_search = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // or the back key dismiss the popup; without a background, older platform versions ignore
        // outside touches.
        popup_search.setBackgroundDrawable(new BitmapDrawable());
        popup_search.setOutsideTouchable(true);
        popup_search.setFocusable(true);
        image_wudao = (ImageView) view.findViewById(R.id.image_wudao);
        image_qiyue = (ImageView) view.findViewById(R.id.image_qiyue);
        image_xiju = (ImageView) view.findViewById(R.id.image_xiju);
        image_shengyue = (ImageView) view.findViewById(R.id.image_shengyue);
        gridView = (GridViewForScrollView) view.findViewById(R.id.gridView);
        // Preselects the button matching the starting type, fills the subtype grid, then fetches
        // teachers for the first subtype. For example, type 2 with artList_2 holding an entry with
        // id 7 requests teachers for 7. An empty subtype list skips the request and leaves the
        // main list empty.
        if (type == 1) {
            image_wudao.setSelected(true);
            getData(1);
            if (!list_type.isEmpty()) getTeacherInfoFromServer(list_type.get(0).getId());
        } else if (type == 2) {
            image_qiyue.setSelected(true);
            getData(2);
            if (!list_type.isEmpty()) getTeacherInfoFromServer(list_type.get(0).getId());
        } else if (type == 3) {// 戏剧
            image_xiju.setSelected(true);
            getData(3);
            if (!list_type.isEmpty()) getTeacherInfoFromServer(list_type.get(0).getId());
        } else if (type == 4) {// 声乐
            image_shengyue.setSelected(true);
            getData(4);
            if (!list_type.isEmpty()) getTeacherInfoFromServer(list_type.get(0).getId());
        }
        // Each category button marks itself selected and clears the other three, then rebuilds the
        // subtype grid; the teacher list is not refreshed until a subtype is tapped.
        image_wudao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artType = 1;
                image_wudao.setSelected(true);
                image_qiyue.setSelected(false);
                image_xiju.setSelected(false);
                image_shengyue.setSelected(false);
                getData(artType);
            }
        });
        image_qiyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artType = 2;
                image_wudao.setSelected(false);
                image_qiyue.setSelected(true);
                image_xiju.setSelected(false);
                image_shengyue.setSelected(false);
                getData(artType);

            }
        });
        image_xiju.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artType = 3;
                image_wudao.setSelected(false);
                image_qiyue.setSelected(false);
                image_xiju.setSelected(true);
                image_shengyue.setSelected(false);
                getData(artType);
            }
        });
        image_shengyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artType = 4;
                image_wudao.setSelected(false);
                image_qiyue.setSelected(false);
                image_xiju.setSelected(false);
                image_shengyue.setSelected(true);
                getData(artType);

            }
        });
        image_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the popup down directly below the filter icon.
                popup_search.showAsDropDown(v);
            }
        });
    }

    /**
     * Head images (used by GridViewAdapter) are stretched to the view's exact size, while the
     * other set is downsampled by powers of two. Both skip the memory cache, cache on disk, and
     * show a default picture while loading, for an empty URI and on failure. Both also reset
     * recycled views before loading so a stale picture is not shown, and a RoundedBitmapDisplayer
     * with radius 0 keeps corners square.
     */
    private void initAsyncImageLoader() {
        mImageLoader = ImageLoader.getInstance();

        mOptionsMoreHeadImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.main_content_item_default_head_pic)
                .showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic)
                .showImageOnFail(R.mipmap.main_content_item_default_head_pic)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true).build();

        mOptionsMoreBgImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.main_item_default_fang)
                .showImageForEmptyUri(R.mipmap.main_item_default_fang)
                .showImageOnFail(R.mipmap.main_item_default_fang).cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true).build();
    }

    /**
     * Requests the teachers of one subtype and rebuilds the main list from the reply; typeId is an
     * id taken from list_type, not the 1–4 category number.
     */
    private void getTeacherInfoFromServer(int typeId) {
        // 显示更多老师
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", typeId);
            RequestParams params = new RequestParams();
            // The filter goes as a JSON string in requestData, for example {"type":7}, alongside
            // the stored userId and ak.
            params.put("requestData", jsonObject.toString());
            params.put("userId", SharedPrefer.getUserId());
            params.put("ak", SharedPrefer.getUserAk());
            AsyncHttpClient client = new AsyncHttpClient();
            // A call that runs past 3000 ms is abandoned and reported through onFailure.
            client.setTimeout(3000);
            client.post("https://api.example/ping/appShow/detailTeachers", params,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, JSONObject errorResponse) {
                            // Any failure, timeouts included, only logs and shows a network toast;
                            // the list on screen keeps its previous content.
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Log.e(TAG, "error主分类:" + errorResponse);
                            Toast.makeText(MoreStarActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.e(TAG, "response主分类:" + response);
                            // Only result 100 carries data; 400 and 401 are handled below, and any
                            // other code leaves the screen unchanged.
                            if (response.optInt("result") == 100) {
                                preUri = response.optString("preUri");
                                // Both lists are cleared in place so a second response replaces,
                                // rather than appends to, the previous teachers and titles.
                                if (list != null) {
                                    list.clear();
                                }
                                if (list1 != null) {
                                    list1.clear();
                                }
                                JSONArray arr = response.optJSONArray("list");
                                JSONArray arr1 = response.optJSONArray("levelTitles");
                                // With neither array present, a placeholder background is shown
                                // and no new adapter is built.
                                if (arr == null && arr1 == null) {
                                    listView_more.setBackgroundResource(R.mipmap.zhanweitu);
                                } else {
                                    // Missing fields fall back to optString's empty string and
                                    // optInt's 0, so a teacher without levelId gets 0 and matches
                                    // no row, since row levels start at 1.
                                    for (int i = 0; arr != null && i < arr.length(); i++) {
                                        JSONObject obj = arr.optJSONObject(i);
                                        MoreStarEntity entity = new MoreStarEntity();
                                        entity.setArtField(obj.optString("artField"));
                                        entity.setImgUri(obj.optString("imgUri"));
                                        entity.setTeacherId(obj.optInt("teacherId"));
                                        entity.setTeacherName(obj.optString("teacherName"));
                                        entity.setTeacherPhoto(obj.optString("teacherPhoto"));
                                        entity.setVtag(obj.optString("vtag"));
                                        entity.setLevelId(obj.optInt("levelId"));
                                        list.add(entity);
                                    }
                                    // Titles are kept as strings in response order; the title at
                                    // index i is paired with the teachers whose levelId is i + 1.
                                    for (int i = 0; arr1 != null && i < arr1.length(); i++) {
                                        try {
                                            list1.add(arr1.get(i).toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).getLevelId() == 1) {

                                        }
                                    }
                                    // A fresh adapter is set on every successful reply, so the
                                    // list redraws from the refilled fields.
                                    MoreStarAdapter adapter = new MoreStarAdapter(list, list1);
                                    listView_more.setAdapter(adapter);
                                }
                            } else if (response.optInt("result") == 400) {
                                // Result 400 calls AutoLogin with the stored user id and token;
                                // the teacher list is not requested again here.
                                AutoLogin.autoLogin(SharedPrefer.getUserId(),
                                        SharedPrefer.getToken());
                                if (SharedPrefer.getResultCode() == 100) {

                                }
                            } else if (response.optInt("result") == 401) {
                                // Result 401 resets the stored user id, head URL and ak to "0" and
                                // the default art type to 1, then opens LoginActivity without
                                // finishing this screen.
                                Toast.makeText(MoreStarActivity.this, "账号存在异常，请重新登录",
                                        Toast.LENGTH_SHORT).show();
                                SharedPrefer.saveUserId("0");
                                SharedPrefer.saveUserHeadUrl("0");
                                SharedPrefer.saveUserAk("0");
                                SharedPrefer.saveDefaultArtTyped(1);
                                Intent intent = new Intent(MoreStarActivity.this,
                                        LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists subtype names in the popup grid; tapping a name requests that subtype's teachers and
     * closes the popup.
     */
    class TypeAdapter extends BaseAdapter {
        private List<ArtTypeEntity> list;

        public TypeAdapter(List<ArtTypeEntity> list) {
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
            // Rows are recycled: the TextView is looked up once per inflated view and cached in
            // the view's tag.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MoreStarActivity.this).inflate(R.layout.item_fabu, null);
                viewHolder = new ViewHolder();
                viewHolder.text_type = (TextView) convertView.findViewById(R.id.text_type);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.text_type.setText(list.get(position).getName());
            // The listener is replaced on every bind, so a recycled view always fetches for the
            // entry at its current position.
            viewHolder.text_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTeacherInfoFromServer(list.get(position).getId());
                    popup_search.dismiss();
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView text_type;
        }
    }

    /**
     * Rebuilds list_type synchronously from the stored array for artType, then sets a new
     * TypeAdapter on the popup grid. Because it is synchronous, callers can read list_type right
     * after it returns. Values outside 1–4 leave list_type empty.
     */
    private void getData(int artType) {
        // When no art-type JSON is stored, list_type and the popup grid keep their previous
        // content.
        if (!"".equals(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // Cleared before refilling so switching categories never mixes subtypes from two
                // arrays.
                if (list_type != null) {
                    list_type.clear();
                }
                if (artType == 1) {
                    JSONArray arr1 = jsonObject.optJSONArray("artList_1");
                    for (int i = 0; i < arr1.length(); i++) {
                        JSONObject obj = arr1.optJSONObject(i);
                        ArtTypeEntity entity = new ArtTypeEntity();
                        entity.setName(obj.optString("name"));
                        entity.setId(obj.optInt("id"));
                        list_type.add(entity);
                    }
                } else if (artType == 2) {
                    JSONArray arr1 = jsonObject.optJSONArray("artList_2");
                    for (int i = 0; i < arr1.length(); i++) {
                        JSONObject obj = arr1.optJSONObject(i);
                        ArtTypeEntity entity = new ArtTypeEntity();
                        entity.setName(obj.optString("name"));
                        entity.setId(obj.optInt("id"));
                        list_type.add(entity);
                    }
                } else if (artType == 3) {
                    JSONArray arr1 = jsonObject.optJSONArray("artList_3");
                    for (int i = 0; i < arr1.length(); i++) {
                        JSONObject obj = arr1.optJSONObject(i);
                        ArtTypeEntity entity = new ArtTypeEntity();
                        entity.setName(obj.optString("name"));
                        entity.setId(obj.optInt("id"));
                        list_type.add(entity);
                    }
                } else if (artType == 4) {
                    JSONArray arr1 = jsonObject.optJSONArray("artList_4");
                    for (int i = 0; i < arr1.length(); i++) {
                        JSONObject obj = arr1.optJSONObject(i);
                        ArtTypeEntity entity = new ArtTypeEntity();
                        entity.setName(obj.optString("name"));
                        entity.setId(obj.optInt("id"));
                        list_type.add(entity);
                    }
                }
                TypeAdapter adapter = new TypeAdapter(list_type);
                gridView.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows one level's teachers as a grid of photo and name. The constructor copies matching
     * entries from the activity's list once, so a later change to list reaches the grid only
     * through a new adapter. For example, levelId 2 over teachers at levels 1, 2 and 2 keeps the
     * last two.
     */
    class GridViewAdapter extends BaseAdapter {
        private List<MoreStarEntity> teachers = new ArrayList<MoreStarEntity>();

        public GridViewAdapter(int levelId) {
            for (MoreStarEntity teacher : list) {
                if (teacher.getLevelId() == levelId) {
                    teachers.add(teacher);
                }
            }
        }

        @Override
        public int getCount() {
            return teachers.size();
        }

        @Override
        public Object getItem(int position) {
            return teachers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are reused without a holder, so both child lookups repeat on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(MoreStarActivity.this).inflate(R.layout.item_morestar2, null);
            }
            // The photo URL is preUri joined directly with teacherPhoto, and it is loaded with the
            // head-image options.
            mImageLoader.displayImage(preUri + teachers.get(position).getTeacherPhoto(),
                    (ImageView) convertView.findViewById(R.id.circle_head), mOptionsMoreHeadImage);
            ((TextView) convertView.findViewById(R.id.text_name)).setText(teachers.get(position).getTeacherName());
            return convertView;
        }
    }

    /**
     * This is the adapter for the main list. It shows one row per level title from list1, with the
     * teachers of that level (levelId = row + 1) in its grid.
     */
    class MoreStarAdapter extends BaseAdapter {

        private List<MoreStarEntity> list;
        private List<String> list1;

        /**
         * Keeps the caller's list references rather than copies, so clearing the activity fields
         * also empties this adapter's data.
         */
        public MoreStarAdapter(List<MoreStarEntity> list, List<String> list1) {
            this.list = list;
            this.list1 = list1;
        }

        @Override
        public int getCount() {
            // Row count follows the titles, not the teachers: two titles give two rows even when
            // no teacher was returned.
            return list1.size();
        }

        @Override
        public Object getItem(int position) {
            return list1.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MoreStarActivity.this).inflate(R.layout.item_morestar1, null);
                viewHolder = new ViewHolder();
                viewHolder.text_level = (TextView) convertView.findViewById(R.id.text_level);
                viewHolder.gridView_more = (GridViewForScrollView) convertView.findViewById(R.id.gridView_more);
                viewHolder.relative = (RelativeLayout) convertView.findViewById(R.id.relative);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.text_level.setText(list1.get(position));
            // A new GridViewAdapter is built on each bind, so a recycled row never keeps the
            // teachers of the level it showed before.
            viewHolder.gridView_more.setAdapter(new GridViewAdapter(position + 1));
            return convertView;
        }

        class ViewHolder {
            public GridViewForScrollView gridView_more;
            public TextView text_level;
            public RelativeLayout relative;
        }
    }
}
