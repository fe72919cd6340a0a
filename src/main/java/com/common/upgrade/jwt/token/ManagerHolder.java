package com.common.upgrade.jwt.token;

/**
 * Only for holding singleton instance
 */
class ManagerHolder {
    /**
     * Created on first class load, giving a lazy, thread-safe singleton.
     */
    static TokenManager instance = new TokenManager();
}
