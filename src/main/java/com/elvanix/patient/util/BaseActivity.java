/*
 * Serves as the common base for the app's activities, tying each screen's lifecycle to shared app
 * state and offering helpers for navigation, logging, BLE ADC commands, angle conversion, network
 * checks and tone playback. onCreate must run first: it registers the activity with
 * ActivityCollector, caches the MyApplication in app, stores the screen size in static fields and
 * creates a non-counted full wake lock. onResume acquires that lock and onPause releases it, so
 * the screen is held on only while the activity is in front. onDestroy unregisters the activity
 * and dismisses any progress dialog. Subclasses supply initView and initData, which this class
 * never calls itself.
 */
package com.elvanix.patient.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elvanix.patient.MyApplication;
import com.elvanix.patient.R;
import com.elvanix.patient.entity.dto.KBbean;
import com.elvanix.patient.http.MyHttpUtil;
import com.elvanix.patient.view.dialog.CallDialog;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity {
    public static String TAG = "====";
    private static boolean islog = true;
    /**
     * Static, so every activity shares one value; initSize overwrites it in each onCreate with the
     * current display size in pixels.
     */
    public static float SCREEN_W;
    public static float SCREEN_H;
    /**
     * Holds the tone currently playing, or null; playMusic and closeMusic keep at most one player
     * alive through this field.
     */
    protected MediaPlayer player;

    private PowerManager powerManager = null;
    /**
     * Created in onCreate and used by onResume and onPause, so a subclass that skips
     * super.onCreate would meet a null lock on resume.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Logs only while islog is true; nothing in this class changes it, so these always log under
     * TAG.
     */
    public void showLoge(String content) {
        if (this.islog)
            Log.e(TAG, content);
    }

    public void showLoge(String tishi, String cont) {
        if (this.islog)
            Log.e(TAG, tishi + cont);
    }

    public void initSize() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        SCREEN_W = metric.widthPixels; // 屏幕宽度（像素）
        SCREEN_H = metric.heightPixels; // 屏幕高度（像素）

    }


    /**
     * Assigned in onCreate; every method that reaches app.manager depends on that having happened.
     */
    public MyApplication app = null;

    public List<KBbean.DataBean> kblist = new ArrayList<>();

    /**
     * Writes the single byte 0x00 through the ffd0/ffd1 ids to close the ADC channels; does
     * nothing while cubicBLEDevice is null.
     */
    public void onCloseADCs() {
        if (app.manager.cubicBLEDevice != null) {
            byte data[] = new byte[]{0x00};
            app.manager.cubicBLEDevice.writeValue("ffd0", "ffd1", data);
            Log.e("=====", "onCloseADCs: 关闭ADC通道成功");
        }
    }

    /**
     * Sends 0x02 to open ADC channel 1 through sendAdc, which skips the write when no device is
     * connected.
     */
    public void onOpenADC1() {
        byte data[] = new byte[]{0x02};
        sendAdc(data);
        Log.e("=====", "onOpenADC1: 打开ADC通道1成功");
    }

    private void sendAdc(byte[] data) {
        //判断BLE是否connect
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.writeValue("ffd0", "ffd1", data);
        }
    }

    /**
     * Returns this package's versionName, or an empty string when the lookup throws; getAppVersion
     * below does the same.
     */
    public String get_App_Version() {
        String msg = "";
        try{
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(this.getPackageName(),0);
            msg = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    //角度数据转换算法与计算
    protected int AngleChange(float rawAngle, String jointName){
        // Maps a raw reading to an angle as (int)(k*rawAngle + b), clamped to [min, max]. Example:
        // k=0.1232, b=-384.816, rawAngle=4000 gives 107.984, truncated to 107, then clamped to 100.
        float k = 0,b = 0;
        int angle_show=0;
        // Clamp bounds default to -100..100; parseInt on a missing ("") or non-integer value
        // throws and is swallowed, and since max is parsed first, a bad min keeps the new max with
        // min still -100.
        int max=100,min=-100;

        try {
            max = Integer.parseInt(SPUtils.get(this, "max", "").toString());
            min = Integer.parseInt(SPUtils.get(this, "min", "").toString());
        }catch (Exception e){ }

        // Stored calibration overrides the joint table below, but only when both k and b are
        // non-empty; a non-numeric value makes parseFloat throw NumberFormatException out of this
        // method.
        String kk = SPUtils.get(this, "k", "").toString();
        String bb = SPUtils.get(this, "b", "").toString();

        Log.e("===","==rawAngle==="+rawAngle+"=kk="+kk+"==bb=="+bb);

        if (!"".equals(kk) && !"".equals(bb)) {
            k = Float.parseFloat(kk);
            b = Float.parseFloat(bb);
        } else {
            // Fallback coefficients are chosen by substring of the stored joint number: the QS
            // branch is tested before QE and, within each, the first matching code wins, so the
            // order of the checks decides ids containing more than one code. An unknown id gives k
            // = b = 0, so every reading maps to 0 before clamping.
            String jointNum = SPUtils.get(this,"chooseJointNum","").toString();
            if(jointNum!=null) {
                Log.e("===","启动kb备用算法: " );
                if (jointNum.contains("QS")) {
                    if (jointNum.contains("QS123")) {
                        k = (float) 0.1232;
                        b = (float) -384.816;
                    } else if (jointNum.contains("QS223")) {
                        k = (float) -0.1040;
                        b = (float) 314.2400;
                    } else if (jointNum.contains("QS173")) {
                        k = (float) 0.0978;
                        b = (float) -293.5100;
                    } else if (jointNum.contains("QS273")) {
                        k = (float) -0.1040;
                        b = (float) 314.2400;
                    } else if (jointNum.contains("QS132")) {
                        k = (float) 0.0484;
                        b = (float) -139.6880;
                    } else if (jointNum.contains("QS232")) {
                        k = (float) -0.0466;
                        b = (float) 134.0180;
                    } else if (jointNum.contains("QS182")) {
                        k = (float) -0.1095;
                        b = (float) 341.4150;
                    } else if (jointNum.contains("QS282")) {
                        k = (float) 0.0927;
                        b = (float) -283.0000;
                    } else if (jointNum.contains("QS321")) {
                        k = (float) 0.0445;
                        b = (float) -132.4850;
                    } else if (jointNum.contains("QS421")) {
                        k = (float) -0.0453;
                        b = (float) 137.5990;
                    } else {
                        k = (float) 0;
                        b = (float) 0;
                    }
                } else if (jointNum.contains("QE")) {
                    if (jointNum.contains("QE123")) {
                        k = (float) 0.0466;
                        b = (float) -87.5500;
                    } else if (jointNum.contains("QE223")) {
                        k = (float) -0.0430;
                        b = (float) 173.1622;
                    } else if (jointNum.contains("QE173")) {
                        k = (float) 0.0953;
                        b = (float) -273.7930;
                    } else if (jointNum.contains("QE273")) {
                        k = (float) -0.0855;
                        b = (float) 267.6700;
                    } else if (jointNum.contains("QE682")) {
                        k = (float) -0.0465;
                        b = (float) 167.2700;
                    } else if (jointNum.contains("QE321")) {
                        k = (float) -0.0465;
                        b = (float) 131.6200;
                    } else if (jointNum.contains("QE421")) {
                        k = (float) 0.0465;
                        b = (float) -131.6200;
                    } else {
                        k = (float) 0;
                        b = (float) 0;
                    }
                } else {
                    k = (float) 0;
                    b = (float) 0;
                }
            }
        }

        // The cast truncates toward zero before clamping, e.g. -12.7 becomes -12, not -13.
        angle_show=(int) (k*rawAngle+b);
        if (angle_show < min) {
            angle_show = min;
        } else if (angle_show > max) {
            angle_show = max;
        }
        return angle_show;
    }

    /**
     * Unchecked cast: the type comes from the caller's assignment, so a mismatched view type
     * throws ClassCastException there, not here.
     */
    protected <VT extends View> VT getViewById(int viewId) {
        return (VT) this.findViewById(viewId);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive dp, e.g. dp 15 at
     * density 1.5 gives 22.5 + 0.5 = 23.
     */
    public static int dpTopx(Context context, int dp) {
        float temp = context.getResources().getDisplayMetrics().density;
        return (int) (dp * temp + 0.5f);
    }

    /**
     * Abstract hooks with no caller in this class; each subclass must invoke them itself.
     */
    public abstract void initView();

    public abstract void initData();

    /**
     * Opens pClass with a slide-in-from-right animation; overridePendingTransition applies to the
     * transition just started, so it has to follow startActivity.
     */
    protected void openActivity(Class<?> pClass) {
        Intent intent = new Intent();
        intent.setClass(this, pClass);
        startActivity(intent);
        this.overridePendingTransition(R.anim.screen_right_in, R.anim.screen_left_out);
    }

    /**
     * Same as above, but the result returns to onActivityResult under requestCode.
     */
    protected void openActivity(Class<?> pClass, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, pClass);
        startActivityForResult(intent, requestCode);
        this.overridePendingTransition(R.anim.screen_right_in, R.anim.screen_left_out);
    }

    /**
     * The bundle's entries are added to the intent extras so the target activity can read them.
     */
    public void openActivity(Class<?> pClass, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, pClass);
        intent.putExtras(bundle);
        startActivity(intent);
        this.overridePendingTransition(R.anim.screen_right_in, R.anim.screen_left_out);
    }

    protected void openActivity(Class<?> pClass, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, pClass);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        this.overridePendingTransition(R.anim.screen_right_in, R.anim.screen_left_out);
    }

    /**
     * Finishes with the reverse slide, mirroring the animation used by openActivity.
     */
    public void defaultFinish() {
        finish();
        this.overridePendingTransition(R.anim.screen_left_in, R.anim.screen_right_out);
    }

    public void showToast(String msg) {
        ToastUtil.showToast(this, msg);
    }

    public void showToastLong(String msg) {
        ToastUtil.showToastLong(this, msg);
    }

    /**
     * Returns true only when an active network exists, reports isConnected and its state is
     * CONNECTED; a missing service or any exception gives false.
     */
    public static boolean checkNet(Context context) {
        boolean netstate = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        // 当前网络是连接的
                        netstate = true;
                    }
                }
            }
        } catch (Exception e) {
            netstate = false;
            e.printStackTrace();
        }

        return netstate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(this, "onCreate");
        // Registration here is balanced by removeActivity in onDestroy.
        ActivityCollector.getInstance().addActivity(this);
        app = (MyApplication) getApplication();

        initSize();
        MyApplication.getsInstance().initSystemBar(this, R.color.color_bg_app);

        //创建PowerManager对象
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //创建一个WakeLock锁
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        // Not reference-counted, so the acquire on every onResume leaves a single hold that the
        // release in onPause frees.
        wakeLock.setReferenceCounted(false);
    }

    @Override
    protected void onStart() {
        LogUtil.d(this, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        LogUtil.d(this, "onResume");
        super.onResume();

        if (MyHttpUtil.checkNetWhenPost(this)) {
        }

        // FULL_WAKE_LOCK keeps the screen on while this screen is in front; onPause releases it.
        wakeLock.acquire();
    }

    /////播放提示音
    protected void playMusic() {
        // Releasing any earlier player first keeps only one tone playing and frees its native
        // resources.
        closeMusic();
        try {
            // MediaPlayer.create() returns an already prepared player
            player = MediaPlayer.create(this, R.raw.did);
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // The listener releases the finished player and clears the field, so a later
                    // closeMusic sees null and leaves the released player alone.
                    player.stop();
                    player.release();
                    player = null;
                }
            });
        } catch (IllegalArgumentException e1) {

            e1.printStackTrace();
        } catch (SecurityException e2) {
            e2.printStackTrace();
        } catch (IllegalStateException e3) {
            e3.printStackTrace();
        }
    }


    /**
     * After the first call player is null, so repeated calls do nothing.
     */
    protected void  closeMusic(){
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        LogUtil.d(this, "onPause");
        super.onPause();
        wakeLock.release();
    }

    @Override
    protected void onRestart() {
        LogUtil.d(this, "onRestart");
        super.onRestart();

    }

    /**
     * Starts true and is set false in onStop once the app's process leaves the foreground; nothing
     * in this class sets it back.
     */
    private boolean isActive = true;

    @Override
    protected void onStop() {
        LogUtil.d(this, "onStop");
        super.onStop();
        if (!isAppOnForeground()) {
            isActive = false;
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(this, "onDestory");
        ActivityCollector.getInstance().removeActivity(this);
        // Dismiss errors are caught so super.onDestroy still runs.
        try {
            ProgressDialogUtil.getInstance().dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * A null or empty number only shows a toast. Otherwise the dialog's call button opens the
     * dialer with the number filled in (ACTION_DIAL places no call itself); FLAG_ACTIVITY_NEW_TASK
     * lets this start from a context that is not an activity.
     */
    public static void systemCall(final Context context,
                                  final String store_tell) {
        if (TextUtils.isEmpty(store_tell)) {
            ToastUtil.showToast(context, "号码为空,无法拨打！");
            return;
        }

        final CallDialog dialog = new CallDialog(context, store_tell);
        dialog.show();
        dialog.btnCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + store_tell));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Treats null, "", the literal text "null" and strings of only spaces, tabs, CR or LF as
     * empty, e.g. " \t\n" is empty and " a" is not.
     */
    public static boolean isEmpty(String input) {
        if (input == null || "".equals(input) || "null".equals(input))
            return true;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * The token of editText's window picks which window's keyboard to hide; HIDE_NOT_ALWAYS leaves
     * a keyboard the user opened explicitly.
     */
    public static void hideSoftKeyboard(Context activity, EditText editText) {
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @SuppressWarnings("deprecation")
    public void showHtmlText(TextView tv, String html) {
        // Input that isEmpty rejects leaves the TextView's current text untouched.
        if (isEmpty(html))
            return;
        CharSequence charSequence = Html.fromHtml(html);
		tv.setText(charSequence);
    }

    public String getAppVersion() {
        String version = "";
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 判断某个界面是否在前台
     *
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Foreground means a process named exactly like the package with IMPORTANCE_FOREGROUND; a
        // process with any other name does not count.
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测网络(判断是否可以连通外网)
     */
    public String Ping(String url) {
        // Returns "" when exec or waitFor throws, otherwise "success" for exit status 0 and
        // "faild" for any other status. waitFor blocks the calling thread until ping ends, and the
        // output read afterwards is used only for the log.
        String result = "";
        Process p;
        try {
            // ping -c 3 -w 100 中 ，-c 是指ping的次数 3是指ping 3次 ，-w 100
            // 以秒为单位指定超时间隔，是指超时时间为100秒
            p = Runtime.getRuntime().exec(new String[]{"ping", "-c", "3", "-w", "100", url});
            int status = p.waitFor();
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            LogUtils.d("ping  Return ============" + buffer.toString());
            p.destroy(); // closes its streams too
            if (status == 0) {
                result = "success";
            } else {
                result = "faild";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

}
