// Stand-in for the host platform's HtmlTagImpl: a tag of an HTML (or HTML dialect) file.
package com.intellij.psi.impl.source.html;

import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.xml.XmlElementType;

import java.util.Locale;
import java.util.Set;

public class HtmlTagImpl extends XmlTagImpl {
  private static final Set<String> VOID_ELEMENTS =
    Set.of("area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "source", "track", "wbr");

  public HtmlTagImpl() {
    super(XmlElementType.HTML_TAG);
  }

  /** HTML elements written without an end tag. */
  public static boolean isVoidElement(String name) {
    return VOID_ELEMENTS.contains(name.toLowerCase(Locale.ROOT));
  }
}
