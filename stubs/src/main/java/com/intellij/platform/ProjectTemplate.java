// Stand-in for the host platform's ProjectTemplate: a kind of project the new-project wizard offers.
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.AbstractModuleBuilder;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.Icon;

public interface ProjectTemplate {
  String getName();

  String getDescription();

  Icon getIcon();

  /** The builder that creates the project's module. */
  AbstractModuleBuilder createModuleBuilder();

  /** A problem with the template's settings, or null. */
  default ValidationInfo validateSettings() {
    return null;
  }
}
