// Stand-in for the host platform's XmlEditUtil: the quote character inserted around new attribute values.
package com.intellij.codeInsight.editorActions;

import com.intellij.psi.PsiFile;

public final class XmlEditUtil {
  private XmlEditUtil() {
  }

  public static String getAttributeQuote(PsiFile file) {
    return "\"";
  }
}
