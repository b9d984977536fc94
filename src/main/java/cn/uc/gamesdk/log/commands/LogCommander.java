/*
 * Routes log calls by function id. The debug, error, warning and info ids each write one entry
 * through LogFacade from the Bundle, and the set-level id changes the facade's level; every call
 * returns null.
 */
package cn.uc.gamesdk.log.commands;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.core.LogFacade;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;

public class LogCommander extends BaseLogCommander {
    /**
     * Bundle key names are read from string resources once, in the constructor, so writeLog and
     * setLogLevel look up values under the same keys.
     */
    private String className;
    private String methodName;
    private String message;
    private String exception;
    private String from;
    private String level;

    public LogCommander(Context context) {
        super(context);
        className = context.getString(R.string.LOG_CLASS_NAME);
        methodName = context.getString(R.string.LOG_METHOD_NAME);
        message = context.getString(R.string.LOG_MSG);
        exception = context.getString(R.string.LOG_EXCEPTION);
        from = context.getString(R.string.LOG_FROM);
        level = context.getString(R.string.LOG_LEVEL);
    }

    @Override
    public Bundle call(int funcid, Bundle data, Context context, UCCallbackListener<?> callback) {
        // Any id not matched here or in the next branch falls through and nothing happens.
        if (R.string.func_log_d == funcid || R.string.func_log_e == funcid || R.string.func_log_w == funcid ||
                R.string.func_log_i == funcid) {
            writeLog(funcid, data);
        } else if (R.string.func_set_log_level == funcid) {
            setLogLevel(data);
        }

        return null;
    }

    private void setLogLevel(Bundle data) {
        if (data != null) {
            // Bundle.getInt yields 0 when the key is absent, so a missing level is passed to
            // UCLogLevel.fromValue as 0.
            int level = data.getInt(this.level);
            LogFacade.setLevel(UCLogLevel.fromValue(level));
        }
    }

    private void writeLog(int funcid, Bundle data) {
        if (data != null) {
            String className = data.getString(this.className);
            String methodName = data.getString(this.methodName);
            String msg = data.getString(message);
            String from = data.getString(this.from);
            // Level and error are read on every call, but only the error branch uses the level,
            // and the debug and info branches ignore both.
            int level = data.getInt(this.level);

            // The exception arrives as a Serializable and is cast to Throwable; a missing key
            // gives null, which is passed on to the error and warning calls.
            Throwable error = (Throwable) data.getSerializable(exception);

            if (R.string.func_log_d == funcid) {
                // 调试日志
                LogFacade.logDebug(className, methodName, msg, from);
            } else if (R.string.func_log_e == funcid) {
                // 错误日志
                LogFacade.logError(className, methodName, msg, from, error, level);
            } else if (R.string.func_log_w == funcid) {
                // 警告日志
                LogFacade.logWarnThrowable(className, methodName, msg, from, error);
            } else if (R.string.func_log_i == funcid) {
                // 提示信息
                LogFacade.logInfo(className, methodName, from, msg);
            }
        }
    }
}
