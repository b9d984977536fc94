package cn.uc.gamesdk.lib.okhttp3;

import java.io.IOException;

/** Stand-in for the host SDK's repackaged OkHttp call: hands on to com.squareup.okhttp3. */
public class Call {
    private final okhttp3.Call call;

    Call(okhttp3.Call call) {
        this.call = call;
    }

    public Response execute() throws IOException {
        return new Response(call.execute());
    }
}
