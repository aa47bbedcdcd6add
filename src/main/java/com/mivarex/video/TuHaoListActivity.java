/*
 * Shows a ranked list of users who gave awards, fetched for the userId passed in the launching
 * Intent. onCreate reads that id, wires the views, prepares the image options and posts the
 * request. A good response fills the shared list and installs a TuHaoListAdapter, while an empty
 * or missing list shows the relative view instead. Result 400 calls AutoLogin.autoLogin, and
 * result 401 clears the stored login values and opens the login screen. The adapter draws each row
 * with an avatar, a name, an amount and a rank marker taken from its position.
 */
package com.mivarex.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.R;
import com.mivarex.entity.TuHaoListEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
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

public class TuHaoListActivity extends Activity {

    private ImageView image_back;
    private ListView list_tuan;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptionsReleaseHeadUrlDisPlayImage;
    /**
     * Ranking rows in the order the server sends them; the adapter holds this same reference.
     */
    private List<TuHaoListEntity> list = new ArrayList<TuHaoListEntity>();
    private static final String TAG  = "TuHaoListActivity";
    private int userId;
    /**
     * Photo URL prefix from the response; it is set before the adapter is created, so getView can
     * use it.
     */
    private String preUri;
    /**
     * Empty-state view: shown when the response has no entries and hidden when it has some.
     */
    private RelativeLayout relative;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuhaolist);

        // Id whose ranking is requested; it defaults to 0 when the extra is missing, and 0 is
        // still sent.
        userId = getIntent().getIntExtra("userId",0);

        // Views and image options are set up before the request starts, because the response
        // callback uses them to set the adapter and draw rows.
        initView();
        initAsyncImageLoader();
        getTuHaoListFromServer();


    }

    private void initView() {

        list_tuan = (ListView) findViewById(R.id.list_tuan);
        relative = (RelativeLayout) findViewById(R.id.relative);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    /**
     * Options used for every avatar: all three fallback states show the default head picture, and
     * images are cached on disk but not in memory.
     */
    private void initAsyncImageLoader() {

        mImageLoader=ImageLoader.getInstance();

        mOptionsReleaseHeadUrlDisPlayImage=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.main_content_item_default_head_pic)
                .showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic)
                .showImageOnFail(R.mipmap.main_content_item_default_head_pic)
                .cacheInMemory(false)
                .cacheOnDisk(true)             //设置下载到内存的图片是否缓存到sd卡
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) //设置图片原始缩放模式
                .displayer(new RoundedBitmapDisplayer(0))
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Posts requestData as a JSON string holding the requested userId, together with the stored
     * userId and ak, with a 3000 ms timeout.
     */
    private void getTuHaoListFromServer() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",userId);

            RequestParams params =new RequestParams();
            params.put("requestData", jsonObject.toString());
            params.put("userId", SharedPrefer.getUserId());
            params.put("ak", SharedPrefer.getUserAk());
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(3000);
            client.post("https://api.server.example/ping/appAward/top", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    // A failure only logs and shows a toast; the list and the empty-state view
                    // stay as they are.
                    Log.e(TAG,"error土豪列表："+errorResponse);
                    Toast.makeText(TuHaoListActivity.this,"你的网络不给力噢",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    Log.i(TAG,"response土豪列表："+response);

                    int result = response.optInt("result");

                    if (result == 100){
                        preUri = response.optString("preUri");
                        JSONArray arr = response.optJSONArray("list");
                        if (arr != null){
                            // An empty array shows the empty-state view and sets no adapter; a
                            // non-empty one hides it and builds the rows.
                            if (arr.length() == 0){

                                relative.setVisibility(View.VISIBLE);

                            }else {

                                relative.setVisibility(View.GONE);
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.optJSONObject(i);

                                    TuHaoListEntity entity = new TuHaoListEntity();

                                    // Missing keys become org.json defaults: an empty string, 0,
                                    // or NaN for awardNum.
                                    entity.setUserPhoto(obj.optString("userPhoto"));
                                    entity.setAwardNum(obj.optDouble("awardNum"));
                                    entity.setLikeNum(obj.optInt("likeNum"));
                                    entity.setNickName(obj.optString("nickName"));
                                    entity.setUserId(obj.optInt("userId"));

                                    list.add(entity);
                                }
                                TuHaoListAdapter adapter = new TuHaoListAdapter(list);
                                list_tuan.setAdapter(adapter);
                            }
                        }else {

                            // If "list" is missing or is not an array, it is handled the same way
                            // as an empty one.
                            relative.setVisibility(View.VISIBLE);
                        }

                    }else if (result == 400){
                        // Result 400 calls AutoLogin.autoLogin with the stored id and token; this
                        // handler does not request the list again.
                        AutoLogin.autoLogin(SharedPrefer.getUserId(),SharedPrefer.getToken());
                        SharedPrefer.getResultCode();

                    }else if (result == 401){
                        // Result 401 shows an account-problem toast, sets the stored userId, head
                        // URL and ak to "0", resets the default art type to 1 and opens
                        // LoginActivity; this activity is not finished.
                        Toast.makeText(TuHaoListActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
                        SharedPrefer.saveUserId("0");
                        SharedPrefer.saveUserHeadUrl("0");
                        SharedPrefer.saveUserAk("0");
                        SharedPrefer.saveDefaultArtTyped(1);
                        Intent intent = new Intent(TuHaoListActivity.this, LoginActivity.class);
                        startActivity(intent);

                    }


                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * List adapter that draws one ranking row per entry, using the activity's preUri and image
     * options.
     */
    class TuHaoListAdapter extends BaseAdapter{

        private List<TuHaoListEntity> list;

        public TuHaoListAdapter(List<TuHaoListEntity> list){

            this.list=list;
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

            ViewHolder viewHolder = null;
            // Rows are recycled: child views are looked up once when a row is inflated, then read
            // back from the tag.
            if (convertView == null){
                convertView  = LayoutInflater.from(TuHaoListActivity.this).inflate(R.layout.item_tuhaolist,null);
                viewHolder = new ViewHolder();
                viewHolder.circle_head = (CircleImageView) convertView.findViewById(R.id.circle_head);
                viewHolder.text_num = (TextView) convertView.findViewById(R.id.text_num);
                viewHolder.text_name = (TextView) convertView.findViewById(R.id.text_name);
                viewHolder.text_coinNum = (TextView) convertView.findViewById(R.id.text_coinNum);
                convertView.setTag(viewHolder);

            }else {

                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The avatar URL is preUri, then the stored photo path, then a fixed suffix.
            String photoUri =preUri+list.get(position).getUserPhoto()+"@100h_100w_0e";
            mImageLoader.displayImage(photoUri,viewHolder.circle_head,mOptionsReleaseHeadUrlDisPlayImage);
            // awardNum is a double joined as text, so an amount of 12 displays as "12.0".
            viewHolder.text_coinNum.setText("打赏了"+list.get(position).getAwardNum()+"元");
            viewHolder.text_name.setText(list.get(position).getNickName());
            // recycled rows may still show a rank number; the top three show only their badge
            viewHolder.text_num.setText("");
            // Rank comes from list position, so the server's order is the ranking. Positions 0 to
            // 2 get badge backgrounds only, and from position 3 on a plain background shows
            // position+1; for example, position 3 shows "4".
            if (position == 0){
                viewHolder.text_num.setBackgroundResource(R.mipmap.qiandao_top_no_1);
            }else if (position == 1){
                viewHolder.text_num.setBackgroundResource(R.mipmap.qiandao_top_no_2);
            }else if (position == 2){
                viewHolder.text_num.setBackgroundResource(R.mipmap.qiandao_top_no_3);
            }else{
                viewHolder.text_num.setBackgroundResource(R.mipmap.qiandao_top_mingci);
                viewHolder.text_num.setText(""+(position+1));
            }

            viewHolder.circle_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            return convertView;
        }

        /**
         * Holds a row's child views so lookups run once per inflated row.
         */
        class ViewHolder{

            CircleImageView circle_head;
            TextView text_num;
            TextView text_name;
            TextView text_coinNum;

        }
    }
}
