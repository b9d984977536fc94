package cn.uc.gamesdk.lib.network.tenrai;

/**
 * Stand-in for the host SDK's retry handler: offers the client each fallback address from the
 * comma-separated system property {@value #FALLBACK_PROPERTY} until one succeeds.
 */
public class TenraiHandler implements INetworkRetryHandler {
    public static final String FALLBACK_PROPERTY = "ucgamesdk.tenrai.fallback";

    @Override
    public void tryAgain(String url, IClient client) {
        for (String address : System.getProperty(FALLBACK_PROPERTY, "").split(",")) {
            if (!address.trim().isEmpty() && client.tryThis(address.trim())) {
                return;
            }
        }
    }
}
