// Stand-in for the host platform's TreeVisitor: walks tree paths and says whether to go on, skip children or stop at a path.
package com.intellij.ui.tree;

import javax.swing.tree.TreePath;

public interface TreeVisitor {
  Action visit(TreePath path);

  enum Action {
    /** Stop here: this path is the one looked for. */
    INTERRUPT,
    CONTINUE,
    SKIP_CHILDREN,
    SKIP_SIBLINGS
  }
}
