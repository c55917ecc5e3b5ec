/* Stand-in for com.zhy okhttputils 2.6 StringCallback: a Callback whose result is the reply's text. */
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
