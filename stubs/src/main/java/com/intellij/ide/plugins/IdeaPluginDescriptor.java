// Stand-in for the host platform's IdeaPluginDescriptor: the descriptor of the plug-in loaded from the class path.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public final class IdeaPluginDescriptor implements PluginDescriptor {
  private final host.PluginDescriptor descriptor;

  IdeaPluginDescriptor(host.PluginDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  @Override
  public PluginId getPluginId() {
    return PluginId.getId(descriptor.id());
  }

  @Override
  public String getName() {
    return descriptor.name();
  }

  /** The {@code <version>} of the descriptor. */
  @Override
  public String getVersion() {
    return descriptor.version();
  }

  @Override
  public boolean isEnabled() {
    return !PluginManagerCore.isDisabled(getPluginId());
  }

  @Override
  public ClassLoader getPluginClassLoader() {
    return IdeaPluginDescriptor.class.getClassLoader();
  }
}
