// Stand-in for the host platform's ProjectGeneratorPeer: the settings UI of a project generator and the settings it edits.
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JComponent;
import javax.swing.JPanel;

public interface ProjectGeneratorPeer<T> {
  /** Told when the settings change, with whether they are valid now. */
  interface SettingsListener {
    void stateChanged(boolean validSettings);
  }

  default JComponent getComponent() {
    return new JPanel();
  }

  default JComponent getComponent(TextFieldWithBrowseButton myLocationField, Runnable checkValid) {
    return getComponent();
  }

  default void buildUI(SettingsStep settingsStep) {
    settingsStep.addSettingsComponent(getComponent());
  }

  T getSettings();

  /** The first problem of the settings, or null when they are valid. */
  ValidationInfo validate();

  boolean isBackgroundJobRunning();

  default void addSettingsListener(SettingsListener listener) {
  }
}
