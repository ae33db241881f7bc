// Stand-in for the host platform's wizard Step: one page of a wizard.
package com.intellij.ide.wizard;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface Step {
  void _init();

  void _commit(boolean finishChosen) throws com.intellij.openapi.options.ConfigurationException;

  Icon getIcon();

  JComponent getComponent();

  JComponent getPreferredFocusedComponent();
}
