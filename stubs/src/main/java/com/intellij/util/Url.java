// Stand-in for the host platform's Url: a parsed URL (scheme, authority, path, parameters).
package com.intellij.util;

public interface Url {
  String getScheme();

  String getAuthority();

  String getPath();

  /** The query and fragment part, starting with '?' or '#', or null. */
  String getParameters();

  /** The URL as text, as a browser takes it. */
  String toExternalForm();
}
