/*
 * Builds stat records and hands them to LogUploader for upload while echoing them to the console.
 * A timed record pairs an "enter" call, whose time TimerRecorder stores per business key, with a
 * later call for the same key that writes both start and end. flushStats reports and zeroes stored
 * times by key prefix. initReporter must run first, because the recorder is created only there.
 */
package cn.uc.gamesdk.log.output;

import android.content.Context;

import cn.uc.gamesdk.lib.log.UCLog;
import cn.uc.gamesdk.lib.sdk.User;
import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.data.LogFields;
import cn.uc.gamesdk.log.data.LogTimes;
import cn.uc.gamesdk.log.data.TimerRecorder;
import cn.uc.gamesdk.log.console.ConsoleLogger;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.utils.text.StringUtil;

import java.util.Iterator;
import java.util.Map;

public class StatReporter {
    private static final String TAG_STAT = "UCStat";
    private static Context appContext = null;
    private static String logTag = "UCGameSdk";

    private static TimerRecorder statStore = null;

    private static boolean initialized = false;

    public static final void initReporter(Context context) {
        // Only the first call takes effect; later contexts are ignored.
        if (!initialized) {
            initialized = true;
            appContext = context;
            logTag = appContext.getString(R.string.LOG_TAG);
            statStore = new TimerRecorder();
        }
    }

    public static void reportEvent(String key, String status, String content, UCCallbackListener<?> callback) {
        // Both times are passed as 0, so start and end come out as the same current time.
        writeStat(key, status, content, 0, 0, callback);
    }

    public static void reportNow(String key, String status, String content, UCCallbackListener<?> callback) {
        reportTimed(key, status, content, System.currentTimeMillis(), callback);
    }

    /**
     * For example, "login" with "enter" at t1 and then "login" with "done" and "x" at t2 writes
     * login`done`t1`t2`<ucid>`x. A non-enter status for a key never entered writes nothing, and
     * the stored time stays in place after writing.
     */
    public static void reportTimed(String key, String status, String content, long timestamp, UCCallbackListener<?> callback) {
        if ("enter".equals(status)) {
            statStore.recordTime(key, System.currentTimeMillis());
        } else {
            if (statStore.containsBusiness(key)) {
                writeStat(key, status, content, statStore.getTime(key), System.currentTimeMillis(),  callback);
            }
        }
    }

    public static void reportSpan(LogFields logFields, LogTimes logTimes, UCCallbackListener<?> callback) {
        // The fields' type is used as the status and their value as the content.
        writeStat(logFields.key, logFields.type, logFields.value, logTimes.startTime, logTimes.endTime,  callback);
    }

    /**
     * 记录统计日志，格式：business`step`time`time`ucid`content，未给出（为0）的时间取当前时间
     * 
     * @param key 业务类型
     * @param status 业务所处阶段
     * @param content 业务内容
     * @param timestamp 开始时间
     * @param timestamp_end 结束时间
     * @param callback 上报回调
     */

    private static void writeStat(String key, String status, String content, long timestamp,
            long timestamp_end, UCCallbackListener<?> callback) {

        long currentTimeMillis = System.currentTimeMillis();

        int ucid = User.getUCID();

        // A start or end time that is not given (0) is written as the current time.
        String logContent = String.format("%s`%s`%d`%d`%d`%s", key, status, timestamp > 0 ? timestamp : currentTimeMillis,
                timestamp_end > 0 ? timestamp_end : currentTimeMillis, ucid, content);

        // 提交日志上报
        LogUploader.submitLog(logContent, LogType.STAT, 2, 2, callback);

        ConsoleLogger.log(LogType.STAT, logTag, null, logContent);
    }

    public static void reportContent(String content, UCCallbackListener<?> callback) {

        // Empty content is dropped without invoking the callback. Any other content is uploaded
        // exactly as given, with no fields added.
        if (!StringUtil.isEmpty(content)) {

            // 提交日志上报
            LogUploader.submitLog(content, LogType.NEW_STAT, 8, 2, callback);

            ConsoleLogger.log(LogType.NEW_STAT, logTag, null, content);
        }
    }

    /**
     * 上报所有以 page. 开头的页面统计，阶段为 close
     */
    public static void reportPageClose() {
        flushStats("page.", "close", System.currentTimeMillis());
    }

    /**
     * 上报所有以 cost- 开头的耗时统计
     */
    public static void reportCost() {
        flushStats("cost-", "cost", System.currentTimeMillis());
    }

    /**
     * Synchronized on the class, so two flushes run one after the other and an entry zeroed by one
     * is skipped by the next.
     */
    private static synchronized void flushStats(String filter, String status, long timestamp) {
        try {
            Iterator<Map.Entry<String, Long>> entries = statStore.entries();
            while (entries.hasNext()) {
                Map.Entry<String, Long> entry = entries.next();
                String business = entry.getKey();
                Long time = entry.getValue();
                // Picks entries with a positive time whose key starts with filter. An empty filter
                // matches every key and a null filter matches none.
                if (time > 0
                        && (filter != null && ((filter.length() > 0 && business.startsWith(filter)) || filter
                                .length() == 0))) {
                    reportTimed(business, status, "", timestamp, null);
                    // Zeroing the time keeps the entry out of the next flush, which requires a
                    // positive time.
                    statStore.recordTime(business, 0);
                }
            }
        } catch (Exception e) {
            UCLog.warn(TAG_STAT, "dumpStatLogs", "", Dispatcher.getInstance().getPackageSimpleName(), e);
        }
    }
}
