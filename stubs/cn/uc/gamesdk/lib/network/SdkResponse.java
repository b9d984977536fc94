package cn.uc.gamesdk.lib.network;

/** Stand-in for the host SDK's server response. */
public class SdkResponse {
    private final int code;

    /** The message says why; nothing in the plugin reads it. */
    public SdkResponse(int code, String message) {
        this.code = code;
    }

    public static SdkResponse getErrorReponse(int code, String message) {
        return new SdkResponse(code, message);
    }

    /** Codes are HTTP statuses, or negative for errors that never reached the server. */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }
}
