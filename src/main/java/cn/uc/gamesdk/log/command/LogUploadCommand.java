/*
 * Maps three func resource ids onto LogUploader actions: upload now, shut down the upload service,
 * or resume it.
 */
package cn.uc.gamesdk.log.command;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.output.LogUploader;
import cn.uc.gamesdk.open.UCCallbackListener;

/**
 * 日记上传服务控制命令
 * 
 */
public class LogUploadCommand extends BaseCommand {

	public LogUploadCommand(Context application) {
		super(application);
	}

	public Bundle call(int func, Bundle data, Context context, UCCallbackListener<?> callback) {
		// func is compared with resource ids; any other value does nothing, and call always
		// returns null.
		if (R.string.func_log_upload == func) {
			LogUploader.callUploadLog();
		} else if (R.string.func_log_shutdown_upload_service == func) {
			LogUploader.shutdownUploadService();
		} else if (R.string.func_log_resume_upload_service == func) {
			LogUploader.resumeUploadService();
		}
		return null;
	}

}
