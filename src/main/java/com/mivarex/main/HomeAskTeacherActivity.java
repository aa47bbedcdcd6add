/*
 * Shows a list of teachers fetched once from the server and lets the user start a video recording
 * from any row. onCreate reads the type and problemId extras. initView wires the back image,
 * prepares the image loader and posts the request with that type; a reply with result 100 appends
 * parsed MingShiEntity items to mingShiEntityList and shows them through a new HotTeacherAdapter.
 * A row's button opens a guide dialog whose OK image calls recordVideo, which configures and
 * launches the QupaiService recorder, and its result comes back through onActivityResult. The
 * hardware back key returns to MainActivity rather than only closing.
 */
package com.mivarex.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.mivarex.R;
import com.mivarex.activity.MainActivity;
import com.mivarex.entity.MingShiEntity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teltaro.comment.Contant;
import com.teltaro.comment.RequestCode;
import com.teltaro.utils.AppGlobalSetting;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeAskTeacherActivity extends Activity {
    private ListView listView;                                               // 展示列表
    private List<MingShiEntity> mingShiEntityList = new ArrayList<>();       // 名师实体类list
    private ImageView home_ask_image_back;                                   // 导航栏返回按钮
    private String preUri;                                                   // 名师和头像url前缀

    private ImageLoader mImageLoader;                                         // 加载图片

    private DisplayImageOptions mOptionsReleaseHeadUrlDisPlayImage;           // 加载头像

    //操作类型
    private int type;
    private int problemId;


    // 保存视频信息
    private String waterMarkPath;
    private int mWaterMark = 1;
    private String artTypeName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_teacher);

        //类型
        type = getIntent().getIntExtra("type", 0);

        // problemId, like type above, defaults to 0 when the extra is absent; type is what
        // initView later sends as the request's type field.
        problemId = getIntent().getIntExtra("problemId", 0);

        //初始化控件
        initView();
    }


    /**
     * 按返回键时回到MainActivity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the first back-key event is handled, since repeats from a held key have a count
        // above 0; it starts MainActivity and finishes this screen, and all other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            result = true;

        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    /**
     * 初始化布局
     */
    private void initView() {

        listView = (ListView) findViewById(R.id.listView);

        home_ask_image_back = (ImageView) findViewById(R.id.home_ask_image_back);
        home_ask_image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back image only finishes, unlike the hardware back key, which also
                // starts MainActivity.
                finish();
            }
        });

        //初始化图片加载框架
        initAsyncImageLoader();

        //发送请求，展示老师列表
        getAskTeacherListToServer(type);
    }

    /**
     * 初始化图片加载器框架
     */
    private void initAsyncImageLoader() {
        // Avatars use one default head image for loading, empty URI and failure, a disk cache
        // without a memory cache, EXACTLY_STRETCHED scaling, and a reset before loading so
        // recycled rows drop the previous avatar.
        mImageLoader = ImageLoader.getInstance();

        //实例化显示图像的加载选项(头像)
        mOptionsReleaseHeadUrlDisPlayImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.main_content_item_default_head_pic)
                .showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic)
                .showImageOnFail(R.mipmap.main_content_item_default_head_pic).cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true).build();
    }

    /**
     * 向服务器发送请求
     *
     * @param type 操作类型
     */
    private void getAskTeacherListToServer(int type) {
        // Sends type in a JSON requestData field together with the stored userId and ak, with a
        // 3000 ms timeout.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);

            RequestParams params = new RequestParams();
            params.put("requestData", jsonObject.toString());//设置请求参数
            params.put("userId", SharedPrefer.getUserId());
            params.put("ak", SharedPrefer.getUserAk());

            AsyncHttpClient client = new AsyncHttpClient();

            client.setTimeout(3000);

            client.post("https://api.example/ping/appProblem/yueTeacher", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Any transport or HTTP failure only shows a toast; the list is left as it
                    // was.
                    Toast.makeText(HomeAskTeacherActivity.this, "你的网络不给力噢", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e("123456789", "askteacheractivity:" + response);
                    //纪录返回的数据是否正确
                    if (response.optInt("result") == 100) {

                        // Stored for the adapter, which prefixes each teacher's photoUri with it
                        // at bind time.
                        preUri = response.optString("preUri");//名师和头像url前缀
                        JSONArray arr = response.optJSONArray("list");
                        if (arr != null) {
                            // Entries are appended to mingShiEntityList without clearing it first;
                            // missing fields become empty strings or 0.
                            for (int i = 0; i < arr.length(); i++) {

                                JSONObject job = arr.optJSONObject(i);
                                MingShiEntity entity = new MingShiEntity();
                                entity.setArtField(job.optString("artField"));// 师傅擅长方向
                                entity.setPhotoUri(job.optString("photoUri"));// 师傅头像uri
                                entity.setTeacherName(job.optString("teacherName"));// 师傅名字
                                entity.setVtag(job.optString("vtag"));// 师傅标题
                                entity.setTeacherId(job.optInt("teacherId"));// 老师id

                                mingShiEntityList.add(entity);
                            }
                        }
                        // A new adapter is created over the same list object on every 100 reply,
                        // even when the array is absent, in which case it shows whatever the list
                        // already held.
                        HotTeacherAdapter hotTeacherAdapter = new HotTeacherAdapter(HomeAskTeacherActivity.this, mingShiEntityList);
                        listView.setAdapter(hotTeacherAdapter);
                    }else if(response.optInt("result")==400){
                        // Result 400 calls AutoLogin with the stored id and token; the value from
                        // getResultCode is unused.
                        AutoLogin.autoLogin(SharedPrefer.getUserId(),SharedPrefer.getToken());
                        SharedPrefer.getResultCode();
                    }else if(response.optInt("result")==401){

                        Toast.makeText(HomeAskTeacherActivity.this,"账号存在异常，请重新登录",Toast.LENGTH_SHORT).show();

                        // Result 401 overwrites the stored user id, head URL and ak with "0" and
                        // the default art type with 1 before opening LoginActivity; this activity
                        // is not finished.
                        SharedPrefer.saveUserId("0");
                        SharedPrefer.saveUserHeadUrl("0");
                        SharedPrefer.saveUserAk("0");
                        SharedPrefer.saveDefaultArtTyped(1);

                        Intent intent = new Intent(HomeAskTeacherActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            // The catch also covers JSONException from building the request.
            e.printStackTrace();
        }
    }

    /**
     * 弹出点击启动拍摄
     */
    private void openYinDao() {

        // The guide dialog ignores outside touches but can still be cancelled with back; only the
        // OK image continues, dismissing the dialog before recordVideo starts the recorder.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View dialogView = View.inflate(this, R.layout.dialog_yindao, null);

        ImageView image_ok = (ImageView) dialogView.findViewById(R.id.image_ok);

        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();

        image_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                //调用拍摄存视频
                recordVideo();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results, including the recorder started with RequestCode.RECORDE_SHOW, go to
        // Utils.handOnRecording, and the activity finishes only when it returns true.
        if (Utils.handOnRecording(this, requestCode, resultCode, data)) {
            finish();
        }
    }

    /**
     * 建立拍摄视频
     */

    private void recordVideo() {
        //录制视频接口调用
        QupaiService teltaroService = AlibabaSDK.getService(QupaiService.class);
        // If the SDK has no QupaiService registered, the user gets a toast and nothing is
        // recorded.
        if (teltaroService == null) {
            Toast.makeText(this, "插件没有初始化，无法获取 QupaiService", Toast.LENGTH_LONG).show();
        } else {
            //输出配置-输出码率
            int bitrate = Contant.DEFAULT_BITRATE;

            waterMarkPath = Contant.WATER_MARK_PATH;
            //创建录制参数信息对象
            VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
                    .setOutputDurationLimit(600f)
                    .setOutputVideoBitrate(bitrate)
                    .setHasImporter(true)
                    .setWaterMarkPath(waterMarkPath)
                    .setWaterMarkPosition(mWaterMark)
                    .setHasEditorPage(false)
                    .build();

            // initRecord receives the settings built above: 600f as the output duration limit, the
            // default bitrate from Contant, importing enabled, editor page disabled, and the
            // watermark path and position from the fields.
            teltaroService.initRecord(info);
            AppGlobalSetting sp = new AppGlobalSetting(this);
            // The guide flag is read before showing the recorder and then stored as false, so it
            // is passed as true at most once each time it is set to true.
            Boolean isGuideShow = sp.getBooleanGlobalItem("Teltaro_has_video_exist_in_user_list_pref", false); // 标记是否显示导入引导
            // A failure to open the record page shows its code and message in a toast; a completed
            // recording returns through onActivityResult.
            teltaroService.showRecordPage(this, RequestCode.RECORDE_SHOW, isGuideShow.booleanValue(), new FailureCallback() {

                @Override
                public void onFailure(int i, String s) {

                    Toast.makeText(HomeAskTeacherActivity.this, "onFailure:" + s + "CODE" + i, Toast.LENGTH_LONG).show();
                }
            });
            sp.saveGlobalConfigItem("Teltaro_has_video_exist_in_user_list_pref", false);
        }

    }

    /**
     * Adapter over the activity's mingShiEntityList itself, not a copy, reading preUri,
     * mImageLoader and the avatar options from the activity at bind time.
     */
    class HotTeacherAdapter extends BaseAdapter {

        private Context ctx;
        private List<MingShiEntity> list = new ArrayList<>();

        public HotTeacherAdapter(Context ctx, List<MingShiEntity> list) {
            this.ctx = ctx;
            this.list = list;
        }

        class ViewHolder {
            private CircleImageView moreteacher_head;
            private TextView moreteacher_zhuanchang;
            private TextView moreteacher_declare;
            private TextView moreteacher_name;
            private ImageView moreteacher_yueping;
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
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Rows inflate item_more_teacher_old with no parent and cache their views in a
                // ViewHolder tag for recycling.
                convertView = LayoutInflater.from(ctx).inflate(R.layout.item_more_teacher_old, null);
                viewHolder.moreteacher_head = (CircleImageView) convertView.findViewById(R.id.moreteacher_head);
                viewHolder.moreteacher_zhuanchang = (TextView) convertView.findViewById(R.id.moreteacher_zhuanchang);
                viewHolder.moreteacher_declare = (TextView) convertView.findViewById(R.id.moreteacher_declare);
                viewHolder.moreteacher_name = (TextView) convertView.findViewById(R.id.moreteacher_name);
                viewHolder.moreteacher_yueping = (ImageView) convertView.findViewById(R.id.moreteacher_yueping);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The avatar URL joins preUri, the teacher's photoUri and a fixed suffix.
            String userPhotoUri = preUri + list.get(position).getPhotoUri() + "@90h_90w_0e";
            mImageLoader.displayImage(userPhotoUri, viewHolder.moreteacher_head, mOptionsReleaseHeadUrlDisPlayImage);

            viewHolder.moreteacher_zhuanchang.setText("专长：" + list.get(position).getArtField());
            viewHolder.moreteacher_declare.setText(list.get(position).getVtag());
            viewHolder.moreteacher_name.setText(list.get(position).getTeacherName());

            // Every row's button opens the same guide dialog; position is not used, so the chosen
            // teacher is not passed on.
            viewHolder.moreteacher_yueping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openYinDao();
                }
            });

            return convertView;
        }
    }
}
