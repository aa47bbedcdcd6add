/*
 * Runs the app's main screen: a five-tab bottom bar whose middle slot has no fragment, plus a
 * separate post icon whose click routes the user by the login and teacher flags that the fragments
 * report through the two sendMessage callbacks. On create it reads launch extras and stored media
 * paths, starts the push and update services, prunes week-old downloaded videos and tints the
 * status bar. If both a picture path and a video path are stored, it then offers to resume that
 * upload. Every result delivered to onActivityResult goes through the static handOnRecording,
 * which needs no instance of this class.
 */
package com.mivarex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.igexin.sdk.PushManager;
import com.mivarex.PingYiGuoApplication;
import com.mivarex.R;
import com.mivarex.activity.huodong.FaBuActivityVideoActivity;
import com.mivarex.activity.pay.TeacherCommentOrderActivity;
import com.mivarex.activity.video.ChooseExamActivity;
import com.mivarex.activity.video.FaBuVideoActivity;
import com.mivarex.fragment.ActivityFragment;
import com.mivarex.fragment.CourseFragment;
import com.mivarex.fragment.FamousTeacherFragment;
import com.mivarex.fragment.HomeFragment;
import com.mivarex.fragment.MineFragment;
import com.mivarex.utils.DeleteCache;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.utils.Utils;
import com.mivarex.view.SystemBarTintManager;
import com.teltaro.result.RecordResult;
import com.startsmake.mainnavigatetabbar.widget.MainNavigateTabBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class MainActivity extends FragmentActivity implements FamousTeacherFragment.CallBack, MineFragment.MineCallBack
{

    /**
     * 底部标签名称
     **/
    private static final String TAG_PAGE_HOME = "首页";
    private static final String TAG_PAGE_LESSON = "课程";
    private static final String TAG_PAGE_PUBLISH = "发布";
    private static final String TAG_PAGE_KNOW = "活动";
    private static final String TAG_PAGE_MINE = "我的";
    private static final String TAG = MainActivity.class.getSimpleName();
    // 底部手机导航对象
    private MainNavigateTabBar mNavigateTabBar;
    /**
     * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
     * always count as too long ago.
     */
    private long firstTime = 0; // 两次按下返回键退出程序
    private Context context;
    /**
     * Set by a fragment through sendMessage(boolean). It stays false until then, which sends the
     * post icon down the non-logout branch.
     */
    private boolean isLogout;
    /**
     * Collects the .mp4 files found by autoVideoCache, the only place that adds to it.
     */
    private List<File> list_video = new ArrayList<File>();
    /**
     * Written by sendMessage(int) and setIsTeacher. A value of 1 makes the post icon open the
     * teacher order screen; any other value opens the exam chooser.
     */
    private int isTeacher;// 是否是老师

    private int intentType;
    /**
     * picUri and videoUri are read from SharedPrefer. The string "0" marks that no upload is
     * pending, which getPath checks and then writes back.
     */
    private String picUri;
    private String videoUri;
    /**
     * type, oid, examId, school and examType are launch extras, read only to be forwarded when an
     * upload is resumed in getPath.
     */
    private int type;
    private int oid;
    private int examId;
    private String school;
    private String examType;
    private ImageView tab_post_icon;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so every result, whatever started it, is treated as a
        // recording for the event id stored in SharedPrefer.
        handOnRecording(this, resultCode, data, SharedPrefer.getActivityId());
    }

    /** The shell's handling of a recording, for the event activityId; the event detail shares it. */
    public static void handOnRecording(Activity activity, int resultCode, Intent data, int activityId)
    {
        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code does nothing.
        if (resultCode == Activity.RESULT_OK)
        { //视频录制成功
            Log.e(TAG, "OK");
            RecordResult result = new RecordResult(data);
            String videoPath = result.getPath();
            String[] thum = result.getThumbnail();
            //   录制时间
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);

            // Key 9 is the platform's METADATA_KEY_DURATION, returned as a string of milliseconds
            // that is parsed on the next line.
            String videoTime = retriever.extractMetadata(9);

            int mVideoTime = Integer.valueOf(videoTime).intValue();

            // Integer division truncates to whole seconds. For example, 9,800 ms gives 9 and is
            // rejected, while 10,000 ms gives 10 and is accepted.
            if (mVideoTime / 1000 < 10)
            {
                Toast.makeText(activity, "发布作品不能少于10秒钟哦", Toast.LENGTH_LONG).show();

                // The too-short take is removed from the recorder's drafts using the returned
                // intent, and then the recorder is opened again.
                QupaiService teltaroService = AlibabaSDK.getService(QupaiService.class);
                //删除草稿箱草稿任务
                teltaroService.deleteDraft(activity.getApplicationContext(), data); //根据录制结束返回的intent删除

                Utils.recordVideo(activity, 1);//重新录制

            } else
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(activity, FaBuActivityVideoActivity.class);
                List<String> list = new ArrayList<String>();
                // Copies thumbnails 1 to 8 and skips index 0, so the array must hold at least nine
                // entries. The next screen always gets exactly eight.
                for (int i = 1; i <= 8; i++)
                {
                    list.add(thum[i]);
                }
                bundle.putStringArrayList("list", (ArrayList<String>) list);
                intent.putExtras(bundle);
                intent.putExtra("path", videoPath);
                // The caller's activityId is passed on together with the video path and the
                // thumbnail list.
                intent.putExtra("activityId", activityId);
                activity.startActivity(intent);
            }

        } else if (resultCode == Activity.RESULT_CANCELED)
        {
            Toast.makeText(activity, "视频录制已取消", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        intentType = getIntent().getIntExtra("intentType", 0);
        picUri = SharedPrefer.getPicPath();
        videoUri = SharedPrefer.getVideoPath();
        type = getIntent().getIntExtra("type", 0);
        oid = getIntent().getIntExtra("oid", 0);
        examId = getIntent().getIntExtra("kaochangId", 0);
        school = getIntent().getStringExtra("str");
        examType = getIntent().getStringExtra("kaochangName");

        context = this;
        mNavigateTabBar = (MainNavigateTabBar) findViewById(R.id.mainTabBar);


        // Restores the tab bar's saved selection, which onSaveInstanceState stores. It runs before
        // the tabs are added.
        mNavigateTabBar.onRestoreInstanceState(savedInstanceState);


        // 初始化tab
        mNavigateTabBar.addTab(HomeFragment.class, new MainNavigateTabBar.TabParam(R.mipmap.shouye, R.mipmap.shouye_1, TAG_PAGE_HOME), context);
        mNavigateTabBar.addTab(CourseFragment.class, new MainNavigateTabBar.TabParam(R.mipmap.kecheng, R.mipmap.kecheng_1, TAG_PAGE_LESSON), context);
        // A placeholder tab with no fragment and no icons keeps the middle slot. The post action
        // is handled by the tab_post_icon listener below instead.
        mNavigateTabBar.addTab(null, new MainNavigateTabBar.TabParam(0, 0, TAG_PAGE_PUBLISH), context);
        mNavigateTabBar.addTab(ActivityFragment.class, new MainNavigateTabBar.TabParam(R.mipmap.home_huodong, R.mipmap.home_huodong_1, TAG_PAGE_KNOW), context);
        mNavigateTabBar.addTab(MineFragment.class, new MainNavigateTabBar.TabParam(R.mipmap.wode, R.mipmap.wode_1, TAG_PAGE_MINE), context);

        mNavigateTabBar.setSelectedTabTextColor(getResources().getColor(R.color.titleGreen));
        mNavigateTabBar.setTabTextColor(Color.rgb(0, 0, 0));


        //intentType为1时默认选中课程页
        if (intentType == 1)
        {
            // Tabs are indexed in the order they were added, so index 1 is the CourseFragment tab.
            // For any other intentType the bar keeps its own default.
            mNavigateTabBar.mDefaultSelectedTab = 1;
        }


        // 初始化个推
        if (!Utils.checkUserIdIsInValid())
        {
            // Push is started only when Utils.checkUserIdIsInValid() returns false.
            PushManager.getInstance().initialize(this.getApplicationContext());
        }

        UmengUpdateAgent.update(this);

        // Runs on every creation of this activity, so old downloads are pruned each time the main
        // screen is built.
        autoVideoCache();

        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat), which is why the version is checked
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            //透明状态栏
            setTranslucentStatus(true);
        }

        // The tint manager is set up on every version, including older ones where the translucent
        // flag was not applied.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // 激活状态栏
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.titleGreen);


        PingYiGuoApplication.addDestoryActivity(this, "MainActivity");

        tab_post_icon = (ImageView) findViewById(R.id.tab_post_icon);
        tab_post_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Logged-out users and non-teachers both go to the exam chooser and log the same
                // analytics event. Only a logged-in user with isTeacher == 1 goes to the order
                // screen, and no event is logged for them.
                if (isLogout)
                {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, ChooseExamActivity.class);
                    MainActivity.this.startActivity(intent);

                    MobclickAgent.onEvent(context, "pingyiguo_home_bottomMenu3");

                } else
                {

                    if (isTeacher == 1)
                    {
                        Intent intent = new Intent(MainActivity.this, TeacherCommentOrderActivity.class);
                        MainActivity.this.startActivity(intent);
                    } else
                    {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, ChooseExamActivity.class);
                        MainActivity.this.startActivity(intent);

                        MobclickAgent.onEvent(context, "pingyiguo_home_bottomMenu3");
                    }
                }

            }
        });

        // Called last, so the stored paths and the forwarded extras read above are in place before
        // the resume prompt can open.
        getPath(picUri, videoUri);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    private void setTranslucentStatus(boolean on)
    {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // are.
        if (on)
        {
            winParams.flags |= bits;
        } else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the tab bar's state so that onCreate can restore the selected tab.
        mNavigateTabBar.onSaveInstanceState(outState);
    }

    /**
     * 第二次点击退出程序
     */
    @Override
    public void onBackPressed()
    {
        // 点击按键时获取系统当前时间
        long secondTime = System.currentTimeMillis();
        // 两者相差大于2S
        if (secondTime - firstTime > 2000)
        {
            // For example, a press 5,000 ms after the last hint shows the hint again and resets
            // firstTime, while a press 1,500 ms after it falls through to the default back
            // handling.
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            firstTime = secondTime;// 记录这次点击时间
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void sendMessage(int isTeacher)
    {
        // Called by a fragment to report the teacher flag that the post icon listener reads.
        this.isTeacher = isTeacher;
    }

    @Override
    public void sendMessage(boolean isLogout)
    {
        // Called by a fragment to report the logout flag that the post icon listener reads.
        this.isLogout = isLogout;
    }

    private void getPath(final String picUri, final String videoUri)
    {
        // The prompt appears only when neither path equals "0". A null path also passes this test,
        // since "0".equals(null) is false.
        if ((!"0".equals(picUri) && !"0".equals(videoUri)))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("你还有视频未上传，是否上传？");

            builder.setPositiveButton("是", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent(MainActivity.this, FaBuVideoActivity.class);
                    intent.putExtra("picUri", picUri);
                    intent.putExtra("videoUri", videoUri);
                    // intentType is always sent as 0 here; it is not copied from this activity's
                    // own intentType.
                    intent.putExtra("intentType", 0);
                    intent.putExtra("type", type);
                    intent.putExtra("oid", oid);
                    intent.putExtra("kaochangId", examId);
                    intent.putExtra("str", school);
                    intent.putExtra("kaochangName", examType);
                    startActivity(intent);

                    // Both paths are reset to "0" after either answer (the negative button does
                    // the same), so the prompt shows at most once for each stored upload.
                    SharedPrefer.savePicPath("0");
                    SharedPrefer.saveVideoPath("0");
                }
            });

            builder.setNegativeButton("否", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    SharedPrefer.savePicPath("0");
                    SharedPrefer.saveVideoPath("0");
                }
            });

            builder.create();
            builder.show();
        }
    }

    /**
     * 删除下载目录中超过7天的缓存视频
     */
    private void autoVideoCache()
    {
        // Without mounted external storage nothing is collected, and the age loop below has
        // nothing to go through.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            String videoPath = Environment.getExternalStorageDirectory() + File.separator + "com.mivarex" + File.separator + "videoDownload";

            File file = new File(videoPath);
            // mkdirs creates the folder if it is absent. A newly created folder is empty, so
            // nothing is collected from it.
            file.mkdirs();

            if (file.exists())
            {
                File[] files = file.listFiles();

                if (files.length != 0)
                {
                    for (File file1 : files)
                    {
                        String fileName = file1.getName();
                        // Only names ending in .mp4 are considered; all other entries are left
                        // alone.
                        if (fileName.endsWith(".mp4"))
                        {
                            list_video.add(file1);
                        }

                    }
                }
            }

        }

        for (int i = 0; i < list_video.size(); i++)
        {
            long time = list_video.get(i).lastModified();

            // Age is counted in whole days by integer division. A file 6 days 23 hours old gives 6
            // and is kept; one 7 days old gives 7 and is deleted.
            if ((System.currentTimeMillis() - time) / 1000 / 60 / 60 / 24 >= 7)
            {
                DeleteCache.delete(list_video.get(i));
            }
        }
    }

    public int getIsTeacher()
    {
        return isTeacher;
    }

    /**
     * Writes the same field as sendMessage(int).
     */
    public void setIsTeacher(int isTeacher)
    {
        this.isTeacher = isTeacher;
    }
}
