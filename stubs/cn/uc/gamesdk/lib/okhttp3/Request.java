package cn.uc.gamesdk.lib.okhttp3;

/** Stand-in for the host SDK's repackaged OkHttp request: hands on to com.squareup.okhttp3. */
public class Request {
    final okhttp3.Request request;

    private Request(okhttp3.Request request) {
        this.request = request;
    }

    public static class Builder {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        public Builder post(RequestBody body) {
            builder.post(body.body);
            return this;
        }

        public Request build() {
            return new Request(builder.build());
        }
    }
}
