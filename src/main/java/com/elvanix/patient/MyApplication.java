/*
 * Sets up process-wide services once when the application starts. onCreate stores the instance in
 * a static field so other code can reach it through getsInstance, creates an AppManager, starts
 * the push, QR-code and crash-report libraries, and then calls init. init configures logging,
 * shared preferences, an image folder on external storage, a database copied from assets and the
 * image loader, in that order. Static helpers look up the current process name and set the status
 * bar style for an activity. Integer constants number data channels and report kinds.
 */
package com.elvanix.patient;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.elvanix.patient.entity.User;
import com.elvanix.patient.util.FileUtil;
import com.elvanix.patient.util.SharedPreUtil;
import com.elvanix.patient.util.SharedPreferencesContext;
import com.elvanix.patient.util.SystemBarTintManager;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.Bugly;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.io.File;

public class MyApplication extends Application {

    public static final String TAG = "====";// log打印

    public static final String RFSTAR_DEVICE = "rfstar_device"; // sp存储设备信息key值
    /**
     * The channel and report codes run from 0 to 12 in declaration order and are all distinct, so
     * they can serve as switch cases.
     */
    public static final int BLUETOOTH_DATA_CHANNEL = 0;
    public static final int SERIAL_DATA_CHANNEL = 1;
    public static final int ADC_INPUT = 2;
    public static final int RSSI_REPORT = 3;
    public static final int PWM_OUTPUT = 4;
    public static final int BATTERY_REPORT = 5;
    public static final int TURNIMING_OUTPUT = 6;
    public static final int LEVEL_COUNTING_PULSE = 7;
    public static final int PORT_TIMING_EVENTS_CONFIG = 8;
    public static final int PROGRAMM_ABLEIO = 9;
    public static final int DEVICE_INFORMATION = 10;
    public static final int MODULE_PARAMETER = 11;
    public static final int ANTI_HIJACKINGKEY = 12;


    /**
     * Assigned in onCreate, so it is null until the framework has created the application.
     */
    public AppManager manager = null;

    /**
     * Set at the start of onCreate, so getsInstance returns null if it is called before then.
     */
    private static MyApplication sInstance;
    public static MyApplication getsInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Assigned before any library setup, so code run during the steps below can already reach
        // the instance.
        sInstance = this;
        manager = new AppManager(this.getApplicationContext());
        JPushInterface.setDebugMode(true);      // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);              // 初始化 JPush

        //初始化二维码
        ZXingLibrary.initDisplayOpinion(this);
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // init runs last, after the push, QR and crash-report setup.
        init();
    }

    public void init() {

        //-------------------------------------------------------日志打印初始化
        LogUtils.customTagPrefix = "ikcare患者端";
        // Info, error and debug output are all turned off, so the debug call below prints nothing.
        LogUtils.allowI = false;
        LogUtils.allowE = false;
        LogUtils.allowD = false;
        LogUtils.d("启动应用>>");

        //***********************
        // 初始化sharedPreference
        //***********************
        SharedPreferencesContext.init(this);

        // 判断应用图片存储SD卡路径是否存在，不存在则创建
        String imgPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/ikcarepatient/img/";
        File imgFile = new File(imgPath);
        // mkdirs also creates any missing parent folders; an existing folder is left alone.
        if (!imgFile.exists()) {
            imgFile.mkdirs();
        }
        //**************
        //imageLoader初始化
        //**************
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, Environment
                .getExternalStorageDirectory().getAbsolutePath() + "/ikcarepatient/imageloader/Cache");// 缓存文件夹路径

        //****************
        //拷贝存放本数据
        //****************
        FileUtil.copyDBFromAssets(this, "/data/data/com.elvanix.patient/databases/", "pcc2.db");
        // SharedPreUtil must be initialised before getInstance on the next line can be used.
        SharedPreUtil.initSharedPreference(getApplicationContext());
        // Logs only when a user is stored. The logged text comes from User.getInstance, not from
        // the object returned here.
        if (SharedPreUtil.getInstance().getUser() != null) {
            LogUtils.d("获取到User:" + User.getInstance().toString());
        }
        setPushNotificationBuilder();


        // An empty URI or a failed load shows the default header drawable. RGB_565 stores 2 bytes
        // per pixel instead of 4, so a 100x100 image takes 20,000 bytes.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.defualt_header_img)
                .showImageOnFail(R.drawable.defualt_header_img).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();//构建完成

        // The disk cache size is 500*1024*1024 = 524,288,000 bytes, with at most 300 files named
        // by an MD5 hash. LIFO loads the most recently requested images first, using 3 threads.
        // The downloader waits 5 s to connect and 30 s to read.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache())
                .discCacheSize(500 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).threadPoolSize(3)
                .discCacheFileCount(300).discCache(new UnlimitedDiscCache(cacheDir))
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                .writeDebugLogs() // Remove for release app
                .build();// 开始构建

        // ImageLoader must be initialised before any display call, and this is the only init call
        // shown.
        ImageLoader.getInstance().init(config);

    }

    public void setPushNotificationBuilder() {
    }

    /**
     * Matches this process's pid against the running-process list and returns that entry's name.
     * Returns null when no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * The translucent flag is applied only on API 19 and above. The tint is enabled and coloured
     * from the given resource on every version.
     */
    public void initSystemBar(Activity activity,int res) {
        // 激活系统状态栏设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(res);
    }

    /**
     * Sets the flag with OR or clears it with AND-NOT, so other window flags stay as they are.
     * setAttributes is needed because the changed params are not applied until they are passed
     * back to the window.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
