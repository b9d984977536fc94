package cn.uc.gamesdk.lib.log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the host SDK's bridge to the statistics library: keeps each record in order. */
public class UCStatWA {
    private static final List<Map<String, String>> records = new CopyOnWriteArrayList<Map<String, String>>();

    public static void handleWaStat(Map<String, String> record, boolean flag) {
        records.add(record);
    }

    public static List<Map<String, String>> getRecords() {
        return records;
    }
}
