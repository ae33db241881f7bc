// Stand-in for the Markdown plug-in's MarkdownElementType: the PSI element type standing for each element type of the
// Markdown parser (org.jetbrains:markdown), one per type name (tokens and elements apart).
package org.intellij.plugins.markdown.lang;

import com.intellij.psi.tree.IElementType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MarkdownElementType extends IElementType {
  private static final Map<String, IElementType> byName = new ConcurrentHashMap<>();

  private final boolean token;

  public MarkdownElementType(String debugName) {
    this(debugName, false);
  }

  public MarkdownElementType(String debugName, boolean token) {
    super(debugName, MarkdownLanguage.INSTANCE);
    this.token = token;
  }

  public boolean isToken() {
    return token;
  }

  /** The PSI element type for a type of the Markdown parser. */
  public static IElementType platformType(org.intellij.markdown.IElementType markdownType) {
    if (markdownType == null) return null;
    boolean token = markdownType instanceof org.intellij.markdown.MarkdownElementType type && type.isToken();
    return byName.computeIfAbsent((token ? "token " : "element ") + markdownType.getName(),
                                  key -> new MarkdownElementType(markdownType.getName(), token));
  }

  @Override
  public String toString() {
    return "Markdown:" + getDebugName();
  }
}
