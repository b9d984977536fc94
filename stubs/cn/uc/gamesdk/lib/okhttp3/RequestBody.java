package cn.uc.gamesdk.lib.okhttp3;

/** Stand-in for the host SDK's repackaged OkHttp request body: hands on to com.squareup.okhttp3. */
public class RequestBody {
    final okhttp3.RequestBody body;

    private RequestBody(okhttp3.RequestBody body) {
        this.body = body;
    }

    public static RequestBody create(MediaType type, byte[] content) {
        return new RequestBody(okhttp3.RequestBody.create(content, type.type));
    }
}
