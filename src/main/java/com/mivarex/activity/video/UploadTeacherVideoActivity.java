/*
 * Lets a teacher upload a graded video for an order: it takes a recorded video path, candidate
 * image paths, an order id, a title and a type from the launching intent, then moves the video
 * into a done folder under a user-tagged name. The teacher picks a cover image from the list and
 * grades, either with a score seek bar (type 1) or one to five stars plus required text (type 2).
 * On upload it writes the cover as a JPEG and reads the video's duration and byte size, then
 * fetches temporary storage credentials from the server. It uploads the video and then the cover
 * to OSS and posts their object keys and metadata to one of two server endpoints, picked by type.
 * The steps are chained through handler messages so that each next step and every dialog change
 * run on the main thread.
 */
package com.mivarex.activity.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.common.io.Files;
import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.activity.pay.TeacherCommentOrderActivity;
import com.mivarex.adapter.FabuImageAdapter;
import com.mivarex.utils.DeleteCache;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.teltaro.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：上传老师视频作业
 */
public class UploadTeacherVideoActivity extends BaseActivity {

    private static final String TAG = "UploadTeacherVideoActivity";
    private SeekBar sb_fenshu;
    private TextView textView_one,text_scan;
    private Button btn_upload;
    private ListView list_photo;
    private FabuImageAdapter fabuImageAdapter;
    private ImageView image_back;
    private EditText et_homework;
    /**
     * videoPath is where the recorded video lives after the move in initData; picPath is where the
     * chosen cover is written as a JPEG on each upload click.
     */
    private String videoPath,picPath;
    private ImageView iv_xin,image_photo,image_setting;
    private TextView tv_xin1,tv_xin2,tv_xin3,tv_xin4,tv_xin5;
    private RelativeLayout relative_photo;
    private RelativeLayout rl_interview,rl_class;
    /**
     * Source path of the recorded video from the intent, used only as the origin of the move.
     */
    private String videoPathOld;
    /**
     * type selects the grading flow and server endpoint (1 or 2); videoSecond is the duration in
     * whole seconds and size the video's byte count, both filled on the upload click.
     */
    private int type,videoSecond,size;
    /**
     * list holds the image file paths from the intent; its indexes match listBit and the index
     * read from the upload button's tag.
     */
    private List<String> list,list1;
    private List<Bitmap> listBit;
    private Context context;
    private String userId,title;
    /**
     * xinfenshu is the star rating 1 to 5 set by the tv_xin views; it stays 0 until a star is
     * tapped.
     */
    private int orderId,xinfenshu;
    /**
     * Built in initAliYun once credentials arrive, then reused for the image upload.
     */
    private OSS oss;
    private Activity activity;
    /**
     * Bucket name taken from the token response and used for both uploads.
     */
    private String bucket;
    private ProgressDialog mProgressDialog;
    /**
     * url and photoUrl are the OSS object keys, each the last path segment of its local file.
     */
    private String url,photoUrl;
    private Uri uri,photoUri;
    /**
     * Object keys reported by the successful uploads; both are sent to the server in the final
     * request.
     */
    private String videoKey,picKey;

    // handler 接收消息
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 1 and 2 report video and image progress, 3 starts the image upload, 4
            // posts to the server, 5 reports a network failure, 6 carries a seek bar position, 7
            // closes the dialog after a failed server post.
            if (msg.what == 1) {
                int curr=msg.arg1;//视频上传进度
                // A value of 100 is not applied; at that point the dialog is dismissed or replaced
                // by the next step.
                if(curr<100){
                    mProgressDialog.setProgress(curr);//视频进度条
                }
            }
            if(msg.what==2){
                int curr=msg.arg1;//图片进度
                if(curr<100){
                    mProgressDialog.setProgress(curr);
                }
            }

