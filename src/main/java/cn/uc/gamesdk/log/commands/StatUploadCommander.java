/*
 * Records one stat line per call. For the download-module and analysis stat ids, it submits the
 * content through LogUploader when that stat type's upload is enabled, and otherwise appends it to
 * a local file. The content is echoed to the console in every case.
 */
package cn.uc.gamesdk.log.commands;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.console.ConsoleLogger;
import cn.uc.gamesdk.log.output.FileLogger;
import cn.uc.gamesdk.log.output.LogUploader;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.open.UCCallbackListener;

public class StatUploadCommander extends BaseLogCommander {
    private static String tag = "UCGameSdk";

    public StatUploadCommander(Context context) {
        super(context);
    }

    /**
     * 需要上传时直接上传, 否则写入本地文件
     */
    @Override
    public Bundle call(int funcid, Bundle data, Context context, UCCallbackListener<?> callback) {
        if (data != null) {
            context = Dispatcher.getInstance().getPluginContext();
            String content = data.getString(context.getString(R.string.STAT_CONTENT));
            String from = data.getString(context.getString(R.string.LOG_FROM));

            boolean needUpload = false;
            LogType logType = LogType.DEBUG;
            // These defaults apply to any other function id: DEBUG type and no upload, so the
            // content only goes to the file logger. The contentType stays 2 for every id.
            int uploadLogType = 2;
            int contentType = 2;

            if (R.string.func_stat_download == funcid) {
                needUpload = LogUploader.isDownloadModuleStatUploadEnabled();

                logType = LogType.DOWNLOAD_MODULE_STAT;
                // Upload type 4 pairs with download-module stats and 16 with analysis stats; both
                // values are passed unchanged to submitLog.
                uploadLogType = 4;
            } else if (R.string.func_stat_anal == funcid) {
                needUpload = LogUploader.isAnalStatUploadEnabled();

                logType = LogType.ANAL_STAT;
                uploadLogType = 16;
            }

            if (needUpload) {
                LogUploader.submitLog(content, logType, uploadLogType, contentType, null);
            } else {
                FileLogger.writeLog(content, logType, from);
            }

            ConsoleLogger.log(logType, tag, null, content);
        }

        return null;
    }
}
