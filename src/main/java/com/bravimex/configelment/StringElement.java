/*
 * Wraps one String read from a config item.
 */
package com.bravimex.configelment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config item holding a String.
 */
public class StringElement extends BaseElement {
    private final String value;

    /**
     * getString turns a non-string value into its text, so 5 gives "5", and throws JSONException
     * when the chosen key is missing.
     */
    private StringElement(JSONObject item, boolean isGray) throws JSONException {
        value = item.getString(valueKey(item, isGray));
    }

    public static StringElement fromJson(JSONObject item, boolean isGray) throws JSONException {
        return new StringElement(item, isGray);
    }

    public String getValue() {
        return value;
    }
}
