/*
 * Appends log lines to per-type directories and prunes old log files. writeLog resolves a
 * directory on the caller's thread (SD card, or internal storage for some types when the card is
 * not mounted). It then queues a task on FileTaskPool that builds a time-stamped file name and
 * appends one line. initRules must run once before the first write, because it creates the
 * retention rules and the filter set. On the first write in the process, cleanExpiredLogs deletes
 * files whose name date is older than each rule's day limit.
 */
package cn.uc.gamesdk.log.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.uc.gamesdk.lib.network.protocol.GameData;
import cn.uc.gamesdk.lib.task.FileTaskPool;
import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.data.LogRetentionPolicy;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.log.types.StorageLocation;
import cn.uc.gamesdk.utils.device.Storage;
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
import java.util.HashSet;
import java.util.Set;

/**
 * All state and methods are static, so the retention rules, the filter set and the once-only flags
 * are shared by the whole process.
 */
public class LogFileWriter {

	private static final String TAG = "Logger";
	private static final String STAT_FILTER_PATH = "config/statcost_filter.ini";

	// 错误日志，警告日志，调试日志的目录格式说明
	// 0:代表存储根路径
	// 1:游戏id
	// 日志存放到SDCard的路径
	private static final String ERR_DIR_FORMAT = "%s/ucgamesdk/%d/logs/errlog";
	private static final String WARN_DIR_FORMAT = "%s/ucgamesdk/%d/logs/warnlog";
	private static final String DEBUG_DIR_FORMAT = "%s/ucgamesdk/%d/logs/debuglog";
	private static final String ACTION_DIR_FORMAT = "%s/ucgamesdk/%d/logs/actionlog";

	private static final String UPDATE_DIR_FORMAT = "%s/ucgamesdk/%d/logs/updatelog";
	private static final String ANAL_DIR_FORMAT = "%s/ucgamesdk/%d/logs/analog";
	private static final String STAT_DIR_FORMAT = "%s/ucgamesdk/%d/logs/statlog";
	private static final String NEW_STAT_DIR_FORMAT = "%s/ucgamesdk/%d/logs/newstatlog";
	private static final String DOWNLOAD_STAT_DIR_FORMAT = "%s/ucgamesdk/%d/logs/downloadstatlog";
	// 日志存放到内部存储的路径
	private static final String ERR_ROOT_FORMAT = "%s/errlog";
	private static final String UPDATE_ROOT_FORMAT = "%s/updatelog";
	private static final String STAT_ROOT_FORMAT = "%s/statlog";
	private static final String NEW_STAT_ROOT_FORMAT = "%s/newstatlog";
    private static final String DOWNLOAD_STAT_ROOT_FORMAT = "%s/downloadstatlog";
	// 错误日志的新目录
	private static final String NEW_ERR_DIR_FORMAT = "%s/ucgamesdk/%d/logs/newerrlog";
	private static final String NEW_ERR_ROOT_FORMAT = "%s/newerrlog";

	/**
	 * Set after the first cleanup pass, so expired files are pruned at most once per process.
	 */
	private static boolean initialized = false;
	/**
	 * Set after the first load attempt, even when it failed.
	 */
	private static boolean filterLoaded = false;
	private static boolean assetLoadFailed = false;
	private static ArrayList<LogRetentionPolicy> rules = null;
	/**
	 * Lines read from the filter asset, one entry per line. A null value marks that initRules has
	 * not run yet.
	 */
	public static Set<String> filterList = null;

	/**
	 * Runs its body only while filterList is null, so a second call leaves the rules and filter
	 * untouched.
	 */
	public static void initRules() {
		if (filterList == null) {
			filterList = new HashSet<String>();
			// 日志保存规则配置
			rules = new ArrayList<LogRetentionPolicy>();
			// Only these five types are pruned: debug after 7 days, warn after 15, and error,
			// update and stat after 30. The last three are also pruned on internal storage.
			rules.add(new LogRetentionPolicy(LogType.DEBUG, 7, false));
			rules.add(new LogRetentionPolicy(LogType.WARN, 15, false));
			rules.add(new LogRetentionPolicy(LogType.ERROR, 30, true));
			rules.add(new LogRetentionPolicy(LogType.UPDATE, 30, true));
			rules.add(new LogRetentionPolicy(LogType.STAT, 30, true));
			loadFilter();
		}
	}

