// Stand-in for the host platform's FileTemplateManager: the file templates of a project: internal and default ones the plug-in ships under fileTemplates/, and those the user adds,
// which the host keeps in fileTemplates/ of the settings folder as NAME.EXTENSION files.
package com.intellij.ide.fileTemplates;

import com.intellij.ide.fileTemplates.impl.BundledFileTemplate;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Key;
import host.PluginDescriptor;
import host.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Keeps one instance per project in the project's user data, with the bundled internal and default
 * templates loaded from the class path when it is made; internal ones are limited to names
 * registered as internalFileTemplate extensions. The user's own templates are read from the
 * settings folder on each getAllTemplates call, and setTemplates for the default category writes
 * them back and deletes stale files.
 */
public class FileTemplateManager {
  public static final String DEFAULT_TEMPLATES_CATEGORY = "Default";
  public static final String INTERNAL_TEMPLATES_CATEGORY = "Internal";
  private static final Key<FileTemplateManager> KEY = Key.create("FileTemplateManager");
  private static FileTemplateManager defaultInstance;

  private final Project project;
  private final Map<String, List<FileTemplate>> byCategory = new LinkedHashMap<>();

  private FileTemplateManager(Project project) {
    this.project = project;
    byCategory.put(INTERNAL_TEMPLATES_CATEGORY, load("fileTemplates/internal", registeredInternalNames()));
    byCategory.put(DEFAULT_TEMPLATES_CATEGORY, load("fileTemplates", null));
  }

