package cn.uc.gamesdk.lib.network;

import android.content.Context;

import cn.uc.gamesdk.lib.data.IJSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the host SDK's HTTP worker: posts {"service", "from", "data"} as JSON to the
 * log-collect server named by the system property {@value #SERVER_PROPERTY}.
 */
public class SdkHttpWorker {
    public static final String SERVER_PROPERTY = "ucgamesdk.log.server";

    public static SdkResponse syncPost(Context context, String service, IJSONObject data, String from) {
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            body.put("service", service);
            body.put("from", from);
            body.put("data", data.toJsonObject());
            connection = (HttpURLConnection) new URL(System.getProperty(SERVER_PROPERTY)).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            return new SdkResponse(connection.getResponseCode(), connection.getResponseMessage());
        } catch (IOException | JSONException | RuntimeException e) {
            return SdkResponse.getErrorReponse(-1, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
