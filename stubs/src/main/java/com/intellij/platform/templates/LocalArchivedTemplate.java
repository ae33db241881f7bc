// Stand-in for the host platform's LocalArchivedTemplate: a project template from a zip shipped with the plug-in.
package com.intellij.platform.templates;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class LocalArchivedTemplate extends ArchivedProjectTemplate {
  private final URL archivePath;
  private final ClassLoader classLoader;

  public LocalArchivedTemplate(URL archivePath, ClassLoader classLoader) {
    super(nameOf(archivePath), null);
    this.archivePath = archivePath;
    this.classLoader = classLoader;
  }

  private static String nameOf(URL url) {
    String path = url.getPath();
    String name = path.substring(path.lastIndexOf('/') + 1);
    return name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
  }

  public URL getArchivePath() {
    return archivePath;
  }

  public ClassLoader getClassLoader() {
    return classLoader;
  }

  @Override
  public InputStream openStream() throws IOException {
    return archivePath.openStream();
  }
}
