package cn.uc.gamesdk.lib.persist;

import android.content.Context;

/** Stand-in for the host SDK's persisted values: ints in the context's preferences, keyed by resource id. */
public class PersistedObjs {
    private static final PersistedObjs instance = new PersistedObjs();
    private static final String PREFS = "persisted_objs";

    public static PersistedObjs getInstance() {
        return instance;
    }

    public int getInt(Context context, int keyResId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(String.valueOf(keyResId), 0);
    }

    public void putInt(Context context, int keyResId, int value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(String.valueOf(keyResId), value).commit();
    }
}
