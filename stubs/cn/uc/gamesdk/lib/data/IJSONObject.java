package cn.uc.gamesdk.lib.data;

import org.json.JSONObject;

/** Stand-in for the host SDK's JSON data interface. */
public interface IJSONObject {
    JSONObject toJsonObject();
}
