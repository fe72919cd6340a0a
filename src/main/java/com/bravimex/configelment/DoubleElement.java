/*
 * Wraps one double read from a config item.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config item holding a double.
 */
public class DoubleElement extends BaseElement {
    private final double value;

    /**
     * getDouble also parses numeric strings such as "0.5", and throws JSONException when the
     * chosen key is missing or not numeric.
     */
    private DoubleElement(JSONObject item, boolean isGray) throws JSONException {
        value = item.getDouble(valueKey(item, isGray));
    }

    public static DoubleElement fromJson(JSONObject item, boolean isGray) throws JSONException {
        return new DoubleElement(item, isGray);
    }

    public double getValue() {
        return value;
    }
}
