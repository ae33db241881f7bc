// Stand-in for the host platform's Registry: keys with defaults the plug-in descriptor declares (<registryKey key
// defaultValue/>); a system property of the same name overrides the default.
package com.intellij.openapi.util.registry;

import host.PluginDescriptor;

import java.util.MissingResourceException;

public final class Registry {
  private Registry() {
  }

  public static RegistryValue get(String key) {
    return new RegistryValue(key);
  }

  /**
   * Only a system property or the plug-in descriptor's default is read here; unlike the platform,
   * no value set by the user in the Registry dialog is consulted.
   */
  static String value(String key) {
    String override = System.getProperty(key);
    if (override != null) return override;
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions("com.intellij.registryKey")) {
      if (key.equals(element.attr("key"))) return element.attr("defaultValue");
    }
    throw new MissingResourceException("Registry key " + key + " is not defined", Registry.class.getName(), key);
  }

  public static String stringValue(String key) {
    return value(key);
  }

  public static int intValue(String key) {
    return Integer.parseInt(value(key).trim());
  }

  public static int intValue(String key, int defaultValue) {
    try {
      return intValue(key);
    }
    catch (MissingResourceException | NumberFormatException e) {
      return defaultValue;
    }
  }

  public static boolean is(String key) {
    return Boolean.parseBoolean(value(key).trim());
  }

  public static boolean is(String key, boolean defaultValue) {
    try {
      return is(key);
    }
    catch (MissingResourceException e) {
      return defaultValue;
    }
  }
}
