// Stand-in for the host platform's HighlightDisplayKey: the key of a registered inspection, by its short name.
package com.intellij.codeInsight.daemon;

import com.intellij.codeInspection.ex.InspectionToolRegistrar;
import host.PluginDescriptor;

public final class HighlightDisplayKey {
  private final String shortName;

  private HighlightDisplayKey(String shortName) {
    this.shortName = shortName;
  }

  /** The key of the inspection registered under this short name, or null when none is. */
  public static HighlightDisplayKey find(String shortName) {
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions(InspectionToolRegistrar.LOCAL_INSPECTION_EP)) {
      if (shortName.equals(element.attr("shortName"))) return new HighlightDisplayKey(shortName);
    }
    return null;
  }

  public String getShortName() {
    return shortName;
  }

  @Override
  public String toString() {
    return shortName;
  }
}
