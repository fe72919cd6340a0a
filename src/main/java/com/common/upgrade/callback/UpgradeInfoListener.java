/*
 * Single-method callback that receives an UpgradeInfo result, which may be null.
 */
package com.common.upgrade.callback;

import com.common.upgrade.model.UpgradeInfo;

public interface UpgradeInfoListener {

    void onUpgradeInfo(UpgradeInfo result);
}
