/*
 * Lets the user pick one teacher from a grid the server supplies, then book that teacher for the
 * video given in the launching Intent. onCreate reads the Intent extras, wires the views, builds
 * the image options and posts a request for the teachers of the given childType; a good response
 * fills the shared list and installs a YuYueAdapter. Tapping a cell stores its position in the
 * adapter and redraws the grid. While the selected cell is drawn, getView copies its price, id,
 * name and remaining slots into the activity fields, and the booking button forwards those fields
 * to OrderDetailActivity.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.R;
import com.mivarex.entity.SelectEntity;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.zhifu.OrderDetailActivity;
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

public class SelectTeacherActivity extends Activity{

    private static final String TAG = "SelectTeacher";
    private ImageView image_back;
    private GridView grid_teacher;
    /**
     * Teacher rows built from the server response; the adapter holds this same list reference, so
     * rows appended here are the rows the grid shows.
     */
    private List<SelectEntity> list = new ArrayList<SelectEntity>();
    private Button btn_yuyue;
    /**
     * price, teacherId, teacherName and left describe the selected teacher. They keep their
     * defaults (0 or null) until getView draws a selected cell, and the booking button checks
     * exactly these defaults.
     */
    private double price;
    private int teacherId;
    private String teacherName;
    private int childType;
    private int videoId;
    private int left;
    private String title;
    private String imgUri;
    /**
     * Picks the top control: 1 shows the back arrow and 2 shows the skip link; any other value
     * leaves both as the layout defines them.
     */
    private int  intentType;
    private String childTypeStr;
    private ImageLoader mImageLoader;
    /**
     * URL prefix returned with the teacher list and put in front of each photo path in getView.
     */
    private String preUri;
    private DisplayImageOptions mOptionsHeadDisPlayImage;
    private TextView text_skip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_teacher);

        // Missing extras become 0 for the ints and null for the strings; a childType of 0 is still
        // sent to the server as the type.
        videoId=getIntent().getIntExtra("videoId",0);
        childType=getIntent().getIntExtra("childType",0);
        title=getIntent().getStringExtra("title");
        childTypeStr=getIntent().getStringExtra("childTypeStr");
        intentType=getIntent().getIntExtra("intentType",0);
        imgUri=getIntent().getStringExtra("imgUri");

        // Must run before the click listener below is attached, because it assigns btn_yuyue; it
        // also reads intentType, so the extras must be read first.
        initView();

        mImageLoader=ImageLoader.getInstance();
        // Built before the request is sent, so getView, which uses mImageLoader and these options,
        // never runs with them unset. The loading, empty-URI and failure states all show the same
        // default head picture.
        mOptionsHeadDisPlayImage=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.main_content_item_default_head_pic)
                .showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic)
                .showImageOnFail(R.mipmap.main_content_item_default_head_pic)
                .cacheInMemory(false)
                .cacheOnDisk(true)             //设置下载到内存的图片是否缓存到sd卡
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED) //设置图片原始缩放模式
                .displayer(new RoundedBitmapDisplayer(0))   //设置显示图片的圆角
                .resetViewBeforeLoading(true)
                .build();

        getTeacherInfoFromServer();


        btn_yuyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three set means a cell has been drawn as selected; before any tap price is
                // 0, so the toast asking the user to pick a teacher is shown instead.
                if (price != 0 &&teacherId != 0 && teacherName != null){
                    // left holds the selected teacher's orderNum, so a count of zero or less
                    // blocks the booking with a fully-booked toast.
                    if (left <= 0){
                        Toast.makeText(SelectTeacherActivity.this,"该名师已约满，请选择其他名师",Toast.LENGTH_SHORT).show();

                    }else {
                        // Passes the selection and the video context to the order screen and
                        // finishes this one, so Back from the order screen does not come back
                        // here.
                        Intent intent = new Intent(SelectTeacherActivity.this, OrderDetailActivity.class);
                        intent.putExtra("price", price);
                        intent.putExtra("teacherId", teacherId);
                        intent.putExtra("teacherName", teacherName);
                        intent.putExtra("childType", childType);
                        intent.putExtra("videoId", videoId);
                        intent.putExtra("title", title);
                        intent.putExtra("childTypeStr", childTypeStr);
                        startActivity(intent);
                        finish();

                    }
                }else {
                    Toast.makeText(SelectTeacherActivity.this,"请选择一位名师",Toast.LENGTH_SHORT).show();
                }


            }
        });


    }

    private void initView() {

        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        text_skip= (TextView) findViewById(R.id.text_skip);
        text_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping the booking goes straight to the video detail screen with the same
                // videoId and imgUri, and finishes this screen.
                Intent intent=new Intent(SelectTeacherActivity.this,VideoDetailActivity.class);
                intent.putExtra("videoId",videoId);
                intent.putExtra("imgUri",imgUri);
                startActivity(intent);
                finish();
            }
        });

        if (intentType == 1){

            image_back.setVisibility(View.VISIBLE);
            text_skip.setVisibility(View.GONE);
        }
        else if (intentType ==2){

            image_back.setVisibility(View.GONE);
            text_skip.setVisibility(View.VISIBLE);
        }

        btn_yuyue = (Button) findViewById(R.id.btn_yuyue);
        grid_teacher = (GridView) findViewById(R.id.grid_teacher);

    }




    /**
     * Posts a form whose requestData is a JSON string holding childType as "type", plus the stored
     * userId and ak, with a 3000 ms timeout; a good response builds the adapter.
     */
    private void getTeacherInfoFromServer() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type",childType);


            RequestParams params =new RequestParams();
            params.put("requestData", jsonObject.toString());
            params.put("userId", SharedPrefer.getUserId());
            params.put("ak", SharedPrefer.getUserAk());
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(3000);
            client.post("https://api.server.example/ping/appPing/teacherList", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    // A failure, including a timeout, only logs and shows a network toast; the
                    // grid stays empty and the request is not retried.
                    Log.e(TAG,"error选择名师:"+errorResponse);
                    Toast.makeText(SelectTeacherActivity.this,"你的网络不给力噢",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG,"response选择名师:"+response);
                    int result = response.optInt("result");
                    // Only result 100 is handled; any other code leaves the grid unchanged and
                    // shows no message.
                    if (result == 100){
                        preUri = response.optString("preUri");

                        JSONArray arr = response.optJSONArray("list");
                        // If "list" is missing or is not an array, no adapter is set.
                        if (arr != null){
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.optJSONObject(i);

                                SelectEntity entity = new SelectEntity();

                                // Missing keys fall back to org.json defaults: an empty string for
                                // text, 0 for ints and NaN for optDouble.
                                entity.setArtField(obj.optString("artField"));
                                entity.setIsOnline(obj.optInt("isOnline"));
                                entity.setNickName(obj.optString("nickName"));
                                entity.setOrderNum(obj.optInt("orderNum"));
                                entity.setPrice(obj.optDouble("price"));
                                entity.setUserId(obj.optInt("userId"));
                                entity.setUserPhoto(obj.optString("userPhoto"));
                                entity.setVtag(obj.optString("vtag"));
                                entity.setPreferential(obj.optInt("preferential"));

                                list.add(entity);
                            }
                            // Each new adapter starts with expandPosition at -1, so no cell is
                            // selected when the grid first appears.
                            YuYueAdapter adapter = new YuYueAdapter(list);
                            grid_teacher.setAdapter(adapter);

                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Grid adapter that draws one teacher per cell and tracks the single selected cell. Selection
     * lives only in expandPosition and reaches the activity fields while getView runs.
     */
    class YuYueAdapter extends BaseAdapter{

        private List<SelectEntity> list;
        /**
         * Position of the selected cell, or -1 when none is selected; at most one cell is selected
         * at a time.
         */
        private int expandPosition=-1;

        public YuYueAdapter(List<SelectEntity> list){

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

            // Cells are recycled: a view is inflated and its children are cached in a ViewHolder
            // only the first time, and later calls read the cached lookups back from the tag.
            if (convertView == null){
                convertView = LayoutInflater.from(SelectTeacherActivity.this).inflate(R.layout.item_select_teacher,null);
                viewHolder = new ViewHolder();

                viewHolder.relative_teacher = (RelativeLayout) convertView.findViewById(R.id.relative_teacher);
                viewHolder.circle_head = (CircleImageView) convertView.findViewById(R.id.circle_head);
                viewHolder.teacher_state = (ImageView) convertView.findViewById(R.id.teacher_state);
                viewHolder.image_youhui =(ImageView) convertView.findViewById(R.id.image_youhui);

                viewHolder.image_full = (ImageView) convertView.findViewById(R.id.image_full);
                viewHolder.text_name = (TextView) convertView.findViewById(R.id.text_name);
                viewHolder.text_price = (TextView) convertView.findViewById(R.id.text_price);
                viewHolder.text_left = (TextView) convertView.findViewById(R.id.text_left);
                viewHolder.text_zhuanye = (TextView) convertView.findViewById(R.id.text_zhuanye);
                viewHolder.text_tag = (TextView) convertView.findViewById(R.id.text_tag);

                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String userPhoto=preUri+list.get(position).getUserPhoto()+"@90h_90w_0e";
            mImageLoader.displayImage(userPhoto,viewHolder.circle_head,mOptionsHeadDisPlayImage);

            int state = list.get(position).getIsOnline();
            // isOnline 1 picks the online icon and 0 the offline icon; no other value changes the
            // icon.
            if (state == 1){
                viewHolder.teacher_state.setImageResource(R.mipmap.yuyue_online);
            }else if (state == 0){
                viewHolder.teacher_state.setImageResource(R.mipmap.yuyue_offline);
            }

            if (list.get(position).getPreferential() == 1){
                viewHolder.image_youhui.setVisibility(View.VISIBLE);
            }else {
                viewHolder.image_youhui.setVisibility(View.GONE);
            }
            viewHolder.text_name.setText(list.get(position).getNickName()+" ");
            // The double price is joined as text, so a price of 30 displays as "30.0元/次".
            viewHolder.text_price.setText(list.get(position).getPrice()+"元/次");
            int num = list.get(position).getOrderNum();
            // orderNum is the remaining slot count: 0 or less shows the full badge and hides the
            // count, while 3, for example, shows the text with 3 slots left.
            if (num <= 0){
                viewHolder.image_full.setVisibility(View.VISIBLE);
                viewHolder.text_left.setVisibility(View.GONE);
            }else {
                viewHolder.text_left.setVisibility(View.VISIBLE);
                viewHolder.text_left.setText("剩余"+num+"个名额");
                viewHolder.image_full.setVisibility(View.GONE);
            }

            viewHolder.text_tag.setText(list.get(position).getVtag());
            viewHolder.text_zhuanye.setText("专长："+list.get(position).getArtField());

            // Cleared first because a recycled cell may still carry the selected state of an
            // earlier position.
            viewHolder.relative_teacher.setSelected(false);
            if (list.get(position) != null){

                // A listener bound to this position is set on every draw and replaces the one from
                // the cell's previous position.
                viewHolder.relative_teacher.setOnClickListener(new OnLvItemClickListener(position));
                // The selection fields are written here, so they change only after the selected
                // cell is actually redrawn following notifyDataSetChanged.
                if(expandPosition == position) {
                    viewHolder.relative_teacher.setSelected(true);

                    // the selected item supplies the booking details
                    price = list.get(position).getPrice();
                    teacherId = list.get(position).getUserId();
                    teacherName = list.get(position).getNickName();
                    // Copied from orderNum so that the booking button can refuse a teacher with no
                    // slots left.
                    left = list.get(position).getOrderNum();


                }else {
                      viewHolder.relative_teacher.setSelected(false);
                }
            }



            return convertView;
        }

        /**
         * Holds a cell's child views so findViewById runs once per inflated cell.
         */
        class ViewHolder{

            RelativeLayout relative_teacher;
            CircleImageView circle_head;
            ImageView image_youhui;
            ImageView teacher_state;
            ImageView image_full;
            TextView text_name;
            TextView text_price;
            TextView text_left;
            TextView text_zhuanye;
            TextView text_tag;

        }


        class OnLvItemClickListener implements View.OnClickListener
        {
            private int position;
            public OnLvItemClickListener(int position)
            {
                this.position = position;
            }
            @Override
            public void onClick(View v) {
                // Tapping a cell selects it, and tapping the selected cell again keeps it
                // selected, because nothing here sets expandPosition back to -1. A redraw is
                // requested in both cases, and that redraw is what updates the activity's booking
                // fields.
                if (expandPosition != position)
                {
                    expandPosition = position;
                }
                notifyDataSetChanged();
            }

        }
    }
}
