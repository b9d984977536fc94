/*
 * Checks that the plugin's assets/config/statcost_filter.ini feeds one ignore set to FileLogger
 * when a LogCommander is constructed, and to LogWriter and LogFileWriter when their initRules run.
 * The test writes that entry into a temporary zip and opens it with an AssetManager. It then sets
 * a ContextWrapper returning those assets as the Dispatcher's plugin context before anything reads
 * the list.
 */
package cn.uc.gamesdk.log.output;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.HostSetup;
import cn.uc.gamesdk.log.commands.LogCommander;
import cn.uc.gamesdk.log.core.LogWriter;
import cn.uc.gamesdk.log.file.LogFileWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IgnoreListTest {
    @Test
    public void aFreshProcessReadsTheIgnoreListFromThePluginsAssets() throws Exception {
        Application app = HostSetup.load();
        File apk = File.createTempFile("plugin", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/config/statcost_filter.ini"));
            // The trailing newline must not reach the sets, which hold only cost-skip.
            zip.write("cost-skip\n".getBytes());
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Dispatcher.getInstance().setPluginContext(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });

        // Construction alone fills FileLogger.ignoredLines; the commander itself is not used
        // afterwards.
        new LogCommander(app);
        assertEquals(Set.of("cost-skip"), FileLogger.ignoredLines);
        LogWriter.initRules();
        assertEquals(Set.of("cost-skip"), LogWriter.statFilter);
        LogFileWriter.initRules();
        assertEquals(Set.of("cost-skip"), LogFileWriter.filterList);
    }
}
