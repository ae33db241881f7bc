// Stand-in for the host platform's UsageView: a shown list of usages (printed to stderr here), with the ones the user
// excluded (none).
package com.intellij.usages;

import java.util.List;
import java.util.Set;

public class UsageView {
  private final UsageTarget[] targets;
  private final List<Usage> usages;
  private final UsageViewPresentation presentation;

  public UsageView(UsageTarget[] targets, List<Usage> usages, UsageViewPresentation presentation) {
    this.targets = targets;
    this.usages = usages;
    this.presentation = presentation;
  }

  public UsageTarget[] getTargets() {
    return targets;
  }

  public List<Usage> getUsages() {
    return usages;
  }

  public UsageViewPresentation getPresentation() {
    return presentation;
  }

  public Set<Usage> getExcludedUsages() {
    return Set.of();
  }

  private Runnable performOperation;

  // The view's "do it" button: kept with the view and announced on stderr, where the shown list goes.
  public void addPerformOperationAction(Runnable processRunnable, String commandName, String cannotMakeString,
                                        String shortDescription) {
    this.performOperation = processRunnable;
    System.err.println("[usages] " + shortDescription);
  }
}
