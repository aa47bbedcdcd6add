/*
 * Lets a user publish a recorded video with one of its frames as the cover. The screen moves the
 * recording to an upload path and shows eight frame bitmaps. On release it checks the title,
 * fetches temporary storage credentials, uploads the video and then the chosen frame to an OSS
 * bucket, and finally registers both object keys with the server. These steps are chained through
 * asynchronous callbacks that post numbered messages to one Handler created on the main thread: 1
 * and 2 carry upload percentages, 3 starts the picture upload, 4 starts server registration, and 5
 * and 6 close the progress dialog. intentType, read once in initData, decides which extras are
 * read, which layout block shows and which endpoint gets the result. Fields such as bucket, oss,
 * videoKey, picKey, videoSecond and size are written by earlier steps and read by later ones, so
 * the order token, video, picture, registration must hold.
 */
package com.mivarex.activity.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.mivarex.activity.SelectTeacherActivity;
import com.mivarex.activity.course.ScheduleActivity;
import com.mivarex.activity.login.LoginActivity;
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

public class FaBuVideoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FaBuVideoActivity";

    private ImageView image_back;
    private Button    btn_release;
    private TextView  text_scan;
    // 视频图片
    private ListView  list_photo;

    private RelativeLayout relative_photo;

    private TextView  text_info;
    private ImageView image_photo;

    private ImageView image_setting;
    private EditText  edit_title;
    private EditText  edit_ask;

    /**
     * Index into list of the frame used as cover, taken from the release button's tag when onClick
     * runs; 0 when the button carries no tag.
     */
    private int position1;

    /**
     * Object keys echoed back by the storage callbacks after each upload succeeds; the server
     * registration sends them as uri and photoUri.
     */
    private String videoKey;
    private String picKey;
    /**
     * Destination of the recording after the move in initData; this path is uploaded, opened by
     * the preview screen and saved before the login redirect.
     */
    private String videoPath;
    private String picPath;
    /**
     * Object key for the video, which is the last path segment of videoPath; photoUrl is the same
     * for picPath.
     */
    private String url;
    private String photoUrl;
    /**
     * Video byte count read in onClick and sent to the server as number.
     */
    private int    size;
    private String userId;
    private String videoIntent;
    private String picIntent;
    /**
     * Video length in whole seconds, sent to the server as num.
     */
    private int videoSecond;

    private String examType;
    private String school;

    private FabuImageAdapter adapter;
    /**
     * Frame image paths from the intent; initData reads indexes 0 to 7, so it needs at least eight
     * entries.
     */
    private List<String>     list;
    private List<String>     list1;
    /**
     * Bitmaps decoded from the first eight paths, in the same order as list, so an adapter
     * position matches a list index.
     */
    private List<Bitmap>     listBit;

    private Context     context;
    private Activity    activity;
    private OSS         oss;
    private ProgressDialog mProgressDialog;

    /**
     * Upload category from the extras; in the exam request, 3 sends the school text and any other
     * value sends oid.
     */
    private int    type;
    /**
     * Bucket name from the token response; kept in a field so handler message 3 can pass it to the
     * picture upload.
     */
    private String bucket;

    /**
     * Where the recording sits before initData moves it to videoPath.
     */
    private String videoPathOld;

    /**
     * Built from the plain file path with Uri.parse, so getPath returns that path again for the
     * upload request.
     */
    private Uri uri;
    private Uri photoUri;

    /**
     * 1 is an exam upload from a bundle, 2 is a course upload, 0 is an exam upload whose frame
     * paths arrive as one space-separated string; any other value reads no extras.
     */
    private int intentType;

    private RelativeLayout relative_info;
    private RelativeLayout relative_course;
    private LinearLayout   linear_exam;

    private int classId;   // 班级Id
    private int examId;    // 考场Id
    private int userCourseId;    // 用户课程Id
    private int currentNum;      // 当前课次

    /**
     * Sent to the exam endpoint when type is not 3, and passed on to the login screen.
     */
    private int oid;

    private String className;
    private ScrollView scrollView;


    /**
     * Every upload callback reports through this handler, so dialog updates, the next upload and
     * server calls run on the thread that built the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is video progress and 2 is picture progress, each a whole percentage in
            // arg1.
            if (msg.what == 1) {
                int mProgress = msg.arg1;
                // A value of 100 is never applied, so the bar stops at the last value below 100
                // until message 3 or 4 replaces the dialog.
                if (mProgress < 100) {
                    mProgressDialog.setProgress(mProgress);
                }
            }
            if (msg.what == 2) {
                int mProgress = msg.arg1;
                if (mProgress < 100) {
                    mProgressDialog.setProgress(mProgress);
                }
            }
            // 上传图片
            if (msg.what == 3) {
                // Only sent after the video upload returned status 200 with a positive content
                // length; by then bucket and oss have been set by the token step.
                uploadPicToAliYun(bucket, oss);
            }

            // Picture upload finished; the route must match the branch initData took for
            // intentType.
            if (msg.what == 4) {
                Log.i("FaBuVideoActivity", "0");
                if (intentType == 1) {
                    sendPicVideoToServer();
                } else if (intentType == 2) {
                    sendPicVideoToServer2();
                } else if (intentType == 0) {
                    Log.i("FaBuVideoActivity", "1");
                    // Intent type 0 carries exam data just like type 1, so it goes to the same
                    // exam endpoint.
                    sendPicVideoToServer();
                }
            }
            // Upload failure from either storage callback; this closes the dialog and shows the
            // network toast, and the user can press release again.
            if (msg.what == 5) {
                mProgressDialog.dismiss();
                Utils.shortToast(context, "您的网络不给力，请重试");
            }
            // Server registration ended without navigation; this only closes the dialog, because
            // the handler that sent it already showed a message.
            if (msg.what == 6) {
                mProgressDialog.dismiss();
            }
        }
    };

    /**
     * Reuses the single ProgressDialog built in initData, so each call resets the bar to 0 of 100
     * and replaces the message text.
     */
    private void setProgressDialog(String str) {
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置风格为水平进度条
        mProgressDialog.setMessage(str);
        mProgressDialog.setIndeterminate(false);//设置进度条是否为不明确
        mProgressDialog.setCancelable(false);//设置进度条是否可以按退回键取消
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Max of 100 matches the whole percentages that the progress callbacks compute.
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(0);
        mProgressDialog.show();//显示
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
        text_info = (TextView) findViewById(R.id.text_info);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        linear_exam = (LinearLayout) findViewById(R.id.linear_exam);
        relative_info = (RelativeLayout) findViewById(R.id.relative_info);
        relative_course = (RelativeLayout) findViewById(R.id.relative_course);

        edit_ask = (EditText) findViewById(R.id.edit_ask);


    }

    /**
     * Reads the launch extras according to intentType, moves the recording to a per-user upload
     * path, and decodes eight frames for the thumbnail list and the large preview.
     */
    @Override
    protected void initData() {

        // Created before any branch so every later dismiss call has a dialog to act on.
        mProgressDialog = new ProgressDialog(this);
        userId = SharedPrefer.getUserId();

        context = this;
        activity = FaBuVideoActivity.this;
        listBit = new ArrayList<>();
        list1 = new ArrayList<>();

        Intent intent = getIntent();
        // A missing extra falls back to 0, the branch that expects picUri and videoUri.
        intentType = intent.getIntExtra("intentType", 0);
        if (intentType == 1) {

            linear_exam.setVisibility(View.VISIBLE);
            relative_info.setVisibility(View.VISIBLE);
            relative_course.setVisibility(View.GONE);

            // Exam data comes from the bundle, including kaochangId and kaochangName, which become
            // examId and examType.
            Bundle bundle = intent.getExtras();
            school = bundle.getString("str");
            list = bundle.getStringArrayList("list");
            videoPathOld = intent.getStringExtra("path");
            classId = bundle.getInt("classId", 0);
            className = bundle.getString("className");
            examId = bundle.getInt("kaochangId", 0);
            examType = bundle.getString("kaochangName");
            type = bundle.getInt("type");
            oid = bundle.getInt("oid");

            text_info.setText("【考场】" + examType + "\n【报考】" + school);
        } else if (intentType == 2) {
            // The course upload hides the exam block and reads only the frame list, the video path
            // and the course position.
            linear_exam.setVisibility(View.GONE);
            relative_info.setVisibility(View.GONE);
            relative_course.setVisibility(View.VISIBLE);

            list = intent.getExtras().getStringArrayList("list");
            videoPathOld = intent.getStringExtra("path");
            userCourseId = intent.getIntExtra("userCourseId", 0);
            currentNum = intent.getIntExtra("currentNum", 0);

        } else if (intentType == 0) {
            // Shows the same exam block as type 1 but reads flat extras instead of a bundle.
            linear_exam.setVisibility(View.VISIBLE);
            relative_info.setVisibility(View.VISIBLE);
            relative_course.setVisibility(View.GONE);

            picIntent = intent.getStringExtra("picUri");
            // Splitting on single spaces turns "a b " into [a, b], because String.split drops
            // trailing empty strings; two spaces in a row would leave an empty path in the list.
            String[] pic = picIntent.split(" ");

            for (int i = 0; i < pic.length; i++) {
                list1.add(pic[i]);
            }
            // list becomes the same object as list1, not a copy.
            list = list1;
            videoPathOld = intent.getStringExtra("videoUri");
            type = intent.getIntExtra("type", 0);
            oid = intent.getIntExtra("oid", 0);
            examId = intent.getIntExtra("kaochangId", 0);
            school = intent.getStringExtra("str");
            examType = intent.getStringExtra("kaochangName");

            text_info.setText("【考场】" + examType + "\n【报考】" + school);

        }
        SystemUtils.getAdaptationWidth(146, list_photo, activity);
        SystemUtils.getAdaptationHeight(503, relative_photo, activity);

        SystemUtils.getAdaptationWidth(524, image_photo, activity);
        SystemUtils.getAdaptationHeight(503, image_photo, activity);

        SystemUtils.getAdaptationWidth(524, image_setting, activity);

        // Both file names start with a prefix plus userId, and FileUtils supplies the rest of the
        // name inside its done-video and done-picture folders.
        videoPath = FileUtils.getDoneVideoPath() + File.separator + "cv_" + userId + FileUtils.newOutgoingFilePath();
        picPath = FileUtils.getDonePicPath() + File.separator + "ci_" + userId + FileUtils.newOutgoingPicFilePath();

        try {
            // If the move fails, the exception is only printed and every later step still uses
            // videoPath.
            Files.move(new File(videoPathOld), new File(videoPath));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Fixed count of eight; a shorter list throws IndexOutOfBoundsException here.
        for (int i = 0; i < 8; i++) {
            Bitmap bitmap = ImageUtils.getLocalBitmap(list.get(i));
            listBit.add(bitmap);
        }

        // The adapter receives the release button, the title field and the preview image along
        // with the bitmaps.
        adapter = new FabuImageAdapter(context, listBit, btn_release, edit_title, image_photo);
        list_photo.setAdapter(adapter);

        // Frame 0 is shown first, matching the default position1 of 0.
        image_photo.setImageBitmap(listBit.get(0));
    }

    /**
     * Only these three views get this listener; relative_course, scrollView and the rest fall to
     * the default branch if ever attached.
     */
    @Override
    protected void widgetClick() {
        image_back.setOnClickListener(this);
        btn_release.setOnClickListener(this);
        text_scan.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void viewSetAdapter() {

    }

    /**
     * Dispatches the three clickable views; release does all local preparation before any network
     * call starts.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                // Asks the user to confirm abandoning the upload; only the positive button
                // finishes the activity, and the negative button does nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(FaBuVideoActivity.this);
                builder.setMessage("是否要放弃上传？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FaBuVideoActivity.this.finish();
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create();
                builder.show();
                break;

            case R.id.text_scan:
                // The preview screen gets the moved path, not videoPathOld.
                Intent intent = new Intent(context, VideoScanActivity.class);
                intent.putExtra("videoPath", videoPath);
                startActivity(intent);
                break;

            case R.id.btn_release:
                // A user id that Utils reports as invalid leads to the login prompt instead of an
                // upload.
                if (Utils.checkUserIdIsInValid()) {
                    setAlertDialog();
                } else {
                    // A tag, if one was set, picks the cover frame index; it must be an Integer.
                    if (v.getTag() == null) {
                        position1 = 0;
                    } else {
                        position1 = (Integer) v.getTag();
                    }
                    // The chosen frame is recompressed as JPEG at quality 90 into picPath, which
                    // overwrites any earlier write from a previous press.
                    Bitmap bitmap = ImageUtils.compressImageFromFile(list.get(position1));
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(picPath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();

                        // Reopens the file only to log its byte count.
                        FileInputStream fis = new FileInputStream(picPath);

                        Log.i("FaBuVideoActivity", "picSize==" + fis.available());
                        fis.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Each object key is the last segment after a slash; for a path ending in
                    // /done/cv_7x the key is cv_7x.
                    String[] key1 = videoPath.split("/");
                    String[] key2 = picPath.split("/");

                    url = key1[key1.length - 1];
                    // Uri.parse on a plain path keeps it as the path component.
                    uri = Uri.parse(videoPath);
                    photoUrl = key2[key2.length - 1];
                    photoUri = Uri.parse(picPath);

                    try {
                        // Duration and byte size are read each time release is pressed, so a
                        // failed attempt can be retried with fresh values.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                        retriever.setDataSource(videoPath);
                        String video_Time = retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                        // The duration metadata is in milliseconds, and integer division truncates
                        // it to whole seconds, so 12 999 ms becomes 12. A missing duration makes
                        // valueOf throw, which the last catch block below catches.
                        videoSecond = Integer.valueOf(video_Time) / 1000;

                        // available() on a newly opened FileInputStream gives the byte count
                        // stored in size; if opening fails, size keeps its previous value.
                        FileInputStream fis = new FileInputStream(videoPath);
                        size = fis.available();
                        fis.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    // A blank title stops the flow before any token request, so no dialog is
                    // opened.
                    if ("".equals(edit_title.getText().toString().trim()) || edit_title.getText().toString() == null) {
                        Utils.shortToast(context, "请输入作品名称");
                    } else if (edit_title.getText().length() < 3) {
                        Utils.shortToast(context, "标题不得少于3个字符");
                    } else {
                        // Course uploads also require a non-blank question in edit_ask; exam
                        // uploads skip that field.
                        if (intentType == 2) {
                            if ("".equals(edit_ask.getText().toString().trim()) || edit_ask.getText().toString() == null) {
                                Utils.shortToast(context, "请输入提问问题");
                            } else {
                                getAliyunTokenFromServer();
                            }
                        } else {
                            getAliyunTokenFromServer();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs for every touch on the screen and tells list_photo's ancestors not to intercept, so
     * gestures that start anywhere do not get taken by the containers around the thumbnail list.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        list_photo.getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Replaces the default back action with the same confirm dialog as the back image; super is
     * not called, so back never closes the screen without confirmation.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FaBuVideoActivity.this);
        builder.setMessage("是否要放弃上传？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FaBuVideoActivity.this.finish();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * get aliYunToken
     */
    private void getAliyunTokenFromServer() {
        // First step of the upload chain: it requests temporary credentials with an empty JSON
        // body and, on result 100, hands them to initAliYun.
        Log.i("FaBuVideoActivity", "getAliyunTokenFromServer");
        // The dialog opened here stays up through both uploads; each failure path in the chain
        // dismisses it.
        setProgressDialog("上传视频中，请稍候...");
        HttpUtils.postRequest("appInit/aliyunUploadToken", new JSONObject(), new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("FaBuVideoActivity", "error获取token：" + errorResponse);
                Utils.shortToast(context, "你的网络不给力噢");
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // 响应中含有临时密钥，只记录结果码
                Log.i("FaBuVideoActivity", "response获取token:" + response.optInt("result"));
                // Only result code 100 counts as success, and it is the same code the registration
                // handlers check.
                if (response.optInt("result") == 100) {
                    String accessKeyId = response.optString("accessKeyId");
                    String securityToken = response.optString("securityToken");
                    String expiration = response.optString("expiration");
                    String accessKeySecret = response.optString("accessKeySecret");
                    // Stored in the field as well as passed on, because handler message 3 reads
                    // the field later.
                    bucket = response.optString("bucket");
                    initAliYun(accessKeyId, securityToken, expiration, accessKeySecret, bucket);
                } else {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // Any other result code is passed to HttpUtils.handleCode with the whole
                    // response after the dialog closes.
                    HttpUtils.handleCode(response.optInt("result"), context, response);
                }
            }
        });
    }

    /**
     * Builds a fresh OSS client from the temporary credentials on every release, stores it in oss,
     * and starts the video upload at once.
     */
    private void initAliYun(final String accessKeyId, final String securityToken, final String expiration,
                            final String accessKeySecret, final String bucket) {
        Log.i("FaBuVideoActivity", "initAliYun");
        String endpoint = "https://oss-cn-beijing.aliyuncs.com";
        // The provider returns a token built from the same four values on every call, so the
        // client holds only what this response gave.
        OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
            }
        };

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(7000); // 连接超时时间
        oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
        uploadVideoToAliYun(bucket, oss);
    }

    /**
     * Uploads the file at uri's path under key url as video/mp4; on success it posts message 3,
     * and a zero length sends the same request again.
     */
    private void uploadVideoToAliYun(final String bucket, final OSS oss) {
        Log.i("FaBuVideoActivity", "uploadVideoToAliYun");

        PutObjectRequest put = new PutObjectRequest(bucket, url, uri.getPath());
        Log.i("FaBuVideoActivity", "bucket==" + bucket + ",objectKey==" + url + ",filePath==" + uri.getPath());
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("video/mp4");
        try {
            FileInputStream fis = new FileInputStream(uri.getPath());
            // The declared length comes from available() on a newly opened stream; if opening
            // fails, the metadata has no explicit length.
            metadata.setContentLength(fis.available());
        } catch (IOException e) {
            e.printStackTrace();
        }
        put.setMetadata(metadata);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                Message msg = Message.obtain();
                // Percent is truncated: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99.
                msg.arg1 = (int) ((double) currentSize / totalSize * 100);
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                Log.i("FaBuVideoActivity", "code:" + putObjectResult.getStatusCode());
                Log.i("FaBuVideoActivity", "key:" + putObjectRequest.getObjectKey());
                Log.i("FaBuVideoActivity", "size:" + putObjectRequest.getMetadata().getContentLength());
                // Saved before the status check, so a later attempt overwrites it.
                videoKey = putObjectRequest.getObjectKey();
                long size = putObjectRequest.getMetadata().getContentLength();
                // Any status other than 200 is reported through handler message 5, which
                // dismisses the progress dialog.
                if (putObjectResult.getStatusCode() != 200) {
                    handler.sendEmptyMessage(5);
                } else if (size <= 0) {
                    uploadVideoToAliYun(bucket, oss);
                } else {
                    // Video stored with status 200 and a positive length, so the chain moves to
                    // the picture upload.
                    Message msg = Message.obtain();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
                // The client and service exceptions are checked separately, and each one that is
                // non-null sends its own message 5.
                if (clientException != null) {
                    // 本地异常如网络异常等
                    Log.e("FaBuVideoActivity", "e==" + clientException.getMessage());
                    Message msg = Message.obtain();
                    msg.what = 5;
                    handler.sendMessage(msg);
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("FaBuVideoActivity", "errorCode==" + serviceException.getErrorCode());
                    Log.e("FaBuVideoActivity", "requestId==" + serviceException.getRequestId());
                    Log.e("FaBuVideoActivity", "hostId==" + serviceException.getHostId());
                    Log.e("FaBuVideoActivity", "rawMessage==" + serviceException.getRawMessage());
                    Message msg = Message.obtain();
                    msg.what = 5;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Second upload step: it swaps the video dialog for a picture dialog, uploads picPath under
     * photoUrl as image/jpeg, and posts message 4 when it succeeds.
     */
    private void uploadPicToAliYun(final String bucket, final OSS oss) {
        Log.i("FaBuVideoActivity", "uploadPicToAliYun");
        // Dismissing before setProgressDialog resets the shared dialog, so the bar starts again
        // from 0 with the new text.
        mProgressDialog.dismiss();
        setProgressDialog("上传图片中，请稍候...");
        PutObjectRequest put = new PutObjectRequest(bucket, photoUrl, photoUri.getPath());
        Log.i("FaBuVideoActivity", "bucket==" + bucket + ",objectKey==" + photoUrl + ",filePath==" + photoUri.getPath());
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("image/jpeg");
        try {
            FileInputStream fis = new FileInputStream(photoUri.getPath());
            metadata.setContentLength(fis.available());
        } catch (IOException e) {
            e.printStackTrace();
        }
        put.setMetadata(metadata);

        // Same percentage rule as the video upload, reported as message 2.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                Message msg = Message.obtain();
                msg.arg1 = (int) ((double) currentSize / totalSize * 100);
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                Log.i("FaBuVideoActivity", "codePic:" + putObjectResult.getStatusCode());
                Log.i("FaBuVideoActivity", "keyPic:" + putObjectRequest.getObjectKey());
                Log.i("FaBuVideoActivity", "sizePic:" + putObjectRequest.getMetadata().getContentLength());
                // picKey is filled here, so registration always sends the key the storage client
                // echoed back.
                picKey = putObjectRequest.getObjectKey();
                long size = putObjectRequest.getMetadata().getContentLength();
                // Non-200 status ends the chain with message 5, just as in the video callback.
                if (putObjectResult.getStatusCode() != 200) {
                    handler.sendEmptyMessage(5);
                } else if (size <= 0) {
                    uploadPicToAliYun(bucket, oss);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
                // Local errors print a stack trace, while service errors log their code, request
                // id, host id and raw message; each sends message 5.
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 5;
                    handler.sendMessage(msg);
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("FaBuVideoActivity", "errorCode==" + serviceException.getErrorCode());
                    Log.e("FaBuVideoActivity", "requestId==" + serviceException.getRequestId());
                    Log.e("FaBuVideoActivity", "hostId==" + serviceException.getHostId());
                    Log.e("FaBuVideoActivity", "rawMessage==" + serviceException.getRawMessage());
                    Message msg = Message.obtain();
                    msg.what = 5;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 发送图片与视频到服务器 自由上传
     */
    private void sendPicVideoToServer() {
        // Registers the uploaded exam video with the server, using the exam id, the object keys,
        // the duration and the size, then moves on to teacher selection.
        mProgressDialog.dismiss();
        String title = edit_title.getText().toString().trim();
        try {
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("id", examId);
            paramsObject.put("title", title);
            paramsObject.put("uri", videoKey);
            paramsObject.put("photoUri", picKey);
            // num holds whole seconds and number holds bytes, both from the last release press.
            paramsObject.put("num", videoSecond);
            paramsObject.put("number", size);
            paramsObject.put("type", type);

            // Type 3 sends the school text under str instead of oid, so the server receives only
            // one of the two.
            if (type == 3) {
                paramsObject.put("str", school);
            } else {
                paramsObject.put("oid", oid);
            }
            paramsObject.put("status", 0);

            // The last value logged is the byte size divided by 1024, giving whole kilobytes.
            Log.e("FaBuVideoActivity", userId + " " + picKey + " " + videoKey + " " + title + " " + videoSecond + " " +
                    (size / 1024));
            HttpUtils.postRequest("appKao/addVideo", paramsObject, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable
                        throwable, JSONObject errorResponse) {

                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e("FaBuVideoActivity", "上传视频error" + errorResponse);
                    Utils.shortToast(context, "你的网络不给力噢");

                    Message msg = Message.obtain();
                    msg.what = 6;
                    handler.sendMessage(msg);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject
                        response) {

                    super.onSuccess(statusCode, headers, response);
                    Log.i("FaBuVideoActivity", "success上传视频:" + response);
                    mProgressDialog.dismiss();

                    // Success opens teacher selection with the new videoId and the exam details,
                    // then finishes this screen.
                    if (response.optInt("result") == 100) {

                        int videoId = response.optInt("videoId");
                        Intent intent = new Intent(FaBuVideoActivity.this, SelectTeacherActivity.class);
                        intent.putExtra("examId", examId);
                        intent.putExtra("videoId", videoId);
                        intent.putExtra("examType", examType);
                        intent.putExtra("school", school);
                        startActivity(intent);
                        FaBuVideoActivity.this.finish();
                        Utils.shortToast(context, "上传成功");

                        // After a successful upload, the teltaro_workspace folder in external app
                        // storage and the external cache are deleted, which includes local files
                        // no longer needed.
                        String path1 = Environment.getExternalStorageDirectory() + File.separator + "Android" + File
                                .separator + "data"
                                + File.separator + "com.mivarex" + File.separator + "files" +
                                File.separator + "teltaro_workspace";
                        File file = new File(path1);
                        DeleteCache.delete(file);
                        DeleteCache.cleanExternalCache(FaBuVideoActivity.this);

                    } else {
                        // Failure codes go to handleCode, and message 6 closes the dialog without
                        // the network toast.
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
     * 发送图片与视频到服务器 课程上传
     */
    private void sendPicVideoToServer2() {
        // Course counterpart of the exam registration: the user course id is sent as id, and the
        // question text goes with the upload.
        mProgressDialog.dismiss();

        String title = edit_title.getText().toString().trim();
        String content = edit_ask.getText().toString().trim();
        try {
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("id", userCourseId);
            paramsObject.put("title", title);
            paramsObject.put("uri", videoKey);
            paramsObject.put("photoUri", picKey);
            paramsObject.put("num", videoSecond);
            paramsObject.put("number", size);
            // The course request reuses the type field to carry the current lesson number.
            paramsObject.put("type", currentNum);
            paramsObject.put("content", content);
            paramsObject.put("status", 0);

            HttpUtils.postRequest("appCourse/addVideo", paramsObject, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable
                        throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.e("FaBuVideoActivity", "error上传视频2:" + errorResponse);
                    Utils.shortToast(context, "你的网络不给力噢");

                    Message msg = Message.obtain();
                    msg.what = 6;
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("FaBuVideoActivity", "success上传视频2:" + response);
                    mProgressDialog.dismiss();
                    // On result 100 it returns to the schedule for the same course and lesson,
                    // then clears the same workspace folder and cache as the exam path.
                    if (response.optInt("result") == 100) {

                        Utils.shortToast(context, "上传成功");

                        Intent intent = new Intent(context, ScheduleActivity.class);
                        intent.putExtra("userCourseId", userCourseId);
                        intent.putExtra("currentNum", currentNum);
                        startActivity(intent);

                        FaBuVideoActivity.this.finish();

                        String path1 = Environment.getExternalStorageDirectory() + File.separator + "Android" + File
                                .separator + "data"
                                + File.separator + "com.mivarex" + File.separator + "files" +
                                File.separator + "teltaro_workspace";
                        File file = new File(path1);
                        DeleteCache.delete(file);
                        DeleteCache.cleanExternalCache(FaBuVideoActivity.this);

                    } else {
                        // Same failure handling as the exam request: handleCode, then message 6.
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
     * 没有登录提示
     */
    private void setAlertDialog() {
        // Login prompt; cancel only closes it, and confirm sends the exam extras to LoginActivity
        // under the same keys initData reads for type 0.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        sweetAlertDialog.setTitleText("是否需要登录？")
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
                        Intent intent = new Intent(FaBuVideoActivity.this, LoginActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("oid", oid);
                        intent.putExtra("kaochangId", examId);
                        intent.putExtra("str", school);
                        intent.putExtra("kaochangName", examType);
                        startActivity(intent);
                        FaBuVideoActivity.this.finish();
                        // Saved after finish is called; finish does not stop this method, so the
                        // paths are still stored.
                        SharedPrefer.saveVideoPath(videoPath);

                        // Each path is followed by one space, so [a, b] is stored as "a b ", which
                        // splits back into two paths in initData's type 0 branch.
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < list.size(); i++) {
                            sb.append(list.get(i) + " ");
                        }
                        SharedPrefer.savePicPath(sb.toString());
                    }
                })
                .show();
    }
}
