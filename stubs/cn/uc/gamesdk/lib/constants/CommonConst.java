package cn.uc.gamesdk.lib.constants;

/** Stand-in for the host SDK's constants: its version string. */
public class CommonConst {
    public static final String CLIENT_PARAM_KEY_VE = "1.0.0";
}
