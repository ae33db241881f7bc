// Stand-in for the host platform's PluginManagerCore: the installed plug-ins, here the one whose descriptor is on the
// class path. Disabled plug-ins are listed in disabled_plugins.txt of the settings folder; the start loads no disabled plug-in.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginManagerCore {
  static final Set<String> disabled = ConcurrentHashMap.newKeySet();

  static {
    try {
      if (Files.isRegularFile(disabledFile())) {
        for (String line : Files.readAllLines(disabledFile())) {
          if (!line.isBlank()) disabled.add(line.strip());
        }
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static Path disabledFile() {
    return host.Settings.configDir().resolve("disabled_plugins.txt");
  }

  static synchronized void saveDisabled() {
    try {
      Files.createDirectories(disabledFile().getParent());
      Files.write(disabledFile(), new TreeSet<>(disabled));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Whether the plug-in with this id is disabled (read before the descriptor is loaded). */
  public static boolean isDisabled(String id) {
    return disabled.contains(id);
  }

  private PluginManagerCore() {
  }

  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    host.PluginDescriptor descriptor = host.PluginDescriptor.get();
    return id != null && id.getIdString().equals(descriptor.id()) ? new IdeaPluginDescriptor(descriptor) : null;
  }

  public static boolean isPluginInstalled(PluginId id) {
    return getPlugin(id) != null;
  }

  public static boolean isDisabled(PluginId id) {
    return disabled.contains(id.getIdString());
  }

  public static IdeaPluginDescriptor[] getPlugins() {
    IdeaPluginDescriptor plugin = getPlugin(PluginId.getId(String.valueOf(host.PluginDescriptor.get().id())));
    return plugin == null ? new IdeaPluginDescriptor[0] : new IdeaPluginDescriptor[]{plugin};
  }
}
