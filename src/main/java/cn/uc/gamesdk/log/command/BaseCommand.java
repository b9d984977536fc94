package cn.uc.gamesdk.log.command;

import android.content.Context;

import cn.uc.gamesdk.log.output.FileLogger;
import cn.uc.gamesdk.log.output.StatReporter;
import cn.uc.gamesdk.preloader.in.abs.AbsCommander;
import cn.uc.gamesdk.preloader.in.iface.ICall;

/**
 * Every subclass constructor first sets up the file writer's rules, then the stat reporter.
 */
public abstract class BaseCommand extends AbsCommander implements ICall {
    public BaseCommand(Context context) {
        super(context);
        FileLogger.initParams();
        StatReporter.initReporter(context);
    }
}
