// Stand-in for the host platform's DiffEditorViewer: what a diff editor tab shows (its component).
package com.intellij.diff.impl;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public interface DiffEditorViewer extends Disposable {
  JComponent getComponent();
}
