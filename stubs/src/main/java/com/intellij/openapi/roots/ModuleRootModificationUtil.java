// Stand-in for the host platform's ModuleRootModificationUtil: one-call changes of a module's content folders.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

public final class ModuleRootModificationUtil {
  private ModuleRootModificationUtil() {
  }

  public static void addContentRoot(Module module, VirtualFile root) {
    ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
    model.addContentEntry(root);
    model.commit();
  }
}
