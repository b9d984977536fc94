package com.uc.base.wa.component;

/** Stand-in for the statistics library's service class (not rebuilt). */
public class WaStatService {
}
