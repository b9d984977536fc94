package cn.uc.gamesdk.lib.wa;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the host SDK's statistics helper: keeps the messages and events it is handed. */
public class WaLogHelper {
    public static class WaSwitch {
        private volatile boolean waOn = true;
        private volatile boolean waHttps = false;

        public boolean isWaOn() {
            return waOn;
        }

        public boolean isWaHttps() {
            return waHttps;
        }

        public void setWaOn(boolean on) {
            waOn = on;
        }

        public void setWaHttps(boolean https) {
            waHttps = https;
        }
    }

    private static final WaSwitch config = new WaSwitch();
    private static final List<String> messages = new CopyOnWriteArrayList<String>();
    private static final List<String> events = new CopyOnWriteArrayList<String>();

    public static WaSwitch getWaConfig() {
        return config;
    }

    public static void handleMsg(String msg) {
        messages.add(msg);
    }

    public static void handleMsg(String msg, boolean flag) {
        messages.add(msg + ":" + flag);
    }

    /** Kept as "category:event". */
    public static void statEv(String category, WaLogItem item, String... keys) {
        events.add(category + ":" + item.getEvent());
    }

    public static List<String> getMessages() {
        return messages;
    }

    public static List<String> getEvents() {
        return events;
    }
}
