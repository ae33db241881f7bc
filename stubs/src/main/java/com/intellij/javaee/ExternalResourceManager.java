// Stand-in for the host platform's ExternalResourceManager: maps schema URLs to the local copies the registered providers give.
package com.intellij.javaee;

import com.intellij.openapi.project.Project;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExternalResourceManager {
  private static final ExternalResourceManager INSTANCE = new ExternalResourceManager();

  public static ExternalResourceManager getInstance() {
    return INSTANCE;
  }

  /** The URL of the local copy of the resource, or the given URL when no provider maps it. */
  public String getResourceLocation(String url, Project project) {
    String location = resources().get(url);
    return location == null ? url : location;
  }

  public String getResourceLocation(String url) {
    return getResourceLocation(url, null);
  }

  /** The address of a class path resource as the VFS names it: file://PATH, or jar://JAR!/ENTRY inside an archive. */
  private static String vfsUrl(URL url) {
    try {
      if (url.getProtocol().equals("file")) return "file://" + java.nio.file.Path.of(url.toURI());
      String inner = url.getPath();
      int bang = inner.indexOf("!/");
      if (url.getProtocol().equals("jar") && bang > 0) {
        return "jar://" + java.nio.file.Path.of(new java.net.URI(inner.substring(0, bang))) + inner.substring(bang);
      }
    }
    catch (java.net.URISyntaxException ignored) {
    }
    return url.toExternalForm();
  }

  private Map<String, String> resources() {
    Map<String, String> result = new LinkedHashMap<>();
    ResourceRegistrar registrar = (resource, fileName, klass) -> {
      URL found = klass.getResource(fileName.startsWith("/") ? fileName : "/" + fileName);
      if (found != null) result.put(resource, vfsUrl(found));
    };
    for (Object provider : host.Extensions.instances("com.intellij.standardResourceProvider")) {
      if (provider instanceof StandardResourceProvider standard) standard.registerResources(registrar);
    }
    return result;
  }
}
