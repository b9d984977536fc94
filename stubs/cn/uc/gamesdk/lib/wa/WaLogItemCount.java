package cn.uc.gamesdk.lib.wa;

/** Stand-in for the host SDK's counted statistics item. */
public class WaLogItemCount extends WaLogItem {
    private WaLogItemCount(String event) {
        super(event);
    }

    public static WaLogItemCount createEvent(String event) {
        return new WaLogItemCount(event);
    }
}
