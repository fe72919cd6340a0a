/*
 * Turns each element of the server's version array into an UpgradeInfo, keeping the array's order.
 */
package com.common.upgrade.parser.json;

import com.common.upgrade.model.UpgradeInfo;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The versions of the update server's answer.
 */
public class VersionParser {
    public ArrayList<UpgradeInfo> parse(JSONArray array) {
        ArrayList<UpgradeInfo> versions = new ArrayList<UpgradeInfo>();
        // An empty array gives an empty list, and the array itself must not be null.
        for (int i = 0; i < array.length(); i++) {
            UpgradeInfo info = new UpgradeInfo();
            info.read(array.optJSONObject(i));
            versions.add(info);
        }
        return versions;
    }
}
