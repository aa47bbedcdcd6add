/*
 * Runs the screen that publishes a recorded video to one activity. It moves the video into an
 * upload folder, shows eight local images as cover choices, and on release compresses the chosen
 * cover to JPEG and reads the video's duration and byte size. Once the title passes its checks, an
 * upload chain starts: fetch temporary storage credentials from the server, upload the video to
 * Aliyun OSS, upload the cover, post both object keys with the metadata, then open the video
 * detail page. Background callbacks post numbered messages to the handler, which runs each next
 * step on the main thread. onClick must fill the path, key, duration and size fields before the
 * chain reads them.
 */
package com.mivarex.activity.huodong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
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
import com.mivarex.activity.video.VideoScanActivity;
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

//发布活动视频
public class FaBuActivityVideoActivity  extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "FaBuActivityVideoActivity";
    private ImageView image_back,image_setting,image_photo;
    private RelativeLayout relative_photo;
    private Activity activity;
    private Button btn_release;
    private TextView text_scan;
    private ListView list_photo;
    private EditText edit_title;
    private FabuImageAdapter adapter;
    private List<String>list,list1;
    private List<Bitmap>listBit;
    private Context context;
    private Uri uri,photoUri;
    /**
     * url and photoUrl are the object keys sent to OSS, taken as the last path segment of
     * videoPath and picPath. videoKey and picKey are the keys read back from the finished upload
     * requests and later posted to the server.
     */
    private String videoPath,picPath,url,videoKey,picKey;
    private String photoUrl;
    private String videoPathOld,bucket,userId;
    private OSS oss;
    /**
     * intentType picks how initData reads the intent. videoSecond and size are filled in onClick
     * and sent by sendPicVideoToServer. position1 is the index into list of the image used as the
     * cover.
     */
    private int intentType,videoSecond,activityId,size,position1;
    private String picIntent;
    private ProgressDialog mProgressDialog;
    /**
     * Reuses the single dialog created in initData. It resets the dialog to a 0–100 horizontal bar
     * that cannot be cancelled, so each upload stage starts from zero with its own message.
     */
    private void setProgressDialog(String str){
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage(str);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
    }
    @Override
    protected void setView() {
        setContentView(R.layout.activity_fabuvideo);
    }

    @Override
    protected void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        btn_release = (Button) findViewById(R.id.btn_release);
        text_scan = (TextView) findViewById(R.id.text_scan);
        list_photo = (ListView) findViewById(R.id.list_photo);
        image_setting = (ImageView) findViewById(R.id.image_setting);
        relative_photo = (RelativeLayout) findViewById(R.id.relative_photo);
        image_photo = (ImageView) findViewById(R.id.image_photo);
        edit_title = (EditText) findViewById(R.id.edit_title);
    }

    @Override
    protected void initData() {
        // Created here because setProgressDialog and the handler call methods on it directly, so
        // they depend on initData having run first.
        mProgressDialog = new ProgressDialog(this);
        userId = SharedPrefer.getUserId();
        context = this;
        activity = this;
        listBit = new ArrayList<>();
        list1 = new ArrayList<>();
        //接收数据
        Intent intent = getIntent();
        // Set to 1, so the "list" string-array extra and the "path" extra are read below.
        intentType = 1;
        activityId = intent.getIntExtra("activityId",0);
        Log.i(TAG, "activityId=="+activityId);

        if(intentType==1){
            // list holds local image file paths. Later code indexes it up to position 7 and by the
            // release button's tag.
            list = intent.getExtras().getStringArrayList("list");

            videoPathOld = intent.getStringExtra("path");
        }else if(intentType==0){

            picIntent = intent.getStringExtra("picUri");
            String []pic = picIntent.split(" ");
            for(int i=0;i<pic.length;i++){
                list1.add(pic[i]);
            }
            list = list1;
            videoPathOld = intent.getStringExtra("videoUri");

        }
        //进行适配
        SystemUtils.getAdaptationWidth(146, list_photo, activity);
        SystemUtils.getAdaptationHeight(503, relative_photo, activity);
        SystemUtils.getAdaptationWidth(524, image_photo, activity);
        SystemUtils.getAdaptationHeight(503, image_photo, activity);
        SystemUtils.getAdaptationWidth(524, image_setting, activity);

        //创建视频路径和图片路径
         /*上传视频路径*/
        videoPath  = FileUtils.getDoneVideoPath()+ File.separator +"cv_"+ userId + FileUtils.newOutgoingFilePath();

        /*上传图片路径*/
        picPath = FileUtils.getDonePicPath()+File.separator+"ci_"+ userId + FileUtils.newOutgoingPicFilePath();


        //把视频文件移动到上传路径
        File fileOld = new File(videoPathOld);
        File fileNew = new File(videoPath);
        // Guava's move renames or copies the recorded file to videoPath. If it throws, the trace
        // is printed and the screen carries on, and the preview, duration read and upload all use
        // videoPath.
        try {
            Files.move(fileOld,fileNew);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Decodes exactly the first eight paths in list. With fewer than eight entries, list.get
        // throws IndexOutOfBoundsException and the screen fails during initData.
        for(int i=0;i<8;i++){
            Bitmap bitmap = ImageUtils.getLocalBitmap(list.get(i));
            listBit.add(bitmap);
        }
        // The adapter receives the bitmaps together with the release button, title field and
        // preview image. The preview starts on the first bitmap.
        adapter = new FabuImageAdapter(context,listBit,btn_release,edit_title,image_photo);
        list_photo.setAdapter(adapter);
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
        image_back.setOnClickListener(this);
        btn_release.setOnClickListener(this);
        text_scan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The three click cases are: back asks for confirmation, scan previews the moved video,
        // and release validates the input and starts the upload chain.
        switch (v.getId()){
            case R.id.image_back:
                // "是" finishes the screen without uploading, and "否" only closes the dialog.
                // onBackPressed shows the same choice.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("是否要放弃上传？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create();
                builder.show();
                break;
            case R.id.text_scan:
                Intent intent = new Intent(context,VideoScanActivity.class);
                // Passes the moved path, not the original one, because the file no longer exists
                // at videoPathOld after initData.
                intent.putExtra("videoPath",videoPath);
                startActivity(intent);
                break;
            case R.id.btn_release:
                // When the stored user id is invalid, the login prompt is shown instead and
                // nothing is uploaded.
                if(Utils.checkUserIdIsInValid()){
                    setAlertDialog();
                }else{
                        // An Integer tag on the button selects the cover as an index into list.
                        // With no tag, the first image is used.
                        if (v.getTag() == null) {
                            position1 = 0;
                        } else {
                            position1 = (int)v.getTag();
                        }
                        // The chosen image is recompressed, then written as a JPEG at quality 90
                        // to picPath. Any earlier file there is overwritten. The logged size is
                        // only for diagnostics.
                        Bitmap bitmap = ImageUtils.compressImageFromFile(list.get(position1));
                        try {
                            FileOutputStream fos = new FileOutputStream(picPath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                            fos.close();
                            FileInputStream fis = new FileInputStream(picPath);
                            Log.i(TAG, "picSize==" + fis.available());
                            fis.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        //获取随机文件名
                        String [] key1 = videoPath.split("/");
                        // The last segment after "/" becomes the object key. For example,
                        // "a/b/c.mp4" splits into [a, b, c.mp4], so c.mp4 is used. The parsed Uris
                        // are kept only so the upload methods can call getPath on them.
                        String [] key2 = picPath.split("/");

                        //获取视频路径uri
                        url = key1[key1.length-1];
                        uri = Uri.parse(videoPath);
                        photoUrl = key2[key2.length-1];
                        photoUri = Uri.parse(picPath);

                        //获取视频时长videoSecond
                        try {
                            // Duration and size are read before any network call, so the values
                            // posted at the end describe the moved file. If a read throws, the
                            // fields keep their earlier values.
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(videoPath);
                            String videoTime = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                            // The duration metadata is in milliseconds, and integer division
                            // truncates it. For example, "12500" gives 12 seconds. A null or
                            // non-numeric value throws NumberFormatException, which the last
                            // catch block below handles.
                            videoSecond = Integer.valueOf(videoTime) / 1000;
                            // available() on a freshly opened local file stream is taken as the
                            // file's length in bytes. It is posted as "number".
                            FileInputStream fis = new FileInputStream(videoPath);
                            size = fis.available();//size精确到b
                            fis.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                        //处理标题
                        if (!"".equals(edit_title.getText().toString().trim()) && edit_title.getText().toString() != null) {
                            // The first check trims, but this length check counts the untrimmed
                            // text. So "  ab" passes with length 4, while "ab" triggers the
                            // three-character toast.
                            if(edit_title.getText().length()<3){
                                Utils.shortToast(context, "标题不得少于3个字符");
                            }else{
                                // This is the only entry into the upload chain. Every later step
                                // is reached through callbacks and handler messages.
                                getAliyunTokenFromServer();
                            }
                        } else {
                            Utils.shortToast(context, "请输入作品名称");
                        }
                }
                break;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every touch event before normal dispatch. It asks the list's parent not to
        // intercept, so gestures that start anywhere on the screen are not taken by the parent's
        // scrolling.
        list_photo.getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }



    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否要放弃上传？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
        builder.show();
    }

    //获取阿里云Token
    private void getAliyunTokenFromServer() {
        Log.i(TAG, "getAliyunTokenFromServer");

        // The dialog is shown before the request, so every failure path below dismisses it.
        // Otherwise the non-cancelable dialog would stay on screen.
        setProgressDialog("上传视频中，请稍候...");
        // Posts an empty JSON body. The server answers with temporary credentials and the bucket
        // name.
        HttpUtils.postRequest("appInit/aliyunUploadToken", new JSONObject(), new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e(TAG, "error获取token：" + errorResponse);
                Utils.shortToast(context, "你的网络不给力喔");
                if(mProgressDialog!=null){
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, "response获取token:" + response.optInt("result"));
                // A result of 100 means success. Any other code is passed to HttpUtils.handleCode
                // after the dialog closes.
                if(response.optInt("result")==100){
                    String accessKeyId = response.optString("accessKeyId");
                    String securityToken = response.optString("securityToken");
                    String expiration = response.optString("expiration");
                    String accessKeySecret = response.optString("accessKeySecret");
                    // Stored in the field because uploadPicToAliYun is later called from the
                    // handler with the field value, not with this local string.
                    bucket = response.optString("bucket");

                    initAliYun(accessKeyId,securityToken,expiration,accessKeySecret,bucket);
                }else{
                    if(mProgressDialog!=null){
                        mProgressDialog.dismiss();
                    }
                    HttpUtils.handleCode(response.optInt("result"), context, response);
                }
            }
        });
    }
    //初始化阿里云上传服务
    private void initAliYun(final String accessKeyId , final String securityToken, final String expiration, final String accessKeySecret,String bucket) {
        Log.i(TAG, "initAliYun");

        String endpoint = "https://oss-cn-beijing.aliyuncs.com";
        // Every call to getFederationToken returns the same credentials captured from this one
        // server response. A new token is fetched only when the user presses release again.
        OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
            }
        };


        ClientConfiguration conf = new ClientConfiguration();
        // The connection timeout is set in milliseconds, here 7 seconds. The other client settings
        // keep the SDK defaults.
        conf.setConnectionTimeout(7 * 1000); // 连接超时

        // The client is kept in the oss field so the handler can pass it to the cover upload after
        // the video finishes.
        oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
        uploadVideoToAliYun(bucket, oss);
    }
    /**
     * 将视频上传到阿里云服务器
     */
    private void uploadVideoToAliYun(String bucket, OSS oss) {
        Log.i(TAG, "uploadVideoToAliYun");

        // Uploads the file at uri.getPath(), which is videoPath, under object key url in the given
        // bucket.
        PutObjectRequest put = new PutObjectRequest(bucket, url, uri.getPath());
        Log.i(TAG, "bucket==" + bucket + ",objectKey==" + url + ",filePath==" + uri.getPath());
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("video/mp4");
        try {
            // Content length comes from available() on a new stream. If opening fails, the
            // metadata keeps no explicit length.
            metadata.setContentLength(new FileInputStream(uri.getPath()).available());
        } catch (IOException e) {
            e.printStackTrace();
        }
        put.setMetadata(metadata);
        // Progress callbacks arrive off the main thread, so they only post message 1 and the
        // handler updates the dialog.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                Message msg = Message.obtain();
                // Converts to a whole percentage in double arithmetic to avoid integer division.
                // For example, 512 of 2048 bytes gives 0.25 × 100 = 25.
                msg.arg1 = (int)((double)currentSize/totalSize*100);
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });

        // 异步上传
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.i(TAG, "code:" + result.getStatusCode());
                Log.i(TAG, "key:" + request.getObjectKey());
                Log.i(TAG, "size:" + request.getMetadata().getContentLength());
                // The key is recorded before the checks, so a retry overwrites it with the same
                // key.
                videoKey = request.getObjectKey();
                long videoSize = request.getMetadata().getContentLength();
                // A non-200 status posts failure code 5. A content length of zero or less restarts
                // this upload with the same request settings. Otherwise message 3 moves on to the
                // cover.
                if(result.getStatusCode()!=200){
                    handler.sendEmptyMessage(5);
                }else if(videoSize<=0){
                    uploadVideoToAliYun(bucket,oss);
                }else{
                    Message msg = Message.obtain();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }


            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    Log.e(TAG, "e==" + clientExcepion.getMessage());
                    // Each non-null exception posts its own failure message. If both are set, the
                    // handler dismisses and toasts twice.
                    Message msg = Message.obtain();
                    msg.what = 5;
                    handler.sendMessage(msg);
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e(TAG, "errorCode==" + serviceException.getErrorCode());
                    Log.e(TAG, "requestId==" + serviceException.getRequestId());
                    Log.e(TAG, "hostId==" + serviceException.getHostId());
                    Log.e(TAG, "rawMessage==" + serviceException.getRawMessage());
                    Message msg = Message.obtain();
                    msg.what = 5;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 将图片上传到阿里云服务器
     */
    private void uploadPicToAliYun(String bucket, OSS oss) {
        Log.i(TAG, "uploadPicToAliYun");
        // Runs on the main thread from message 3. Closing and reopening the dialog swaps in the
        // cover message and resets the bar to 0.
        mProgressDialog.dismiss();
        setProgressDialog("上传图片中，请稍候...");
        // Uploads the JPEG written in onClick under key photoUrl in the same bucket.
        PutObjectRequest put1 = new PutObjectRequest(bucket, photoUrl, photoUri.getPath());
        Log.i(TAG, "bucket==" + bucket + ",objectKey==" + photoUrl + ",filePath==" + photoUri.getPath());
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("image/jpeg");
        try {
            metadata.setContentLength(new FileInputStream(photoUri.getPath()).available());
        } catch (IOException e) {
            e.printStackTrace();
        }
        put1.setMetadata(metadata);
        put1.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                Message msg = Message.obtain();
                msg.arg1 = (int)((double)currentSize/totalSize*100);
                // The cover upload uses code 2, but the handler treats codes 1 and 2 the same way.
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });

        // 异步上传
        oss.asyncPutObject(put1, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.i(TAG, "codePic:" + result.getStatusCode());
                Log.i(TAG, "keyPic:" + request.getObjectKey());
                Log.i(TAG, "sizePic:" + request.getMetadata().getContentLength());
                picKey = request.getObjectKey();
                long PicSize = request.getMetadata().getContentLength();
                // Mirrors the video upload's checks. A non-200 status fails with 5, a non-positive
                // length retries the cover upload, and success posts 4 to notify the server.
                if(result.getStatusCode()!=200){
                    handler.sendEmptyMessage(5);
                }else if(PicSize<=0){
                    uploadPicToAliYun(bucket,oss);
                }else{
                    Message msg = Message.obtain();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 5;
                    handler.sendMessage(msg);
                }
                // As with the video, each exception type posts its own code 5. The dialog is
                // closed by the handler, not here.
                if (serviceException != null) {
                    // 服务异常
                    Log.e(TAG, "errorCode==" + serviceException.getErrorCode());
                    Log.e(TAG, "requestId==" + serviceException.getRequestId());
                    Log.e(TAG, "hostId==" + serviceException.getHostId());
                    Log.e(TAG, "rawMessage==" + serviceException.getRawMessage());
                    Message msg = Message.obtain();
                    msg.what = 5;
                    handler.sendMessage(msg);
                }
            }
        });

    }
    /**
     * 将Key上传到服务器
     */
    private void sendPicVideoToServer() {
        // The dialog is closed before the final request, so no progress is shown while the server
        // records the video.
        mProgressDialog.dismiss();
        String title = edit_title.getText().toString().trim();
            try {
                // The payload sends id as the activity id, title as the trimmed title, uri and
                // photoUri as the two OSS keys, num as the duration in whole seconds, and number
                // as the size in bytes.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id",activityId);
                jsonObject.put("title",title);
                jsonObject.put("uri",videoKey);
                jsonObject.put("photoUri",picKey);
                jsonObject.put("num",videoSecond);
                jsonObject.put("number",size);
                // Logs the size in KB using integer division. For example, 5000 bytes logs as 4.
                Log.e(TAG,userId+" "+picKey+" "+videoKey+" "+title+" "+videoSecond+" "+(size/1024));
                HttpUtils.postRequest("appActivity/addVideo", jsonObject, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Log.e(TAG, "上传视频error" + errorResponse);
                        Utils.shortToast(context, "你的网络不给力喔");
                        Message msg = Message.obtain();
                        msg.what = 6;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i(TAG, "success上传视频:" + response);
                        mProgressDialog.dismiss();
                        // On result 100, the screen opens the detail page for the returned videoId
                        // and finishes. It then deletes the local workspace folder under the app's
                        // external files directory and clears the external cache.
                        if(response.optInt("result")==100){
                            int videoId = response.optInt("videoId");
                            Intent intent = new Intent(FaBuActivityVideoActivity.this,VideoDetailHuoDongActivity.class);
                            intent.putExtra("videoId",videoId);
                            startActivity(intent);
                            finish();
                            Utils.shortToast(context,"上传成功");
                            String cachePath = Environment.getExternalStorageDirectory() + File.separator + "Android"
                                    + File.separator + "data" + File.separator + "com.mivarex" + File.separator
                                    + "files" + File.separator + "teltaro_workspace";
                            File file = new File(cachePath);
                            DeleteCache.delete(file);
                            DeleteCache.cleanExternalCache(FaBuActivityVideoActivity.this);

                        }else{
                            // Any other result code is handled by HttpUtils.handleCode. Message 6
                            // then only closes the dialog, and the user stays on this screen and
                            // can press release again.
                            HttpUtils.handleCode(response.optInt("result"), context, response);
                            Message msg = Message.obtain();
                            msg.what = 6;
                            handler.sendMessage(msg);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

    }

    /**
     * 处理handleMessage
     */
    private Handler handler = new Handler() {
        // The handler is created on the main thread with the activity, so its messages run there.
        // Code 1 or 2 shows progress, 3 starts the cover upload, 4 notifies the server, 5 reports
        // a failure and 6 closes the dialog.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                int curr = msg.arg1;
                // A value of exactly 100 is not applied, so a finished upload leaves the bar at
                // its last lower value until the next stage resets it.
                if (curr < 100) {
                    mProgressDialog.setProgress(curr);
                }
            }
            if (msg.what == 2) {
                int curr = msg.arg1;
                if (curr < 100) {
                    mProgressDialog.setProgress(curr);
                }
            }
            // Uses the bucket and oss fields set during initAliYun. These must not be null when
            // the video upload succeeds.
            if (msg.what == 3) {
                uploadPicToAliYun(bucket, oss);
            }
            if (msg.what == 4) {
                sendPicVideoToServer();
            }
            // Both upload failures and a non-200 status end here. The user must press release
            // again, which fetches a new token and repeats both uploads.
            if(msg.what==5){
                mProgressDialog.dismiss();
                Utils.shortToast(context,"您的网络不给力，请重试");
            }
            if(msg.what==6){
                mProgressDialog.dismiss();
            }
        }
    };
    /**
     * Shown when no valid user id is stored. Cancel only closes the prompt, while confirm opens
     * login, finishes this screen and saves the pending upload paths.
     */
    private void setAlertDialog(){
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
                        Intent intent = new Intent(FaBuActivityVideoActivity.this,LoginActivity.class);
                        startActivity(intent);
                        finish();
                        // 保存视频路径
                        SharedPrefer.saveVideoPath(videoPath);
                        // 保存图片路径
                        StringBuilder sb = new StringBuilder();
                        // Joins every image path with a trailing space, for example "a b ". This
                        // is the same separator initData splits the picUri extra on. String.split
                        // drops the trailing empty piece.
                        for(int i=0;i<list.size();i++){
                            sb.append(list.get(i)+" ");
                        }
                        SharedPrefer.savePicPath(sb.toString());
                    }
                })
                .show();
    }
}
