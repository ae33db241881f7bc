// Stand-in for the host platform's InspectionProfileEntry: the names, group, level and options every inspection has.
package com.intellij.codeInspection;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.options.OptPane;
import com.intellij.psi.PsiElement;

import javax.swing.JComponent;

public abstract class InspectionProfileEntry {
  // Filled from the plug-in descriptor's registration by InspectionToolRegistrar.
  String registeredShortName;
  String registeredDisplayName;
  String registeredGroupDisplayName;
  String[] registeredGroupPath;
  HighlightDisplayLevel registeredLevel;
  Boolean registeredEnabled;

  public String getShortName() {
    if (registeredShortName != null) return registeredShortName;
    String name = getClass().getSimpleName();
    return name.endsWith("Inspection") ? name.substring(0, name.length() - "Inspection".length()) : name;
  }

  public String getDisplayName() {
    return registeredDisplayName != null ? registeredDisplayName : getShortName();
  }

  public String getGroupDisplayName() {
    return registeredGroupDisplayName != null ? registeredGroupDisplayName : "";
  }

  /** The registration's group path, then the group's own name. */
  public String[] getGroupPath() {
    String group = getGroupDisplayName();
    java.util.List<String> path = new java.util.ArrayList<>();
    if (registeredGroupPath != null) path.addAll(java.util.List.of(registeredGroupPath));
    if (!group.isEmpty() && !path.contains(group)) path.add(group);
    return path.toArray(new String[0]);
  }

  public boolean isEnabledByDefault() {
    return registeredEnabled == null || registeredEnabled;
  }

  public HighlightDisplayLevel getDefaultLevel() {
    return registeredLevel != null ? registeredLevel : HighlightDisplayLevel.WARNING;
  }

  public OptPane getOptionsPane() {
    return OptPane.EMPTY;
  }

  public JComponent createOptionsPanel() {
    return null;
  }

  public boolean isSuppressedFor(PsiElement element) {
    // Always false in this stub, so no suppression comment or registered suppressor hides a
    // problem; the platform's version asks the suppressors.
    return false;
  }

  /** The inspection's description from inspectionDescriptions/SHORT_NAME.html next to its class, or null. */
  public String loadDescription() {
    try (var in = getClass().getClassLoader().getResourceAsStream("inspectionDescriptions/" + getShortName() + ".html")) {
      return in == null ? null : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
    catch (java.io.IOException e) {
      return null;
    }
  }
}
