package cn.uc.gamesdk.log;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.utils.text.StringUtil;

/**
 * The plugin's side of the host's dispatcher: holds the plugin's Context, which the host hands in
 * when it loads the plugin, and passes calls on to the host.
 */
public class Dispatcher {
    private static final Dispatcher instance = new Dispatcher();

    private Context pluginContext = null;

    public static Dispatcher getInstance() {
        return instance;
    }

    public void setPluginContext(Context context) {
        pluginContext = context;
    }

    public Context getPluginContext() {
        return pluginContext;
    }

    public String getPackageSimpleName() {
        return StringUtil.getPackageSimpleName(pluginContext);
    }

    public Bundle invoke(int funcId, Bundle data, Context context, UCCallbackListener<?> callback) {
        return cn.uc.gamesdk.lib.Dispatcher.getInstance().invoke(funcId, data, context, callback);
    }
}
