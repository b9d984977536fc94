package com.uc.base.wa.cache;

/** Stand-in for the statistics library's cache config (not rebuilt). */
public class WaCacheConfig {
    private final String category;

    public WaCacheConfig(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }
}
