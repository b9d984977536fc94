/*
 * Turns a Bundle of stat fields into text, time-window and flag objects and hands them, with the
 * callback, to StatReporter; a null Bundle does nothing.
 */
package cn.uc.gamesdk.log.commands;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.core.StatReporter;
import cn.uc.gamesdk.log.data.TextFields;
import cn.uc.gamesdk.log.data.TimeWindow;
import cn.uc.gamesdk.log.data.ToggleFlags;
import cn.uc.gamesdk.open.UCCallbackListener;

public class StatDataCommander extends BaseLogCommander {
    public StatDataCommander(Context context) {
        super(context);
    }

    @Override
    public Bundle call(int funcid, Bundle data, Context context, UCCallbackListener<?> callback) {
        if (data != null) {
            // The key names are string resources of the plugin, so the caller's context is
            // replaced by the plugin context before the keys are resolved.
            context = Dispatcher.getInstance().getPluginContext();
            TextFields statData = new TextFields();
            statData.business = data.getString(context.getString(R.string.STAT_BUSINESS));
            statData.content = data.getString(context.getString(R.string.STAT_CONTENT));
            statData.step = data.getString(context.getString(R.string.STAT_STEP));

            TimeWindow timeSpan = new TimeWindow();
            // Absent times read as 0 and an absent instant flag reads as false, so such data is
            // reported with a zero time window and instant set to false.
            timeSpan.start = data.getLong(context.getString(R.string.STAT_START_TIME));
            timeSpan.end = data.getLong(context.getString(R.string.STAT_END_TIME));

            ToggleFlags config = new ToggleFlags();
            config.instant = data.getBoolean(context.getString(R.string.STAT_INSTANT));

            StatReporter.reportStatData(statData, timeSpan, config, callback);
        }

        return null;
    }
}
