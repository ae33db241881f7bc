// Stand-in for the host platform's DiffRequest: what to compare, with a title.
package com.intellij.diff.requests;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public abstract class DiffRequest extends UserDataHolderBase {
  public abstract String getTitle();

  /** Called when the request is shown (true) and when it stops being shown (false). */
  public void onAssigned(boolean isAssigned) {
  }

  public List<VirtualFile> getFilesToRefresh() {
    return List.of();
  }
}
