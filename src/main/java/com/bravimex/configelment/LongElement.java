/*
 * Wraps one long read from a config item.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config item holding a long.
 */
public class LongElement extends BaseElement {
    private final long value;

    /**
     * getLong cuts a fractional number toward zero, so 2.9 gives 2, and throws JSONException when
     * the chosen key is missing or not numeric.
     */
    private LongElement(JSONObject item, boolean isGray) throws JSONException {
        value = item.getLong(valueKey(item, isGray));
    }

    public static LongElement fromJson(JSONObject item, boolean isGray) throws JSONException {
        return new LongElement(item, isGray);
    }

    public long getValue() {
        return value;
    }
}
