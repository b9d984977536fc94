package cn.uc.gamesdk.preloader.in.iface;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.open.UCCallbackListener;

/** Stand-in for the host loader's call interface, through which the host calls each commander. */
public interface ICall {
    Bundle call(int func, Bundle data, Context context, UCCallbackListener<?> callback);
}
