package cn.uc.gamesdk.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.uc.gamesdk.utils.base.AppContextHelper;

/** Stand-in for the host SDK's network helper. */
public class NetWorkUtil {
    public static String getNetworkType() {
        return APNUtil.getNetworkType().getName();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        Context context = AppContextHelper.appContext();
        NetworkInfo info = context == null ? null
                : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
