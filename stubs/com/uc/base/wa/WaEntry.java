package com.uc.base.wa;

import com.uc.base.wa.cache.WaBody;
import com.uc.base.wa.cache.WaCacheConfig;
import com.uc.base.wa.cache.WaCacheItemInterface;
import com.uc.base.wa.config.WaConfig;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the statistics library's entry point (not rebuilt): keeps what it is given, readable back. */
public class WaEntry {
    public enum AggTmCfg { END }

    public interface WaSystemDataProvider {
        String getData(String key);

        void initHeadOperationsStrategy(HashMap<String, Integer> strategyMap);

        void initBodyOperationsStrategy(HashMap<String, Integer> strategyMap);
    }

    public interface WaListenerInterface {
        interface InvokeHelper {
            boolean isDataWrote();

            String getUploadedInfo();

            void writeLine(HashMap<String, String> line);
        }

        void onInvoked(int event, String invokeCtName, InvokeHelper helper);
    }

    public interface IWaTester {
        void onStat(WaCacheItemInterface waCacheItem, WaCacheConfig cacheConfig, WaBody waBody, String... bodyKeys);

        void onUpload(int errorCode, ByteArrayOutputStream uploadedStream);
    }

    private static String appId;
    private static final Map<String, WaConfig> categories = new ConcurrentHashMap<String, WaConfig>();
    private static final Map<String, WaListenerInterface> listeners = new ConcurrentHashMap<String, WaListenerInterface>();
    private static List<String> globalKeys;
    private static WaSystemDataProvider systemData;
    private static IWaTester tester;

    public static void init(String id) {
        appId = id;
    }

    public static void initPutCategorieId(String category, WaConfig config) {
        categories.put(category, config);
    }

    public static void initSetGlobalAutoCfg(String[] keys, String[] writeKeys, AggTmCfg aggTm, String[] aggKeys) {
        globalKeys = Arrays.asList(keys);
    }

    public static void initSetSystemDataImpl(WaSystemDataProvider provider) {
        systemData = provider;
    }

    public static void registerListener(String name, WaListenerInterface listener) {
        listeners.put(name, listener);
    }

    public static void initSetWaTester(IWaTester waTester) {
        tester = waTester;
    }

    public static String getAppId() {
        return appId;
    }

    public static Map<String, WaConfig> getCategories() {
        return categories;
    }

    public static List<String> getGlobalKeys() {
        return globalKeys;
    }

    public static WaSystemDataProvider getSystemData() {
        return systemData;
    }

    public static WaListenerInterface getListener(String name) {
        return listeners.get(name);
    }
}
