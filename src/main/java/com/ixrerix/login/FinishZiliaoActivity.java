/*
 * Collects a name, a choice in mXingBieTv, a date and two cropped photos, then submits them
 * through a fixed chain: the go button validates, a token is requested from Constants.URL, picture
 * 1 and then picture 2 are uploaded to Qiniu, and finally everything is posted to appUser/addInfo.
 * Each stage starts the next only from its own success callback, and every failure shows a toast
 * and dismisses the shared mProgressDialog, so the chain stops where it failed. Photos come from
 * the album picker or the camera and pass through the Crop library, with mUploadPicType deciding
 * which of the two slots the crop result fills. On a successful submit, mHandler opens
 * MainActivity after one second and finishes this screen.
 */
package com.ixrerix.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivarex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.soundcloud.android.crop.Crop;
import com.ixrerix.main.MainActivity;
import com.ixrerix.utils.Constants;
import com.ixrerix.utils.SharedPrefer;
import com.ixrerix.utils.SystemUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishZiliaoActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "FinishZiliaoActivity";
    private EditText mInputNameEt;
    private TextView mXingBieTv;
    private TextView mBirthdayTv;
    private ImageView mUploadPic1Iv;
    private ImageView mUploadPic2Iv;
    private ImageView mGoMainIv;
    private Calendar mCalendar;
    private ProgressDialog mProgressDialog;

    /**
     * onActivityResult tests each request code in a separate if, so these values must stay
     * distinct from each other and from Crop.REQUEST_CROP, or one result would run two branches.
     */
    private final int FLAG_IMAGE_PICK = 0xAA;  //处理头像时传入的标志
    private final int FLAG_IMAGE_CAPTURE = 0xBB;  //处理头像时传入的标志
    /**
     * Kept so handleCrop can fall back to the uncropped source when the crop result carries no
     * output URI.
     */
    private Uri mCropUri;  //裁剪前的源图像uri
    private Uri mUploadPicUri1;
    private Uri mUploadPicUri2;
    private String mQiniuToken = "";
    /**
     * Static, so it is shared by every instance; getQiniuTokenFromServer sets the token on it
     * before IO.putFile reads it.
     */
    public static Authorizer mQiniuAuth = new Authorizer();  //保存上传图像到七牛的auth信息
    /**
     * Set by the two image click listeners before the picker opens, and read only when the crop
     * result arrives; it keeps its last value afterwards, so the slot is decided by the most
     * recent tap.
     */
    private int mUploadPicType = 0;  //0，为初始值；1，为选择图片1；2，为选择图片2；
    private String mUploadPic1Key;  //上传图片到七牛后返回的key
    private String mUploadPic2Key;  //上传图片到七牛后返回的key
    /**
     * Each upload method sets this on entry and clears it in both callbacks; uploadPic1's success
     * clears it before calling uploadPic2ToQiniu, which would otherwise see it still set and do
     * nothing.
     */
    volatile boolean uploading = false;  //防止多次执行同个上传。

    /**
     * Only what 0 is handled; it is posted with a delay by finishZiliaoToServer after a successful
     * submit.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 0:  //用户信息提交成功，直接进入主界面
                    Intent i = new Intent();
                    i.setClass(FinishZiliaoActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_ziliao);
        initFinishZiliaoView();
    }

    private void initFinishZiliaoView() {
        // Starts at the current time; it seeds the date picker and is the value later sent as
        // dateStr, so the submitted date always comes from here, not from the label text.
        mCalendar = Calendar.getInstance();
        // Tapping the background hides the soft keyboard left open by the name field.
        RelativeLayout finishZiliaoRl = (RelativeLayout) findViewById(R.id.finish_ziliao_ll);
        finishZiliaoRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseSoftInputMethod();
            }
        });

        mInputNameEt = (EditText) findViewById(R.id.owner_name_et);

        mXingBieTv = (TextView) findViewById(R.id.owner_xingbie_tv);
        mXingBieTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleXingBieDialog();
            }
        });

        mBirthdayTv = (TextView) findViewById(R.id.owner_birthday_tv);
        mBirthdayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at mCalendar's current value: today on the first open, the last
                // picked date afterwards.
                int year = mCalendar.get(Calendar.YEAR);
                int month = mCalendar.get(Calendar.MONTH);
                int day = mCalendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(FinishZiliaoActivity.this,
                        mDateSetListener, year, month, day);
                datePickerDialog.show();
            }
        });

        mGoMainIv = (ImageView) findViewById(R.id.go_main_bt);
        mGoMainIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //1，判断reg昵称是否为空，
                String nameEditText = mInputNameEt.getText().toString().trim();
                // An empty or whitespace-only name stops here with a toast.
                if (nameEditText == null || nameEditText.length() <= 0) {
                    Toast.makeText(FinishZiliaoActivity.this, "请修改姓名", Toast.LENGTH_SHORT).show();
                    return;
                }

                //2，判断性别是否已选择
                String xingBie = mXingBieTv.getText().toString();
                // Accepts only the exact two strings handleXingBieDialog writes, so any initial
                // text from the layout fails this check until a choice is made.
                if (!xingBie.equals("男宝宝") && !xingBie.equals("女宝宝")) {
                    Toast.makeText(FinishZiliaoActivity.this, "请选择宝宝性别", Toast.LENGTH_SHORT).show();
                    return;
                }

                //3，判断是否已经选择了宝宝生日，
                String birthStr = mBirthdayTv.getText().toString();
                // Only tests that the label is non-empty; the date actually submitted is read from
                // mCalendar.
                if (birthStr.length() <= 0) {
                    Toast.makeText(FinishZiliaoActivity.this, "请选择宝宝生日", Toast.LENGTH_SHORT).show();
                    return;
                }

                //4,是否上传图片1
                if (mUploadPicUri1 == null) {
                    Toast.makeText(FinishZiliaoActivity.this, "请上传宝宝单人照片", Toast.LENGTH_SHORT).show();
                    return;
                }

                //5,是否上传图片2
                if (mUploadPicUri2 == null) {
                    Toast.makeText(FinishZiliaoActivity.this, "请上传合照", Toast.LENGTH_SHORT).show();
                    return;
                }

                // All five checks passed; this dialog stays up across the token request, both
                // uploads and the submit, and every failure path, the non-100 token result and the
                // submit's success callback dismiss it.
                mProgressDialog = ProgressDialog.show(FinishZiliaoActivity.this,
                        null, "正在发布图片中...");

                getQiniuTokenFromServer();
            }
        });

        mUploadPic1Iv = (ImageView) findViewById(R.id.upload_pic1_iv);
        mUploadPic1Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records slot 1 before the dialog; the choice, camera or album and crop all run
                // asynchronously, and handleCrop reads the slot at the end.
                mUploadPicType = 1;
                handleUploadAvatarBtn();
            }
        });

        mUploadPic2Iv = (ImageView) findViewById(R.id.upload_pic2_iv);
        mUploadPic2Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUploadPicType = 2;
                handleUploadAvatarBtn();
            }
        });
    }

    private void handleXingBieDialog() {
        // The index passed to onClick follows this array: 0 gives the first entry, 1 the second;
        // the cancel button leaves the current text unchanged.
        String[] choose = new String[]{"男宝宝", "女宝宝"};
        AlertDialog uploadDialog = new AlertDialog.Builder(this)
                .setItems(choose, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            mXingBieTv.setText("男宝宝");
                        } else if (which == 1) {
                            mXingBieTv.setText("女宝宝");
                        }
                    }
                }).setNegativeButton("取消", null).create();
        uploadDialog.show();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key only logs and never closes this screen; leaving
        // goes through the successful submit.
        Log.e(TAG, "kbg, onBackPressed");
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, as in Calendar, so it is stored unchanged and only the
            // display adds 1.
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DATE, dayOfMonth);
            // No zero padding: choosing the third month, day 5, of year Y shows Y-3-5, while
            // finishZiliaoToServer formats the same calendar as Y-03-05.
            String date = mCalendar.get(Calendar.YEAR) + "-" +
                    (mCalendar.get(Calendar.MONTH) + 1) + "-" +
                    mCalendar.get(Calendar.DATE);

            mBirthdayTv.setText("宝宝的生日    " + date);
        }
    };

    private void collapseSoftInputMethod() {
        Log.e(TAG, "kbg, collapseSoftInputMethod");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus can be null when no view has focus; then there is no window token and
        // nothing is hidden.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Both the camera output path and the read in onActivityResult depend on this check, so they
     * agree on whether head_temp.jpg is used.
     */
    private boolean ExistSDCard() {
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    //处理上传头像按钮，选择头像
    private void handleUploadAvatarBtn() {
        String[] choose = new String[]{"从相册选择", "拍照上传"};
        AlertDialog uploadDialog = new AlertDialog.Builder(this)
                .setItems(choose, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {  //相册选择
                            // The picked image comes back as the data URI of the result intent,
                            // handled in the FLAG_IMAGE_PICK branch.
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, FLAG_IMAGE_PICK);
                        } else {  //拍照上传
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With mounted storage the camera writes the full image to the fixed
                            // head_temp.jpg; without it no EXTRA_OUTPUT is set, and
                            // onActivityResult then shows a toast instead of cropping.
                            if (ExistSDCard()) {
                                File tempFile = new File(Constants.SaveAppFilePath + "head_temp.jpg");
                                Uri uri = Uri.fromFile(tempFile);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            }
                            startActivityForResult(intent, FLAG_IMAGE_CAPTURE);
                        }
                    }
                }).setNegativeButton("取消", null).create();
        uploadDialog.show();
    }

    //裁剪图像
    private void cropImageUri(Uri uri) {
        // Multiplication before division keeps integer precision: a 720-pixel-wide screen gives
        // 127, and a 1080-pixel one gives 137160 / 720 = 190 after truncation.
        int sizeImageHead = SystemUtils.getScreenWidth(this) * 127 / 720;  //基于720P
        mCropUri = uri;
        long millonSecond = System.currentTimeMillis();
        // The millisecond timestamp gives each crop its own cache file, so cropping for one slot
        // does not overwrite the file the other slot already shows and will upload.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped" + millonSecond));
        new Crop(uri).output(outputUri).asSquare().withMaxSize(sizeImageHead, sizeImageHead).start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera branch needs RESULT_OK because the file is read from a fixed path, not from
        // the returned intent.
        if (requestCode == FLAG_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            if (ExistSDCard()) {
                File temp = new File(Constants.SaveAppFilePath + "head_temp.jpg");
                cropImageUri(Uri.fromFile(temp));
            } else {
                Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        }

        // This branch does not check resultCode; a cancelled pick is skipped only because its data
        // is null.
        if (requestCode == FLAG_IMAGE_PICK) {
            Log.e(TAG, "kbg, onActivityResult, from album");
            if (data != null) {
                cropImageUri(data.getData());
            }
        }

        // Every crop result goes to handleCrop, which separates success from error; a cancelled
        // crop matches neither and changes nothing.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri picUri = Crop.getOutput(result);
            // Without an output URI, the uncropped source picture is recorded and later uploaded.
            if (picUri == null) {
                picUri = mCropUri;
            }

            //记录裁剪后的图像uri，并显示图片
            if (mUploadPicType == 1) {
                mUploadPicUri1 = picUri;
                mUploadPic1Iv.setImageURI(picUri);
            } else if (mUploadPicType == 2) {
                mUploadPicUri2 = picUri;
                mUploadPic2Iv.setImageURI(picUri);
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Crop.RESULT_ERROR carries a Throwable in the intent, whose message is shown
            // directly.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //向服务器请求上传图片到七牛的token
    private void getQiniuTokenFromServer() {
        Log.i(TAG, "kbg, getQiniuTokenFromServer");
        try {
            JSONObject jsonObject = new JSONObject();
            // The request body is a single form field, requestData, holding a JSON string;
            // finishZiliaoToServer uses the same envelope.
            jsonObject.put("type", 1);

            RequestParams params = new RequestParams();
            params.put("requestData", jsonObject.toString());
            AsyncHttpClient client = new AsyncHttpClient();
            // Ten seconds; a timeout ends in one of the onFailure overloads below.
            client.setTimeout(10000);
            client.post(Constants.URL + "appInit/uploadToken", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i(TAG, "kbg, onFailure");
                    Toast.makeText(FinishZiliaoActivity.this,
                            "你的网络不给力噢", Toast.LENGTH_SHORT).show();
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.i(TAG, "kbg, onFailure");
                    Toast.makeText(FinishZiliaoActivity.this,
                            "你的网络不给力噢", Toast.LENGTH_SHORT).show();
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // 100 is the success code; any other result dismisses the dialog with no
                    // message, and the user can tap the go button again.
                    if (response.optInt("result") == 100) {
                        mQiniuToken = response.optString("uploadToken");
                        // The token must be on mQiniuAuth before the upload starts, since
                        // IO.putFile takes the authorizer, not the string.
                        mQiniuAuth.setUploadToken(mQiniuToken);
                        uploadPic1ToQiniu();
                    } else {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //上传图片到七牛
    private void uploadPic1ToQiniu() {
        // If an upload is already running, this call returns silently and leaves the progress
        // dialog showing.
        if (uploading == false) {
            uploading = true;
            PutExtra extra = new PutExtra();
            Date dtNow = new Date(System.currentTimeMillis());
            SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
            // The key is the user id, "_b_", a twelve-digit second-resolution timestamp and
            // ".jpg"; for user 42 it is 42_b_ followed by those twelve digits and .jpg.
            String picName = SharedPrefer.getUserId() + "_b_" + format.format(dtNow) + ".jpg";
            IO.putFile(FinishZiliaoActivity.this, mQiniuAuth, picName, mUploadPicUri1, extra, new CallBack() {
                @Override
                public void onProcess(long current, long total) {
                }

                @Override
                public void onSuccess(UploadCallRet ret) {
                    uploading = false;
                    // The key from the upload result, not picName, is what the server later
                    // receives as uri.
                    String key = ret.getKey();
                    mUploadPic1Key = key;
                    // Picture 2 starts only after picture 1 succeeds, so a failure on the first
                    // never sends the second.
                    uploadPic2ToQiniu();
                }

                @Override
                public void onFailure(CallRet ret) {
                    Log.e(TAG, "kbg, onFailure:" + ret.getResponse());
                    Toast.makeText(FinishZiliaoActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
                    uploading = false;
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    private void uploadPic2ToQiniu() {
        if (uploading == false) {
            uploading = true;
            PutExtra extra = new PutExtra();
            Date dtNow = new Date(System.currentTimeMillis());
            SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
            // The "_h_" marker keeps this key distinct from picture 1's even when both uploads
            // fall in the same second.
            String picName = SharedPrefer.getUserId() + "_h_" + format.format(dtNow) + ".jpg";
            IO.putFile(FinishZiliaoActivity.this, mQiniuAuth, picName, mUploadPicUri2, extra, new CallBack() {
                @Override
                public void onProcess(long current, long total) {
                }

                @Override
                public void onSuccess(UploadCallRet ret) {
                    uploading = false;
                    String key = ret.getKey();
                    mUploadPic2Key = key;
                    // Both keys are now set, which finishZiliaoToServer needs for the uri and
                    // photoUri fields.
                    finishZiliaoToServer();
                }

                @Override
                public void onFailure(CallRet ret) {
                    Log.e(TAG, "kbg, onFailure:" + ret.getResponse());
                    Toast.makeText(FinishZiliaoActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
                    uploading = false;
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    //向服务器提交,完善资料,最后一步
    private void finishZiliaoToServer() {
        Log.i(TAG, "kbg, finishZiliaoToServer");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", SharedPrefer.getUserId());
            jsonObject.put("phoneNum", SharedPrefer.getPhoneNum());
            jsonObject.put("name", mInputNameEt.getText().toString().trim());
            jsonObject.put("uri", mUploadPic1Key);
            jsonObject.put("photoUri", mUploadPic2Key);
            // The go button only lets one of these two strings through, so num is always 1 or 2
            // here.
            if (mXingBieTv.getText().toString().equals("男宝宝")) {
                jsonObject.put("num", 1);
            } else if (mXingBieTv.getText().toString().equals("女宝宝")) {
                jsonObject.put("num", 2);
            }
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // mCalendar is formatted zero-padded, e.g. month 3, day 5 gives -03-05, unlike the
            // unpadded label.
            String date = df.format(mCalendar.getTime());
            jsonObject.put("dateStr", date);

            RequestParams params = new RequestParams();
            params.put("requestData", jsonObject.toString());
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(10000);
            client.post(Constants.URL + "appUser/addInfo", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i(TAG, "kbg, onFailure");
                    Toast.makeText(FinishZiliaoActivity.this, "你的网络不给力噢", Toast.LENGTH_SHORT).show();
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.i(TAG, "kbg, onFailure");
                    Toast.makeText(FinishZiliaoActivity.this,
                            "你的网络不给力噢", Toast.LENGTH_SHORT).show();
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Dismissed before the result is checked, so every success callback ends the
                    // progress dialog whatever the code.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (response.optInt("result") == 100) {
                        SharedPrefer.saveUserName(mInputNameEt.getText().toString().trim());
                        // Stores the constant "1", not the chosen date, which goes only to the
                        // server as dateStr.
                        SharedPrefer.saveUserBirthday("1");
                        // The one-second delay lets the toast below appear before mHandler
                        // switches to MainActivity and finishes this screen.
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                        String ageMsg = response.optString("babyAgeMessage");
                        if (ageMsg != null && ageMsg.length() > 0) {
                            Toast.makeText(FinishZiliaoActivity.this, ageMsg, Toast.LENGTH_SHORT).show();
                        }
                    } else if (response.optInt("result") == 103) {
                        String errMsg = response.optString("errorMessage");
                        Toast.makeText(FinishZiliaoActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
