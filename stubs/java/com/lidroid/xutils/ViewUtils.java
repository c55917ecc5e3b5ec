/* Stand-in for xUtils 2 (com.lidroid.xutils) ViewUtils: binds the @ViewInject fields and @OnClick methods
   declared in the handler's own class to the views found by id. */
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /** A view missing from the layout leaves its field null and its click unbound. */
    public static void inject(final Object handler, View root) {
        // Only @ViewInject fields and @OnClick methods are bound here, while the xUtils ViewUtils
        // also injects resources (@ResInject) and binds other events such as @OnLongClick.
        for (Field field : handler.getClass().getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            View view = inject == null ? null : root.findViewById(inject.value());
            if (view == null) continue;
            try {
                field.setAccessible(true);
                field.set(handler, view);
            } catch (Exception e) {
                Log.e("ViewUtils", "cannot inject " + field, e);
            }
        }
        for (final Method method : handler.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) continue;
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = root.findViewById(id);
                if (view == null) continue;
                view.setOnClickListener(v -> {
                    try {
                        method.invoke(handler, v);
                    } catch (Exception e) {
                        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                        if (cause instanceof Error) throw (Error) cause;
                        throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                    }
                });
            }
        }
    }
}
