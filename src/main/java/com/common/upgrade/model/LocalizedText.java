/*
 * Immutable pair of a locale tag and a description text, one entry that UpgradeInfo.read adds to
 * its description list.
 */
package com.common.upgrade.model;

public class LocalizedText {
    private final String locale;
    private final String text;

    public LocalizedText(String locale, String text) {
        this.locale = locale;
        this.text = text;
    }

    public String getLocale() {
        return locale;
    }

    public String getText() {
        return text;
    }
}
