/*
 * Maps two function ids to StatReporter calls: the page id reports a page close and the cost id
 * reports cost. Other ids and the Bundle are ignored, and null is returned.
 */
package cn.uc.gamesdk.log.commands;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.core.StatReporter;
import cn.uc.gamesdk.open.UCCallbackListener;

public class StatDumpCommander extends BaseLogCommander {
    public StatDumpCommander(Context context) {
        super(context);
    }

    @Override
    public Bundle call(int funcid, Bundle data, Context context, UCCallbackListener<?> callback) {
        if (R.string.func_stat_dump_page == funcid) {
            dumpPage();
        } else if (R.string.func_stat_dump_cost == funcid) {
            dumpCost();
        }

        return null;
    }

    private void dumpPage() {
        StatReporter.reportPageClose();
    }

    private void dumpCost() {
        StatReporter.reportCost();
    }
}
