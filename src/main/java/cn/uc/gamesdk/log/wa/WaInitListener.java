package cn.uc.gamesdk.log.wa;

/**
 * Told by WaLogApplicationImpl, on the main looper, once the statistics library is initialised.
 */
public interface WaInitListener {
    void onReady();
}
