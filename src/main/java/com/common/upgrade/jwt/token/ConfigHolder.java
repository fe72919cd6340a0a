package com.common.upgrade.jwt.token;

/**
 * Only for holding singleton instance
 */
class ConfigHolder {
    /**
     * Created when the holder class is first loaded, giving lazy, thread-safe singleton creation.
     */
    static TokenConfig config = new TokenConfig();
}
