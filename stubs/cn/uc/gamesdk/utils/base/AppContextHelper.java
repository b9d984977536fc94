package cn.uc.gamesdk.utils.base;

import android.content.Context;

/** Stand-in for the host SDK's application context holder, set by the host when it starts. */
public class AppContextHelper {
    private static volatile Context appContext = null;

    public static Context appContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
