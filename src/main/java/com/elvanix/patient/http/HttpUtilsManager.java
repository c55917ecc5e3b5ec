/*
 * Wraps a shared xUtils HttpUtils client for the app's POST requests. Each do method sends a
 * request, shows and dismisses a progress dialog if asked, and decides success from the response
 * status through MyJsonUtil. On success it parses JSON with Gson into the class the ObjectCallback
 * names; on failure it hands the callback a code and message. Transport errors also produce a
 * toast chosen by HTTP status in showErrorInfo. The methods differ in what they parse (the whole
 * body or just its data part), in any extra header or token parameter they add, and in how they
 * judge success.
 */
package com.elvanix.patient.http;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvanix.patient.activity.AssessmentResultActivity;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.dto.PostBaseDTO;
import com.elvanix.patient.util.DaojishiUtil;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求工具类
 */

public class HttpUtilsManager {
    /**
     * Created lazily by getInstance; the request methods are only reachable through it, so http is
     * configured before any of them runs.
     */
    private static HttpUtilsManager instance;
    /**
     * Single client shared by every request method except get163, which builds its own.
     */
    private static HttpUtils http;
    /** getGSONObj的返回值：解析失败，已回调onFailure */
    private static final Object PARSE_FAILED = new Object();

    public static HttpUtilsManager getInstance() {
        if (instance == null) {
            synchronized (HttpUtilsManager.class) {
                // Checked again under the class lock so that concurrent first calls create and
                // configure only one client.
                if (instance == null) {
                    instance = new HttpUtilsManager();
                    http = new HttpUtils();
                    http.configResponseTextCharset("UTF-8");
                    http.configDefaultHttpCacheExpiry(0);
                    http.configCurrentHttpCacheExpiry(1000);// 设置缓存过期时间
                    http.configRequestThreadPoolSize(10);// 设置请求线程池大小
                    // The timeout is given in milliseconds: 10 * 1000 is ten seconds.
                    http.configTimeout(10 * 1000);
                }
            }
        }
        return instance;
    }

    private HttpUtilsManager() {
    }

