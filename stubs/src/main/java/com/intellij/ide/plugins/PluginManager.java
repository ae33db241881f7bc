// Stand-in for the host platform's PluginManager: finds and disables installed plug-ins.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public final class PluginManager {
  private static final PluginManager INSTANCE = new PluginManager();

  public static PluginManager getInstance() {
    return INSTANCE;
  }

  public IdeaPluginDescriptor findEnabledPlugin(PluginId id) {
    IdeaPluginDescriptor plugin = PluginManagerCore.getPlugin(id);
    return plugin != null && plugin.isEnabled() ? plugin : null;
  }

  /** Marks the plug-in disabled from the next start on. */
  public static boolean disablePlugin(String id) {
    boolean changed = PluginManagerCore.disabled.add(id);
    PluginManagerCore.saveDisabled();
    return changed;
  }

  public static boolean enablePlugin(String id) {
    boolean changed = PluginManagerCore.disabled.remove(id);
    PluginManagerCore.saveDisabled();
    return changed;
  }
}
