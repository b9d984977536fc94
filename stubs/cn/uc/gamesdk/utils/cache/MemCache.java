package cn.uc.gamesdk.utils.cache;

import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the host SDK's memory cache. */
public class MemCache<K, V> {
    private final ConcurrentHashMap<K, V> map = new ConcurrentHashMap<K, V>();

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V get(K key) {
        return map.get(key);
    }
}
