/*
 * Collects a log's content text and two integer codes through setters and turns them into a JSON
 * object for upload, using key names read from the plugin context's string resources. The keys are
 * resolved once, when the class is first initialized, so Dispatcher must already hold a plugin
 * context then or initialization fails.
 */
package cn.uc.gamesdk.log.data;

import cn.uc.gamesdk.lib.data.IJSONObject;
import cn.uc.gamesdk.log.Dispatcher;
import cn.uc.gamesdk.log.R;

import org.json.JSONObject;

public class UploadLogData implements IJSONObject {
    /**
     * JSON 键名，从 PluginContext 的字符串资源中读取
     */
    private static final String contentKey = Dispatcher.getInstance().getPluginContext().getString(R.string.KEY_CONTENT);
    private static final String logTypeKey = Dispatcher.getInstance().getPluginContext().getString(R.string.KEY_LOG_TYPE);
    private static final String contentTypeKey = Dispatcher.getInstance().getPluginContext().getString(R.string.KEY_CONTENT_TYPE);

    private String logContent;

    private int logType;
    private int logContentType;

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public void setLogContentType(int logContentType) {
        this.logContentType = logContentType;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jb = new JSONObject();

        try {

            jb.put(contentKey, this.logContent);
            jb.put(logTypeKey, this.logType);
            jb.put(contentTypeKey, this.logContentType);

        } catch (Exception e) {

        }
        return jb;
    }
}
