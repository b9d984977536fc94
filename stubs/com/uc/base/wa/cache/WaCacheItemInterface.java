package com.uc.base.wa.cache;

/** Stand-in for the statistics library's cache item (not rebuilt). */
public interface WaCacheItemInterface {
}
