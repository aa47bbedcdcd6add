/*
 * Shows a pull-to-refresh grid of video covers, loaded page by page from a server with three
 * filter numbers read from SharedPrefer. onCreateView reads the filters, sets up image options and
 * the refresh listener, and asks for page 1. getHotInfoFromServer posts the request, fills the
 * shared list in its callback and binds a new HotAdapter to the grid. Pull-down starts again at
 * page 1, and pull-up moves to the next page until currPage reaches totalPages. A result-100
 * response is written to main4.txt, and parseJson reads it back after a failed request when
 * nothing is shown yet.
 */
package com.mivarex.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivarex.R;
import com.mivarex.entity.HotEntity;
import com.mivarex.io.SDCardUtil;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.video.VideoDetailActivity;
import com.mivarex.view.GridViewForScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门  首秀界面
 */
public class ShowFragment extends Fragment {
    private static final String TAG = "HotActivity";
    private GridViewForScrollView gridView_hot;
    private HotAdapter adapter;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptionsHotHeadImage;
    private DisplayImageOptions mOptionsHotBgImage;
    private ImageView image_back;
    private ImageView image_filter;
    private PullToRefreshScrollView scroll_hot;
    /**
     * Page number for the next pull-up request. Pull-down sets it back to 1, and pull-up adds one
     * before the request is sent.
     */
    private int page = 1;
    /**
     * Page count from the last parsed response. Pull-up compares currPage against it to decide
     * whether another request is sent.
     */
    private int totalPages;
    /**
     * Page of the last response with result 100 or 103. It stays 0 until one arrives and is not
     * changed by parseJson.
     */
    private int currPage;
    /**
     * Prefix joined to every relative image path in getView, so it must be set from the response
     * before the adapter draws rows.
     */
    private String preUri;
    private boolean flag = false;
    private String jsonString;
    /**
     * Entries shown in the grid. The HotAdapter gets this same list object, not a copy, so
     * clearing or adding here changes what the adapter reports.
     */
    private List<HotEntity> list = new ArrayList<HotEntity>();
    private int artType;
    private int subArtType;
    private int teacherLevelId;
    private View show;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public ShowFragment (){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The filters are read each time the view is created, so a changed preference takes effect
        // on the next view creation.
        artType=SharedPrefer.getBigArtTypeNum();
        subArtType=SharedPrefer.getLittleArtTypeNum();
        teacherLevelId=SharedPrefer.getTeacherLeverNum();

        show=inflater.inflate(R.layout.view_show,container,false);
        gridView_hot = (GridViewForScrollView) show.findViewById(R.id.gridView_hot);
        scroll_hot = (PullToRefreshScrollView)show.findViewById(R.id.scroll_hot);

        // Image options and the refresh listener must exist before the request below, because its
        // callback uses the grid and the scroll view.
        initAsyncImageLoader();
        initRefreshView();

        // The literal 1 loads the first page without touching the page field, which already starts
        // at 1.
        getHotInfoFromServer(artType, subArtType, teacherLevelId, 1);
        return show;
    }


