/*
 * Sends a form-encoded POST to the SDK server on a new thread and hands the parsed result to a
 * GameSDKCallback through a main-looper Handler. post shows an optional progress dialog and
 * request does the network work. Once the dialog is dismissed, deliver turns the body into
 * onSuccess, onError or onNetError. Each post starts its own thread, and nothing is cancelled or
 * retried.
 */
package com.game.usdk.xutils.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.game.usdk.platform.pay.IPayCode;
import com.game.usdk.xutils.tools.log.LoggerU;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK 服务端请求：子线程表单 POST，结果回到主线程。
 * 服务端返回 JSON {code, msg, data}
 */
public class HttpTask<T> {

    /**
     * Applied to both connect and read, so a silent server fails within about 10 s per phase.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    private final Context context;
    private final boolean showLoading;
    private final boolean cancelable;
    /**
     * Bound to the main looper, so every callback runs on the main thread whatever thread called
     * post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param showLoading 请求中显示加载框
     * @param cancelable  加载框可否取消
     */
    public HttpTask(Context context, boolean showLoading, boolean cancelable) {
        this.context = context;
        this.showLoading = showLoading;
        this.cancelable = cancelable;
    }

    public void post(final String url, final HashMap<String, String> params, final GameSDKCallback callback) {
        // Created on the calling thread, so with a dialog enabled post has to be called from the
        // UI thread.
        final ProgressDialog loading = showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    // Only IOException becomes a net error; its text, e.g. java.io.IOException:
                    // HTTP 500, becomes the message.
                    body = request(url, params);
                } catch (IOException e) {
                    error = e.toString();
                }
                final String response = body;
                final String netError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Covers both a null dialog and one the user already cancelled.
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        deliver(response, netError, callback);
                    }
                });
            }
        }).start();
    }

    private ProgressDialog showLoadingDialog() {
        // No dialog unless one was requested, the context is an Activity and that Activity is not
        // finishing.
        if (!showLoading || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("请稍候...");
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    private static String request(String url, HashMap<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        // Builds key=value pairs joined by &, URL-encoded as UTF-8. A null value is sent empty,
        // and pair order follows HashMap iteration. Example: {name: a b} gives name=a+b.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any status other than 200, 201 and 204 included, is raised as IOException, so the
            // caller reports a net error.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 读完整个流，按 UTF-8 解码
     */
    public static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        // Decoding once at the end keeps a multi-byte UTF-8 character intact even when it is split
        // across two 4096-byte reads.
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void deliver(String response, String netError, GameSDKCallback callback) {
        // A null response means the request threw, and netError holds its message.
        if (response == null) {
            LoggerU.e("http net error: " + netError);
            callback.onNetError(netError);
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            int code = json.getInt("code");
            String msg = json.optString("msg");
            // Example: {"code":X,"msg":"ok","data":"t"}, with X equal to
            // IPayCode.CODE_PAY_SUCCESS, calls onSuccess("t","ok"); any other code calls
            // onError(X,"ok"). A missing msg or data reads as "".
            if (code == IPayCode.CODE_PAY_SUCCESS) {
                callback.onSuccess(json.optString("data"), msg);
            } else {
                callback.onError(code, msg);
            }
        } catch (JSONException e) {
            LoggerU.e("http bad response: " + response);
            callback.onNetError("bad response: " + response);
        }
    }
}
