// Stand-in for the host platform's plug-in descriptor (the API side): id, name and version of an installed plug-in.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public interface PluginDescriptor {
  PluginId getPluginId();

  String getName();

  String getVersion();

  boolean isEnabled();

  ClassLoader getPluginClassLoader();
}
