package cn.uc.gamesdk.lib.sdk;

/** Stand-in for the host SDK's signed-in user (sign-in is not rebuilt): 0 until the host sets one. */
public class User {
    private static volatile int ucid = 0;

    public static int getUCID() {
        return ucid;
    }

    public static void setUCID(int id) {
        ucid = id;
    }
}
