package cn.uc.gamesdk.lib.okhttp3;

import java.util.concurrent.TimeUnit;

/** Stand-in for the host SDK's repackaged OkHttp client: hands on to com.squareup.okhttp3. */
public class OkHttpClient {
    private final okhttp3.OkHttpClient client;

    public OkHttpClient(long connectTimeoutMs, long readTimeoutMs) {
        client = new okhttp3.OkHttpClient.Builder().connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS).build();
    }

    public Call newCall(Request request) {
        return new Call(client.newCall(request.request));
    }
}
