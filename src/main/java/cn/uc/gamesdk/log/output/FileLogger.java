/*
 * Appends log lines to per-type files and purges old ones. writeLog resolves a directory through
 * logDirOf and LogFileRegistry, then appends a formatted line on a low-priority file task, naming
 * the file by type label, time stamp and source. After initParams has filled the retention rules,
 * the first write deletes files older than each type's limit, reading each file's date back from
 * its name. All state is static and shared by every caller.
 */
package cn.uc.gamesdk.log.output;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.uc.gamesdk.lib.network.protocol.GameData;
import cn.uc.gamesdk.lib.path.Path;
import cn.uc.gamesdk.lib.task.TaskPool;
import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.data.LogRetentionPolicy;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.log.types.StorageLocation;
import cn.uc.gamesdk.utils.base.AppContextHelper;
import cn.uc.gamesdk.utils.cache.MemCache;
import cn.uc.gamesdk.utils.collection.CollectionUtil;
import cn.uc.gamesdk.utils.device.PathUtil;
import cn.uc.gamesdk.utils.device.Storage;
import cn.uc.gamesdk.utils.stream.FileUtil;
import cn.uc.gamesdk.utils.stream.StreamUtil;
import cn.uc.gamesdk.utils.text.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class FileLogger {
    private static final String LOG_TAG = "Logger";

    /**
     * filterLoaded marks that loading the ignore list was attempted, filterMissing that the asset
     * could not be opened, and filterFlushed that the expired-file purge has run.
     */
    private static boolean filterLoaded = false;
    private static boolean filterMissing = false;
    private static boolean filterFlushed = false;

    private static final String filterConfigPath = "config/statcost_filter.ini";
    /**
     * Holds each line of the ignore-list asset. It is null until initParams runs, and that null
     * also acts as initParams' run-once guard.
     */
    public static Set<String> ignoredLines = null;

    /**
     * Retention rules read by flushParams; null until initParams, so no purge happens before it.
     */
    private static ArrayList<LogRetentionPolicy> statParams = null;

    public static void initParams() {
        if (null == ignoredLines) {
            ignoredLines = new HashSet<String>();

            statParams = new ArrayList<LogRetentionPolicy>();
            // Days kept per type: DEBUG 7, WARN 15, and ERROR, UPDATE and STAT 30. Only the last
            // three are also purged under internal storage.
            statParams.add(new LogRetentionPolicy(LogType.DEBUG, 7, false));
            statParams.add(new LogRetentionPolicy(LogType.WARN, 15, false));
            statParams.add(new LogRetentionPolicy(LogType.ERROR, 30, true));
            statParams.add(new LogRetentionPolicy(LogType.UPDATE, 30, true));
            statParams.add(new LogRetentionPolicy(LogType.STAT, 30, true));
            loadIgnoredLines();
        }
    }

    public interface WriteCallback {
        void onWritten(String result);
    }

    public static void writeLog(final String logmsg, final LogType logType,
            final String logFrom, final WriteCallback callback) {
        // Purging runs on the caller's thread before the write is queued, so the first write pays
        // for scanning every policy's directories.
        flushParams();
        // The first load runs in initParams; loadIgnoredLines reads the list at most once.
        if (filterMissing) {
            loadIgnoredLines();
        }

        final String path = logDirOf(logType);
        if (!StringUtil.isEmpty(path)) {
            TaskPool.postFileTaskLow(new Runnable() {
                public void run() {
                    FileUtil.ensureDir(path);

                    // The name is computed inside the task, so its time stamp reflects when the
                    // task runs rather than when writeLog was called.
                    String fileName = fileNameOf(logType, logFrom);
                    String filePath = path + "/" + fileName;

                    RandomAccessFile outputFile = null;

                    try {
                        outputFile = new RandomAccessFile(filePath, "rw");
                        // Seeking to the current length turns the "rw" open into an append;
                        // without it each write would overwrite the start of the file.
                        outputFile.seek(outputFile.length());
                        outputFile.write(formatLine(logmsg, logType).getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        StreamUtil.close(outputFile);
                    }

                    // The callback runs after the file is closed and receives the path even when
                    // opening or writing threw.
                    if (callback != null) {
                        callback.onWritten(filePath);
                    }
                }
            });
        } else if (callback != null) {
            // Without a directory the callback is called at once on the caller's thread and
            // nothing is queued.
            callback.onWritten("");
        }
    }

    public static void writeLog(String logmsg, LogType logType, String logFrom) {
        writeLog(logmsg, logType, logFrom, null);
    }

    public static String formatLine(String msg, LogType logType) {
        StringBuffer fbuffer = new StringBuffer();
        // NEW_STAT, ANAL_STAT and NEW_ERR lines are written bare. Every other type gets a time
        // stamp and a backtick first, so "a" becomes "<stamp>`a\r\n" instead of "a\r\n".
        if (logType != LogType.NEW_STAT
                && logType != LogType.ANAL_STAT && logType != LogType.NEW_ERR) {
            fbuffer.append(StringUtil
                    .getCurrentDateTimeString("yyyy-MM-dd kk:mm:ss.fff") + "`");
        }
        fbuffer.append(msg + "\r\n");

        return fbuffer.toString();
    }

    /**
     * Returns null when the external directory is missing or not writable, or when no application
     * context is available.
     */
    private static String rootDirOf(StorageLocation storage) {
        String root = null;

        Context appContext = AppContextHelper.appContext();
        File sdCardPath = null;

        switch (storage) {
        case SDCARD:
            sdCardPath = Environment.getExternalStorageDirectory();
            if (sdCardPath != null && sdCardPath.canWrite()) {
                root = sdCardPath.getAbsolutePath();
            }
            break;
        case INTERNAL:
            if (appContext != null) {
                root = appContext.getFilesDir().getPath();
            }
            break;
        }
        return root;
    }

    public static String logDirOf(LogType type) {
        StorageLocation storage = StorageLocation.SDCARD;

        // Only these five types fall back to internal storage when the SD card is not mounted;
        // every other type stays on SDCARD.
        if (type == LogType.ERROR || type == LogType.UPDATE
                || type == LogType.STAT || type == LogType.NEW_STAT
                || type == LogType.NEW_ERR) {
            if (!Storage.isSDCardMouted()) {
                storage = StorageLocation.INTERNAL;
            }
        }
        return logPathOf(type, storage);
    }

    public static String logPathOf(LogType type, StorageLocation storage) {
        return logPathOf(type, storage, GameData.instance().gameID());
    }

    public static String logPathOf(LogType type, StorageLocation storage,
            int gameid) {
        String path = null;

        LogFile actualLogFile = LogFileRegistry.logFileFor(type);
        // Types in the first group always get the SD card directory, whatever storage is passed,
        // while the second group honors storage. A type in neither group leaves path null.
        switch (type) {
        case DEBUG:
        case INFO:
        case WARN:
        case ANAL_STAT:
        case ACTION: {
            path = actualLogFile.sdcardPathFor(gameid);
            break;
        }
        case ERROR:
        case NEW_ERR:
        case UPDATE:
        case STAT:
        case NEW_STAT:
        case DOWNLOAD_MODULE_STAT:

            path = actualLogFile.pathFor(storage, gameid);
            break;
        }

        return path;
    }

    public static String fileNameOf(LogType type, String logFrom) {
        LogFile log = LogFileRegistry.logFileFor(type);
        return log.fileNameFor(logFrom);
    }

    static class LogFileRegistry {
        static MemCache<LogType, LogFile> logFileCache = new MemCache<LogType, LogFile>();

        static {
            // Creating a LogFile for every type up front fixes each root directory at class-load
            // time; logFileFor builds an entry again while one of its roots was missing.
            EnumSet<LogType> allLogTypes = EnumSet.allOf(LogType.class);
            for (LogType logType : allLogTypes) {
                logFileCache.put(logType, new LogFile(logType));
            }
        }

        /**
         * An entry built while a root was missing is replaced with a fresh LogFile on every
         * lookup, so a card mounted later is picked up. Once both roots resolve, the cached entry
         * is reused.
         */
        static LogFile logFileFor(LogType type) {
            LogFile logFile = logFileCache.get(type);
            if (null == logFile || logFile.rootMissing) {
                logFile = new LogFile(type);
                logFileCache.put(type, logFile);
            }
            return logFile;
        }
    }

    /**
     * Holds one type's directory templates, fixed when it is built. The SD card form is
     * <root>/<main folder>/%d/logs/<log name>, with %d filled by the game id.
     */
    static class LogFile {
        private LogType logType;

        private final String sdcardDirFormat;
        private final String internalDirFormat;
        private final boolean rootMissing;

        LogFile(LogType type) {
            logType = type;
            rootMissing = rootDirOf(StorageLocation.SDCARD) == null
                    || rootDirOf(StorageLocation.INTERNAL) == null;

            sdcardDirFormat = new Path(rootDirOf(StorageLocation.SDCARD))
                    .slash(PathUtil.getMainFolderName()).slash("%d")
                    .slash("logs").slash(type.getLogName()).toString();
            // Has no %d slot, so internalPathFor returns the same directory for every game id;
            // String.format ignores the surplus argument.
            internalDirFormat = new Path(rootDirOf(StorageLocation.INTERNAL))
                    .slash(type.getLogName()).toString();
        }

        String pathFor(StorageLocation storage, int gameid) {
            return storage == StorageLocation.SDCARD ? sdcardPathFor(gameid)
                    : internalPathFor(gameid);
        }

        String sdcardPathFor(int gameid) {
            return String.format(sdcardDirFormat, gameid);
        }

        String internalPathFor(int gameid) {
            return String.format(internalDirFormat, gameid);
        }

        String fileNameFor(String logFrom) {
            String levelDateString;

            // STAT, ANAL_STAT, ERROR, NEW_STAT and NEW_ERR get a minute stamp and so start a new
            // file each minute; other types roll over each hour.
            switch (logType) {
            case STAT:
            case ANAL_STAT:
            case ERROR:
            case NEW_STAT:
            case NEW_ERR: {
                levelDateString = StringUtil
                        .getCurrentDateTimeString("yyyyMMddkkmm");
                break;
            }
            default:
                levelDateString = StringUtil
                        .getCurrentDateTimeString("yyyyMMddkk");
                break;
            }

            // Yields <label>_<stamp>.<logFrom>.log, and a null logFrom is written as "null". The
            // stamp's first eight characters are the yyyyMMdd date that deleteExpired reads back.
            return String.format("%s_%s.%s.%s", logType.getLabel(),
                    levelDateString, logFrom, "log");
        }
    }

    private static void flushParams() {
        // Runs once per process, after statParams is filled; until initParams runs the flag stays
        // false and each write checks again.
        if (!filterFlushed && !CollectionUtil.isEmpty(statParams)) {
            for (LogRetentionPolicy logParam : statParams) {
                String logPath = logPathOf(logParam.getLogType(),
                        StorageLocation.SDCARD);

                if (logPath != null) {
                    deleteExpired(logPath, logParam.getExpiredDays());
                }

                // DEBUG and WARN skip the internal pass; their path ignores storage anyway, so
                // that pass would revisit the SD card directory.
                if (logParam.isIncludeInternal()) {
                    logPath = logPathOf(logParam.getLogType(),
                            StorageLocation.INTERNAL);
                    if (logPath != null) {
                        deleteExpired(logPath, logParam.getExpiredDays());
                    }
                }
            }
            filterFlushed = true;
        }
    }

    private static void loadIgnoredLines() {
        if (!filterLoaded) {
            BufferedReader bufferReader = null;
            try {
                // When the asset is absent, openFilterStream returns null, the reader constructor
                // throws and the catch below reports it. Lines read before an error stay in
                // ignoredLines.
                bufferReader = new BufferedReader(new InputStreamReader(
                        openFilterStream()), 1024);
                String line = null;
                while ((line = bufferReader.readLine()) != null) {
                    ignoredLines.add(line);
                }
            } catch (Exception e) {
                System.err.print("读取关键环节统计忽略列表错误"
                        + ",exception:" + e.getMessage());
                e.printStackTrace();
            } finally {
                StreamUtil.close(bufferReader);
            }

            filterLoaded = true;
        }
    }

    public static InputStream openFilterStream() {
        InputStream inputStream = null;
        try {
            Dispatcher dispatcher = Dispatcher.getInstance();
            Context pluginContext = dispatcher.getPluginContext();
            inputStream = pluginContext.getAssets().open(filterConfigPath);

        } catch (IOException e) {
            // Only an IOException is caught; it flags the asset as missing and the method returns
            // null.
            FileLogger.filterMissing = true;
            Log.w(LOG_TAG, e.getMessage());
        }
        return inputStream;
    }

    /**
     * 删除指定天数前的记录 该方法不对删除的记录数和结果进行统计
     * 
     * @param days 保留天数
     */
    private static void deleteExpired(String logPath, int days) {
        // The threshold is now minus days. With days = 7, a file dated eight days back is deleted
        // and one dated exactly seven days back is kept, because calLog is created later and
        // carries the same or a later time of day.
        Calendar calThreshold = Calendar.getInstance();
        calThreshold.add(Calendar.DAY_OF_MONTH, -days);

        Calendar calLog = Calendar.getInstance();

        File parentPath = new File(logPath);
        if (parentPath.exists() && parentPath.isDirectory()
                && parentPath.canWrite()) {
            File[] listFiles = parentPath.listFiles();
            if (null == listFiles || listFiles.length == 0) {
                return;
            }

            /**
             * 命名规则： logType.getLabel() + "_" + levelDateString + "." + logFrom + ".log"，
             * levelDateString为格式化后的时间。
             */
            String filename, strDate;
            int startIdx, endIdx;
            for (File f : listFiles) {
                if (f != null) {
                    filename = f.getName();
                    // Without an underscore indexOf returns -1, which makes startIdx 0 and skips
                    // the parse.
                    startIdx = filename.indexOf("_") + 1;
                    endIdx = startIdx + 8;
                    // Reset per file to a date in 1970. A name with no underscore, too few
                    // characters or a non-numeric date therefore counts as expired and is deleted.
                    calLog.set(1970, 1, 1);
                    if (startIdx > 0 && endIdx <= filename.length()) {
                        strDate = filename.substring(startIdx, endIdx);
                        String syyyy = strDate.substring(0, 4);
                        String sMM = strDate.substring(4, 6);
                        String sdd = strDate.substring(6, 8);

                        try {
                            int y = Integer.parseInt(syyyy);
                            int m = Integer.parseInt(sMM);
                            // Calendar months start at 0, so "03" becomes 2, while "00" is left at
                            // 0.
                            if (m > 0) {
                                m--;
                            }
                            int d = Integer.parseInt(sdd);
                            // Set only after all three fields parse, so a partial failure keeps
                            // the 1970 date.
                            calLog.set(y, m, d);
                        } catch (Exception e) {
                        }
                    }

                    if (calLog.before(calThreshold)) {
                        f.delete();
                    }
                }
            }
        }
    }
}
