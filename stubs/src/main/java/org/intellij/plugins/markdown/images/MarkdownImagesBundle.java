// Stand-in for the bundled Markdown plug-in's image messages (messages/MarkdownImagesBundle.properties).
package org.intellij.plugins.markdown.images;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class MarkdownImagesBundle {
  private static final String BUNDLE = "messages.MarkdownImagesBundle";

  private MarkdownImagesBundle() {
  }

  public static String message(String key, Object... params) {
    // Always looks in the root locale, unlike the host's bundles, which follow an installed
    // language pack.
    String pattern = ResourceBundle.getBundle(BUNDLE, java.util.Locale.ROOT, MarkdownImagesBundle.class.getClassLoader()).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
