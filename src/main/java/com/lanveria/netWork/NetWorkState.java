/*
 * The three connection states reported to Lua; 3G and LTE are reported as GPRS.
 */
package com.lanveria.netWork;

public enum NetWorkState {
    WIFI, GPRS, NONE
}
