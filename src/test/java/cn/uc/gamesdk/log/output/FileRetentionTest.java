/*
 * Checks that the first log write through LogCommander deletes dated log files older than their
 * type's retention and keeps younger ones. fileDaysAgo creates empty files in the directory
 * FileLogger.logPathOf gives, named with the type label, an underscore, the date a given number of
 * days back, a literal 10 and .game.log. The files are created now, so the date in the name is all
 * that marks them old.
 */
package cn.uc.gamesdk.log.output;

import static org.junit.Assert.assertEquals;

import cn.uc.gamesdk.log.HostSetup;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.commands.LogCommander;
import cn.uc.gamesdk.log.types.LogType;
import cn.uc.gamesdk.log.types.StorageLocation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileRetentionTest {
    private static File fileDaysAgo(LogType type, StorageLocation storage, int days) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        File dir = new File(FileLogger.logPathOf(type, storage));
        dir.mkdirs();
        File f = new File(dir, type.getLabel() + "_" + new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + "10.game.log");
        f.createNewFile();
        return f;
    }

    @Test
    public void firstWriteDeletesFilesOlderThanTheirTypesRetention() throws Exception {
        HostSetup.load();
        // Each expired file has a kept partner of the same type just inside the limit: DEBUG 8
        // against 6 days, WARN 16 against 14, ERROR and STAT 31 against 29. UPDATE goes at 31,
        // while ANAL_STAT survives 90.
        List<File> expired = Arrays.asList(fileDaysAgo(LogType.DEBUG, StorageLocation.SDCARD, 8),
                fileDaysAgo(LogType.WARN, StorageLocation.SDCARD, 16), fileDaysAgo(LogType.ERROR, StorageLocation.INTERNAL, 31),
                fileDaysAgo(LogType.STAT, StorageLocation.SDCARD, 31), fileDaysAgo(LogType.UPDATE, StorageLocation.INTERNAL, 31));
        List<File> kept = Arrays.asList(fileDaysAgo(LogType.DEBUG, StorageLocation.SDCARD, 6),
                fileDaysAgo(LogType.WARN, StorageLocation.SDCARD, 14), fileDaysAgo(LogType.ERROR, StorageLocation.INTERNAL, 29),
                fileDaysAgo(LogType.STAT, StorageLocation.INTERNAL, 29), fileDaysAgo(LogType.ANAL_STAT, StorageLocation.SDCARD, 90));

        new LogCommander(HostSetup.load()).call(R.string.func_log_i, HostSetup.bundle(R.string.LOG_MSG, "first"), null, null);
        // Cleanup runs on the file thread, so the existence checks must wait for it.
        HostSetup.waitForFileThread();

        List<File> left = new ArrayList<File>();
        for (File f : expired) {
            if (f.exists()) {
                left.add(f);
            }
        }
        // Comparing the survivors with an empty list makes a failure name every expired file still
        // present.
        assertEquals(new ArrayList<File>(), left);
        for (File f : kept) {
            assertEquals(f.getName(), true, f.exists());
        }
    }
}
