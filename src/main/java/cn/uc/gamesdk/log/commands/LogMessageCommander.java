/*
 * Forwards a raw stat message from the Bundle to StatReporter along with the caller's callback; it
 * ignores the function id and does nothing when the Bundle is null.
 */
package cn.uc.gamesdk.log.commands;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.log.core.StatReporter;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.preloader.in.abs.AbsCommander;
import cn.uc.gamesdk.preloader.in.iface.ICall;

public class LogMessageCommander extends AbsCommander implements ICall {
    public LogMessageCommander(Context context) {
        super(context);
        StatReporter.init(context);
    }

    @Override
    public Bundle call(int funcid, Bundle data, Context context, UCCallbackListener<?> callback) {
        if (data != null) {
            String content = data.getString("content");
            // Instant defaults to true, so the flag is only off when the caller explicitly sets it
            // to false.
            boolean instant = data.getBoolean("instant", true);

            StatReporter.reportNewStat(content, instant, callback);
        }

        return null;
    }
}
