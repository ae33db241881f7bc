// Stand-in for the Markdown plug-in's MarkdownParserManager: holds the key under which a file keeps the Markdown
// flavour it is parsed with.
package org.intellij.plugins.markdown.lang.parser;

import com.intellij.openapi.util.Key;
import org.intellij.markdown.flavours.MarkdownFlavourDescriptor;

public final class MarkdownParserManager {
  public static final Key<MarkdownFlavourDescriptor> FLAVOUR_DESCRIPTION = Key.create("Markdown flavour");

  private MarkdownParserManager() {
  }
}
