/*
 * Sends the app's HTTP requests through one OkHttpClient and delivers outcomes to a
 * ResponseCallback on the main thread. Each of get, post and upload builds its headers with
 * buildHeaders at call time, so the login state in force then decides the Authorization value.
 * Each then enqueues the call on OkHttp's worker threads. Successful bodies are read there as text
 * and posted through the main-looper handler to parse, while connection failures and non-2xx
 * statuses are posted to onError. get and post put "/v1" between the base URL and the path, while
 * upload appends the path directly.
 */
package com.dorronex.network;

import android.os.Handler;
import android.os.Looper;

import com.dorronex.business.account.model.UserTokenModel;
import com.dorronex.config.AppConfig;
import com.dorronex.util.AesCrypto;
import com.dorronex.util.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
    static HttpClient instance;

    /**
     * Bound to the main looper so that callbacks posted here run on the UI thread, not on OkHttp's
     * worker threads.
     */
    private Handler handler  = new Handler(Looper.getMainLooper());

    private HttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Lazily creates the single instance under a class lock, re-checking inside the lock so that
     * two racing first calls build only one instance.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Static but assigned in the private constructor, so it exists only once getInstance has run.
     */
    static OkHttpClient client;

    /**
     * Builds the common headers. The system identity stays in place when nobody is logged in or
     * when the login type matches neither branch.
     */
    private Headers buildHeaders() {
        String auth = "system|";
        String token = "system|systemtoken";
        if (UserTokenModel.Companion.isLogin()) {
            if (UserTokenModel.Companion.type().equals("user")) {
                // For example, type user with accessId 42 and token abc gives the full token
                // custom|user|42|abc and the visible prefix custom|user|42|.
                token = "custom|" + UserTokenModel.Companion.type() + "|" + UserTokenModel.Companion.accessId() + "|" + UserTokenModel.Companion.token();
                auth = "custom|" + UserTokenModel.Companion.type() + "|" + UserTokenModel.Companion.accessId() + "|";
            }
            else if(UserTokenModel.Companion.type().equals("adimin")){
                token = "custom|admin|" + UserTokenModel.Companion.accessId() + "|" + UserTokenModel.Companion.token();
                auth = "custom|admin|" + UserTokenModel.Companion.accessId() + "|";
            }
        }
        // Authorization is the plain prefix followed by the encrypted full token
        auth += AesCrypto.encrypt(token);
        // Header values may not contain line breaks, which OkHttp rejects, so any line breaks
        // carried by the encrypted text are stripped.
        auth = auth.replace("\r", "").replace("\n", "");
        return new Headers.Builder().add("Content-Type", "application/json")
                .add("User-Agent", "DorroNex;2.5.2;Android;Android" + DeviceInfo.getOsVersion() + ";Scale" + DeviceInfo.getDensity())
                .add("Authorization", auth)
                .add("appversion", "2.5.3")
                .build();

    }

    public void get(final String path, final ResponseCallback callback) {
        Request req = new Request.Builder()
                .headers(buildHeaders())
                .url(AppConfig.Companion.getBaseUrl() + "/v1" + path)
                .build();
        // enqueue returns at once; the callbacks below run later on an OkHttp worker thread.
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("连接服务器失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The body is closed unread, but the status code and message stay available
                    // for the log entry built below.
                    response.close();
                    Map<String, Object> tmp = new HashMap<>();
                    tmp.put("code", response.code() + "");
                    tmp.put("msg", response.message() + "");
                    JsonUtils.logJson(JsonUtils.toJsonMap(tmp), "返回数据  " + path);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Every failing status maps to the same generic connection message, so
                            // the callback cannot tell them apart.
                            callback.onError("连接服务器失败");
                        }
                    });
                } else {
                    // string() reads the whole body and closes it. This happens off the main
                    // thread, so only the finished text crosses to the handler.
                    final String result = response.body().string();
                    JsonUtils.logJson(result, "返回数据  " + path);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.parse(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts a multipart form made of optional text fields plus one file part.
     */
    public void upload(final String path, File file, Map<String, Object> params, final ResponseCallback callback) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        if (params != null) {
            for (String key : params.keySet()) {
                // Each value is sent as its toString text.
                multipartBuilder.addFormDataPart(key, params.get(key).toString());
            }
        }

        // The file part is always named file, with filename file.jpg and type image/jpg, whatever
        // the file actually holds.
        multipartBuilder.addPart(Headers.of("Content-Disposition",
                "form-data; name=\"file\";filename=\"file.jpg\""), RequestBody.create(MediaType.parse("image/jpg"), file));
        MultipartBody multipartBody = multipartBuilder.build();
        // The path is appended straight to the base URL, with no "/v1" segment.
        Request req = new Request.Builder()
                .headers(buildHeaders())
                .url(AppConfig.Companion.getBaseUrl() + path)
                .post(multipartBody)
                .build();

        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("连接服务器失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike get, a failing status reports the response's toString text,
                            // which includes its code and message, instead of the generic message.
                            callback.onError(response.toString());
                        }
                    });
                } else {
                    final String result = response.body().string();
                    JsonUtils.logJson(result, "返回数据  " + path);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.parse(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends params serialized by Gson as a JSON body, logging them first.
     */
    public void post(final String path, Map<String, ?> params, final ResponseCallback callback) {
        JsonUtils.logJson(JsonUtils.toJsonMap(params), "请求参数");
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"),
                JsonUtils.toJsonMap(params)
        );

        final Request req = new Request.Builder()
                .headers(buildHeaders())
                .url(AppConfig.Companion.getBaseUrl() + "/v1" + path)
                .post(requestBody)
                .build();
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No stack trace is printed here, unlike get and upload; only the generic error
                // reaches the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError("连接服务器失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    HashMap<String, Object> tmp = new HashMap<>();
                    tmp.put("code", "" + response.code());
                    tmp.put("msg", "" + response.message());
                    JsonUtils.logJson(JsonUtils.toJsonMap(tmp), "返回数据  " + path);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(response.toString());
                        }
                    });
                } else {
                    final String result = response.body().string();
                    JsonUtils.logJson(result, "返回数据  " + path);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.parse(result);
                        }
                    });
                }
            }
        });
    }
}
