/*
 * Checks that logging moves to the SD card once it is mounted, even when the first log was written
 * without it. The card path points at a temp directory that does not exist yet, and the state says
 * unmounted. One error is logged; then the directory is made, the state flipped to mounted and a
 * second error logged. Each message must appear exactly once, the second under the card path.
 */
package cn.uc.gamesdk.log.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import cn.uc.gamesdk.log.HostSetup;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.commands.LogCommander;
import cn.uc.gamesdk.log.core.LogWriter;
import cn.uc.gamesdk.log.types.LogType;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LateStorageTest {
    private static void error(Application app, String message) {
        new LogCommander(app).call(R.string.func_log_e, HostSetup.bundle(R.string.LOG_MSG, message), null, null);
    }

    @Test
    public void logsGoToTheSdCardOnceItComesAfterTheFirstLog() throws Exception {
        Application app = HostSetup.load();
        File sdcard = new File(Files.createTempDirectory("storage").toFile(), "sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        error(app, "before the card");
        // LogWriter's directory lookup is also made while the card is missing; the final assert
        // expects it to follow to the card.
        LogWriter.getLogDir(LogType.NEW_ERR);
        assertEquals(1, HostSetup.linesWith(FileLogger.logDirOf(LogType.NEW_ERR), "before the card").size());

        // The directory exists before the state says mounted, so the next write finds a usable
        // card.
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        error(app, "on the card");
        String dir = FileLogger.logDirOf(LogType.NEW_ERR);
        assertTrue(dir, dir.startsWith(sdcard.getPath()));
        assertEquals(1, HostSetup.linesWith(dir, "on the card").size());
        assertTrue(LogWriter.getLogDir(LogType.NEW_ERR).startsWith(sdcard.getPath()));
    }
}
