package com.bravimex.configelment;

import org.json.JSONObject;

/**
 * One remote config item: a value read from "value", or from "gray_value" when the device is in
 * the gray group and the item has one.
 */
public abstract class BaseElement {
    protected static String valueKey(JSONObject item, boolean isGray) {
        // Falls back to value when a gray device's item has no gray_value.
        return isGray && item.has("gray_value") ? "gray_value" : "value";
    }
}
