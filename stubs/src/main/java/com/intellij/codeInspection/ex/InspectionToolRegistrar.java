// Stand-in for the host platform's InspectionToolRegistrar: the inspections the plug-in descriptor registers
// (<localInspection>), with the names, group, level and enablement of their registration.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.InspectionProfileEntry;
import host.Extensions;
import host.PluginDescriptor;

import java.util.ArrayList;
import java.util.List;

public final class InspectionToolRegistrar {
  private static final InspectionToolRegistrar INSTANCE = new InspectionToolRegistrar();
  public static final String LOCAL_INSPECTION_EP = "com.intellij.localInspection";

  public static InspectionToolRegistrar getInstance() {
    return INSTANCE;
  }

  public List<InspectionToolWrapper> createTools() {
    List<InspectionToolWrapper> tools = new ArrayList<>();
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions(LOCAL_INSPECTION_EP)) {
      InspectionProfileEntry tool = tool(element);
      if (tool != null) tools.add(new InspectionToolWrapper(tool));
    }
    return tools;
  }

  /** The registered inspection object, its registration's attributes filled in; null when it cannot be created. */
  public static InspectionProfileEntry tool(PluginDescriptor.Element element) {
    Object instance;
    try {
      instance = Extensions.instance(element);
    }
    catch (RuntimeException | LinkageError e) {
      com.intellij.openapi.diagnostic.Logger.getInstance(InspectionToolRegistrar.class).error("Cannot create inspection " + element, e);
      return null;
    }
    if (!(instance instanceof InspectionProfileEntry tool)) return null;
    com.intellij.codeInspection.InspectionEngine.fill(tool, element);
    return tool;
  }
}
