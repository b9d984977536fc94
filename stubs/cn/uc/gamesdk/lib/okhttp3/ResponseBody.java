package cn.uc.gamesdk.lib.okhttp3;

import java.io.Closeable;
import java.io.IOException;

/** Stand-in for the host SDK's repackaged OkHttp response body: hands on to com.squareup.okhttp3. */
public class ResponseBody implements Closeable {
    private final okhttp3.ResponseBody body;

    ResponseBody(okhttp3.ResponseBody body) {
        this.body = body;
    }

    public byte[] bytes() throws IOException {
        return body.bytes();
    }

    @Override
    public void close() {
        body.close();
    }
}
