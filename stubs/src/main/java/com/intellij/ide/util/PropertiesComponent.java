// Stand-in for the host platform's PropertiesComponent: named string values kept per application or per project,
// saved to properties files under the settings folder (stub.config.dir).
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import host.HostApplication;
import host.Settings;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * Each instance is one Properties file, loaded once when first asked for, for the application or
 * for a project, and kept in that holder's user data under KEY. The whole file is rewritten after
 * every change, and a failed read or write is only logged. The platform instead keeps these values
 * in its settings store and saves them along with its other settings.
 */
public final class PropertiesComponent {
  private static final Key<PropertiesComponent> KEY = Key.create("PropertiesComponent");
  private static final String LIST_SEPARATOR = "\n";

  private final Path file;
  private final Properties values = new Properties();

  private PropertiesComponent(Path file) {
    this.file = file;
    if (Files.isRegularFile(file)) {
      try (Reader reader = Files.newBufferedReader(file)) {
        values.load(reader);
      }
      catch (IOException e) {
        com.intellij.openapi.diagnostic.Logger.getInstance(PropertiesComponent.class).warn("Cannot read " + file, e);
      }
    }
  }

  public static synchronized PropertiesComponent getInstance() {
    HostApplication application = HostApplication.getInstance();
    PropertiesComponent component = application.getUserData(KEY);
    if (component == null) {
      component = new PropertiesComponent(Settings.configDir().resolve("properties.properties"));
      application.putUserData(KEY, component);
    }
    return component;
  }

  public static synchronized PropertiesComponent getInstance(Project project) {
    PropertiesComponent component = project.getUserData(KEY);
    if (component == null) {
      component = new PropertiesComponent(Settings.configDir().resolve("projects").resolve(project.getLocationHash())
                                            .resolve("properties.properties"));
      project.putUserData(KEY, component);
    }
    return component;
  }

  private synchronized void save() {
    try {
      Files.createDirectories(file.getParent());
      try (Writer writer = Files.newBufferedWriter(file)) {
        values.store(writer, null);
      }
    }
    catch (IOException e) {
      com.intellij.openapi.diagnostic.Logger.getInstance(PropertiesComponent.class).warn("Cannot write " + file, e);
    }
  }

  public synchronized boolean isValueSet(String name) {
    return values.containsKey(name);
  }

  public synchronized String getValue(String name) {
    return values.getProperty(name);
  }

  public String getValue(String name, String defaultValue) {
    String value = getValue(name);
    return value == null ? defaultValue : value;
  }

  public boolean getBoolean(String name) {
    return getBoolean(name, false);
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    String value = getValue(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public int getInt(String name, int defaultValue) {
    String value = getValue(name);
    try {
      return value == null ? defaultValue : Integer.parseInt(value);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public synchronized void unsetValue(String name) {
    if (values.remove(name) != null) save();
  }

  /** Stores the value; null removes it. */
  public synchronized void setValue(String name, String value) {
    if (value == null) {
      unsetValue(name);
      return;
    }
    values.setProperty(name, value);
    save();
  }

  /** Stores the value, or removes it when it equals the default. */
  public void setValue(String name, String value, String defaultValue) {
    if (value == null || value.equals(defaultValue)) unsetValue(name);
    else setValue(name, value);
  }

  public void setValue(String name, boolean value) {
    setValue(name, String.valueOf(value));
  }

  public void setValue(String name, boolean value, boolean defaultValue) {
    if (value == defaultValue) unsetValue(name);
    else setValue(name, String.valueOf(value));
  }

  public void setValue(String name, int value, int defaultValue) {
    if (value == defaultValue) unsetValue(name);
    else setValue(name, String.valueOf(value));
  }

  public List<String> getList(String name) {
    String value = getValue(name);
    return value == null ? null : new ArrayList<>(List.of(value.split(LIST_SEPARATOR, -1)));
  }

  public void setList(String name, Collection<String> values) {
    if (values == null || values.isEmpty()) unsetValue(name);
    else setValue(name, String.join(LIST_SEPARATOR, values));
  }
}
