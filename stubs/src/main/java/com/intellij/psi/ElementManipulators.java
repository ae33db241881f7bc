// Stand-in for the host platform's ElementManipulators: the range of an element's text that is its value and the edit
// of it, through the manipulator the plug-in descriptor registers for the element's class (<lang.elementManipulator>);
// without one, the value is inside the quotes of an attribute value, the whole text of others.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.xml.XmlAttributeValue;

public final class ElementManipulators {
  private ElementManipulators() {
  }

  /** The registered manipulator for the element's class, or null. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> ElementManipulator<T> getManipulator(T element) {
    for (host.PluginDescriptor.Element registration : host.PluginDescriptor.get().extensions("com.intellij.lang.elementManipulator")) {
      try {
        if (host.Extensions.loadClass(registration.attr("forClass")).isInstance(element)) {
          return (ElementManipulator<T>)host.Extensions.instance(registration);
        }
      }
      catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
    }
    return null;
  }

  public static TextRange getValueTextRange(PsiElement element) {
    ElementManipulator<PsiElement> manipulator = getManipulator(element);
    if (manipulator != null) return manipulator.getRangeInElement(element);
    if (element instanceof XmlAttributeValue value) {
      return value.getValueTextRange().shiftLeft(element.getTextRange().getStartOffset());
    }
    return new TextRange(0, element.getTextLength());
  }

  public static String getValueText(PsiElement element) {
    return getValueTextRange(element).substring(element.getText());
  }
}
