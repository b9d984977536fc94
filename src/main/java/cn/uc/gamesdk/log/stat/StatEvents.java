/*
 * Sends SDK statistic events through WaLogHelper under the fixed category "ctGeneral";
 * reportSdkInit builds a count event named by EVENT_INIT and hands it to that helper.
 */
package cn.uc.gamesdk.log.stat;

import cn.uc.gamesdk.lib.wa.WaLogHelper;
import cn.uc.gamesdk.lib.wa.WaLogItem;
import cn.uc.gamesdk.lib.wa.WaLogItemCount;

public class StatEvents {
    public static final String EVENT_INIT = "sdk_init";

    public static final String DURATION_KEY = "dur";

    private static void reportItem(WaLogItem item, String... key) {
        WaLogHelper.statEv("ctGeneral", item, key);
    }

    private static void reportCount(WaLogItemCount item, String... key) {
        WaLogHelper.statEv("ctGeneral", item);
    }

    public static void reportSdkInit(){
        WaLogItemCount item = WaLogItemCount.createEvent(EVENT_INIT);
        reportCount(item);
    }
}
