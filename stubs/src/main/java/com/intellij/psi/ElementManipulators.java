// Stand-in for the host platform's ElementManipulators: the range of an element's text that is its value (inside quotes
// for attribute values, the text for others).
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.xml.XmlAttributeValue;

public final class ElementManipulators {
  private ElementManipulators() {
  }

  public static TextRange getValueTextRange(PsiElement element) {
    if (element instanceof XmlAttributeValue value) {
      return value.getValueTextRange().shiftLeft(element.getTextRange().getStartOffset());
    }
    return new TextRange(0, element.getTextLength());
  }

  public static String getValueText(PsiElement element) {
    return getValueTextRange(element).substring(element.getText());
  }
}
