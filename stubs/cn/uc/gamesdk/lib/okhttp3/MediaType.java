package cn.uc.gamesdk.lib.okhttp3;

/** Stand-in for the host SDK's repackaged OkHttp media type: hands on to com.squareup.okhttp3. */
public class MediaType {
    final okhttp3.MediaType type;

    private MediaType(okhttp3.MediaType type) {
        this.type = type;
    }

    public static MediaType parse(String type) {
        // An unparsable type gives a wrapper holding null in this stub, where OkHttp's parse
        // returns null itself.
        return new MediaType(okhttp3.MediaType.parse(type));
    }
}
