// Stand-in for the host platform's ToolbarClicksCollector: records clicks on toolbar actions in the usage log.
package com.intellij.internal.statistic.collectors.fus.ui.persistence;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;

import java.awt.event.MouseEvent;

public final class ToolbarClicksCollector {
  private static final EventLogGroup GROUP = new EventLogGroup("toolbar", 1, "FUS", null);

  public static void record(AnAction action, String place, MouseEvent event, DataContext context) {
    String id = ActionManager.getInstance().getId(action);
    GROUP.log("clicked", new FeatureUsageData("FUS")
      .addData("action_id", id != null ? id : action.getClass().getName())
      .addData("place", place));
  }
}