            if (msg.what==3){//上传图片到阿里云
                // Runs after the video upload succeeds, so the image upload starts from the main
                // thread with the same bucket and client.
                uploadPicToAliYun(bucket,oss);
            }
            if (msg.what==4){
                // Types other than 1 and 2 send nothing, leaving the dialog open.
                if (type==1){//上传成功后把视频信息传给服务器中
                    sendPicVideoToServer();
                }else if(type==2){
                    sendPicVideoToServer2();
                }
            }
            if (msg.what==5){//网络不给力的处理
                mProgressDialog.dismiss();
                Utils.shortToast(UploadTeacherVideoActivity.this,"您的网络不给力，请重试");
            }
            if (msg.what==6){//导师评分
                // key is a 0 to 100 percentage of the seek bar, and the score is its complement;
                // for example key 30 gives 70, shown as the middle grade.
                fenshu=100-msg.getData().getInt("key");
                tv_fenshu.setText(fenshu+"");
                // Grade bands: below 60, 60 to 84, and 85 or more.
                if (fenshu<60){
                    tv_jibie.setText("再努力");
                }else if (fenshu<85&&fenshu>=60){
                    tv_jibie.setText("合格");
                }else if (fenshu>=85){
                    tv_jibie.setText("优秀");
                }
            }
            // Sent by both server posts on failure or on a non-100 result, so the user can press
            // upload again, which reruns the whole chain from the token request.
            if (msg.what==7){//上传失败
                mProgressDialog.dismiss();
            }
        }
    };
    private TextView tv_fenshu,tv_jibie;
    /**
     * Score sent by the type 1 post; it stays 0 until the seek bar is released at least once.
     */
    private int fenshu;
    /**
     * Index into list of the image chosen as cover.
     */
    private int position1;

   // 处理进度条
    private void setProgressDialog(String text){
        // Each call creates a new dialog and overwrites the field, so an older dialog must be
        // dismissed first or it is no longer reachable.
        mProgressDialog = new ProgressDialog(UploadTeacherVideoActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage(text);
        mProgressDialog.setIndeterminate(false);
        // Back can cancel the dialog, but nothing is attached to cancel, so the upload chain keeps
        // running and later steps still use the field.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Max of 100 matches the percentages the progress callbacks compute.
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_upload_teachervideo);
    }

    @Override
    protected void initView() {
        sb_fenshu= (SeekBar) findViewById(R.id.sb_fenshu);
        textView_one= (TextView) findViewById(R.id.textView_one);
        btn_upload= (Button) findViewById(R.id.btn_upload);
        text_scan= (TextView) findViewById(R.id.text_scan);
        list_photo= (ListView) findViewById(R.id.list_photo);
        image_back= (ImageView) findViewById(R.id.image_back);
        et_homework= (EditText) findViewById(R.id.et_homework);
        rl_interview= (RelativeLayout) findViewById(R.id.rl_interview);
        rl_class= (RelativeLayout) findViewById(R.id.rl_class);
        relative_photo= (RelativeLayout) findViewById(R.id.relative_photo);
        image_photo= (ImageView) findViewById(R.id.image_photo);
        image_setting= (ImageView) findViewById(R.id.image_setting);
        tv_xin1 = (TextView)findViewById(R.id.tv_xin1);
        tv_xin2 = (TextView)findViewById(R.id.tv_xin2);
        tv_xin3 = (TextView)findViewById(R.id.tv_xin3);
        tv_xin4 = (TextView)findViewById(R.id.tv_xin4);
        tv_xin5 = (TextView)findViewById(R.id.tv_xin5);
        iv_xin = (ImageView)findViewById(R.id.iv_xin);
        tv_fenshu = (TextView)findViewById(R.id.tv_fenshu);
        tv_jibie = (TextView)findViewById(R.id.tv_jibie);

    }

    @Override
    protected void initData() {
        // activity and context both hold this instance; activity feeds the layout helpers and
        // context feeds the adapter and toasts.
        activity = this;
        context=this;
        userId= SharedPrefer.getUserId();
        listBit=new ArrayList<>();
        // The intent must carry extras, or getExtras returns null and these calls throw; type 1
        // shows the interview panel and type 2 the class panel.
        type = getIntent().getExtras().getInt("type");//获取是导师的类型
        list=getIntent().getExtras().getStringArrayList("list");//接收图片列表
        videoPathOld=getIntent().getExtras().getString("path");//接收视频路径
        orderId=getIntent().getExtras().getInt("orderId");//接收订单ID
        title=getIntent().getExtras().getString("title");//接收视频标题
        if (type==1){
            rl_interview.setVisibility(View.VISIBLE);
            rl_class.setVisibility(View.GONE);
        }else if (type==2){
            rl_interview.setVisibility(View.GONE);
            rl_class.setVisibility(View.VISIBLE);
        }
        //按屏幕适配图片列表和预览图的尺寸
        SystemUtils.getAdaptationWidth(146,list_photo,activity);
        SystemUtils.getAdaptationHeight(503,relative_photo,activity);
        SystemUtils.getAdaptationWidth(524,image_photo,activity);
        SystemUtils.getAdaptationHeight(503,image_photo,activity);
        SystemUtils.getAdaptationWidth(524,image_setting,activity);
        // The new names join the done folder, a "cv_" or "ci_" prefix, the user id and a suffix
        // from FileUtils, so each user's files get their own names.
        videoPath = FileUtils.getDoneVideoPath() + File.separator + "cv_" + userId + FileUtils.newOutgoingFilePath();
        picPath=FileUtils.getDonePicPath() + File.separator + "ci_" + userId + FileUtils.newOutgoingPicFilePath();
        try {
            // If the move throws, the exception is only logged and videoPath may not exist; later
            // reads of it fall into their own catch blocks.
            Files.move(new File(videoPathOld),new File(videoPath));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Exactly eight images are decoded, so list must hold at least eight paths or get throws
        // IndexOutOfBoundsException; listBit keeps the same order as list.
        for(int i=0;i<8;i++){
            Bitmap bitmap = ImageUtils.getLocalBitmap(list.get(i));//通过图片路径获取Bitmap
            listBit.add(bitmap);
        }
        // The upload button is handed to the adapter; on upload its tag is read as an index into
        // list, and 0 is used when it has no tag.
        fabuImageAdapter=new FabuImageAdapter(context,listBit,btn_upload,et_homework,image_photo);
        list_photo.setAdapter(fabuImageAdapter);
        // The preview starts on the first image, matching the default index 0.
        image_photo.setImageBitmap(listBit.get(0));

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void viewSetAdapter() {
    }

    @Override
    protected void widgetClick() {
        /**
         * SeekBar的三个响应事件
         * onProgressChanged 进度发生改变时；
         * onStartTrackingTouch 开始滑动；
         * onStopTrackingTouch 滑动结束
         */
        sb_fenshu.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The score goes through the handler as message 6 rather than updating the views
                // here.
                Message message = new Message();
                Bundle bundle = new Bundle();
                // Float division keeps the fraction; for example progress 37 of max 50 gives 0.74,
                // so result is 74 and the shown score becomes 26.
                float pro = seekBar.getProgress();
                float num = seekBar.getMax();
                int result=(int)(pro/num *(100));
                bundle.putInt("key",result);
                message.setData(bundle);
                message.what=6;
                handler.sendMessage(message);
            }
        });

        /**
         * 点击上传按钮
         */
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no valid user, the login prompt replaces the upload and nothing below runs.
                if(Utils.checkUserIdIsInValid()){//判断用户ID是否无效
                    setAlertDialog();
                }else {
                    // A button without a tag uploads the first image as cover.
                    if (v.getTag()==null){
                        position1 =0;
                    }else {
                        position1 =(Integer)v.getTag();
                    }

                    // The chosen image is scaled down and written as a JPEG at quality 90 to
                    // picPath, replacing any earlier cover from a previous click.
                    Bitmap bitmap1= ImageUtils.compressImageFromFile(list.get(position1));//按比例缩小图片并返回Bitmap
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(picPath);//保存到本地地址  picPath文件存放的地址
                        bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();//强刷方法
                        fos.close();
                        // The file is reopened only to log its size; for a local file available()
                        // gives the bytes left to read, here the whole file.
                        FileInputStream fis=new FileInputStream(picPath);
                        Log.i(TAG, "picSize=="+fis.available());
                        fis.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Splitting on "/" keeps only the file name as the object key; for example
                    // "dir/sub/name" gives "name".
                    String[] key1=videoPath.split("/");
                    String[] key2=picPath.split("/");
                    url = key1[key1.length-1];
                    // Parsing a plain path keeps it as the URI's path, which the upload methods
                    // read back with getPath.
                    uri = Uri.parse(videoPath);
                    photoUrl = key2[key2.length-1];
                    photoUri=Uri.parse(picPath);
                    /**
                     * 通过MediaMetadataRetriever获取一系列文件信息。
                     */
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();//视频处理类
                        retriever.setDataSource(videoPath);
                        // Duration comes back in milliseconds as text, for example "65400", which
                        // gives 65 seconds; a null value makes Integer.valueOf throw
                        // NumberFormatException, which is caught below as an
                        // IllegalArgumentException.
                        String videoTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        videoSecond = Integer.valueOf(videoTime) / 1000;
                        FileInputStream fis=new FileInputStream(videoPath);
                        // Byte count of the video, sent as "number" to the server.
                        size = fis.available();
                        fis.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    // Type 2 needs homework text before anything is uploaded; type 1 goes straight
                    // to the token request.
                    if (type==2){
                        if (et_homework.getText().toString().length()==0||et_homework.getText().toString()==null){
                            Utils.shortToast(context,"输入内容不能为空");
                        }else {
                            getAliyunTokenFromServer();//获取阿里云的Token
                        }
                    }
                    else {
                        getAliyunTokenFromServer();//获取阿里云的Token
                    }

                }
            }
        });


        /**
         * 给一个视频预览的点击事件
         */
        text_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview opens the moved file, not the original path.
                Intent intent = new Intent(UploadTeacherVideoActivity.this,VideoScanActivity.class);
                intent.putExtra("videoPath",videoPath);
                startActivity(intent);
            }
        });

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_xin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each star view sets its own rating and icon; only the type 2 post sends this
                // value.
                xinfenshu = 1;
                iv_xin.setImageResource(R.mipmap.course1);
            }
        });

        tv_xin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xinfenshu = 2;
                iv_xin.setImageResource(R.mipmap.course2);
            }
        });

        tv_xin3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xinfenshu = 3;
                iv_xin.setImageResource(R.mipmap.course3);
            }
        });

        tv_xin4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xinfenshu = 4;
                iv_xin.setImageResource(R.mipmap.course4);
            }
        });

        tv_xin5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xinfenshu = 5;
                iv_xin.setImageResource(R.mipmap.course5);
            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Before each event is dispatched, the list's parent is told not to intercept touches, so
        // gestures inside the screen are not taken over by that parent.
        list_photo.getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }





    /**
     * 获取阿里云的Token并初始化Aliyun
     */
    private void getAliyunTokenFromServer() {
        Log.i(TAG, "getAliyunTokenFromServer");
        // The dialog is shown before the request, and both failure paths below dismiss it.
        setProgressDialog("上传视频中，请稍候...");
        // The token request sends an empty JSON body.
        HttpUtils.postRequest("appInit/aliyunUploadToken",new JSONObject(),new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e(TAG, "error获取token："+errorResponse);
                Utils.shortToast(UploadTeacherVideoActivity.this,"你的网络不给力噢");
                if (mProgressDialog!=null){
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, "response获取token:"+response.optInt("result"));
                // A result of 100 marks success, the same code the server posts check.
                if (response.optInt("result")==100){
                    String accessKeyId = response.optString("accessKeyId");
                    String securityToken=response.optString("securityToken");
                    String expiration = response.optString("expiration");
                    String accessKeySecret=response.optString("accessKeySecret");
                    bucket =response.optString("bucket");
                    //实例化OSSClient
                    initAliYun(accessKeyId,securityToken,expiration,accessKeySecret,bucket);
                }else {
                    if (mProgressDialog!=null){
                        mProgressDialog.dismiss();
                    }
                    // Other result codes are handed to HttpUtils.handleCode after the dialog is
                    // closed.
                    HttpUtils.handleCode(response.optInt("result"),UploadTeacherVideoActivity.this,response);
                }

            }
        });
    }

    /**
     * 初始化Aliyun获取实例化OSS
     * 先获取Token
     */
    private void initAliYun(final String accessKeyId, final String securityToken, final String expiration, final String accessKeySecret, String bucket) {
        Log.i(TAG, "initAliYun");
        String endpoint = "https://oss-cn-beijing.aliyuncs.com";
        // Each call returns a token built from the same four captured strings; nothing here
        // fetches new ones, so the upload relies on the expiration the server gave.
        OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken,expiration);
            }
        };
        //该配置类如果不设置，会有默认配置
        ClientConfiguration conf = new ClientConfiguration();
        // Connection timeout of 7000 milliseconds; other settings stay at their defaults.
        conf.setConnectionTimeout(7000);
        // The client is stored in the field and the video upload starts at once.
        oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
        uploadVideoToAliYun(bucket,oss);
    }

    private void uploadVideoToAliYun(final String bucket, final OSS oss) {
        Log.i(TAG, "uploadVideoToAliYun");
                //指定Bucket名字和指定Object的名字
                PutObjectRequest put = new PutObjectRequest(bucket, url, uri.getPath());
                Log.i(TAG, "bucket=="+bucket+",objectKey=="+url+",filePath=="+uri.getPath());
                ObjectMetadata metadata = new ObjectMetadata();
                metadata.setContentType("video/mp4");//声明文件内容。我们上传的是视频，所以为视频。
                try {
                    // If the file cannot be opened, the content length stays unset and the
                    // exception is only logged.
                    metadata.setContentLength(new FileInputStream(uri.getPath()).available());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                put.setMetadata(metadata);
                put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        Message msg = Message.obtain();
                        // Percentage of bytes sent; for example 3,000,000 of 12,000,000 gives 25.
                        msg.arg1 = (int)((currentSize/(double)totalSize)*100);
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }

                });
                //异步上传时，可以设置进度回调，也可以不设置
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        Log.i("UploadTeacherVideoActivity", "code:" + result.getStatusCode());
                        Log.i("UploadTeacherVideoActivity", "key:" + request.getObjectKey());
                        Log.i("UploadTeacherVideoActivity", "size:" + request.getMetadata().getContentLength());//请求中声明的文件长度
                        videoKey=request.getObjectKey();//可以获取上传后的objectKey
                        // Length declared in the request metadata, read back to decide what to do
                        // next.
                        long kal = request.getMetadata().getContentLength();
                        // The callback runs off the main thread. Any status other than 200 is
                        // reported through handler message 5, which closes the dialog.
                        if (result.getStatusCode()!=200){
                            handler.sendEmptyMessage(5);
                        }else {
                            // A declared length of 0 or less makes the video upload run again with
                            // the same bucket and client; a positive length moves on to the image
                            // through message 3.
                            if (kal<=0){
                                uploadVideoToAliYun(bucket,oss);
                            }else {
                                Message msg = Message.obtain();
                                msg.what=3;
                                handler.sendMessage(msg);
                            }
                        }
                    }

                    @Override
                    // 请求异常
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // Local errors such as network failures and server errors each post
                        // message 5, which closes the dialog and shows the retry toast.
                        if (clientException != null) {
                            // 本地异常如网络异常等
                            Log.e("UploadTeacherVideoActivity", "e==" + clientException.getMessage());
                            Message msg= Message.obtain();
                            msg.what=5;
                            handler.sendMessage(msg);
                        }
                        if (serviceException != null) {
                            // 服务异常
                            Log.e("UploadTeacherVideoActivity", "errorCode==" + serviceException.getErrorCode());
                            Log.e("UploadTeacherVideoActivity", "requestId==" + serviceException.getRequestId());
                            Log.e("UploadTeacherVideoActivity", "hostId==" + serviceException.getHostId());
                            Log.e("UploadTeacherVideoActivity", "rawMessage==" + serviceException .getRawMessage());
                            Message msg= Message.obtain();
                            msg.what=5;
                            handler.sendMessage(msg);
                        }
                    }
                });

    }

    /**
     * 上传图片
     */
    private void uploadPicToAliYun(final String bucket, final OSS oss) {
        Log.i(TAG, "uploadPicToAliYun");
        // The video dialog is closed before setProgressDialog overwrites the field with the image
        // dialog.
        mProgressDialog.dismiss();
        setProgressDialog("上传图片中，请稍候...");
                //指定Bucket名字和指定Object的名字
                PutObjectRequest put = new PutObjectRequest(bucket, photoUrl,photoUri.getPath());
                Log.i(TAG, "bucket=="+bucket+",objectKey=="+photoUrl+",filePath=="+photoUri.getPath());
                ObjectMetadata metadata = new ObjectMetadata();
                // Matches the JPEG that the upload click writes to picPath.
                metadata.setContentType("image/jpeg");
                try {
                    metadata.setContentLength(new FileInputStream(photoUri.getPath()).available());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                put.setMetadata(metadata);
                put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        Message msg = Message.obtain();
                        msg.arg1 = (int)((currentSize/(double)totalSize)*100);
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }

                });
                //异步上传时，可以设置进度回调，也可以不设置进度回调。
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        Log.i("UploadTeacherVideoActivity", "codePic:" + result.getStatusCode());
                        Log.i("UploadTeacherVideoActivity", "keyPic:" + request.getObjectKey());
                        Log.i("UploadTeacherVideoActivity", "sizePic:" + request.getMetadata().getContentLength());
                        picKey=request.getObjectKey();
                        long kal = request.getMetadata().getContentLength();
                        if (result.getStatusCode()!=200){
                            handler.sendEmptyMessage(5);
                        }else {
                            // A declared length of 0 or less uploads the cover again; otherwise
                            // message 4 starts the server post for the current type.
                            if (kal<=0){
                                uploadPicToAliYun(bucket,oss);
                            }else {
                                Message msg = Message.obtain();
                                msg.what=4;
                                handler.sendMessage(msg);
                            }
                        }
                    }

                    @Override
                    // 请求异常
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        if (clientException != null) {
                            // 本地异常如网络异常等
                            clientException.printStackTrace();
                            Message msg= Message.obtain();
                            msg.what=5;
                            handler.sendMessage(msg);
                        }
                        if (serviceException != null) {
                            // 服务异常
                            Log.e("UploadTeacherVideoActivity", "errorCode==" + serviceException.getErrorCode());
                            Log.e("UploadTeacherVideoActivity", "requestId==" + serviceException.getRequestId());
                            Log.e("UploadTeacherVideoActivity", "hostId==" + serviceException.getHostId());
                            Log.e("UploadTeacherVideoActivity", "rawMessage==" + serviceException.getRawMessage());
                            Message msg= Message.obtain();
                            msg.what=5;
                            handler.sendMessage(msg);
                        }
                    }
                });

    }

    /**
     * 将视频信息传给服务器
     */
    private void sendPicVideoToServer() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Payload for type 1: order id, title, both object keys, duration in seconds, byte
            // size, and the seek bar score under "type".
            jsonObject.put("id",orderId);
            jsonObject.put("title",title);//接收标题
            jsonObject.put("uri",videoKey);
            jsonObject.put("photoUri",picKey);
            jsonObject.put("num",videoSecond);
            jsonObject.put("number",size);
            jsonObject.put("type",fenshu);
            // The size is logged in kilobytes, for example 2,048,000 bytes shows as 2000.
            Log.e(TAG, orderId+" "+picKey+" "+ videoKey+" "+title+" "+videoSecond+" "+size/1024);
            // Type 1 posts to appTeacher/kaoComment.
            HttpUtils.postRequest("appTeacher/kaoComment",jsonObject,new JsonHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e(TAG, "上传视频error"+errorResponse);
                    Utils.shortToast(UploadTeacherVideoActivity.this,"你的网络不给力噢");
                    Message msg = Message.obtain();
                    msg.what = 7;
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, "success上传视频:"+response);
                    // The dialog closes before the result is checked, so both branches below start
                    // with it dismissed.
                    mProgressDialog.dismiss();//请求完成，关闭进度条
                    if (response.optInt("result")==100){
                        // On success the order screen opens and this activity finishes, so going
                        // back does not return to this upload.
                        Intent intent = new Intent(UploadTeacherVideoActivity.this,TeacherCommentOrderActivity.class);
                        startActivity(intent);
                        finish();
                        Utils.shortToast(UploadTeacherVideoActivity.this,"上传成功");
                        //上传完成后清除本地的视频文件缓存
                        String videoPath= Environment.getExternalStorageDirectory()+ File.separator+"Android"+File.separator+"data"+File.separator+"com.mivarex"+File.separator+"files"+File.separator+"teltaro_workspace";
                        File file = new File(videoPath);
                        DeleteCache.delete(file);
                        DeleteCache.cleanExternalCache(UploadTeacherVideoActivity.this);
                    }else {
                        HttpUtils.handleCode(response.optInt("result"),UploadTeacherVideoActivity.this,response);
                        Message msg = Message.obtain();
                        msg.what = 7;
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将视频信息传给服务器
     */
    private void sendPicVideoToServer2() {
        // The text was checked to be non-empty on the upload click before the chain started.
        String content = et_homework.getText().toString();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",orderId);
            jsonObject.put("title",title);//接收标题
            jsonObject.put("uri",videoKey);
            jsonObject.put("photoUri",picKey);
            jsonObject.put("num",videoSecond);
            jsonObject.put("number",size);
            // Type 2 sends the star rating under "type", 0 if no star was tapped, together with
            // the homework text.
            jsonObject.put("type",xinfenshu);
            jsonObject.put("content",content);
            // Type 2 posts to appTeacher/courseComment; the success and failure handling matches
            // type 1 except that the toast comes before navigation.
            HttpUtils.postRequest("appTeacher/courseComment",jsonObject,new JsonHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e(TAG, "error上传视频2:"+errorResponse);
                    Utils.shortToast(UploadTeacherVideoActivity.this,"你的网络不给力噢");
                    Message msg = Message.obtain();
                    msg.what = 7;
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, "success上传视频2:"+response);
                    mProgressDialog.dismiss();//请求完成，关闭进度条
                    if (response.optInt("result")==100){
                        Utils.shortToast(UploadTeacherVideoActivity.this,"上传成功");
                        Intent intent = new Intent();
                        intent.setClass(UploadTeacherVideoActivity.this, TeacherCommentOrderActivity.class);
                        startActivity(intent);
                        finish();
                        //上传完成后清除本地的视频文件缓存
                        String videoPath= Environment.getExternalStorageDirectory()+ File.separator+"Android"+File.separator+"data"+File.separator+"com.mivarex"+File.separator+"files"+File.separator+"teltaro_workspace";
                        File file = new File(videoPath);
                        DeleteCache.delete(file);
                        DeleteCache.cleanExternalCache(UploadTeacherVideoActivity.this);
                    }else {
                        HttpUtils.handleCode(response.optInt("result"),UploadTeacherVideoActivity.this,response);
                        // Message 7 only closes the dialog; handleCode has already dealt with the
                        // result code.
                        Message msg = Message.obtain();
                        msg.what = 7;
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * This prompt is shown when no valid user is set. Confirming opens login and stores the
     * moved video path and all image paths.
     */
    private void setAlertDialog() {
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("是否需要登录？")
                .setContentText("登录之后才能发布视频")
                .setCancelText("否")
                .setConfirmText("是")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        sDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        //打开登录界面
                        Intent intent = new Intent(UploadTeacherVideoActivity.this, LoginActivity.class);
                        // This activity is not finished, so it stays below the login screen.
                        startActivity(intent);

                        // The stored video path is the moved one, since initData has already run
                        // the move.
                        SharedPrefer.saveVideoPath(videoPath);
                        StringBuilder s1 = new StringBuilder();
                        // Paths are joined with a trailing space each; for example two paths "a"
                        // and "b" are saved as "a b ".
                        for (int i=0;i<list.size();i++){
                            s1.append(list.get(i)+" ");
                        }
                        SharedPrefer.savePicPath(s1.toString());

                    }
                })
                .show();
    }
}
