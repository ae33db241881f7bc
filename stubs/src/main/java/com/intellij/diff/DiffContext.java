// Stand-in for the host platform's DiffContext: where a diff is shown (its project and shared user data).
package com.intellij.diff;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

public abstract class DiffContext extends UserDataHolderBase {
  public abstract Project getProject();
}
