package cn.uc.gamesdk.lib.network.ok;

import cn.uc.gamesdk.lib.okhttp3.OkHttpClient;

/** Stand-in for the host SDK's HTTP client factory: hands on to OkHttp. */
public class OkHttpClientCreator {
    public static OkHttpClient create(long connectTimeoutMs, long readTimeoutMs) {
        return new OkHttpClient(connectTimeoutMs, readTimeoutMs);
    }
}
