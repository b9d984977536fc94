/*
 * Forwards a stat text to StatReporter. The constructor initializes the reporter, and call passes
 * the bundle's "content" string on as a NEW_STAT record whatever func is, then returns null.
 */
package cn.uc.gamesdk.log.command;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.log.output.StatReporter;
import cn.uc.gamesdk.preloader.in.abs.AbsCommander;
import cn.uc.gamesdk.preloader.in.iface.ICall;

public class ContentStatCommand  extends AbsCommander implements ICall{
	
	public ContentStatCommand(Context context) {
		super(context);
		StatReporter.initReporter(context);
		
	}
	
	public Bundle call(int func, Bundle data, Context context, UCCallbackListener<?> callback) {
		if( data != null ) {
			String content = data.getString("content");
			StatReporter.reportContent(content, callback);
		}
		return null;
	}
}
