/*
 * Wraps one boolean read from a config item.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config item holding a boolean.
 */
public class BooleanElement extends BaseElement {
    private final boolean value;

    /**
     * getBoolean also accepts the strings "true" and "false", and throws JSONException when the
     * chosen key is missing or holds anything else.
     */
    private BooleanElement(JSONObject item, boolean isGray) throws JSONException {
        value = item.getBoolean(valueKey(item, isGray));
    }

    public static BooleanElement fromJson(JSONObject item, boolean isGray) throws JSONException {
        return new BooleanElement(item, isGray);
    }

    public boolean getValue() {
        return value;
    }
}
