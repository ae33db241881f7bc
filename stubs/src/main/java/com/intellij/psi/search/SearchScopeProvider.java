// Stand-in for the host platform's SearchScopeProvider: offers extra search scopes to choose from.
package com.intellij.psi.search;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

import java.util.List;

public interface SearchScopeProvider {
  default String getDisplayName() {
    return null;
  }

  List<SearchScope> getGeneralSearchScopes(Project project, DataContext dataContext);
}
