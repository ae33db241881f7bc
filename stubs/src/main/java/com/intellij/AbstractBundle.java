// Stand-in for the host platform's AbstractBundle: messages of a properties bundle loaded through the class loader
// of the bundle's class; a missing key gives "!key!".
package com.intellij;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Supplier;

public abstract class AbstractBundle extends BundleBase {
  private final String pathToBundle;
  private final Class<?> bundleClass;
  private volatile ResourceBundle bundle;

  protected AbstractBundle(String pathToBundle) {
    this.pathToBundle = pathToBundle;
    this.bundleClass = null;
  }

  protected AbstractBundle(Class<?> bundleClass, String pathToBundle) {
    this.pathToBundle = pathToBundle;
    this.bundleClass = bundleClass;
  }

  public ResourceBundle getResourceBundle() {
    if (bundle == null) {
      ClassLoader loader = (bundleClass != null ? bundleClass : getClass()).getClassLoader();
      bundle = ResourceBundle.getBundle(pathToBundle, java.util.Locale.getDefault(), loader);
    }
    return bundle;
  }

  public boolean containsKey(String key) {
    return getResourceBundle().containsKey(key);
  }

  public String getMessage(String key, Object... params) {
    try {
      return format(getResourceBundle().getString(key), params);
    }
    catch (MissingResourceException e) {
      return "!" + key + "!";
    }
  }

  public Supplier<String> getLazyMessage(String key, Object... params) {
    return () -> getMessage(key, params);
  }

  public String messageOrDefault(String key, String defaultValue, Object... params) {
    return containsKey(key) ? getMessage(key, params) : defaultValue == null ? null : format(defaultValue, params);
  }

  /**
   * A key missing from the bundle throws MissingResourceException in this stub, unlike the
   * platform, which falls back to a placeholder message.
   */
  public static String message(ResourceBundle bundle, String key, Object... params) {
    return format(bundle.getString(key), params);
  }
}
