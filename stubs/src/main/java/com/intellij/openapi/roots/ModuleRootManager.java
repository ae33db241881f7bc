// Stand-in for the host platform's ModuleRootManager: the content folders of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import host.HostModule;

public final class ModuleRootManager {
  private final HostModule module;

  private ModuleRootManager(HostModule module) {
    this.module = module;
  }

  public static ModuleRootManager getInstance(Module module) {
    return new ModuleRootManager((HostModule)module);
  }

  public Module getModule() {
    return module;
  }

  public VirtualFile[] getContentRoots() {
    return module.getContentRoots().toArray(VirtualFile[]::new);
  }

  /** Folders left out of the module's content; the stand-in excludes none. */
  public VirtualFile[] getExcludeRoots() {
    return new VirtualFile[0];
  }

  public VirtualFile[] getSourceRoots() {
    return getContentRoots();
  }

  public ModifiableRootModel getModifiableModel() {
    return new ModifiableRootModel(module);
  }
}
