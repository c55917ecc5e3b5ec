/*
 * Wraps one SharedPreferences file as a process-wide singleton: initSharedPreference must run
 * before getInstance, which returns null until then. The User is stored as a string produced by
 * SerializableUtil and read back the same way; getUser also copies the loaded user into the User
 * singleton. Every write goes through commit, which writes synchronously.
 */
package com.elvanix.patient.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvanix.patient.entity.User;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.StreamCorruptedException;

/**
 * 保存辅助类
 */
public class SharedPreUtil {
    private final static String SAVE_USER = "SAVE_USER";
    private final static String SAVE_ISFIRST = "SAVE_ISFIRST";
    private final static String KEY_REGION_TIME = "KEY_REGION_TIME";

    public static final String KEY_SPLASH = "KEY_SPLASH";
    public static final String KEY_GUIDE = "KEY_GUIDE";
    public static final String KEY_MSG = "KEY_MSG";

    private SharedPreferences msp;

    private static SharedPreUtil s_SharedPreUtil = null;

    /**
     * Only the first call creates the instance; contexts passed in later calls are ignored.
     */
    public static synchronized void initSharedPreference(Context pContext) {
        if (s_SharedPreUtil == null)
            s_SharedPreUtil = new SharedPreUtil(pContext);
    }

    public static synchronized SharedPreUtil getInstance() {
        return s_SharedPreUtil;
    }

    private SharedPreUtil(Context pContext) {
        msp = pContext.getSharedPreferences("SharedPreUtil", Context.MODE_APPEND);
    }

    public SharedPreferences getSharedPref() {
        return msp;
    }

    /**
     * If serialization throws, the empty string is still committed and replaces any stored user.
     */
    public synchronized void saveUser(User pUser) {
        SharedPreferences.Editor editor = msp.edit();
        String json = "";
        try {
            json = SerializableUtil.obj2Str(pUser);
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.putString(SAVE_USER, json);
        editor.commit();
        LogUtils.d("用户信息 保存成功");
    }

    /**
     * Returns null when the stored value deserializes to null or an IOException is thrown;
     * otherwise the result is also copied into User.getInstance().
     */
    public synchronized User getUser() {
        User s_User = null;
        String json = msp.getString(SAVE_USER, "");
        Object obj = null;
        try {
            obj = SerializableUtil.str2Obj(json);
            if (obj != null) {
                s_User = (User) obj;
                setUser(s_User);
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s_User;
    }

    private void setUser(User user) {
        User.getInstance().setUser(user);
    }

    /**
     * Does not remove the key: it overwrites the stored user with the serialized current User
     * singleton.
     */
    public synchronized void DeleteUser() {
        String a_String;
        try {
            SharedPreferences.Editor editor=msp.edit();
            a_String= SerializableUtil.obj2Str(User.getInstance());
            editor.putString(SAVE_USER,a_String);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void saveRegionUpdateTime(String time) {
        SharedPreferences.Editor editor = msp.edit();
        editor.putString(KEY_REGION_TIME, time);
        editor.commit();
        LogUtils.d("region 数据库更新时间  保存成功");
    }

    public String getRegionUpdateTime() {
        // Returns "1" until a time has been saved.
        String time = msp.getString(KEY_REGION_TIME, "1");
        LogUtils.d("获取到 region 更新时间 " + time);
        return time;
    }

    public void saveIsFirst(boolean isFirst) {
        SharedPreferences.Editor editor = msp.edit();
        editor.putBoolean(SAVE_ISFIRST, isFirst);
        editor.commit();
    }

    public boolean getIsFirst() {
        // Defaults to true until saveIsFirst stores a value.
        return (msp.getBoolean(SAVE_ISFIRST, true));  //true or false
    }
}
