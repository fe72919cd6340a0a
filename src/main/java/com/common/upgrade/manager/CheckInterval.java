/*
 * Fixed periods between automatic update checks, each stored in milliseconds; for example, ONE_DAY
 * is 24 × 3600 × 1000 = 86400000 and FOUR_HOUR is 4 × 3600000 = 14400000.
 */
package com.common.upgrade.manager;

public enum CheckInterval {
    /** 自动检查更新频率1天 */
    ONE_DAY(86400000),

    /** 自动检查更新频率半天 */
    HALF_DAY(43200000),

    /** 自动检查更新频率为8小时 */
    EIGHT_HOUR(28800000),

    /** 自动检查更新频率为4小时 */
    FOUR_HOUR(14400000);

    private long intervalMillis;

    CheckInterval(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }
}
