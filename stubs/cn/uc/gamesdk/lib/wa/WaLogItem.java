package cn.uc.gamesdk.lib.wa;

/** Stand-in for the host SDK's statistics item: carries its event name. */
public class WaLogItem {
    private final String event;

    protected WaLogItem(String event) {
        this.event = event;
    }

    public static WaLogItem createEvent(String event) {
        return new WaLogItem(event);
    }

    public String getEvent() {
        return event;
    }
}
