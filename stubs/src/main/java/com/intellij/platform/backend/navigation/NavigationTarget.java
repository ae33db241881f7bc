// Stand-in for the host platform's NavigationTarget: something the user can navigate to, with its presentation.
package com.intellij.platform.backend.navigation;

import com.intellij.model.Pointer;
import com.intellij.platform.backend.presentation.TargetPresentation;

public interface NavigationTarget {
  Pointer<? extends NavigationTarget> createPointer();

  TargetPresentation computePresentation();

  /** Where navigation leads; null when the target is gone. */
  NavigationRequest navigationRequest();
}
