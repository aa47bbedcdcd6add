/*
 * Loads and shows the full list of search results for one category, then opens a detail screen
 * when a row is tapped. onCreate reads a category number and a query string from the launching
 * Intent and posts them to the server. The response callback parses the "list" array into entity
 * objects of the matching kind and installs one of four inner adapters on the same ListView. The
 * adapters read the activity's preUri and image options to load row thumbnails, so those must be
 * set before any rows are drawn. Result codes other than success show a message, start an
 * automatic login, or clear the stored account and open the login screen.
 */
package com.mivarex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.R;
import com.mivarex.entity.SearchCommentEntity;
import com.mivarex.entity.SearchDayiEntity;
import com.mivarex.entity.SearchShowEntity;
import com.mivarex.entity.SearchTingkeEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.video.TVideoDetailActivity;
import com.mivarex.activity.video.VideoDetailInterviewActivity;
import com.mivarex.activity.know.KnowDetialActivity;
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
import org.json.JSONObject;

public class SearchDetialMore extends Activity {

    /**
     * One ListView serves every category; whichever adapter the response selects is set on it.
     */
    private ListView list_more;
    private ImageView image_back;
    private TextView text_title;
    /**
     * The four result lists are filled only by the response callback, each for its own category.
     * Each list is handed by reference to its adapter, so the adapter and the activity read the
     * same list object.
     */
    private List<SearchCommentEntity> commentList = new ArrayList<>();
    private List<SearchDayiEntity> dayiList = new ArrayList<>();
    private List<SearchShowEntity> showList = new ArrayList<>();
    private List<SearchTingkeEntity> tingkeList = new ArrayList<>();
    /**
     * Category number from the Intent extra "type". Values 1 to 4 pick a category; the default 0
     * matches no branch, so a successful response then leaves the list empty and the title unset.
     */
    private int type;
    /**
     * preUri is the address prefix joined to every image path; title is written only by the
     * tutoring-row click handler.
     */
    private String searchString,title,preUri;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptionsUserHeadImage;
    /**
     * Written by the tutoring-row click just before it is put into an Intent; it is not read
     * anywhere else here.
     */
    private int tvideoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_detial_more);
        // preUri and the image options are read by the adapters' getView, so they are prepared
        // before the request can return.
        preUri = SharedPrefer.getPreUri();
        initAsyncImageLoader();
        // Views are looked up before the request starts because the response callback writes
        // text_title and list_more.
        initView();
        type = getIntent().getIntExtra("type", 0);
        searchString = getIntent().getStringExtra("str");
        // Only one request is made per creation, so the result lists are filled once; a recreated
        // activity starts with new empty lists.
        getSearchDetialFromServer(type,searchString);
    }

    private void initView() {
        text_title = ((TextView) findViewById(R.id.text_title));
        image_back = ((ImageView) findViewById(R.id.image_back));
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list_more = ((ListView) findViewById(R.id.list_more));
    }

    /**
     * Builds a form POST whose "requestData" field holds the category and query as JSON text, for
     * example {"type":2,"str":"x"}, alongside the stored user id and access key. The handler
     * callbacks run after the response arrives, so this method returns before any data is
     * available.
     */
    private void getSearchDetialFromServer(int type, String str) {
        JSONObject jsonObject = new JSONObject();
        // A failure while building the JSON or starting the request is caught below and only
        // printed, leaving the screen empty with no message.
        try {
            jsonObject.put("type",type);
            jsonObject.put("str",str);
            RequestParams params = new RequestParams();
            params.put("requestData", jsonObject.toString());
            params.put("userId",SharedPrefer.getUserId());
            params.put("ak",SharedPrefer.getUserAk());
            AsyncHttpClient client = new AsyncHttpClient();
            // Timeout in milliseconds; a request that takes longer than three seconds ends in
            // onFailure and its network-problem toast.
            client.setTimeout(3000);
            client.post("https://api.example/appIndex/searchMore", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Only the JSONObject variant of onFailure is overridden, so the toast appears
                    // for failures the library reports through that variant.
                    Toast.makeText(SearchDetialMore.this, "你的网络不给力噢", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e("123456789","class:"+response);
                    // "result" is read with optInt, so a missing field gives 0 and falls through
                    // every branch without any message.
                    if (response.optInt("result") == 100) {
                        // This type is the method parameter captured by the callback, holding the
                        // same value as the field. Each branch sets its own title, copies the
                        // fields its adapter and click handler need, and creates a new adapter
                        // around the filled list.
                        if (type ==1){
                            text_title.setText("辅导");
                            JSONArray commentArr = response.optJSONArray("list");
                            // A missing or non-array "list" yields null; the loop is then skipped
                            // and an empty adapter is still installed.
                            if (commentArr!=null){
                                for (int i=0;i<commentArr.length();i++){
                                    JSONObject job = commentArr.optJSONObject(i);
                                    SearchCommentEntity entity = new SearchCommentEntity();
                                    // optInt and optString substitute 0 and an empty string for
                                    // missing keys, so an item lacking "score" renders with no
                                    // star image.
                                    entity.setScore(job.optInt("score"));
                                    entity.setTitle(job.optString("title"));
                                    entity.setTvideoId(job.optInt("tvideoId"));
                                    entity.setTvideoImg(job.optString("tvideoImg"));
                                    entity.setVideoId(job.optInt("videoId"));
                                    entity.setVideoImg(job.optString("videoImg"));
                                    commentList.add(entity);
                                }
                            }
                            SearchDianpingAdapter dianpingAdapter = new SearchDianpingAdapter(SearchDetialMore.this,commentList);
                            list_more.setAdapter(dianpingAdapter);
                        }else if (type == 2){
                            text_title.setText("作品");
                            JSONArray showArr = response.optJSONArray("list");
                            if (showArr!=null){
                                for (int i=0;i<showArr.length();i++){
                                    JSONObject job = showArr.optJSONObject(i);
                                    SearchShowEntity entity = new SearchShowEntity();
                                    entity.setClickNum(job.optInt("clickNum"));
                                    entity.setTitle(job.optString("title"));
                                    entity.setVideoImg(job.optString("videoImg"));
                                    entity.setVideoId(job.optInt("videoId"));
                                    showList.add(entity);
                                }
                            }
                            SearchShowAdapter showAdapter = new SearchShowAdapter(SearchDetialMore.this,showList);
                            list_more.setAdapter(showAdapter);
                        }else if (type == 3){
                            text_title.setText("听课");
                            JSONArray tingkeArr = response.optJSONArray("list");
                            if (tingkeArr!=null){
                                for (int i=0;i<tingkeArr.length();i++){
                                    JSONObject job = tingkeArr.optJSONObject(i);
                                    SearchTingkeEntity entity = new SearchTingkeEntity();
                                    // id, teacherId and artType are kept because the listen row's
                                    // click passes all three to its detail screen.
                                    entity.setClickNum(job.optInt("clickNum"));
                                    entity.setId(job.optInt("id"));
                                    entity.setTitle(job.optString("title"));
                                    entity.setVideoImg(job.optString("videoImg"));
                                    entity.setTeacherId(job.optInt("teacherId"));
                                    entity.setArtType(job.optInt("artType"));
                                    tingkeList.add(entity);
                                }
                            }
                            SearchListenAdapter tingkeAdapter = new SearchListenAdapter(SearchDetialMore.this,tingkeList);
                            list_more.setAdapter(tingkeAdapter);
                        }else if (type == 4){
                            text_title.setText("答疑");
                            JSONArray dayiArray = response.optJSONArray("list");
                            if (dayiArray!=null){
                                for (int i=0;i<dayiArray.length();i++){
                                    JSONObject job = dayiArray.optJSONObject(i);
                                    SearchDayiEntity entity = new SearchDayiEntity();
                                    entity.setTitle(job.optString("title"));
                                    entity.setClickNum(job.optInt("clickNum"));
                                    // Only title, click count and id are kept: the row shows the
                                    // title, and the click sends the id as the problem id.
                                    entity.setId(job.optInt("id"));
                                    dayiList.add(entity);
                                }
                            }
                            SearchDayiAdapter dayiAdapter = new SearchDayiAdapter(SearchDetialMore.this, dayiList);
                            list_more.setAdapter(dayiAdapter);
                        }

                    } else if (response.optInt("result") == 103) {
                        Toast.makeText(SearchDetialMore.this,"没有找到哦！看看其他的吧",Toast.LENGTH_SHORT).show();
                    } else if (response.optInt("result") == 400) {
                        // Starts an automatic login with the stored user id and token.
                        AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
                        if (SharedPrefer.getResultCode() == 100) {

                        }
                    } else if (response.optInt("result") == 401) {
                        Toast.makeText(SearchDetialMore.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
                        // Overwrites the stored user id, head-image address and access key with
                        // "0" and the default art type with 1 before opening the login screen;
                        // this activity is not finished, so it stays on the back stack.
                        SharedPrefer.saveUserId("0");
                        SharedPrefer.saveUserHeadUrl("0");
                        SharedPrefer.saveUserAk("0");
                        SharedPrefer.saveDefaultArtTyped(1);
                        Intent intent = new Intent(SearchDetialMore.this, LoginActivity.class);
                        startActivity(intent);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the display settings shared by every row thumbnail. One placeholder image shows while
     * loading, for an empty address and on failure. Images are cached on disk but not in memory
     * and are decoded downsampled by a power of two.
     */
    private void initAsyncImageLoader() {
        mImageLoader = ImageLoader.getInstance();
        // resetViewBeforeLoading clears a recycled ImageView before its new image arrives, so a
        // reused row does not briefly show the previous row's picture. RoundedBitmapDisplayer with
        // radius 0 leaves the corners square.
        mOptionsUserHeadImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.main_content_item_default_head_pic)
                .showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic)
                .showImageOnFail(R.mipmap.main_content_item_default_head_pic)
                .cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(0))
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Rows for category 1 show a thumbnail, a title and a star image chosen from the score.
     * Tapping a row opens the video detail screen with the item's video id and title.
     */
    class SearchDianpingAdapter extends BaseAdapter{

        private List<SearchCommentEntity> list = new ArrayList<>();
        private Context ctx;
        public SearchDianpingAdapter(Context ctx,List<SearchCommentEntity> list){
            this.ctx=ctx;
            // Keeps the caller's list reference in place of the initial empty one, so the count
            // and the rows come straight from the activity's list.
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
            // Row id is just the position; no stable ids are reported.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null){
                convertView = View.inflate(ctx, R.layout.item_search_dianping, null);
                viewHolder = new ViewHolder();
                viewHolder.image_class = ((ImageView) convertView.findViewById(R.id.image_class));
                viewHolder.image_show = ((ImageView) convertView.findViewById(R.id.image_show));
                viewHolder.show_title= ((TextView) convertView.findViewById(R.id.show_title));
                convertView.setTag(viewHolder);
            }else {
                viewHolder= (ViewHolder) convertView.getTag();
            }
            convertView.setClickable(true);
            // A new listener is set on every bind, replacing the one a recycled view carried, so
            // the captured final position always matches the row now shown.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the item at click time and stores its id and title in activity fields
                    // before putting them into the Intent.
                    tvideoId = list.get(position).getTvideoId();
                    title = list.get(position).getTitle();
                    Intent intent = new Intent(SearchDetialMore.this, TVideoDetailActivity.class);
                    intent.putExtra("tvideoId",tvideoId);
                    intent.putExtra("title",title);
                    startActivity(intent);
                }
            });
            // Suffix asks the image server for a 44x44 thumbnail
            String userPhotoUri  = preUri + list.get(position).getTvideoImg()+ "@44h_44w_0e";
            // Example: a preUri of P and an image path a.jpg give the address Pa.jpg@44h_44w_0e,
            // which the loader fetches with the shared options.
            mImageLoader.displayImage(userPhotoUri, viewHolder.image_show, mOptionsUserHeadImage);
            viewHolder.show_title.setText(list.get(position).getTitle());
            // Scores 1 to 5 map to the matching star image, and 0 clears the image.
            switch (list.get(position).getScore()){
                case 0:
                    viewHolder.image_class.setImageDrawable(null);
                    break;
                case 1:
                    viewHolder.image_class.setImageResource(R.mipmap.one_star);
                    break;
                case 2:
                    viewHolder.image_class.setImageResource(R.mipmap.two_star);
                    break;
                case 3 :
                    viewHolder.image_class.setImageResource(R.mipmap.three_star);
                    break;
                case 4:
                    viewHolder.image_class.setImageResource(R.mipmap.four_star);
                    break;
                case 5:
                    viewHolder.image_class.setImageResource(R.mipmap.five_star);
                    break;

            }
            return convertView;
        }
        class ViewHolder{
            private ImageView image_show,image_class;
            private TextView show_title;
        }
    }
    /**
     * Rows for category 4 are text only; tapping a row passes the item id as "problemId" to the
     * question detail screen.
     */
    class SearchDayiAdapter extends BaseAdapter{
        private List<SearchDayiEntity> list = new ArrayList<>();
        private Context ctx;
        public SearchDayiAdapter(Context ctx,List<SearchDayiEntity> list){
            this.ctx=ctx;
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
            ViewHolder viewHolder;
            if (convertView == null){
                convertView = View.inflate(ctx, R.layout.item_search_answer, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_title = ((TextView) convertView.findViewById(R.id.tv_title));
                convertView.setTag(viewHolder);
            }else {
                viewHolder= (ViewHolder) convertView.getTag();
            }
            convertView.setClickable(true);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = list.get(position).getId();
                    Intent intent = new Intent(SearchDetialMore.this, KnowDetialActivity.class);
                    intent.putExtra("problemId",id);
                    startActivity(intent);
                }
            });
            // Concatenating with an empty string turns the title value into a String before it is
            // set on the view.
            viewHolder.tv_title.setText(""+list.get(position).getTitle());
            return convertView;
        }
        class ViewHolder{
            private TextView tv_title;
        }
    }
    /**
     * Rows for category 3 show a thumbnail, a title and a play count. Tapping a row passes the id
     * as "videoId", plus the teacher id and the art type as "type".
     */
    class SearchListenAdapter extends BaseAdapter{
        private List<SearchTingkeEntity> list = new ArrayList<>();
        private Context ctx;
        /**
         * The list parameter has no element type, so it is assigned to the typed field without a
         * compile-time check; the activity passes its list of listen entities.
         */
        public SearchListenAdapter(Context ctx,List list){
            this.ctx=ctx;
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
            ViewHolder viewHolder;
            if (convertView == null){
                convertView = View.inflate(ctx, R.layout.item_search_listen, null);
                viewHolder = new ViewHolder();
                viewHolder.image_show = ((ImageView) convertView.findViewById(R.id.image_show));
                viewHolder.show_times = ((TextView) convertView.findViewById(R.id.show_times));
                viewHolder.show_title = ((TextView) convertView.findViewById(R.id.show_title));
                convertView.setTag(viewHolder);

            }else {
                viewHolder= (ViewHolder) convertView.getTag();
            }
            convertView.setClickable(true);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = list.get(position).getId();
                    Intent intent = new Intent(SearchDetialMore.this, ListenDetialActivity.class);
                    intent.putExtra("videoId",id);
                    intent.putExtra("teacherId",list.get(position).getTeacherId());
                    intent.putExtra("type",list.get(position).getArtType());
                    startActivity(intent);
                }
            });
            // Same thumbnail address rule as the tutoring rows: prefix, then image path, then the
            // size suffix.
            String userPhotoUri  = preUri + list.get(position).getVideoImg()+ "@44h_44w_0e";
            mImageLoader.displayImage(userPhotoUri, viewHolder.image_show, mOptionsUserHeadImage);
            viewHolder.show_title.setText(list.get(position).getTitle());
            // Example: a click count of 12 displays as 12 followed by the play-count suffix.
            viewHolder.show_times.setText(list.get(position).getClickNum()+"次播放");
            return convertView;
        }
        class ViewHolder{
            private ImageView image_show;
            private TextView show_title,show_times;
        }
    }
    /**
     * Rows for category 2 use the same view fields as the listen rows, but tapping a row opens the
     * interview video screen with the video id and a fixed "intentType" of 2.
     */
    class SearchShowAdapter extends BaseAdapter{
        private List<SearchShowEntity> list = new ArrayList<>();
        private Context ctx;
        public SearchShowAdapter(Context ctx,List<SearchShowEntity> list){
            this.ctx=ctx;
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
            ViewHolder viewHolder;
            if (convertView == null){
                convertView = View.inflate(ctx, R.layout.item_search_show, null);
                viewHolder = new ViewHolder();
                viewHolder.image_show = ((ImageView) convertView.findViewById(R.id.image_show));
                viewHolder.show_times = ((TextView) convertView.findViewById(R.id.show_times));
                viewHolder.show_title = ((TextView) convertView.findViewById(R.id.show_title));
                convertView.setTag(viewHolder);
            }else {
                viewHolder= (ViewHolder) convertView.getTag();
            }
            convertView.setClickable(true);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses videoId, the server's "videoId" value stored when this category was
                    // parsed; show entities keep no separate id.
                    int videoId = list.get(position).getVideoId();
                    Intent intent = new Intent(SearchDetialMore.this, VideoDetailInterviewActivity.class);
                    intent.putExtra("videoId",videoId);
                    intent.putExtra("intentType", 2);
                    startActivity(intent);
                }
            });
            String userPhotoUri  = preUri + list.get(position).getVideoImg()+ "@44h_44w_0e";
            mImageLoader.displayImage(userPhotoUri, viewHolder.image_show, mOptionsUserHeadImage);
            viewHolder.show_title.setText(list.get(position).getTitle());
            viewHolder.show_times.setText(list.get(position).getClickNum()+"次播放");
            return convertView;
        }
        class ViewHolder{
            private ImageView image_show;
            private TextView show_title,show_times;
        }
    }
}
