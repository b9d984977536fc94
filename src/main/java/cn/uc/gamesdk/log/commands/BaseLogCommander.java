/*
 * Shared base for the log commanders. Its constructor runs the superclass setup and then
 * initializes the log facade, the file logger parameters and the stat reporter, so every subclass
 * instance repeats that startup.
 */
package cn.uc.gamesdk.log.commands;

import android.content.Context;

import cn.uc.gamesdk.log.core.LogFacade;
import cn.uc.gamesdk.log.core.StatReporter;
import cn.uc.gamesdk.log.output.FileLogger;
import cn.uc.gamesdk.preloader.in.abs.AbsCommander;
import cn.uc.gamesdk.preloader.in.iface.ICall;

public abstract class BaseLogCommander extends AbsCommander implements ICall {
    public BaseLogCommander(Context context) {
        super(context);
        LogFacade.init(context);
        FileLogger.initParams();
        StatReporter.init(context);
    }
}
