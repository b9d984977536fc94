package cn.uc.gamesdk.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.uc.gamesdk.utils.base.AppContextHelper;

/** Stand-in for the host SDK's network helper: reads the active network from ConnectivityManager. */
public class APNUtil {
    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType() {
        Context context = AppContextHelper.appContext();
        NetworkInfo info = context == null ? null
                : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return NetworkType.NET_2G;
        case TelephonyManager.NETWORK_TYPE_LTE:
            return NetworkType.NET_4G;
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            return NetworkType.UNKNOWN;
        default:
            return NetworkType.NET_3G;
        }
    }
}
