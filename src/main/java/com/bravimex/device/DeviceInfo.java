package com.bravimex.device;

import com.bravimex.cache.BaseConfigManager;

/**
 * Facts about the device the app runs on.
 */
public class DeviceInfo {
    /** The vendor's brand (ro.real.brand), else Build.BRAND. */
    public String getBrand() {
        // Through inheritance, every ConfigReader answers this too.
        return BaseConfigManager.getBrand();
    }
}