    /**
     * Builds two option sets: avatars show the default head picture while loading, for an empty
     * URI and on failure; covers only get a loading placeholder. Both cache on disk only.
     */
    private void initAsyncImageLoader() {
        // Display options for the user avatar and the video cover
        mImageLoader = ImageLoader.getInstance();
        mOptionsHotHeadImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.main_content_item_default_head_pic)
                .showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic)
                .showImageOnFail(R.mipmap.main_content_item_default_head_pic)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true)
                .build();

        mOptionsHotBgImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.main_item_default_fang).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true)
                .build();
    }

    private void initRefreshView() {
        // BOTH turns on pull-down and pull-up, each with its own callback below.
        scroll_hot.setMode(PullToRefreshBase.Mode.BOTH);
        // Set a listener to be invoked when the list should be refreshed
        scroll_hot.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Resetting page also makes the success callback clear the list before adding the
                // new entries.
                page = 1;
                getHotInfoFromServer(artType, subArtType, teacherLevelId, page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Example: with totalPages 3 and currPage 3, no request is made, a "last page"
                // toast appears and the spinner is ended through the handler.
                if (currPage >= totalPages) {
                    Toast.makeText(getActivity(), "已经是最后一页啦", Toast.LENGTH_SHORT).show();
                    // The spinner is stopped by a message to the handler, so onRefreshComplete
                    // runs on a later pass of the looper rather than inside this listener call.
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    // Pages are asked for in order. currPage catches up only when the response for
                    // this page arrives.
                    page++;
                    getHotInfoFromServer(artType, subArtType, teacherLevelId, page);
                }
            }
        });



    }

    /**
     * The page argument hides the page field and is final so the callback below can read it. The
     * result code in the response chooses between filling the grid, re-login through AutoLogin, or
     * clearing the stored user and opening LoginActivity.
     */
    private void getHotInfoFromServer(int artType, int subArtType, int teacherLevelId, final int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", artType);
            jsonObject.put("currPage", page);
            jsonObject.put("num", subArtType);
            jsonObject.put("number", teacherLevelId);

            // The filters travel as one JSON string in the form field requestData, with the stored
            // user id and ak sent as separate fields.
            RequestParams params = new RequestParams();
            params.put("requestData", jsonObject.toString());
            params.put("userId", SharedPrefer.getUserId());
            params.put("ak", SharedPrefer.getUserAk());

            AsyncHttpClient client = new AsyncHttpClient();
            // The timeout is in milliseconds. When it is exceeded, onFailure runs and the fallback
            // below is tried.
            client.setTimeout(3000);
            client.post("https://server.example/ping/appIndex/video", params, new JsonHttpResponseHandler() {


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e(TAG, "热门error：" + errorResponse);
                    Toast.makeText(getActivity(), "你的网络不给力噢", Toast.LENGTH_SHORT).show();
                    // Fall back to the copy of the last successful response saved on the SD card
                    if (SDCardUtil.isExtraStorage() && list.isEmpty()) {
                        // parseJson appends to the list and sets preUri and totalPages from the
                        // saved text, but leaves currPage as it is.
                        String response = SDCardUtil.ReadStoragePublic("main4.txt");
                        parseJson(response, 0);
                    } else {
                        // The spinner is ended here only when no cached text is read. Otherwise
                        // parseJson ends it after binding.
                        scroll_hot.onRefreshComplete();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The fragment may be detached by the time the response arrives. Returning
                    // here stops the code below from using a null Activity as a Context.
                    if (getActivity() == null) {
                        return;
                    }
                    Log.i(TAG, "response热门：" + response);
                    // Only result 100 saves the raw response to main4.txt, so the offline fallback
                    // always shows the last such response.
                    if (response.optInt("result") == 100) {
                        if (SDCardUtil.isExtraStorage()) {
                            SDCardUtil.WriteStoragePublic(getActivity().getApplicationContext(), "main4.txt", response + "");
                        }
                        preUri = response.optString("preUri");
                        totalPages=response.optInt("totalPages");
                        // The captured page is recorded as loaded only now, after the server has
                        // answered.
                        currPage = page;
                        JSONArray arr = response.optJSONArray("list");
                        if (null != arr) {
                            // Page 1 replaces the list, and any later page is appended to it. If
                            // the response has no list array, nothing changes and the spinner
                            // keeps running.
                            if (page == 1) {
                                list.clear();
                            }
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.optJSONObject(i);
                                HotEntity entity = new HotEntity();
                                entity.setVideoUri(obj.optString("videoUri"));
                                entity.setVideoImg(obj.optString("videoImg"));
                                entity.setVideoId(obj.optInt("videoId"));
                                entity.setClickNum(obj.optInt("clickNum"));
                                entity.setNickName(obj.optString("nickName"));
                                entity.setUserId(obj.optInt("userId"));
                                entity.setUserPhoto(obj.optString("userPhoto"));
                                list.add(entity);
                            }

                            // A new adapter is built and set on each load, so the grid draws again
                            // from the first row with the full list.
                            adapter = new HotAdapter(getActivity(), list);
                            adapter.notifyDataSetChanged();
                            gridView_hot.setAdapter(adapter);
                            scroll_hot.onRefreshComplete();
                        }
                    } else if (response.optInt("result") == 103) {
                        Toast.makeText(getActivity(), "没有找到哦！看看其他的吧", Toast.LENGTH_SHORT).show();
                        // Same parsing as the branch above, after a toast, but without writing the
                        // cache file.
                        preUri = response.optString("preUri");
                        totalPages=response.optInt("totalPages");
                        currPage = page;
                        JSONArray arr = response.optJSONArray("list");
                        if (null != arr) {
                            if (page == 1) {
                                list.clear();
                            }
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.optJSONObject(i);
                                HotEntity entity = new HotEntity();
                                entity.setVideoUri(obj.optString("videoUri"));
                                entity.setVideoImg(obj.optString("videoImg"));
                                entity.setVideoId(obj.optInt("videoId"));
                                entity.setClickNum(obj.optInt("clickNum"));
                                entity.setNickName(obj.optString("nickName"));
                                entity.setUserId(obj.optInt("userId"));
                                entity.setUserPhoto(obj.optString("userPhoto"));
                                list.add(entity);
                            }

                            adapter = new HotAdapter(getActivity(), list);
                            adapter.notifyDataSetChanged();
                            gridView_hot.setAdapter(adapter);
                            scroll_hot.onRefreshComplete();
                        }
                    } else if (response.optInt("result") == 400) {
                        // The response is not parsed here, so the grid and the spinner are left as
                        // they are.
                        AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
                        SharedPrefer.getResultCode();
                    } else if (response.optInt("result") == 401) {
                        Toast.makeText(getActivity(), "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
                        // The stored user id, head URL and ak are set to "0", and the default art
                        // type to 1, before LoginActivity is started.
                        SharedPrefer.saveUserId("0");
                        SharedPrefer.saveUserHeadUrl("0");
                        SharedPrefer.saveUserAk("0");
                        SharedPrefer.saveDefaultArtTyped(1);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Asks for page 1 with every filter set to 0 and reacts only to results 400 and 401, the same
     * way as getHotInfoFromServer. It does not touch the list or the grid.
     */
    private void getShowInfoFromServer() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 0);
            jsonObject.put("currPage", 1);
            jsonObject.put("num", 0);
            jsonObject.put("number", 0);

            RequestParams params = new RequestParams();
            params.put("requestData", jsonObject.toString());
            params.put("userId", SharedPrefer.getUserId());
            params.put("ak", SharedPrefer.getUserAk());

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(3000);
            client.post("https://server.example/ping/appIndex/video", params, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Toast.makeText(getActivity(), "你的网络不给力噢", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e("123456789", "class:" + response);
                    if (response.optInt("result") != 100) {
                        if (response.optInt("result") == 400) {
                            AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
                            SharedPrefer.getResultCode();
                        } else if (response.optInt("result") == 401) {
                            Toast.makeText(getActivity(), "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
                            SharedPrefer.saveUserId("0");
                            SharedPrefer.saveUserHeadUrl("0");
                            SharedPrefer.saveUserAk("0");
                            SharedPrefer.saveDefaultArtTyped(1);
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    /**
     * Created with the fragment, so it handles messages on the looper of the thread that builds
     * the fragment. Message 0 ends the pull-to-refresh spinner, and any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    scroll_hot.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * Grid adapter over HotEntity rows. Each row shows a cover, an avatar and a formatted play
     * count, and tapping the cover opens VideoDetailActivity.
     */
    class HotAdapter extends BaseAdapter {

        private List<HotEntity> lists = new ArrayList<>();
        private Context ctx;

        public HotAdapter(Context ctx, List<HotEntity> list) {
            this.ctx = ctx;
            // The fragment's list object is kept as it is, so changes made to it by the fragment
            // appear here too.
            this.lists = list;
        }

        /**
         * Empties the list and then refills it from the argument. Type 0 inserts at the front,
         * type 1 appends, and any other type leaves it empty.
         */
        private void setData(List<HotEntity> list, int type) {
            lists.clear();
            if (type == 0) {
                lists.addAll(0, list);
            } else if (type == 1) {
                lists.addAll(list);
            }
        }


        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because entries carry no stable id here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new view is inflated only when there is none to reuse, and the
            // ViewHolder stored in its tag saves repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_hot, null);
                viewHolder = new ViewHolder();
                viewHolder.image_hot_bg = (ImageView) convertView.findViewById(R.id.image_hot_bg);
                viewHolder.circle_head = (CircleImageView) convertView.findViewById(R.id.circle_head);
                viewHolder.text_num = (TextView) convertView.findViewById(R.id.text_num);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The suffixes ask the image server for a resized copy
            String userPhoto = preUri + lists.get(position).getUserPhoto() + "@80h_80w_0e";
            mImageLoader.displayImage(userPhoto, viewHolder.circle_head, mOptionsHotHeadImage);
            // Final so the click listener can pass the same resized cover URL to the detail
            // screen.
            final String videoImg = preUri + lists.get(position).getVideoImg() + "@346h_346w_0e";
            mImageLoader.displayImage(videoImg, viewHolder.image_hot_bg, mOptionsHotBgImage);
            viewHolder.text_num.setText(parseNum(lists.get(position).getClickNum()) + "次播放");
            // A new listener replaces the old one each time a recycled row is bound, so a tap
            // always uses this row's position.
            viewHolder.image_hot_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                    intent.putExtra("videoId", lists.get(position).getVideoId());
                    intent.putExtra("imgUri", videoImg);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView image_hot_bg;
            CircleImageView circle_head;
            TextView text_num;
        }
    }


    /**
     * Shortens a play count by its number of decimal digits: four digits become thousands with
     * "k", five become ten-thousands with "w", and every other length is printed unchanged.
     */
    public String parseNum(int num) {

        String numString = String.valueOf(num);
        int i = numString.length();

        String stringNum = "";
        // Example: 1234 / 1000.0 = 1.234, which "#.0" formats as "1.2", giving "1.2k". 1000 gives
        // "1.0k".
        if (i == 4) {
            double v = num / 1000.0;

            DecimalFormat df = new DecimalFormat("#.0");
            stringNum = df.format(v) + "k";
        } else if (i == 5) {
            double v = num / 10000.0;

            DecimalFormat df = new DecimalFormat("#.0");
            stringNum = df.format(v) + "w";
        } else {
            // Counts under 1000 and from 100000 up skip the formatting, so 999 gives "999" and
            // 123456 gives "123456".
            stringNum = num + "";
        }

        return stringNum;
    }

    /**
     * Reads a saved response string into the grid. Entries are always appended and the list is
     * never cleared, so a call when entries are already shown adds them again. Empty or null text
     * does nothing, and bad JSON is only logged.
     */
    private void parseJson(String jsonString, int type) {
        try {
            Log.e(TAG, "jsonString==" + jsonString);
            if (jsonString != null && !"".equals(jsonString)) {
                JSONObject response = new JSONObject(jsonString);
                if (response != null && !"".equals(response)) {
                    preUri = response.optString("preUri");
                    totalPages=response.optInt("totalPages");
                    JSONArray arr = response.optJSONArray("list");
                    if (null != arr) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.optJSONObject(i);
                            HotEntity entity = new HotEntity();
                            entity.setVideoUri(obj.optString("videoUri"));
                            entity.setVideoImg(obj.optString("videoImg"));
                            entity.setVideoId(obj.optInt("videoId"));
                            entity.setClickNum(obj.optInt("clickNum"));
                            entity.setNickName(obj.optString("nickName"));
                            entity.setUserId(obj.optInt("userId"));
                            entity.setUserPhoto(obj.optString("userPhoto"));
                            list.add(entity);
                        }
                        // Binding and ending the spinner happen only when the text has a list
                        // array. Otherwise the spinner started by the failed request keeps
                        // running.
                        adapter = new HotAdapter(getActivity(), list);
                        adapter.notifyDataSetChanged();
                        gridView_hot.setAdapter(adapter);
                        scroll_hot.onRefreshComplete();
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
