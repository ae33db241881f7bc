// Stand-in for the host platform's CheckboxTreeListener: hears check marks change in a CheckboxTree.
package com.intellij.ui;

public interface CheckboxTreeListener {
  default void nodeStateChanged(CheckedTreeNode node) {
  }
}
