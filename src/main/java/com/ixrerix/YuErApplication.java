/*
 * Sets up process-wide state when the application starts: it stores itself in two static fields,
 * configures the shared ImageLoader singleton, and starts the speech service utility. getContext
 * and getInstance return null until onCreate has run. Any displayImage call elsewhere depends on
 * the init done here.
 */
package com.ixrerix;

import android.app.Application;
import android.content.Context;

import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * @Description: <Application添加某些平台的第三方jar包时，初始化配置>
 */
public class YuErApplication extends Application {

    /**
     * Both fields hold the same object once onCreate runs. getContext returns it as a plain
     * Context, and getInstance returns it as this class.
     */
    private static Context mContext;
    private static YuErApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        instance = this;

        initImageLoader(getApplicationContext());

        // 初始化语音服务
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
    }

    public static Context getContext() {
        return mContext;
    }

    /** 缓存文件的最大长度 */
    private static final int DISK_CACHE_SIZE = 100 * 1024 * 1024;

    /**
     * 配置ImageLoader
     */
    public static void initImageLoader(Context context) {
        // Loader threads run at NORM_PRIORITY - 2, which is 5 - 2 = 3. Only one decoded size per
        // image is kept in memory, and disk files are named by an MD5 hash. The disk cache is
        // capped at 100 * 1024 * 1024 = 104857600 bytes, and LIFO loads the most recently queued
        // image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(DISK_CACHE_SIZE)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    public static YuErApplication getInstance() {
        return instance;
    }
}
