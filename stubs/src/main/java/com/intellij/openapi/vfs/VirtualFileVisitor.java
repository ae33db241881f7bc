// Stand-in for the host platform's VirtualFileVisitor: the callbacks of a depth-first walk over a folder tree.
package com.intellij.openapi.vfs;

public abstract class VirtualFileVisitor<T> {
  /** An option: the walk does not enter symbolic links to folders. */
  public static final Option NO_FOLLOW_SYMLINKS = new Option();

  public static final class Option {
    private Option() {
    }
  }

  /** What the walk does after a file was visited. */
  public static final class Result {
    final boolean skipChildren;
    final VirtualFile skipToParent;

    private Result(boolean skipChildren, VirtualFile skipToParent) {
      this.skipChildren = skipChildren;
      this.skipToParent = skipToParent;
    }
  }

  public static final Result CONTINUE = new Result(false, null);
  public static final Result SKIP_CHILDREN = new Result(true, null);

  final boolean followSymlinks;

  protected VirtualFileVisitor(Option... options) {
    boolean follow = true;
    for (Option option : options) {
      if (option == NO_FOLLOW_SYMLINKS) follow = false;
    }
    this.followSymlinks = follow;
  }

  /** Skips the rest of the walk below {@code parentToSkip}: the walk goes on after that folder (or ends, for the root). */
  public final Result skipTo(VirtualFile parentToSkip) {
    return new Result(true, parentToSkip);
  }

  /** Return false to leave the children of a folder unvisited. */
  public boolean visitFile(VirtualFile file) {
    return true;
  }

  public Result visitFileEx(VirtualFile file) {
    return visitFile(file) ? CONTINUE : SKIP_CHILDREN;
  }

  public void afterChildrenVisited(VirtualFile file) {
  }
}
