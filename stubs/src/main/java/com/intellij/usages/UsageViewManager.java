// Stand-in for the host platform's UsageViewManager: shows found usages (as a list printed to stderr).
package com.intellij.usages;

import com.intellij.openapi.project.Project;

import java.util.List;

public class UsageViewManager {
  private static final UsageViewManager INSTANCE = new UsageViewManager();

  public static UsageViewManager getInstance(Project project) {
    return INSTANCE;
  }

  public UsageView showUsages(UsageTarget[] searchedFor, Usage[] foundUsages, UsageViewPresentation presentation) {
    System.err.println("[usages] " + (presentation.getTabText() == null ? "" : presentation.getTabText() + ": ") + foundUsages.length);
    for (Usage usage : foundUsages) System.err.println("  " + usage);
    return new UsageView(searchedFor, List.of(foundUsages), presentation);
  }
}
