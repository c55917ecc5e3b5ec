/* Stand-in for com.zhy okhttputils 2.6 Callback: turns the okhttp3 reply into T (off the main thread) and
   receives the result or the error on the main thread; id is the request's id, 0 here. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
