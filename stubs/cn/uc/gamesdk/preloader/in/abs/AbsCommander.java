package cn.uc.gamesdk.preloader.in.abs;

import android.content.Context;

/** Stand-in for the host loader's commander base: keeps the plugin's Context. */
public abstract class AbsCommander {
    private final Context context;

    public AbsCommander(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
