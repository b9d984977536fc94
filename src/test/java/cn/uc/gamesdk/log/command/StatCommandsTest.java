package cn.uc.gamesdk.log.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import cn.uc.gamesdk.lib.network.ServerStandIn;
import cn.uc.gamesdk.lib.sdk.User;
import cn.uc.gamesdk.lib.security.cipher.RSACipher;
import cn.uc.gamesdk.log.HostSetup;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.output.FileLogger;
import cn.uc.gamesdk.log.output.LogUploader;
import cn.uc.gamesdk.log.types.LogType;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatCommandsTest {
    private Application app;
    private ServerStandIn server;
    private final CompletableFuture<Integer> callback = new CompletableFuture<Integer>();

    @Before
    public void setUp() throws Exception {
        app = HostSetup.load();
        server = HostSetup.startServer();
        User.setUCID(12);
        LogUploader.setUploadFlags(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void statEventIsAlwaysSubmitted() throws Exception {
        new StatEventCommand(app).call(R.string.func_stat, HostSetup.bundle(R.string.STAT_BUSINESS, "login", R.string.STAT_STEP, "ok",
                R.string.STAT_CONTENT, "user=1", R.string.STAT_START_TIME, 1765000000000L, R.string.STAT_END_TIME, 1765000002000L,
                R.string.STAT_INSTANT, false), app, (code, data) -> callback.complete(code));

        assertEquals(Integer.valueOf(1), callback.get(10, TimeUnit.SECONDS));
        JSONObject data = HostSetup.data(HostSetup.awaitBodies(server, 1).get(0));
        assertTrue(data.getString("content"), data.getString("content").matches(".*`login`ok`1765000000000`1765000002000`12`user=1\r\n"));
        assertEquals(2, data.getInt("log_type"));
    }

    @Test
    public void statEventBeforeTheKeyCheckIsCachedWithZero() throws Exception {
        RSACipher.getInstance().setSafetyChecked(false);
        new StatEventCommand(app).call(R.string.func_stat, HostSetup.bundle(R.string.STAT_BUSINESS, "login", R.string.STAT_STEP, "wait",
                R.string.STAT_CONTENT, "user=2"), app, (code, data) -> callback.complete(code));

        assertEquals(Integer.valueOf(0), callback.get(10, TimeUnit.SECONDS));
        List<String> lines = HostSetup.linesWith(FileLogger.logDirOf(LogType.STAT), "login`wait`");
        assertTrue(lines.toString(), lines.size() == 1 && lines.get(0).matches(".*`login`wait`(\\d{13})`\\1`12`user=2"));
    }

    @Test
    public void contentStatIsSubmittedAndEmptyContentDropped() throws Exception {
        Bundle b = new Bundle();
        b.putString("content", "");
        new ContentStatCommand(app).call(R.string.func_stat_new, b, app, null);
        b.putString("content", "page=home");
        new ContentStatCommand(app).call(R.string.func_stat_new, b, app, (code, data) -> callback.complete(code));

        assertEquals(Integer.valueOf(1), callback.get(10, TimeUnit.SECONDS));
        List<String> bodies = HostSetup.awaitBodies(server, 1);
        assertEquals(1, bodies.size());
        assertEquals("page=home\r\n", HostSetup.data(bodies.get(0)).getString("content"));
        assertEquals(8, HostSetup.data(bodies.get(0)).getInt("log_type"));
    }

    private void record(int func, String content) {
        new StatRecordCommand(app).call(func, HostSetup.bundle(R.string.STAT_CONTENT, content, R.string.LOG_FROM, "rec"), app, null);
    }

    @Test
    public void recordIsSubmittedWhenItsFlagIsSetElseWritten() throws Exception {
        record(R.string.func_stat_download, "d=1");
        record(R.string.func_stat_anal, "a=1");
        record(R.string.func_stat_log, "x=1");
        assertEquals(1, HostSetup.linesWith(FileLogger.logDirOf(LogType.DOWNLOAD_MODULE_STAT), "d=1").size());
        assertEquals(List.of("a=1"), HostSetup.linesWith(FileLogger.logDirOf(LogType.ANAL_STAT), "a=1"));
        assertEquals(1, HostSetup.linesWith(FileLogger.logDirOf(LogType.DEBUG), "x=1").size());

        LogUploader.setUploadFlags(4 | 16);
        record(R.string.func_stat_download, "d=2");
        HostSetup.awaitBodies(server, 1);
        record(R.string.func_stat_anal, "a=2");
        List<String> bodies = HostSetup.awaitBodies(server, 2);
        assertEquals(4, HostSetup.data(bodies.get(0)).getInt("log_type"));
        assertEquals(16, HostSetup.data(bodies.get(1)).getInt("log_type"));
        assertEquals("a=2\r\n", HostSetup.data(bodies.get(1)).getString("content"));
    }
}
