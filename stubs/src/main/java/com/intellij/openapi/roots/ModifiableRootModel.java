// Stand-in for the host platform's ModifiableRootModel: content folders added to a module on commit().
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import host.HostModule;

import java.util.ArrayList;
import java.util.List;

public final class ModifiableRootModel {
  private final HostModule module;
  private final List<VirtualFile> added = new ArrayList<>();

  ModifiableRootModel(HostModule module) {
    this.module = module;
  }

  public Module getModule() {
    return module;
  }

  public ContentEntry addContentEntry(VirtualFile root) {
    added.add(root);
    return new ContentEntry(root);
  }

  /**
   * No write action is required here, unlike the platform's commit.
   */
  public void commit() {
    for (VirtualFile root : added) {
      if (!module.getContentRoots().contains(root)) module.getContentRoots().add(root);
    }
    added.clear();
  }

  public void dispose() {
    added.clear();
  }
}
