package cn.uc.gamesdk.log.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.uc.gamesdk.lib.network.protocol.GameData;
import cn.uc.gamesdk.lib.persist.PersistedObjs;
import cn.uc.gamesdk.log.HostSetup;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.output.FileLogger;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.log.types.StorageLocation;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogCommanderTest {
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}";

    private final LogCommander commander = new LogCommander(HostSetup.load());

    private void log(int func, String msg, Throwable e, int level) {
        commander.call(func, HostSetup.bundle(R.string.LOG_CLASS_NAME, "Game", R.string.LOG_METHOD_NAME, "start",
                R.string.LOG_MSG, msg, R.string.LOG_FROM, "game", R.string.LOG_EXCEPTION, e, R.string.LOG_LEVEL, level), null, null);
    }

    private static List<String> linesWith(LogType type, StorageLocation storage, String text) throws Exception {
        return HostSetup.lines(FileLogger.logPathOf(type, storage)).stream().filter(l -> l.contains(text)).collect(Collectors.toList());
    }

    private void setLevel(int level) {
        commander.call(R.string.func_set_log_level, HostSetup.bundle(R.string.LOG_LEVEL, level), null, null);
    }

    @Test
    public void debugEntryGoesToTheDebugLogFileAndLogcat() throws Exception {
        log(R.string.func_log_d, "hello debug", null, 0);

        List<String> lines = linesWith(LogType.DEBUG, StorageLocation.SDCARD, "hello debug");
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches(TIME + "`Game`start`hello debug`game"));
        assertTrue(ShadowLog.getLogsForTag("UCGameSdk").stream().anyMatch(l -> l.msg.equals("Game`start`hello debug`game")));
    }

    @Test
    public void infoGoesToTheDebugLogAndWarningsToTheWarnLog() throws Exception {
        log(R.string.func_log_i, "hello info", null, 0);
        log(R.string.func_log_w, "hello warn", new IllegalStateException("bad state"), 0);

        List<String> info = linesWith(LogType.DEBUG, StorageLocation.SDCARD, "hello info");
        assertEquals(1, info.size());
        assertTrue(info.get(0), info.get(0).matches(TIME + "`Game`start`hello info`game"));
        List<String> warn = HostSetup.lines(FileLogger.logPathOf(LogType.WARN, StorageLocation.SDCARD));
        assertTrue(warn.get(0), warn.get(0).matches(TIME + "`Game`start`hello warn"));
        assertTrue(warn.stream().anyMatch(l -> l.contains("IllegalStateException: bad state")));
    }

    @Test
    public void errorIsOneJsonLineInTheNewErrorLogInternalUntilTheCardIsMounted() throws Exception {
        GameData.instance().setGameParams(77, "channel-9", "apk-3");
        PersistedObjs.getInstance().putInt(HostSetup.load(), R.string.PERSIST_KEY_UCID, 4242);
        log(R.string.func_log_e, "it broke, badly", new RuntimeException("boom"), 3);

        List<String> lines = linesWith(LogType.NEW_ERR, StorageLocation.INTERNAL, "it broke");
        assertEquals(1, lines.size());
        JSONObject json = new JSONObject(lines.get(0));
        assertEquals("Game", json.getString("claz"));
        assertEquals("start", json.getString("method"));
        String content = json.getString("content");
        assertTrue(content, content.startsWith("it broke' badly<br>java.lang.RuntimeException: boom<br>"));
        assertFalse(content.contains("\n"));
        assertEquals("3", json.getString("level"));
        assertEquals("4242", json.getString("ucid"));
        assertEquals("channel-9", json.getString("channelId"));
        assertEquals("2g", json.getString("net")); // Robolectric's default network is mobile EDGE
        assertTrue(json.getString("logDate").matches(TIME.replace("\\d{3}", "\\d+")));
        assertTrue(json.has("versionName") && json.has("cve"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        log(R.string.func_log_e, "card error", null, 1);
        assertEquals(1, linesWith(LogType.NEW_ERR, StorageLocation.SDCARD, "card error").size());
        assertEquals(0, linesWith(LogType.NEW_ERR, StorageLocation.INTERNAL, "card error").size());
    }

    @Test
    public void nullBundleWritesNothing() throws Exception {
        int before = HostSetup.lines(FileLogger.logPathOf(LogType.DEBUG, StorageLocation.SDCARD)).size();
        commander.call(R.string.func_log_d, null, null, null);
        commander.call(R.string.func_set_log_level, null, null, null);
        assertEquals(before, HostSetup.lines(FileLogger.logPathOf(LogType.DEBUG, StorageLocation.SDCARD)).size());
    }

    @Test
    public void levelGatesLaterEntries() throws Exception {
        try {
            setLevel(1); // WARN
            log(R.string.func_log_d, "debug at warn", null, 0);
            log(R.string.func_log_w, "warn at warn", null, 0);
            setLevel(0); // ERROR
            log(R.string.func_log_w, "warn at error", null, 0);
            log(R.string.func_log_i, "info at error", null, 0);
            log(R.string.func_log_e, "error at error", null, 2);

            assertEquals(0, linesWith(LogType.DEBUG, StorageLocation.SDCARD, "debug at warn").size());
            assertEquals(1, linesWith(LogType.WARN, StorageLocation.SDCARD, "warn at warn").size());
            assertEquals(0, linesWith(LogType.WARN, StorageLocation.SDCARD, "warn at error").size());
            assertEquals(1, linesWith(LogType.DEBUG, StorageLocation.SDCARD, "info at error").size());
            assertEquals(1, linesWith(LogType.NEW_ERR, StorageLocation.INTERNAL, "error at error").size()
                    + linesWith(LogType.NEW_ERR, StorageLocation.SDCARD, "error at error").size());
        } finally {
            setLevel(2);
        }
    }
}