  public static FileTemplateManager getInstance(Project project) {
    synchronized (KEY) {
      FileTemplateManager manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new FileTemplateManager(project);
        project.putUserData(KEY, manager);
      }
      return manager;
    }
  }

  /** The templates that are not bound to a project. */
  public static synchronized FileTemplateManager getDefaultInstance() {
    if (defaultInstance == null) defaultInstance = new FileTemplateManager(ProjectManager.getInstance().getDefaultProject());
    return defaultInstance;
  }

  public synchronized FileTemplate[] getInternalTemplates() {
    return byCategory.get(INTERNAL_TEMPLATES_CATEGORY).toArray(FileTemplate.EMPTY_ARRAY);
  }

  /** The bundled default templates, then the user's from the settings folder. */
  public synchronized FileTemplate[] getAllTemplates() {
    List<FileTemplate> all = new ArrayList<>(byCategory.get(DEFAULT_TEMPLATES_CATEGORY));
    try (Stream<Path> files = Files.isDirectory(userFolder()) ? Files.list(userFolder()) : Stream.empty()) {
      for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
        String fileName = file.getFileName().toString();
        int dot = fileName.lastIndexOf('.');
        if (dot <= 0) continue;
        all.add(new BundledFileTemplate(fileName.substring(0, dot), fileName.substring(dot + 1), Files.readString(file), false, null));
      }
    }
    catch (IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
    return all.toArray(FileTemplate.EMPTY_ARRAY);
  }

  public FileTemplate findInternalTemplate(String name) {
    for (FileTemplate template : getInternalTemplates()) if (template.getName().equals(name)) return template;
    return null;
  }

  public FileTemplate getInternalTemplate(String name) {
    FileTemplate template = findInternalTemplate(name);
    if (template == null) throw new IllegalStateException("Template not found: " + name);
    return template;
  }

  public FileTemplate getTemplate(String name) {
    for (FileTemplate template : getAllTemplates()) if (template.getName().equals(name)) return template;
    return null;
  }

  /** Replaces the templates of a category; the user's own default templates are written to the settings folder. */
  public synchronized void setTemplates(String category, Collection<? extends FileTemplate> templates) {
    if (!category.equals(DEFAULT_TEMPLATES_CATEGORY)) {
      byCategory.put(category, new ArrayList<>(templates));
      return;
    }
    byCategory.put(category, templates.stream().filter(FileTemplate::isDefault).collect(Collectors.toList()));
    Set<String> kept = templates.stream().filter(t -> !t.isDefault()).map(t -> t.getName() + "." + t.getExtension()).collect(Collectors.toSet());
    try {
      Files.createDirectories(userFolder());
      try (Stream<Path> files = Files.list(userFolder())) {
        for (Path file : files.filter(Files::isRegularFile).toList()) if (!kept.contains(file.getFileName().toString())) Files.delete(file);
      }
      for (FileTemplate template : templates) {
        if (!template.isDefault()) Files.writeString(userFolder().resolve(template.getName() + "." + template.getExtension()), template.getText());
      }
    }
    catch (IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
  }

  private static Path userFolder() {
    return Settings.configDir().resolve("fileTemplates");
  }

  /** The values every template may use: user, date parts and project name. */
  public Properties getDefaultProperties() {
    // Fewer values than the platform, which also offers HOUR, MINUTE, SECOND and the short and
    // full month and day names.
    Properties properties = new Properties();
    LocalDateTime now = LocalDateTime.now();
    properties.setProperty("USER", System.getProperty("user.name", ""));
    properties.setProperty("DATE", now.toLocalDate().toString());
    properties.setProperty("TIME", now.toLocalTime().withNano(0).toString());
    properties.setProperty("YEAR", String.valueOf(now.getYear()));
    properties.setProperty("MONTH", String.format("%02d", now.getMonthValue()));
    properties.setProperty("DAY", String.format("%02d", now.getDayOfMonth()));
    if (project != null) properties.setProperty("PROJECT_NAME", project.getName());
    return properties;
  }

  private static Set<String> registeredInternalNames() {
    Set<String> names = new TreeSet<>();
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions("com.intellij.internalFileTemplate")) {
      if (element.attr("name") != null) names.add(element.attr("name"));
    }
    return names;
  }

  /** The templates in the resource folder (not its sub-folders): files named "name.ext.ft"; only the names given, if any. */
  private static List<FileTemplate> load(String folder, Set<String> onlyNames) {
    List<FileTemplate> result = new ArrayList<>();
    for (String fileName : list(folder)) {
      if (!fileName.endsWith(".ft")) continue;
      String base = fileName.substring(0, fileName.length() - 3);
      int dot = base.lastIndexOf('.');
      if (dot <= 0) continue;
      String name = base.substring(0, dot);
      if (onlyNames != null && !onlyNames.isEmpty() && !onlyNames.contains(name)) continue;
      String text = read(folder + "/" + fileName);
      if (text != null) result.add(new BundledFileTemplate(name, base.substring(dot + 1), text, true, null));
    }
    return result;
  }

  private static String read(String resource) {
    try (InputStream in = FileTemplateManager.class.getClassLoader().getResourceAsStream(resource)) {
      return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
    } catch (IOException e) {
      return null;
    }
  }

  /** The file names directly in a class path folder, from directories and jars. */
  private static Set<String> list(String folder) {
    Set<String> names = new TreeSet<>();
    try {
      Enumeration<URL> urls = FileTemplateManager.class.getClassLoader().getResources(folder);
      while (urls.hasMoreElements()) {
        URL url = urls.nextElement();
        if ("file".equals(url.getProtocol())) {
          try (Stream<Path> files = Files.list(Path.of(URI.create(url.toString())))) {
            names.addAll(files.filter(Files::isRegularFile).map(p -> p.getFileName().toString()).collect(Collectors.toList()));
          }
        } else if ("jar".equals(url.getProtocol())) {
          JarURLConnection connection = (JarURLConnection) url.openConnection();
          try (JarFile jar = connection.getJarFile()) {
            String prefix = folder + "/";
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
              String entry = entries.nextElement().getName();
              if (entry.startsWith(prefix) && entry.indexOf('/', prefix.length()) < 0 && entry.length() > prefix.length()) {
                names.add(entry.substring(prefix.length()));
              }
            }
          }
        }
      }
    } catch (IOException e) {
      return names;
    }
    return names;
  }
}
