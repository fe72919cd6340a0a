package com.common.upgrade;

public final class UpgradeHelper {
}
