/*
 * Holds the two boolean config elements that ConfigListener reads from a reply. Either one may be
 * null when the reply does not set it, and ConfigListener then skips it.
 */
package com.bravimex.filemanager.statistics;

import com.bravimex.configelment.BooleanElement;

public class NWConfigsData {
    private BooleanElement isModsOpen;

    private BooleanElement statisticsEvent;

    public BooleanElement getIsModsOpen() {
        return isModsOpen;
    }

    public BooleanElement getStatisticsEvent() {
        return statisticsEvent;
    }

    public void setIsModsOpen(BooleanElement isModsOpen) {
        this.isModsOpen = isModsOpen;
    }

    public void setStatisticsEvent(BooleanElement statisticsEvent) {
        this.statisticsEvent = statisticsEvent;
    }
}
