package cn.uc.gamesdk.log.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.log.HostSetup;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.output.FileLogger;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.log.types.StorageLocation;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogCommanderTest {
    @Test
    public void debugEntryGoesToTheDebugLogFile() throws Exception {
        LogCommander commander = new LogCommander(HostSetup.load());
        commander.call(R.string.func_log_d, HostSetup.bundle(R.string.LOG_CLASS_NAME, "Game", R.string.LOG_METHOD_NAME, "start",
                R.string.LOG_MSG, "hello debug", R.string.LOG_FROM, "game"), null, null);

        List<String> lines = HostSetup.lines(FileLogger.logPathOf(LogType.DEBUG, StorageLocation.SDCARD));
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}`Game`start`hello debug`game"));
    }
}
