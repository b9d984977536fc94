package com.uc.base.wa.cache;

/** Stand-in for the statistics library's record body (not rebuilt). */
public class WaBody {
    private final String content;

    public WaBody(String content) {
        this.content = content;
    }

    public String getLogString(int index, String category) {
        return index + "[" + category + "]" + content;
    }
}
