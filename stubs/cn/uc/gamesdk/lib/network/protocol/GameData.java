package cn.uc.gamesdk.lib.network.protocol;

/** Stand-in for the host SDK's game parameters, set by the host. */
public class GameData {
    private static final GameData instance = new GameData();
    private volatile int gameId = 0;
    private volatile String channelId = "";
    private volatile String apkChannelId = "";

    public static GameData instance() {
        return instance;
    }

    public void setGameParams(int gameId, String channelId, String apkChannelId) {
        this.gameId = gameId;
        this.channelId = channelId;
        this.apkChannelId = apkChannelId;
    }

    public int gameID() {
        return gameId;
    }

    public String channelID() {
        return channelId;
    }

    public String apkChannelID() {
        return apkChannelId;
    }
}
