/*
 * Sends asynchronous form POSTs through one shared OkHttp client and holds the two pay-server
 * endpoint URLs. getInstance returns the single ApiClient; getHttpClient builds the client with a
 * disk cache on first use, and post2 reuses that client for every request. The URL fields start at
 * fixed defaults and setBaseUrl replaces both together, so callers should read them through the
 * getters when they build a request.
 */
package os.sdk.playpay.billingmodule.utils;

import android.os.Environment;

import java.io.File;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Api请求
 */
public class ApiClient {

    private static ApiClient instance = null;
    private static OkHttpClient httpClient;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls build only one client; its 10 MiB response cache
     * sits in a "cache" folder under external storage.
     */
    public synchronized static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            File sdcache = new File(Environment.getExternalStorageDirectory(), "cache");
            int cacheSize = 10 * 1024 * 1024; // 10 MiB
            httpClient = new OkHttpClient.Builder()
                    .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize))
                    .build();
        }
        return httpClient;
    }

    public void post2(String url, Map<String, String> param, Callback callback) {
        OkHttpClient client = getHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        // Each map entry becomes one url-encoded form field.
        for (String key : param.keySet()) {
            builder.add(key, param.get(key));
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        Call call = client.newCall(request);
        // enqueue returns at once, and OkHttp later calls the callback from its own worker thread,
        // on either a response or a failure.
        call.enqueue(callback);
    }

    private String createAndVerifyUrl = "https://api.payserver.example/create_and_verify";
    private String verifySubOrderUrl = "https://api.payserver.example/verify_sub_order";

    /**
     * Points both requests at another pay server, for example "http://127.0.0.1:8080/".
     */
    public void setBaseUrl(String baseUrl) {
        createAndVerifyUrl = baseUrl + "create_and_verify";
        verifySubOrderUrl = baseUrl + "verify_sub_order";
    }

    public String getCreateAndVerifyUrl() {
        return createAndVerifyUrl;
    }

    public String getVerifySubOrderUrl() {
        return verifySubOrderUrl;
    }

}