	/**
	 * @description:写入日志
	 * @param msg
	 * @param logType
	 * @param logFrom
	 */
	public static void writeLog(final String msg, final LogType logType, final String logFrom) {
		// Needs rules from initRules, since it iterates that list on the first call.
		cleanExpiredLogs();

	    // 如果关键链接统计忽略列表加载失败，则再尝试加载一次
        if(assetLoadFailed) {
            loadFilter();
        }	    
		
		// A null directory means no usable storage root or an unmapped type, and then nothing is
		// written.
		final String path = getLogDir(logType);

		// 当获取路径为NULL时，不写入日志
		if (path == null)
			return;

		// The file name is computed inside the task, so its time stamp reflects when the task
		// runs, not when writeLog was called.
		FileTaskPool.execute(new Runnable() {
			@Override
			public void run() {
				//创建目录
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}

				String fileName = LogFileWriter.getLogFileName(logType, logFrom);
				RandomAccessFile raf = null;
				try {
					// "rw" creates the file if absent. Seeking to the current length makes every
					// write an append, so lines from the same hour or minute collect in one file.
					raf = new RandomAccessFile(path + "/" + fileName, "rw");
					raf.seek(raf.length());
					// I/O failures are swallowed and the line is silently lost.
					raf.write(buildLine(msg, logType).getBytes());
				} catch (Exception e) {
				} finally {
					try {
						if (raf != null) {
							raf.close();
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * @description:组织写入日志行
	 * NEW_STAT、ANAL_STAT、NEW_ERR日志不带时间戳部分.
	 * @param msg
	 * @param logType
	 * @return String
	 */
	public static String buildLine(String msg, LogType logType) {
		StringBuffer sb = new StringBuffer();
        // Other types get a time stamp followed by a backtick separator. NEW_ERR lines carry their
        // time inside the JSON built by UcLogger instead.
        if (logType != LogType.NEW_STAT && logType != LogType.ANAL_STAT && logType != LogType.NEW_ERR) {
            sb.append(StringUtil.getCurrentDateTimeString("yyyy-MM-dd kk:mm:ss.fff") + "`");
        }

		// Every line ends in CRLF, so one call adds exactly one line unless msg itself contains
		// line breaks.
		sb.append(msg + "\r\n");
		return sb.toString();
	}

	/**
	 * @description:取得存储基础路径
	 * @param storage
	 *            存储介质:内部存储和SD卡
	 * @return String
	 */
	private static String getBaseDir(Context ctx, StorageLocation storage) {
		String baseDir = null;
		switch (storage) {
		case INTERNAL:
			if (ctx != null) {
				// Internal storage needs a Context. Without one the result stays null and the
				// caller skips writing.
				baseDir = ctx.getFilesDir().getPath();
			}
			break;
		case SDCARD:
			// 存储卡是否存在；是否可写入
			File sdcard = Environment.getExternalStorageDirectory();
			// A missing or unwritable external storage root also yields null.
			if (sdcard != null && sdcard.canWrite()) {
				baseDir = sdcard.getAbsolutePath();
			}
			break;
		}
		return baseDir;
	}

	/**
	 * @description:取得写日志存放路径
	 * @param logType
	 */
	private static String getLogDir(LogType logType) {
		// Only ERROR, UPDATE, STAT, NEW_STAT and NEW_ERR fall back to internal storage when the
		// card is not mounted. Every other type stays on SDCARD and simply gets no directory if
		// the card is unusable.
		StorageLocation storage = StorageLocation.SDCARD;
		if (logType == LogType.ERROR || logType == LogType.UPDATE || logType == LogType.STAT || logType == LogType.NEW_STAT|| logType == LogType.NEW_ERR) {
			if (!Storage.isSDCardMouted()) {
				storage = StorageLocation.INTERNAL;
			}
		}
		return getLogDir(logType, storage);
	}

	/**
	 * @description:取得写日志存放路径
	 * @param logType
	 * @param storage
	 */
	public static String getLogDir(LogType logType, StorageLocation storage) {
		// Uses the current game id from GameData.
		return getLogDir(logType, storage, GameData.instance().gameID());
	}

	/**
	 * @description:取得写日志存放路径
	 * @param logType
	 * @param storage
	 * @param gameId
	 */
	@SuppressLint("DefaultLocale")
	public static String getLogDir(LogType logType, StorageLocation storage, int gameId) {
		// Internal paths drop the game id. For example, with root R and game id 5, ERROR maps to
		// R/ucgamesdk/5/logs/errlog on SDCARD but to R/errlog on INTERNAL.
		String dir = getBaseDir(Dispatcher.getInstance().getPluginContext(), storage);
		if (dir != null) {
			switch (logType) {
			// INFO shares the debug directory and file prefix.
			case INFO:
			case DEBUG:
				dir = String.format(DEBUG_DIR_FORMAT, dir, gameId);
				break;
			// ACTION, WARN, DEBUG/INFO and ANAL_STAT have only SD card formats, so the storage
			// argument is ignored for them.
			case ACTION:
				dir = String.format(ACTION_DIR_FORMAT, dir, gameId);
				break;
			case WARN:
				dir = String.format(WARN_DIR_FORMAT, dir, gameId);
				break;
			case ERROR:
				if (storage == StorageLocation.SDCARD) {
					dir = String.format(ERR_DIR_FORMAT, dir, gameId);
				} else {
					dir = String.format(ERR_ROOT_FORMAT, dir);
				}
				break;
			case UPDATE:
				if (storage == StorageLocation.SDCARD) {
					dir = String.format(UPDATE_DIR_FORMAT, dir, gameId);
				} else {
					dir = String.format(UPDATE_ROOT_FORMAT, dir);
				}
				break;
			case STAT:
				if (storage == StorageLocation.SDCARD) {
					dir = String.format(STAT_DIR_FORMAT, dir, gameId);
				} else {
					dir = String.format(STAT_ROOT_FORMAT, dir);
				}
				break;
			case NEW_STAT:
				if (storage == StorageLocation.SDCARD) {
					dir = String.format(NEW_STAT_DIR_FORMAT, dir, gameId);
				} else {
					dir = String.format(NEW_STAT_ROOT_FORMAT, dir);
				}
				break;
            case NEW_ERR:
                if (storage == StorageLocation.SDCARD) {
                    dir = String.format(NEW_ERR_DIR_FORMAT, dir, gameId);
                } else {
                    dir = String.format(NEW_ERR_ROOT_FORMAT, dir);
                }
                break;
            case DOWNLOAD_MODULE_STAT:
                if (storage == StorageLocation.SDCARD) {
                    dir = String.format(DOWNLOAD_STAT_DIR_FORMAT, dir, gameId);
                } else {
                    dir = String.format(DOWNLOAD_STAT_ROOT_FORMAT, dir);
                }
                break;
            case ANAL_STAT:
				dir = String.format(ANAL_DIR_FORMAT, dir, gameId);
				break;
			// Any type not listed here gets no directory, which makes writeLog drop the line.
			default:
				dir = null;
				break;
			}
		}
		return dir;
	}

	/**
	 * @description:根据日志类型获取不同类文件名
	 *                                     错误、统计类日志的文件名精确到分钟，其余精确到小时。
	 * @param logType
	 *            日志类型
	 * @param logFrom
	 *            日志来源
	 * @return String
	 */
	public static String getLogFileName(LogType logType, String logFrom) {
		// "kk" gives hours 01 to 24, so this 10-digit stamp starts a new file each hour.
		String levelDateString = StringUtil.getCurrentDateTimeString("yyyyMMddkk");

		// These five types switch to a 12-digit minute stamp and so roll to a new file every
		// minute. UPDATE and DOWNLOAD_MODULE_STAT keep the hourly stamp.
		if (logType == LogType.ERROR || logType == LogType.STAT || logType == LogType.ANAL_STAT || logType == LogType.NEW_ERR || logType == LogType.NEW_STAT) {
			levelDateString = StringUtil.getCurrentDateTimeString("yyyyMMddkkmm");
		}

		String fileName;
		// Names follow prefix_stamp.logFrom.log, for example "warn_" + hour stamp + ".main.log"
		// when logFrom is "main". deleteExpired relies on the first underscore being followed by
		// the yyyyMMdd date.
		switch (logType) {
		case INFO:
		case DEBUG:
			fileName = String.format("%s_%s.%s.%s", "debug", levelDateString, logFrom, "log"); // 调试
			break;
        case ACTION:
            fileName = String.format("%s_%s.%s.%s", "action", levelDateString, logFrom, "log"); // SDK动作调用
            break;
		case WARN:
			fileName = String.format("%s_%s.%s.%s", "warn", levelDateString, logFrom, "log"); // 警告
			break;
		case ERROR:
			fileName = String.format("%s_%s.%s.%s", "error", levelDateString, logFrom, "log"); // 错误
			break;
		case NEW_ERR:
            fileName = String.format("%s_%s.%s.%s", "newerr", levelDateString, logFrom, "log"); // 错误
            break;
		case UPDATE:
			fileName = String.format("%s_%s.%s.%s", "update", levelDateString, logFrom, "log"); // 更新
			break;
		case STAT:
			fileName = String.format("%s_%s.%s.%s", "stat", levelDateString, logFrom, "log"); // 关键环节统计
			break;
        case NEW_STAT:
            fileName = String.format("%s_%s.%s.%s", "newstat", levelDateString, logFrom, "log"); // 关键环节统计
            break;
		case DOWNLOAD_MODULE_STAT:
		    fileName = String.format("%s_%s.%s.%s", "downModuleStat", levelDateString, logFrom, "log");  //关键下载环节统计
            break;
		case ANAL_STAT:
			fileName = String.format("%s_%s.%s.%s", "anal", levelDateString, logFrom, "log"); // 统计分析
			break;
		default:
			fileName = String.format("%s_%s.%s.%s", "unknown", levelDateString, logFrom, "log");
			break;
		}
		return fileName;
	}

	/**
	 * @description:清理过期文件
	 * @return void
	 */
	private static void cleanExpiredLogs() {
		// 进程内第一次写入日志时执行清理
		if (!initialized) {
			// Each rule is checked on SDCARD, and also on INTERNAL when its includeInternal flag
			// is set.
			for (LogRetentionPolicy rule : rules) {
				String logPath = getLogDir(rule.getLogType(), StorageLocation.SDCARD);
				if (logPath != null) {
					deleteExpired(logPath, rule.getExpiredDays());
				}
				if (rule.isIncludeInternal()) {
					logPath = getLogDir(rule.getLogType(), StorageLocation.INTERNAL);
					if (logPath != null) {
						deleteExpired(logPath, rule.getExpiredDays());
					}
				}
			}
			initialized = true;
		}
	}

	/**
	 * @description:加载关键环节过滤列表
	 * @return void
	 */
	private static void loadFilter() {
		if (!filterLoaded) {
			BufferedReader reader = null;
			try {
				// When openFilterAsset returns null, wrapping it throws. The catch below reports
				// that and leaves filterList empty.
				reader = new BufferedReader(new InputStreamReader(openFilterAsset()), 1024);
				String buf;
				while ((buf = reader.readLine()) != null) {
					filterList.add(buf);
				}
			} catch (Exception e) {
				System.err.print("\u8bfb\u53d6\u5173\u952e\u73af\u8282\u7edf\u8ba1\u5ffd\u7565\u5217\u8868\u9519\u8bef,exception:" + e.getMessage());
				e.printStackTrace();
			} finally {
				StreamUtil.close(reader);
			}
			// Marks loading done whether or not it succeeded, so the body runs at most once per
			// process.
			filterLoaded = true;
		}
	}

	/**
	 * 打开关键链接统计日志忽略列表文件流
	 * 
	 * @return 忽略列表文件input stream流
	 */
	public static InputStream openFilterAsset() {
		InputStream inputStream = null;
		try {
			// Reads the asset from the plugin Context, so Dispatcher must already hold that
			// context.
			inputStream = Dispatcher.getInstance().getPluginContext().getAssets().open(STAT_FILTER_PATH);
		} catch (IOException e) {
		    // Returns null after recording the failure in assetLoadFailed.
		    assetLoadFailed = true;
		    Log.w(TAG, e.getMessage());
		}
		return inputStream;
	}

	/****
	 * @description: 删除过期日志
	 * @param rootDir日志根路径
	 * @param expiryDays过期天数
	 */
	private static void deleteExpired(String rootDir, int expiryDays) {
		Calendar calThreshold = Calendar.getInstance();
		// The threshold is now minus expiryDays, keeping the current time of day.
		calThreshold.add(Calendar.DATE, -expiryDays);

		Calendar calLog = Calendar.getInstance();

		File file = new File(rootDir);
		// A missing, non-directory or read-only path is skipped without error.
		if (!(file.exists() && file.isDirectory() && file.canWrite())) {
			return;
		}
		File[] fileList = file.listFiles();
		if (fileList == null || fileList.length == 0) {
			return;
		}

		for (File logFile : fileList) {
			if (logFile != null) {
				String filename = logFile.getName();
				// With the prefix "error_", indexOf returns 5, so the date spans indices 6 to 13.
				// A name with no underscore gives startIdx 0 and is not parsed.
				int startIdx = filename.indexOf("_") + 1;
				int endIdx = startIdx + 8;

				// Starts each file at a 1970 fallback. A name that is too short, has no underscore
				// or fails parsing keeps that date and is therefore deleted.
				calLog.set(1970, 1, 1);// 初始值
				if (startIdx > 0 && endIdx <= filename.length()) {
					String strDate = filename.substring(startIdx, endIdx);
					String syyyy = strDate.substring(0, 4);
					String sMM = strDate.substring(4, 6);
					String sdd = strDate.substring(6, 8);

					try {
						int year = Integer.parseInt(syyyy);
						int month = Integer.parseInt(sMM);
						// Converts the 1-based month in the name to Calendar's 0-based month. A
						// month of 00 stays 0.
						month = (month > 0 ? (month - 1) : month);
						int day = Integer.parseInt(sdd);
						// Set only after all three parts parse, so a partial parse leaves the 1970
						// fallback in place.
						calLog.set(year, month, day);
					} catch (Exception ex) {

					}
				}

				// 日志时间早于过期阈值则删除
				if (calLog.before(calThreshold)) {
					logFile.delete();
				}
			}
		}
	}
}
