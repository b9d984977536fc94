package cn.uc.gamesdk.lib.okhttp3;

/** Stand-in for the host SDK's repackaged OkHttp response: hands on to com.squareup.okhttp3. */
public class Response {
    private final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    public int code() {
        return response.code();
    }

    public ResponseBody body() {
        return new ResponseBody(response.body());
    }
}
