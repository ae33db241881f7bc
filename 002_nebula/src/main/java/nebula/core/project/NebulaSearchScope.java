package nebula.core.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;

/**
 * A search scope made of the files at or below one folder, such as a help module's root or the
 * solution root. It needs no IDE project, so nebula can build it from a folder alone.
 */
public class NebulaSearchScope extends GlobalSearchScope {
  private final VirtualFile root;

  public NebulaSearchScope(@NotNull VirtualFile root) {
    super();
    this.root = root;
  }

  public @NotNull VirtualFile getRoot() {
    return root;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    // The root itself counts as inside the scope.
    return VfsUtilCore.isAncestor(root, file, false);
  }

  @Override
  public boolean isSearchInModuleContent(@NotNull Module aModule) {
    return false;
  }

  @Override
  public boolean isSearchInLibraries() {
    return false;
  }

  @Override
  public String toString() {
    return "NebulaSearchScope[" + root.getPath() + "]";
  }
}
