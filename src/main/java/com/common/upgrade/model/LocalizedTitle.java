/*
 * Immutable pair of a locale tag and a title, one entry that UpgradeInfo.read adds to its title
 * list.
 */
package com.common.upgrade.model;

public class LocalizedTitle {
    private final String locale;
    private final String title;

    public LocalizedTitle(String locale, String title) {
        this.locale = locale;
        this.title = title;
    }

    public String getLocale() {
        return locale;
    }

    public String getTitle() {
        return title;
    }
}
