/*
 * Starts a log upload through LogUploader when called with the upload function id; the Bundle is
 * not used, other ids do nothing, and null is returned.
 */
package cn.uc.gamesdk.log.commands;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.log.R;
import cn.uc.gamesdk.log.output.LogUploader;
import cn.uc.gamesdk.open.UCCallbackListener;

public class LogUploadCommander extends BaseLogCommander {
	public LogUploadCommander(Context context) {
		super(context);
	}

	@Override
	public Bundle call(int funcid, Bundle data, Context context, UCCallbackListener<?> callback) {
		if (R.string.func_log_upload == funcid) {
			uploadLog(data);
		}

		return null;
	}

	private void uploadLog(Bundle data) {
		LogUploader.callUploadLog();
	}
}
