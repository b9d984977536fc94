package cn.uc.gamesdk.log.example;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import cn.uc.gamesdk.lib.network.SdkHttpWorker;
import cn.uc.gamesdk.lib.network.ServerStandIn;
import cn.uc.gamesdk.lib.network.protocol.GameData;
import cn.uc.gamesdk.lib.security.cipher.RSACipher;
import cn.uc.gamesdk.lib.task.FileTaskPool;
import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.commands.LogCommander;
import cn.uc.gamesdk.log.commands.LogMessageCommander;
import cn.uc.gamesdk.log.commands.LogUploadCommander;
import cn.uc.gamesdk.log.commands.StatDataCommander;
import cn.uc.gamesdk.log.commands.StatInitCommander;
import cn.uc.gamesdk.preloader.in.iface.ICall;
import cn.uc.gamesdk.utils.base.AppContextHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/**
 * An example host: sets the host stand-ins up, loads the plugin,
 * calls its commanders as the host does, then prints what the plugin wrote and sent.
 * Run with: mvn -B -Pexample test [-Dexample.message=...] [-Dexample.config=...]
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private Application app;

    @Test
    public void run() throws Exception {
        String message = System.getProperty("example.message", "hello from the host");
        String config = System.getProperty("example.config", "{\"upload\":1,\"level\":63,\"size\":10}");

        // The host starts: its context, the game's parameters, the key check, the server address.
        app = RuntimeEnvironment.getApplication();
        AppContextHelper.setAppContext(app);
        GameData.instance().setGameParams(1001, "channel-1", "apk-1");
        RSACipher.getInstance().setSafetyChecked(true);
        ServerStandIn server = new ServerStandIn();
        System.setProperty(SdkHttpWorker.SERVER_PROPERTY, server.url());
        cn.uc.gamesdk.lib.Dispatcher.getInstance().register(R.string.func_get_syscfg, (ICall) (func, data, context, cb) -> {
            Bundle value = new Bundle();
            value.putString("config_response_value", config);
            Bundle answer = new Bundle();
            answer.putInt("code", 1);
            answer.putBundle("data", value);
            return answer;
        });

        // The host loads the plugin and calls its commanders.
        Dispatcher.getInstance().setPluginContext(app);
        new StatInitCommander(app).call(R.string.func_init, new Bundle(), app, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        LogCommander log = new LogCommander(app);
        log.call(R.string.func_log_d, bundle(R.string.LOG_CLASS_NAME, "HostExample", R.string.LOG_METHOD_NAME, "run",
                R.string.LOG_MSG, message, R.string.LOG_FROM, "example"), app, null);
        Bundle error = bundle(R.string.LOG_CLASS_NAME, "HostExample", R.string.LOG_METHOD_NAME, "run",
                R.string.LOG_MSG, message, R.string.LOG_FROM, "example");
        IllegalStateException failure = new IllegalStateException(message);
        failure.setStackTrace(new StackTraceElement[] {failure.getStackTrace()[0]});
        error.putSerializable(app.getString(R.string.LOG_EXCEPTION), failure);
        error.putInt(app.getString(R.string.LOG_LEVEL), 2);
        log.call(R.string.func_log_e, error, app, null);

        new StatDataCommander(app).call(R.string.func_stat, bundle(R.string.STAT_BUSINESS, "example", R.string.STAT_STEP, "run",
                R.string.STAT_CONTENT, message), app, null);
        Bundle content = new Bundle();
        content.putString("content", message);
        new LogMessageCommander(app).call(R.string.func_stat_new, content, app,
                (code, data) -> System.out.println("content stat callback: " + code));
        new LogUploadCommander(app).call(R.string.func_log_upload, new Bundle(), app, null);

        // Wait for the file thread and the uploads, then print what was written and sent.
        CountDownLatch files = new CountDownLatch(1);
        FileTaskPool.execute(files::countDown);
        files.await();
        for (int i = 0; i < 50 && server.bodies().isEmpty(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        System.out.println("== Log files");
        printFiles(android.os.Environment.getExternalStorageDirectory());
        printFiles(app.getFilesDir());
        System.out.println("== Logcat");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        System.out.println("== Bodies the server stand-in received");
        for (String body : server.bodies()) {
            System.out.println(body);
        }
        server.stop();
    }

    private Bundle bundle(Object... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            b.putString(app.getString((Integer) pairs[i]), (String) pairs[i + 1]);
        }
        return b;
    }

    private static void printFiles(File dir) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                printFiles(f);
            } else if (f.getName().endsWith(".log")) {
                System.out.println(f.getPath());
                for (String line : Files.readAllLines(f.toPath())) {
                    System.out.println("    " + line);
                }
            }
        }
    }
}
