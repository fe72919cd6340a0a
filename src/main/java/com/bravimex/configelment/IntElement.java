/*
 * Wraps one int read from a config item.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config item holding a int.
 */
public class IntElement extends BaseElement {
    private final int value;

    /**
     * getInt cuts a fractional number toward zero, so 2.9 gives 2, and throws JSONException when
     * the chosen key is missing or not numeric.
     */
    private IntElement(JSONObject item, boolean isGray) throws JSONException {
        value = item.getInt(valueKey(item, isGray));
    }

    public static IntElement fromJson(JSONObject item, boolean isGray) throws JSONException {
        return new IntElement(item, isGray);
    }

    public int getValue() {
        return value;
    }
}
