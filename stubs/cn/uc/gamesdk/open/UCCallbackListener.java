package cn.uc.gamesdk.open;

/** Stand-in for the host SDK's callback interface. */
public interface UCCallbackListener<T> {
    void callback(int statusCode, T data);
}
