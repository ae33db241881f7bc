// Stand-in for the host platform's HighlightDisplayLevel: the level an inspection reports at, with its severity.
package com.intellij.codeHighlighting;

import com.intellij.lang.annotation.HighlightSeverity;

public final class HighlightDisplayLevel {
  public static final HighlightDisplayLevel ERROR = new HighlightDisplayLevel(HighlightSeverity.ERROR);
  public static final HighlightDisplayLevel WARNING = new HighlightDisplayLevel(HighlightSeverity.WARNING);
  public static final HighlightDisplayLevel WEAK_WARNING = new HighlightDisplayLevel(HighlightSeverity.WEAK_WARNING);
  public static final HighlightDisplayLevel INFO = new HighlightDisplayLevel(HighlightSeverity.INFORMATION);

  private final HighlightSeverity severity;

  private HighlightDisplayLevel(HighlightSeverity severity) {
    this.severity = severity;
  }

  /**
   * This stub finds only these four levels; the platform also knows others, such as DO_NOT_SHOW,
   * and registered custom severities.
   */
  public static HighlightDisplayLevel find(String name) {
    for (HighlightDisplayLevel level : new HighlightDisplayLevel[]{ERROR, WARNING, WEAK_WARNING, INFO}) {
      if (level.getName().equalsIgnoreCase(name)) return level;
    }
    return null;
  }

  public HighlightSeverity getSeverity() {
    return severity;
  }

  public String getName() {
    return severity.getName();
  }

  @Override
  public String toString() {
    return getName();
  }
}
