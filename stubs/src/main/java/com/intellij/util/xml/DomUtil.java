// Stand-in for the host platform's DomUtil: finds the DOM element of PSI, of the caret, and the XML of a DOM value.
package com.intellij.util.xml;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.Nullable;

public final class DomUtil {
  private DomUtil() {
  }

  /** The DOM element of the nearest attribute or tag at or above the element. */
  public static @Nullable DomElement getDomElement(@Nullable PsiElement element) {
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e instanceof XmlAttribute attribute) {
        DomElement value = DomManager.getDomManager(e.getProject()).getDomElement(attribute);
        if (value != null) return value;
      }
      else if (e instanceof XmlTag tag) {
        return DomManager.getDomManager(e.getProject()).getDomElement(tag);
      }
    }
    return null;
  }

  /** The DOM element at the editor's caret. */
  public static @Nullable DomElement getDomElement(Editor editor, PsiFile file) {
    int offset = editor.getCaretModel().getOffset();
    PsiElement element = file.findElementAt(offset);
    if (element == null && offset > 0) element = file.findElementAt(offset - 1);
    return getDomElement(element);
  }

  /** The attribute value or tag holding the text of the value. */
  public static @Nullable XmlElement getValueElement(GenericDomValue<?> value) {
    if (value instanceof GenericAttributeValue<?> attribute) return attribute.getXmlAttributeValue();
    return value.getXmlTag();
  }
}