    /**
     * Parses the whole response body, not just its data part, into the callback's class, so it
     * suits types such as PostBaseDTO that carry status and msg themselves. onSuccess is only
     * called with a non-null parsed object; a body that Gson maps to null produces no callback at
     * all.
     */
    public void doPost(final Context context, final String tag, final boolean isShowDialog, String url, RequestParams params, final ObjectCallback callback) {
        // A null params gets an empty RequestParams, so send always has one.
        if (params == null) {
            params = new RequestParams();
        }
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d(tag + "接口 请求--onSuccess");
                //请求成功
                if (MyJsonUtil.isStatus2(responseInfo.result)) {
                    LogUtils.d(tag + "接口 获取数据 成功" + responseInfo.result);
                    String data = responseInfo.result;
                    Object obj = getGSONObj(tag, callback, data);
                    if (callback != null) {
                        // PARSE_FAILED means getGSONObj has already reported onFailure, so nothing
                        // more is sent here.
                        if (obj != null && obj != PARSE_FAILED) {
                            //回调OBJ
                            callback.onSuccess(obj);
                        }
                    }
                } else {
                    // Any status that MyJsonUtil.isStatus2 rejects goes to the callback as failure
                    // code -1 with the server message.
                    checkErrStatus(tag, context, responseInfo.result, callback);
                }
                if (isShowDialog) {
                    ProgressDialogUtil.getInstance().dismiss();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (isShowDialog) {
                    ProgressDialogUtil.getInstance().showPD(context);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                if (callback != null) {
                    // Transport failures pass the xUtils exception code with no message; the
                    // user-facing text comes from the toast in showErrorInfo instead.
                    callback.onFailure(e.getExceptionCode(), "");
                }
                // Unlike onSuccess, this dismisses the dialog whether or not one was requested.
                ProgressDialogUtil.getInstance().dismiss();
                showErrorInfo(context, tag, e, msg);
            }
        });
    }

    /**
     * Like doPost, but adds a token body parameter and parses only the data part that
     * MyJsonUtil.getData returns. Here a null parse result still reaches onSuccess; only
     * PARSE_FAILED suppresses it, so callbacks can receive null.
     */
    public void doPostData(final Context context, final String tag, final boolean isShowDialog, String url, RequestParams params, final ObjectCallback callback) {
        if (params == null) {
            params = new RequestParams();
        }
        String token=""; // token暂时为空
        params.addBodyParameter("token",token);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d(tag + "接口 请求--onSuccess" + responseInfo.result);
                //请求成功
                if (MyJsonUtil.isStatus2(responseInfo.result)) {
                    LogUtils.d(tag + "接口 获取数据 成功");

                    Object obj = getGSONObj(tag, callback,MyJsonUtil.getData(responseInfo.result));
                    if (callback != null && obj != PARSE_FAILED) {
                        //回调OBJ
                        callback.onSuccess(obj);
                    }
                } else {
                    checkErrStatus(tag, context, responseInfo.result, callback);
                }
                if (isShowDialog) {
                    ProgressDialogUtil.getInstance().dismiss();
                }
            }

            @Override
            public void onStart() {
                if (isShowDialog) {
                    ProgressDialogUtil.getInstance().showPD(context);
                }
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                if (callback != null) {
                    callback.onFailure(e.getExceptionCode(), "");
                }
                ProgressDialogUtil.getInstance().dismiss();
                showErrorInfo(context, tag, e, msg);
            }
        });
    }

    /**
     * Judges success differently from the other methods: it reads the status field itself and
     * treats only the string "0" as failure and any other value as success. It then parses the
     * data part as doPostData does.
     */
    public void doVersionData(final Context context, final String tag, final boolean isShowDialog, String url, RequestParams params, final ObjectCallback callback) {
        if (params == null) {
            params = new RequestParams();
        }
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> resp) {
                // The dialog is dismissed first, before parsing, so it closes even when a
                // JSONException is caught below.
                if (isShowDialog) {
                    ProgressDialogUtil.getInstance().dismiss();
                }
                LogUtils.d(tag + "接口 请求--onSuccess" + resp.result);
                try {
                    JSONObject object = new JSONObject(resp.result);
                    // getString throws JSONException if status is missing, which, like a body that
                    // is not JSON, ends in onFailure(-1, ...) below.
                    if (object.getString("status").equals("0")) {
                        checkErrStatus(tag, context, resp.result, callback);
                    } else {
                        LogUtils.d(tag + "接口 获取数据 成功");
                        Object obj = getGSONObj(tag, callback, MyJsonUtil.getData(resp.result));
                        if (callback != null && obj != PARSE_FAILED) {
                            //回调OBJ
                            callback.onSuccess(obj);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(-1, "数据解析异常");
                    }
                }
            }

            @Override
            public void onStart() {
                if (isShowDialog) {
                    ProgressDialogUtil.getInstance().showPD(context);
                }
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (callback != null) {
                    callback.onFailure(e.getExceptionCode(), "");
                }
                ProgressDialogUtil.getInstance().dismiss();
                showErrorInfo(context, tag, e, s);
            }
        });
    }

    /**
     * Sends an encrypted Authorization-Master header and expects no DTO. On success it stores the
     * body's data string in the static AssessmentResultActivity.evaluateID and calls onSuccess
     * with null, so that field is the only result.
     */
    public void doPostNoDTO(final Context context, final String tag, final boolean isShowDialog, String url, RequestParams params, final ObjectCallback callback) {
        if (params == null) {
            params = new RequestParams();
        }
        params.addHeader("Authorization-Master", getHeaderString());
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d(tag + "接口 请求--onSuccess");
                if (MyJsonUtil.isStatus2(responseInfo.result)) {
                    LogUtils.d(tag + "接口 获取数据 成功");
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        String data = object.getString("data");
                        // Any exception while reading data is swallowed, which leaves evaluateID
                        // at its previous value while onSuccess still runs.
                        AssessmentResultActivity.evaluateID=data;
                    } catch (Exception e) {

                    }
                    if (callback != null) {
                        //回调OBJ
                        callback.onSuccess(null);
                    }
                } else {
                    checkErrStatus(tag, context, responseInfo.result, callback);
                }
                if (isShowDialog) {
                    ProgressDialogUtil.getInstance().dismiss();
                }
            }

            @Override
            public void onStart() {
                if (isShowDialog) {
                    ProgressDialogUtil.getInstance().showPD(context);
                }
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                if (callback != null) {
                    callback.onFailure(e.getExceptionCode(), "");
                }
                ProgressDialogUtil.getInstance().dismiss();
                showErrorInfo(context, tag, e, msg);
            }
        });
    }

    /**
     * Same as doPostNoDTO, with the same header, but judges success with
     * MyJsonUtil.isStatus_tixian and stores nothing from the body.
     */
    public void doPostNoDTO_tixian(final Context context, final String tag, final boolean isShowDialog, String url, RequestParams params, final ObjectCallback callback) {
        if (params == null) {
            params = new RequestParams();
        }
        params.addHeader("Authorization-Master", getHeaderString());
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d(tag + "接口 请求--onSuccess");
                if (MyJsonUtil.isStatus_tixian(responseInfo.result)) {
                    LogUtils.d(tag + "接口 获取数据 成功");
                    if (callback != null) {
                        //回调OBJ
                        callback.onSuccess(null);
                    }
                } else {
                    checkErrStatus(tag, context, responseInfo.result, callback);
                }
                if (isShowDialog) {
                    ProgressDialogUtil.getInstance().dismiss();
                }
            }

            @Override
            public void onStart() {
                if (isShowDialog) {
                    ProgressDialogUtil.getInstance().showPD(context);
                }
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                if (callback != null) {
                    callback.onFailure(e.getExceptionCode(), "");
                }
                ProgressDialogUtil.getInstance().dismiss();
                showErrorInfo(context, tag, e, msg);
            }
        });
    }

    /**
     * 获取验证码
     */
    public void postMSG2(final Context context, String mobile, final TextView tv) {
        // Requests a code for the given mobile number through doPost, which shows the dialog and
        // parses the whole body into PostBaseDTO.
        final String url = UrlConfiger.getSMSCode2;
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobileNum", mobile);
        params.addBodyParameter("userType", "0");
        params.addBodyParameter("isCheckRegist", "1");
        doPost(context, "获取验证码", true, url, params, new ObjectCallback<PostBaseDTO>() {

            @Override
            public void onSuccess(PostBaseDTO model) {
                // A status of "0" only shows the server message; any other status also passes tv
                // and 60 to DaojishiUtil.showDaojishi2.
                if (model.getStatus().equals("0")) {
                    ToastUtil.showToast(context, model.getMsg());
                } else {
                    ToastUtil.showToast(context, model.getMsg());
                    DaojishiUtil.showDaojishi2(60, tv);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                ToastUtil.showToast(context, errorString);
                Log.i("====", "onFailure: " + errorString);
            }
        });
    }

    /**
     * 获取Header中添加的信息
     */
    public static String getHeaderString() {
        // Builds a JSON object with appClient and adr, encrypts its text with AESUtil and returns
        // the Base64 result for the Authorization-Master header.
        JSONObject parm = new JSONObject();
        String header = "";
        try {
            parm.put("appClient", "0");
            // 固定值，使用AES加密
            parm.put("adr", "YOUR_MASTER_AUTH_VALUE");
            // Base64.DEFAULT output contains line breaks, which an HTTP header value cannot hold,
            // hence the replace that follows.
            header = AESUtil.encrypt(parm.toString());
            // 加密后去掉换行符
            header = header.replace("\n", "");
        } catch (Exception e) {
            // If building the JSON or encrypting throws, the header keeps its initial value and
            // the stack trace is printed.
            e.printStackTrace();
        }
        return header;
    }

    /**
     * Common failure path for a response whose status was rejected: reports code -1 with the
     * message that MyJsonUtil.getMsg extracts.
     */
    private void checkErrStatus(String tag, Context context, String responseInfo, ObjectCallback callback) {

        LogUtils.d(tag + "接口 请求成功——获取数据——失败" + responseInfo);
        MyJsonUtil.getStatus(responseInfo);
        if (callback != null) {
            callback.onFailure(-1, MyJsonUtil.getMsg(responseInfo));
        }
    }

    /**
     * Maps the xUtils exception code to a toast. For code 0, if MyHttpUtil reports a network,
     * get163 probes an outside page; otherwise a no-network toast appears.
     */
    private void showErrorInfo(Context context, String tag, HttpException e, String s) {
        LogUtils.e("=====接口请求失败" + s + e.getExceptionCode() + e.getMessage());
        int errorCode = e.getExceptionCode();
        if (errorCode == 0) {
            if (MyHttpUtil.isNetworkAvailable(context)) {
                get163(context);
            } else {
                ToastUtil.showToast(context, "没有可用网络...");
            }
        } else if (errorCode / 100 == 5) {
            ToastUtil.showToast(context, "网络异常，请稍后再试..." + errorCode);
        } else if (errorCode == 400) {
            ToastUtil.showToast(context, "非法请求..." + errorCode);
        } else if (errorCode == 401) {
            ToastUtil.showToast(context, "访问未授权..." + errorCode);
        } else if (errorCode == 403) {
            ToastUtil.showToast(context, "禁止访问..." + errorCode);
        } else if (errorCode == 404) {
            ToastUtil.showToast(context, "网络异常，请稍后再试..." + errorCode);
        } else {
            // Codes not matched above, such as 402 or 302, show the unknown-error toast with the
            // code appended.
            ToastUtil.showToast(context, "未知错误..." + errorCode);
        }
    }

    /**
     * Parses result into callback.getDataClass() with a fresh Gson. Any exception, including a
     * JSON syntax error, is logged and reported to the callback as -1, and the PARSE_FAILED
     * sentinel is returned so callers neither report again nor call onSuccess. A null return is an
     * ordinary null parse result.
     */
    @SuppressWarnings("unchecked")
    private Object getGSONObj(String tag, ObjectCallback callback, String result) {
        Object obj = null;
        try {
            Gson gson = new Gson();
            obj = gson.fromJson(result, callback.getDataClass());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(tag + "json解析异常！");
            obj = PARSE_FAILED;
            if (callback != null) {
                callback.onFailure(-1, "数据解析异常");
            }
        }
        return obj;
    }

    /**
     * Checks reachability with a separate HttpUtils and a 3-second timeout by sending a GET to a
     * fixed outside page. Any reply shows a long loading toast, and a failure shows a long
     * bad-network toast. Nothing is passed back to the request that failed.
     */
    public void get163(final Context context) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(3000);
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://reg.163.com/logins.jsp",
                new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d(responseInfo.result);
                        ToastUtil.showToastLong(context, "加载中...");
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d(msg);
                        ToastUtil.showToastLong(context, "当前网络状态不好，请检查您的网络...");
                    }
                });
    }
}
