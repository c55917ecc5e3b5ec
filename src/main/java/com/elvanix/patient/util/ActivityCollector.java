/*
 * Keeps a process-wide list of activities so that they can all be finished at once. Callers
 * register with addActivity and drop out with removeActivity; exitAll finishes those still open
 * and empties the list. Only getInstance is synchronized; the list itself has no locking.
 */
package com.elvanix.patient.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的 Activity，便于一次全部关闭
 */
public class ActivityCollector {
    private static ActivityCollector instance;
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Lazily creates the single instance; the method lock keeps two threads from each creating
     * one.
     */
    public static synchronized ActivityCollector getInstance() {
        if (instance == null) {
            instance = new ActivityCollector();
        }
        return instance;
    }

    /**
     * 重复添加的 Activity 只记一次
     */
    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有记录的 Activity
     */
    public void exitAll() {
        // finish() can call back into removeActivity, so iterate over a copy.
        for (Activity activity : new ArrayList<>(activities)) {
            // Activities already finishing are skipped so finish is not called on them twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing afterwards drops any entry that finish did not remove.
        activities.clear();
    }

    /**
     * 退出：关闭所有 Activity
     */
    public void exit() {
        exitAll();
    }
}
