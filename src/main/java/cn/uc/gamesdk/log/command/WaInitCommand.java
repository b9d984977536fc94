/*
 * Handles two funcs for the analysis stat module. On init it loads the "log" system config once
 * and applies it as LogUploader limits. Then, if the stat config is on, it installs a
 * WaLogApplicationImpl whose ready listener uploads pending ANAL_STAT logs on a file task, starts
 * stat collection and triggers a log upload. On unplug it detaches that listener and stops
 * collection.
 */
package cn.uc.gamesdk.log.command;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.lib.task.TaskPool;
import cn.uc.gamesdk.lib.wa.StatService;
import cn.uc.gamesdk.lib.wa.WaLogHelper;
import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.output.LogUploader;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.log.wa.WaInitListener;
import cn.uc.gamesdk.log.wa.WaLogApplicationImpl;
import cn.uc.gamesdk.open.UCCallbackListener;

import com.uc.base.wa.adapter.WaApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分析统计模块 初始化命令
 * 
 */
public class WaInitCommand extends BaseCommand {

    /**
     * Non-null only after a config was fetched and parsed; while it is null, each init asks the
     * dispatcher again.
     */
    private JSONObject cachedConfig = null;

    public WaInitCommand(Context application) {
        super(application);
    }

    public Bundle call(int func, Bundle data, Context context, UCCallbackListener<?> callback) {
        if (R.string.func_init == func) {
            loadSysConfig();

            // 统计初始化
            WaLogApplicationImpl waLogApplication = new WaLogApplicationImpl();
            waLogApplication.setStatusListener(new WaInitListener() {

                @Override
                public void onReady() {
                    // 统计初始化成功后，上传分析日志
                    TaskPool.postFileTask(new Runnable() {
                        @Override
                        public void run() {
                            LogUploader.sendStatLogs(LogType.ANAL_STAT);
                        }

                    });

                    // 开启统计
                    StatService.startStat();

                    // The ANAL_STAT upload runs later on the file task pool, while startStat and
                    // callUploadLog run on the listener's thread right away.
                    LogUploader.callUploadLog();
                }
            });

            // When the stat config is off, the listener is never registered, so onReady never runs
            // and uploads are not started here.
            if (WaLogHelper.getWaConfig().isWaOn()) {
                WaApplication.initImpl(getContext(), waLogApplication);
                WaLogHelper.handleMsg("msg_paused", true);
            }

        } else if (R.string.func_unplug == func) {
            // 取消监听
            WaLogApplicationImpl waLogApplication = (WaLogApplicationImpl) WaApplication.getInstance();
            // When there is no instance, neither the listener nor stat collection is touched.
            if (waLogApplication != null) {
                waLogApplication.clearStatusListener();
                StatService.stopStat();
            }
        }

        return null;
    }

    private void loadSysConfig() {
        if (null == cachedConfig) {
            Bundle outData = new Bundle();
            outData.putString("config_request_name", "log");

            Dispatcher dispatcher = Dispatcher.getInstance();
            Bundle response = dispatcher.invoke(R.string.func_get_syscfg, outData, null, null);
            // A missing response or any code other than 1 leaves cachedConfig null, so the next
            // init retries.
            if (response == null || response.getInt("code") != 1) {
                return;
            }

            Bundle data = response.getBundle("data");

            String scStr = data.getString("config_response_value");

            try {
                cachedConfig = new JSONObject(scStr);

                // log size
                int size = cachedConfig.optInt("size", 10);

                // log upload
                int upload = cachedConfig.optInt("upload", 1);

                // log level
                int level = cachedConfig.optInt("level", 0);

                // The upload flags get 0 when upload is 0 and the level otherwise. For example,
                // {"upload":1,"level":3} sets 3, {"upload":0,"level":3} sets 0, and {} sets 0
                // through the default level.
                if (upload == 0) {
                    LogUploader.setUploadFlags(upload);
                } else {
                    LogUploader.setUploadFlags(level);
                }
                LogUploader.setLogLimitSize(size);

            } catch (JSONException e) {
                // Clearing the cache on a parse error makes the next init fetch and parse the
                // config again.
                cachedConfig = null;
                e.printStackTrace();
            }
        }
    }

}
