// Stand-in for the host platform's PluginId: the id of a plug-in.
package com.intellij.openapi.extensions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginId implements Comparable<PluginId> {
  private static final Map<String, PluginId> ids = new ConcurrentHashMap<>();

  private final String idString;

  private PluginId(String idString) {
    this.idString = idString;
  }

  public static PluginId getId(String idString) {
    return ids.computeIfAbsent(idString, PluginId::new);
  }

  /** The id when some plug-in of this run has it: the one whose descriptor is on the class path. */
  public static PluginId findId(String... idStrings) {
    for (String idString : idStrings) {
      PluginId id = ids.get(idString);
      if (id != null) return id;
      if (idString.equals(host.PluginDescriptor.get().id())) return getId(idString);
    }
    return null;
  }

  public String getIdString() {
    return idString;
  }

  @Override
  public int compareTo(PluginId o) {
    return idString.compareTo(o.idString);
  }

  @Override
  public String toString() {
    return idString;
  }
}
