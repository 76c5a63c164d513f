/*
 * Static wrapper around one shared OkHttpClient, built once in the static initializer with
 * 300-second timeouts, a 20-second ping interval, a 10 MB response cache, redirect following and a
 * RequestInterceptor. Each public method builds a request: GET with a query string, POST with a
 * form body, or a multipart upload of one file. It then enqueues the request asynchronously with
 * the given Response as callback and returns the Call, which lets the caller cancel it. Results
 * never come back through the return value; they arrive later on the main thread through Response.
 */
package com.jalbeno.aigene.net;

import android.net.Uri;
import android.util.Log;

import com.jalbeno.aigene.config.BaseConfig;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class Http {
    private static OkHttpClient mOkHttpClient;

    public static final String LOADING = "loading";
    public static final String HIDE_LOADING = "hide";

    /**
     * Seconds, applied alike to connect, read and write timeouts.
     */
    private static final int TIME_OUT = 300;

    static {
        // The static block runs on first use of Http, so BaseConfig's tab context must be set by
        // then. Its external cache directory holds a cache of 1024 * 1024 * 10 = 10,485,760 bytes.
        File extCacheDir = BaseConfig.getTabContext().getExternalCacheDir();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(TIME_OUT, TimeUnit.SECONDS);
        builder.pingInterval(20, TimeUnit.SECONDS);
        builder.cache(new Cache(extCacheDir.getAbsoluteFile(), 1024 * 1024 * 10));
        builder.followRedirects(true);
        builder.addInterceptor(new RequestInterceptor());
        mOkHttpClient = builder.build();
    }

    public static Call get(String url, RequestParams params, Response res) {
        return getCall(url, params, res);
    }

    /**
     * Values are URL-encoded, so '&', '=', '#' or '%' in a value stay in that value; for url "a" and
     * {x:1} the path becomes "a?x=1&" before the last character is dropped.
     */
    private static Call getCall(String url, RequestParams params, Response res) {
        StringBuilder path = new StringBuilder(url);
        path.append("?");
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.urlParams.entrySet()) {
                path.append(entry.getKey()).append("=").append(Uri.encode(String.valueOf(entry.getValue()))).append("&");
            }
        }
        // The logged URL still carries the trailing separator that is dropped below.
        Log.d("===>", path.toString());

        // drop the trailing '?' or '&'
        final Request request = new Request.Builder()
                .url(path.substring(0, path.length() - 1))
                .get()
                .build();
        // enqueue returns at once; OkHttp calls res on its own worker threads, and Response moves
        // the result onto the main thread.
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(res);
        return call;
    }

    public static Call post(String url, RequestParams params, Response res) {
        return postCall(url, params, res);
    }

    /**
     * Every entry in params.urlParams becomes a form field, its value turned into text with
     * String.valueOf, so a null value is sent as the text "null". Unlike getCall there is no null
     * check, so params must be non-null.
     */
    private static Call postCall(String url, RequestParams params, Response res) {
        FormBody.Builder builder = new FormBody.Builder();
        Log.d("post ===>", url);
        for (Map.Entry<String, Object> entry : params.urlParams.entrySet()) {
            Log.d("params ===>", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        FormBody requestBody = builder.build();

        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(res);
        return call;
    }

    public static Call uploadImage(String url, String filePath, Response res) {
        return uploadImageCall(url, filePath, res);
    }

    /**
     * Sends the file at filePath as a single multipart part named file, declared as image/png,
     * with the full path as its file name; the file is read when OkHttp writes the body, not here.
     */
    private static Call uploadImageCall(String url, String filePath, Response res) {
        File file = new File(filePath);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", filePath, fileBody)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(res);
        return call;
    }

    public static Call uploadFile(String url, String filePath, Response res) {
        return uploadFileCall(url, filePath, res);
    }

    /**
     * Same flow as uploadImageCall, except the part is named upfile and declared as
     * multipart/form-data.
     */
    private static Call uploadFileCall(String url, String filePath, Response res) {
        File file = new File(filePath);
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("upfile", filePath, fileBody)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(res);
        return call;
    }
}
