/*
 * Turns a bundle into one timed stat record through StatReporter.reportSpan. The bundle's keys are
 * themselves read from the plugin context's string resources.
 */
package cn.uc.gamesdk.log.command;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.data.LogFields;
import cn.uc.gamesdk.log.data.LogTimes;
import cn.uc.gamesdk.log.output.StatReporter;
import cn.uc.gamesdk.open.UCCallbackListener;

public class StatEventCommand extends BaseCommand {

    public StatEventCommand(Context application) {
        super(application);
    }

    public Bundle call(int func, Bundle data, Context context,
            UCCallbackListener<?> callback) {
        if( data != null ) {
            Dispatcher dispatcher = Dispatcher.getInstance();
            Context pluginContext = dispatcher.getPluginContext();
            LogFields fields = new LogFields();
            fields.key = data.getString(pluginContext.getString(R.string.STAT_BUSINESS)); 
            fields.value = data.getString(pluginContext.getString(R.string.STAT_CONTENT));
            // reportSpan uses the step as the record's status and the content as its text, so the
            // three fields come out as business`step`...`content.
            fields.type = data.getString(pluginContext.getString(R.string.STAT_STEP));
            LogTimes time = new LogTimes();
            // Bundle.getLong yields 0 for a missing key, and StatReporter turns a 0 time into the
            // current time. A bundle without times therefore gives a record whose start and end
            // are both the report time.
            time.startTime = data.getLong(pluginContext.getString(R.string.STAT_START_TIME));
            time.endTime = data.getLong(pluginContext.getString(R.string.STAT_END_TIME));
            StatReporter.reportSpan(fields, time, callback);
        }
        
        return null;
    }
}
