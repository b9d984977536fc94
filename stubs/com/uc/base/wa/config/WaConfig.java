package com.uc.base.wa.config;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import com.uc.base.wa.adapter.WaApplication;

/** Stand-in for the statistics library's category config (not rebuilt). */
public class WaConfig {
    private static final Set<String> disabled = new CopyOnWriteArraySet<String>();
    private final int type;
    private String relatedCategory;

    public WaConfig(int type) {
        this.type = type;
    }

    public void buildRelatedCategory(String category) {
        relatedCategory = category;
    }

    public int getType() {
        return type;
    }

    public String getRelatedCategory() {
        return relatedCategory;
    }

    /** The library's data folder: "wa" under the adapter's saved folder. */
    public static File getWaDir() {
        return new File(WaApplication.getInstance().getSavedDir(), "wa");
    }

    public static void disabaleWaCategory(String category) {
        disabled.add(category);
    }

    public static boolean isDisabled(String category) {
        return disabled.contains(category);
    }
}
