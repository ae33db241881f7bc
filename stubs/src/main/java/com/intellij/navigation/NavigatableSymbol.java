// Stand-in for the host platform's NavigatableSymbol: a symbol with places to navigate to.
package com.intellij.navigation;

import com.intellij.model.Symbol;
import com.intellij.openapi.project.Project;
import com.intellij.platform.backend.navigation.NavigationTarget;

import java.util.Collection;

public interface NavigatableSymbol extends Symbol {
  Collection<? extends NavigationTarget> getNavigationTargets(Project project);
}
