// Stand-in for the host platform's HyperlinkInfo: what happens when a link printed in a console is followed.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

public interface HyperlinkInfo {
  void navigate(Project project);
}
