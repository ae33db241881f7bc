package nebula.core.project;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A folder that a file lookup is limited to. A recursive requirement (the default) accepts files
 * anywhere below the folder; a flat one accepts only the folder's direct children, as used for a
 * descriptor entry of "." that names the module root itself.
 */
public final class PathRequirement<T extends VirtualFile> {
  private final T path;
  private final boolean recursive;

  private PathRequirement(@NotNull T path, boolean recursive) {
    this.path = path;
    this.recursive = recursive;
  }

  /**
   * A null folder gives no requirement at all, so callers can map optional folders and drop the
   * nulls.
   */
  public static <T extends VirtualFile> PathRequirement<T> of(@Nullable T path) {
    return path == null ? null : new PathRequirement<>(path, true);
  }

  public @NotNull T getPath() {
    return path;
  }

  public boolean isRecursive() {
    return recursive;
  }

  public @NotNull PathRequirement<T> recursive() {
    return recursive ? this : new PathRequirement<>(path, true);
  }

  public @NotNull PathRequirement<T> flat() {
    return recursive ? new PathRequirement<>(path, false) : this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof PathRequirement<?> that)) return false;
    return recursive == that.recursive && path.equals(that.path);
  }

  @Override
  public int hashCode() {
    return Objects.hash(path, recursive);
  }

  @Override
  public String toString() {
    return "PathRequirement[" + path.getPath() + (recursive ? ", recursive" : ", flat") + "]";
  }
}
