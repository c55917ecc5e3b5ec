/*
 * Callback base whose getDataClass recovers a subclass's type argument at runtime, so the parser
 * knows which type to build.
 */
package com.elvanix.patient.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 网络请求回调；T 是 Gson 解析结果的类型，取自匿名子类的泛型参数
 */
public abstract class ObjectCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(int errorCode, String msg);

    /**
     * T 的类型，如 String、UserCenterDTO 或 List&lt;X&gt;；无法确定时为 Object
     */
    public Type getDataClass() {
        Class<?> c = getClass();
        // Climbs to the direct subclass of ObjectCallback, for example from a subclass of an
        // anonymous ObjectCallback<String> up to that anonymous class.
        while (c.getSuperclass() != ObjectCallback.class) {
            c = c.getSuperclass();
        }
        Type type = c.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type t = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (t instanceof Class || t instanceof ParameterizedType) {
                return t;
            }
        }
        // A raw subclass or a type variable such as T ends up here as Object.
        return Object.class;
    }
}
