package cn.uc.gamesdk.lib;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.preloader.in.iface.ICall;
import cn.uc.gamesdk.utils.base.AppContextHelper;
import cn.uc.gamesdk.utils.text.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the host SDK's dispatcher: calls the handler registered for a function id. */
public class Dispatcher {
    private static final Dispatcher instance = new Dispatcher();
    private final Map<Integer, ICall> handlers = new ConcurrentHashMap<Integer, ICall>();

    public static Dispatcher getInstance() {
        return instance;
    }

    public String getPackageSimpleName() {
        return StringUtil.getPackageSimpleName(AppContextHelper.appContext());
    }

    public void register(int funcId, ICall handler) {
        handlers.put(funcId, handler);
    }

    public Bundle invoke(int funcId, Bundle data, Context context, UCCallbackListener<?> callback) {
        ICall handler = handlers.get(funcId);
        return handler == null ? null : handler.call(funcId, data, context, callback);
    }
}
