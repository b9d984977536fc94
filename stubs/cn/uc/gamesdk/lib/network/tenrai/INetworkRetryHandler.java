package cn.uc.gamesdk.lib.network.tenrai;

/** Stand-in for the host SDK's network retry interface. */
public interface INetworkRetryHandler {
    interface IClient {
        boolean tryThis(String host);

        int getCode();
    }

    void tryAgain(String url, IClient client);
}
