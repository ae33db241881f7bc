// Stand-in for the host platform's JBSplitter: a Splitter.
package com.intellij.ui;

import com.intellij.openapi.ui.Splitter;

public class JBSplitter extends Splitter {
  public JBSplitter(boolean vertical) {
    super(vertical);
  }

  public JBSplitter(boolean vertical, float proportion) {
    super(vertical, proportion);
  }
}
