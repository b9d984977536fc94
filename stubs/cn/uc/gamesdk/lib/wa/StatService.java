package cn.uc.gamesdk.lib.wa;

/** Stand-in for the host SDK's statistics switch. */
public class StatService {
    private static volatile boolean started = false;

    public static void startStat() {
        started = true;
    }

    public static void stopStat() {
        started = false;
    }

    public static boolean isStarted() {
        return started;
    }
}
