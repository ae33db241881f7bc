// Stand-in for the host platform's WebProjectGenerator: a directory project generator with a label and a settings peer.
package com.intellij.ide.util.projectWizard;

import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.Icon;

public abstract class WebProjectGenerator<T> implements DirectoryProjectGenerator<T> {
  @Override
  public abstract String getDescription();

  @Override
  public Icon getLogo() {
    return null;
  }

  /** A peer without a settings UI of its own; its settings are an empty settings object. */
  @Override
  public ProjectGeneratorPeer<T> createPeer() {
    return new ProjectGeneratorPeer<>() {
      @Override
      @SuppressWarnings("unchecked")
      public T getSettings() {
        return (T) new Object();
      }

      @Override
      public ValidationInfo validate() {
        return null;
      }

      @Override
      public boolean isBackgroundJobRunning() {
        return false;
      }
    };
  }
}
