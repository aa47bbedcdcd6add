/*
 * Collects a nickname and an avatar to finish a new account's profile. Tapping the avatar opens an
 * album-or-camera chooser; onActivityResult sends the picture to a square crop, and handleCrop
 * then asks the app server for temporary OSS credentials. initAliYun builds an OSS client from
 * them, and uploadPicToAliYun recompresses the file and puts it in the bucket. The upload
 * callbacks post messages to mHandler, which updates the UI and stores the head URL. Submitting
 * the name checks it is 2–6 characters and that a head URL is saved, then posts the profile to the
 * server. On result 100, handler message 0 opens MainActivity a second later.
 */
package com.mivarex.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.MainActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.Constants;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.ImageUtils;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.CircleImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个Activity用来完成用户资料：
 * 用户头像及用户名
 */
public class FinishZiliaoActivity extends Activity{
    private static final String TAG = "FinishZiliaoActivity";

    private ImageView image_back;// 返回图标
    private TextView tv_finishziliao;
    private CircleImageView mHeadCiv;//头像
    private EditText mInputNameEt;  //昵称
    /**
     * Created in handleCrop and dismissed by the token and profile callbacks and by handler cases
     * 1 and 2. It stays null until a first crop, which is why the HTTP callbacks check it before
     * dismissing.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds the OSS object key, not a full URL; handler case 1 sets it. It stays null until an
     * upload in this activity succeeds, and modifyInfoToServer sends it as photoUri.
     */
    private String uri;//图片服务器地址
    private String nameEditText;//昵称
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    /**
     * Request codes that let onActivityResult tell an album pick from a camera shot. Each must
     * differ from Crop.REQUEST_CROP, because the three checks there are independent ifs.
     */
    private final int FLAG_IMAGE_PICK = 170;//相册选取标记
    private final int FLAG_IMAGE_CAPTURE = 187;//拍照标记
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finishziliao);
        // Runs before the views are set up, because handler case 1 uses mImageLoader and options
        // to show the uploaded avatar.
        initAsyncImageLoader();
        initFinishZiliaoView();
    }
    /**
     * Created as a field, so it is bound to the thread that builds the activity. Messages posted
     * from the OSS callbacks are therefore handled where the UI can be touched. Cases: 0 finishes
     * registration, 1 means the upload succeeded (obj is the object key), 2 means the upload
     * failed.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Sent with a 1000 ms delay by modifyInfoToServer after the server accepts the
                // profile.
                case 0:
                    Intent intent=new Intent();
                    intent.setClass(FinishZiliaoActivity.this,MainActivity.class);
                    startActivity(intent);
                    Toast.makeText(FinishZiliaoActivity.this,"注册成功",Toast.LENGTH_SHORT).show();
                    FinishZiliaoActivity.this.finish();

                    break;
                //当上传成功时执行；
                case 1:
                    // Key shape comes from uploadPicToAliYun, e.g. "aup_42_<12-digit
                    // timestamp>_5831.jpg".
                    String key = (String) msg.obj;
                    uri = key;
                    Toast.makeText(FinishZiliaoActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
                    // The displayed URL is preUri + key plus a fixed suffix. The URL saved to
                    // SharedPrefer below is preUri + key without that suffix.
                    mImageLoader.displayImage(PingYiGuoApplication.getInstance().getPreUri()
                            + key+"@114h_114w_0e", mHeadCiv, options);
                    if(uri!=null){
                        Log.i(TAG,""+uri);
                        String userHeadUrl=PingYiGuoApplication.getInstance().getPreUri()+uri;
                        SharedPrefer.saveUserHeadUrl(userHeadUrl);
                    }
                    mProgressDialog.dismiss();
                    break;
                // Reached on a non-200 upload status or on any client or service exception.
                case 2:
                    //网络不给力的时候
                    Toast.makeText(FinishZiliaoActivity.this, "您的网络不给力，请重试", Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                    break;
            }
        }
    };

    private void initAsyncImageLoader() {
        mImageLoader = ImageLoader.getInstance();
        options = ImageLoaderUtils.asyncImageFang();
    }

    private void initFinishZiliaoView() {
        image_back= (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinishZiliaoActivity.this.finish();
            }
        });

        // Tapping the background layout hides the soft keyboard.
        RelativeLayout rl_finishziliao= (RelativeLayout) findViewById(R.id.rl_finishziliao);
        rl_finishziliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseSoftInputMethod();
            }
        });

        mHeadCiv = (CircleImageView) findViewById(R.id.owner_head_pic_iv);
        mHeadCiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleUploadAvatarBtn();
            }
        });
        mInputNameEt= (EditText) findViewById(R.id.owner_name_et);
        tv_finishziliao= (TextView) findViewById(R.id.tv_finishziliao);
        tv_finishziliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is kept in nameEditText, and that value is what gets sent and
                // saved.
                nameEditText = mInputNameEt.getText().toString().trim();

                if (nameEditText != null &&
                        nameEditText.length() > 0 &&
                        !"".equals(nameEditText)) {

                    // The length bounds are checked on the untrimmed field text, so surrounding
                    // spaces count: " ab " has length 4 and passes, and then "ab" is what gets
                    // stored.
                    if (mInputNameEt.getText().length() < 2) {
                        Utils.shortToast(FinishZiliaoActivity.this, "昵称不得少于2个字符");
                    } else if (mInputNameEt.getText().length() > 6) {
                        Utils.shortToast(FinishZiliaoActivity.this, "昵称不得多于6个字符");
                    } else {
                        // Whether an avatar exists is judged by the head URL in SharedPrefer, not
                        // by the uri field, so a URL saved by an earlier session also satisfies
                        // this check.
                        String headUrl = SharedPrefer.getUserHeadUrl();
                        if (headUrl == null || headUrl.length() <= 0 ||
                                "".equals(headUrl)) {
                            Toast.makeText(FinishZiliaoActivity.this, "请上传头像", Toast.LENGTH_SHORT).show();
                        }else{
                            modifyInfoToServer(uri);
                        }
                    }
                } else {
                    Toast.makeText(FinishZiliaoActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 将头像及昵称信息上传到PingYiGuo服务器。
     */
    private void modifyInfoToServer(String uri) {
        Log.i(TAG, "kbg, sendDataToServer");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", SharedPrefer.getUserId());
            jsonObject.put("name", nameEditText);
            // photoUri is left out only when uri equals the empty string; the bare object key is
            // sent, not the full URL.
            if(!"".equals(uri))
                jsonObject.put("photoUri", uri);
            Log.i(TAG,"userId=="+SharedPrefer.getUserId()+",name=="+nameEditText+",photoUri=="+SharedPrefer.getUserHeadUrl());

            // Request shape shared with getAliyunTokenFromServer: a requestData JSON string plus
            // userId and ak as separate form fields.
            RequestParams params = new RequestParams();
            params.put("requestData", jsonObject.toString());
            params.put("userId", SharedPrefer.getUserId());
            params.put("ak", SharedPrefer.getUserAk());
            AsyncHttpClient client = new AsyncHttpClient();
            // 3000 ms timeout; a timeout lands in onFailure, which only shows a toast.
            client.setTimeout(3000);
            client.post("https://app-server.example/ping/appUser/modify", params,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Log.i(TAG, "kbg, onFailure");
                            Toast.makeText(FinishZiliaoActivity.this,
                                    "你的网络不给力噢", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        @Override
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.i(TAG, "response:上传服务器" + response);
                            // Result codes: 100 saves the name and schedules navigation; 400
                            // re-runs AutoLogin with the stored id and token; 401 resets the
                            // stored id, head URL and ak to "0" and opens LoginActivity. Other
                            // codes only dismiss the dialog.
                            if (response.optInt("result") == 100) {
                                SharedPrefer.saveUserName(nameEditText);
                               // MainActivity opens one second later through handler case 0, which
                               // also finishes this activity.
                               mHandler.sendEmptyMessageDelayed(0,1000);
                            }else if (response.optInt("result") == 400) {
                                AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
                                SharedPrefer.getResultCode();

                            } else if (response.optInt("result") == 401) {
                                Intent intent = new Intent(FinishZiliaoActivity.this, LoginActivity.class);
                                Toast.makeText(FinishZiliaoActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
                                SharedPrefer.saveUserId("0");
                                SharedPrefer.saveUserHeadUrl("0");
                                SharedPrefer.saveUserAk("0");
                                startActivity(intent);
                            }
                            // The dialog exists only if an avatar was cropped in this activity,
                            // hence the null check.
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //收起输入法
    private void collapseSoftInputMethod() {
        Log.e("FinishZiliaoActivity", "kbg, collapseSoftInputMethod");

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() is null when no view holds focus; then there is no window token and
        // nothing to hide.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Judge external storage is available
     *
     * @return true | false
     */
    private boolean ExistSDCard() {
        // True only for MEDIA_MOUNTED; a read-only mount or removed media gives false.
        if (android.os.Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    /**
     * 用户上传图片
     */

    private void handleUploadAvatarBtn() {
        // The item order matters: the click handler treats index 0 as album and any other index as
        // camera.
        String[] choose = new String[]{"从相册选择", "拍照上传"};
        AlertDialog uploadDialog = new AlertDialog.Builder(this)
                .setItems(choose, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, FLAG_IMAGE_PICK);
                        } else {
// 拍照上传
                            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Without external storage, EXTRA_OUTPUT is not set, so the photo is
                            // not written to head_temp.jpg. onActivityResult then shows a toast
                            // instead of cropping.
                            if (ExistSDCard()) {
                                File file1 = new File(Constants.SaveAppFilePath + "head_temp.jpg");
                                if (!file1.exists()) {
                                    // Only the parent directory is created; the camera app writes
                                    // the file itself.
                                    file1.getParentFile().mkdirs();
                                }
                                Uri cameraUri = Uri.fromFile(file1);
                                camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                            }
                            startActivityForResult(camera, FLAG_IMAGE_CAPTURE);
                        }
                    }
                })

                .setNegativeButton("取消", null)
                .create();
        uploadDialog.show();
    }
    private void cropImageUri(Uri uri) {
        // Crop size scales with screen width, using integer arithmetic with the multiply first:
        // 720 px gives 100, 1080 px gives 150.
        int sizeImageHead = SystemUtils.getScreenWidth(this) * 100 / 720;
        // Each crop goes to a new cache file named "cropped" plus four random digits. That file is
        // later recompressed in place and uploaded.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped" + getRandom()));
        // Starts the crop activity; its result returns under Crop.REQUEST_CROP and is handled by
        // handleCrop.
        new Crop(uri).output(destination).asSquare().withMaxSize(sizeImageHead, sizeImageHead).start(this);
        Log.i(TAG,"111=="+destination);
    }


    /**
     * In the onActivityResult ,handle take photo Synopsis: 处理拍照及从相册中选取
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result carries no image data, so the photo is read back from the fixed
        // head_temp.jpg path given as EXTRA_OUTPUT.
        if (requestCode == FLAG_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            if (ExistSDCard()) {
                File file = new File(Constants.SaveAppFilePath + "head_temp.jpg");
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                }
                cropImageUri(Uri.fromFile(file));
            } else {
                Toast.makeText(FinishZiliaoActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        }
        // The album branch checks data instead of resultCode; a null data skips cropping.
        if (requestCode == FLAG_IMAGE_PICK) {
            Log.e(TAG, "kbg, onActivityResult, from album");
            if (data != null) {
                cropImageUri(data.getData());
            }
        }
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    /**
     * On RESULT_OK it previews the local crop, shows the progress dialog and starts the token
     * request. On Crop.RESULT_ERROR it toasts the crop error. Any other code, such as a cancel,
     * does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            mHeadCiv.setImageURI(Crop.getOutput(result));
            // Stays up through the token request and the OSS upload; those callbacks or the
            // handler dismiss it.
            mProgressDialog = ProgressDialog.show(FinishZiliaoActivity.this, null, "正在发布图片中...");
            getAliyunTokenFromServer(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 获取阿里云图片token值
     */
    private void getAliyunTokenFromServer(final Uri uri) {
        Log.i(TAG, "getAliyunTokenFromServer");
        // An empty JSONObject, so requestData is sent as "{}".
        JSONObject jsonObject = new JSONObject();
        RequestParams params = new RequestParams();
        params.put("requestData", jsonObject.toString());
        params.put("userId", SharedPrefer.getUserId());
        params.put("ak", SharedPrefer.getUserAk());
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(3000);
        client.post("https://app-server.example/ping/appInit/aliyunUploadToken", params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e(TAG, "error获取token：" + errorResponse);
                Toast.makeText(FinishZiliaoActivity.this,
                        "你的网络不给力噢", Toast.LENGTH_SHORT).show();
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // 响应中含有临时密钥，只记录结果码
                Log.i(TAG, "response获取token:" + response.optInt("result"));

                // optString gives "" for a missing field, so a partial response still reaches
                // initAliYun with empty credentials.
                if (response.optInt("result") == 100) {
                    String accessKeyId = response.optString("accessKeyId");
                    String securityToken = response.optString("securityToken");
                    String expiration = response.optString("expiration");
                    String accessKeySecret = response.optString("accessKeySecret");
                    String bucket = response.optString("bucket");
                    // Path of the cropped cache file; uploadPicToAliYun overwrites this file
                    // before uploading it.
                    String filePath = uri.getPath();
                    initAliYun(accessKeyId, securityToken, expiration, accessKeySecret, bucket, filePath);
                } else if (response.optInt("result") == 400) {
                    AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                } else if (response.optInt("result") == 401) {
                    Toast.makeText(FinishZiliaoActivity.this, "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
                    SharedPrefer.saveUserId("0");
                    SharedPrefer.saveUserHeadUrl("0");
                    SharedPrefer.saveUserAk("0");
                    Intent intent = new Intent(FinishZiliaoActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 初始化aLiYun服务
     */
    private void initAliYun(String accessKeyId, String securityToken, String expiration,
                            String accessKeySecret, final String bucket, final String filePath) {
        Log.i(TAG, "initAliYun");
        // Fixed OSS endpoint; the bucket comes from the token response.
        String endpoint = "https://oss-cn-beijing.aliyuncs.com";
        // Returns a token built from the four values fetched once by getAliyunTokenFromServer; it
        // fetches nothing new when asked.
        OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
            }
        };

        ClientConfiguration conf = new ClientConfiguration();
        // 7000 ms connection timeout.
        conf.setConnectionTimeout(7 * 1000); // 连接超时
        // A new client is built for each upload, and the empty-file retry reuses it.
        final OSS oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);

        // 上传图片到阿里云服务器
        uploadPicToAliYun(bucket, filePath, oss);

    }

    volatile boolean uploading = false;

    /**
     * 上传图片到AliYun服务器
     */
    private void uploadPicToAliYun(final String bucket, String filePath, final OSS oss) {
        Log.i(TAG, "uploadPicToAliYun");
        // Downscales the cropped file to a bitmap, which is then written back over the same path
        // as JPEG at quality 90, so the uploaded file is the recompressed one.
        Bitmap bitmap = ImageUtils.compressImageFromFile(filePath);
        try {
            FileOutputStream out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Date dtNow = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
        // The timestamp is second-resolution, and the four random digits separate uploads by the
        // same user within one second, e.g. "aup_42_<yyMMddHHmmss>_5831.jpg".
        final String objectKey = "aup_" + SharedPrefer.getUserId() + "_"
                + simpleDateFormat.format(dtNow) + "_" + getRandom() + ".jpg";
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, filePath);
        Log.i(TAG, "bucket==" + bucket + ",objectKey==" + objectKey + ",filePath==" + filePath);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("image/jpeg");
        try {
            FileInputStream inputStream = null;
            inputStream = new FileInputStream(filePath);
            // For a file stream, available() gives the remaining bytes, which is the whole file
            // size here. If opening fails, the content length is simply left unset.
            metadata.setContentLength(inputStream.available());
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        put.setMetadata(metadata);
        //上传图片
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                uploading = false;
                Log.i(TAG, "code:" + result.getStatusCode());
                Log.i(TAG, "key:" + request.getObjectKey());
                Log.i(TAG, "size:" + request.getMetadata().getContentLength());
                String key = request.getObjectKey();
                long size = request.getMetadata().getContentLength();

                // Any status other than 200 is reported through handler message 2.
                if (result.getStatusCode() != 200) {
                    mHandler.sendEmptyMessage(2);
                } else {
                    // The size is the content length taken from the request metadata. When it is
                    // zero or less, the method runs again with the same bucket, path and client,
                    // recompressing the file and generating a fresh key.
                    if (size <= 0) {
                        // 文件为空时重新上传
                        uploadPicToAliYun(bucket, filePath, oss);
                    } else {
                        //当上传成功时执行；
                        Message msg = Message.obtain();
                        // what 1 carries the object key to handler case 1, which stores it and
                        // shows the avatar.
                        msg.what = 1;
                        msg.obj = key;
                        mHandler.sendMessage(msg);

                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest requestInner, ClientException clientExcepion, ServiceException serviceException) {
                // Both exceptions can be present at once; each sends message 2, so handler case 2
                // may run twice.
                uploading = false;
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();

                    //网络不给力的时候
                    Message msg = Message.obtain();
                    msg.what = 2;
                    mHandler.sendMessage(msg);

                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e(TAG, "errorCode==" + serviceException.getErrorCode());
                    Log.e(TAG, "requestId==" + serviceException.getRequestId());
                    Log.e(TAG, "hostId==" + serviceException.getHostId());
                    Log.e(TAG, "rawMessage==" + serviceException.getRawMessage());

                    //网络不给力的时候
                    Message msg = Message.obtain();
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * 当返回键按下时执行
     */
    @Override
    public void onBackPressed() {
        // Finishes without saving anything, just like the back icon.
        FinishZiliaoActivity.this.finish();
    }

    /**
     * 获取随机数
     */
    public String getRandom() {
        // nextInt(9000) yields 0–8999; adding 1000 gives 1000–9999, so the result is always four
        // digits.
        Random random = new Random();
        int x = random.nextInt(9000) + 1000;
        return x + "";
    }

}
