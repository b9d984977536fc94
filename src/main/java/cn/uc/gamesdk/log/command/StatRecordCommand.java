/*
 * Routes one log line either to upload through LogUploader or to a local file through FileLogger,
 * choosing the log type from func. It always echoes the line to the console.
 */
package cn.uc.gamesdk.log.command;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.console.ConsoleLogger;
import cn.uc.gamesdk.log.output.FileLogger;
import cn.uc.gamesdk.log.output.LogUploader;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.open.UCCallbackListener;

/**
 * 日记记录命令
 * 
 */
public class StatRecordCommand extends BaseCommand {

    private static String TAG = "UCGameSdk";

    public StatRecordCommand(Context app) {
        super(app);
    }

    @Override
    public Bundle call(int func, Bundle data, Context context, UCCallbackListener<?> callback) {
        if (data != null) {
            Dispatcher dispatcher = Dispatcher.getInstance();

            Context pluginContext = dispatcher.getPluginContext();
            String content = data.getString(pluginContext.getString(R.string.STAT_CONTENT));
            String from = data.getString(pluginContext.getString(R.string.LOG_FROM));

            // Defaults: a func other than the two below is written to the DEBUG file and is never
            // uploaded.
            boolean isUpload = false;
            LogType type = LogType.DEBUG;
            int uploadType = 2;
            int format = 2;

            // 区分下载模块的上报
            if (R.string.func_stat_download == func) {
                // Each branch uploads only while its LogUploader switch is on. When the switch is
                // off the line still goes to a file under the branch's own type, e.g. a disabled
                // anal stat lands in the ANAL_STAT log rather than DEBUG.
                isUpload = LogUploader.isDownloadModuleStatUploadEnabled();
                type = LogType.DOWNLOAD_MODULE_STAT;
                uploadType = 4;
            } else if (R.string.func_stat_anal == func) {
                isUpload = LogUploader.isAnalStatUploadEnabled();
                type = LogType.ANAL_STAT;
                uploadType = 16;
            }

            if (isUpload) {
                LogUploader.submitLog(content, type, uploadType, format, null);
            } else {
                // from becomes part of the file name, <label>_<stamp>.<from>.log.
                FileLogger.writeLog(content, type, from);
            }

            ConsoleLogger.log(type, TAG, null, content);
        }

        return null;
    }

}
