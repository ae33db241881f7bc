// Stand-in for the host platform's Navigatable: something the user can navigate to (open in an editor).
package com.intellij.pom;

public interface Navigatable {
  void navigate(boolean requestFocus);

  boolean canNavigate();

  boolean canNavigateToSource();
}
