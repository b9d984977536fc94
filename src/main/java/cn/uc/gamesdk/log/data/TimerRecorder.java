/*
 * Keeps one long time per business name, and recording the same name again replaces its time.
 * Callers check containsBusiness before getTime and can walk every pair through entries, in
 * HashMap order.
 */
package cn.uc.gamesdk.log.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 记录性能点需要的数据操作
 *
 */
public class TimerRecorder {

    private static final String TAG = "TimerRecorder";

    /** 该数据结构用来保存开始的一系列时间. */
    private HashMap<String, Long> timers = null;

    /**
     * 构造函数。<br>
     * 进行所有数据的初始化
     */
    public TimerRecorder() {
        timers = new HashMap<String, Long>();
    }

    /**
     * 记录新的时间
     *
     * @param business
     *            相应业务名称
     * @param time
     *            该业务对应的时间
     */
    public void recordTime(String business, long time) {
        timers.put(business, time);
    }

    public boolean containsBusiness(String business) {
        return timers.containsKey(business);
    }

    /**
     * An unknown name yields null, and unboxing it throws NullPointerException.
     */
    public long getTime(String business) {
        return timers.get(business);
    }

    public Iterator<Map.Entry<String, Long>> entries() {
        return timers.entrySet().iterator();
    }
}
