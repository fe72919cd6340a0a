/*
 * Receives the config reply that StatisticsPrefs requests and copies its two boolean flags into
 * the statistics preferences, where AnalyticsTracker reads the event flag before logging.
 */
package com.bravimex.filemanager.statistics;

import android.content.Context;

import com.bravimex.cache.ConfigCallback;
import com.bravimex.cache.ResultType;
import com.bravimex.configelment.BooleanElement;

final class ConfigListener implements ConfigCallback {

  final Context appContext;

  ConfigListener(Context appContext) {
    this.appContext = appContext;
  }

  /**
   * A reply of any other type is ignored, and a flag absent from the reply leaves its stored value
   * as it was.
   */
  @Override
  public void onConfigResult(Object data, ResultType result) {
    if (data != null && data instanceof NWConfigsData) {
      NWConfigsData configsData = (NWConfigsData) data;
      BooleanElement statisticsEvent = configsData.getStatisticsEvent();
      if (statisticsEvent != null) {
        StatisticsPrefs.setHasStatisticsEvent(appContext, statisticsEvent.getValue());
      }
      BooleanElement isModsOpen = configsData.getIsModsOpen();
      if (isModsOpen != null) {
        StatisticsPrefs.setModsOpen(appContext, isModsOpen.getValue());
      }
    }
  }
}
