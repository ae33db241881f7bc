// Stand-in for the host platform's ModulesProvider: the modules a wizard step works with.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.module.Module;

public interface ModulesProvider {
  Module[] getModules();
}
