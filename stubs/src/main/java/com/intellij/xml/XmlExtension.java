// Stand-in for the host platform's XmlExtension: per-file XML editing behaviour, picked among the registered extensions.
package com.intellij.xml;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlTag;

public abstract class XmlExtension {
  public static final ExtensionPointName<XmlExtension> EP_NAME = ExtensionPointName.create("com.intellij.xml.xmlExtension");

  /** The first registered extension available for the file, else the default one. */
  public static XmlExtension getExtension(PsiFile file) {
    for (XmlExtension extension : EP_NAME.getExtensionList()) {
      if (extension.isAvailable(file)) return extension;
    }
    return DefaultXmlExtension.DEFAULT_EXTENSION;
  }

  public abstract boolean isAvailable(PsiFile file);

  /** Pairs of prefix and namespace the document has without declaring them; null when none. */
  public String[][] getNamespacesFromDocument(XmlDocument parent, boolean declarationsExist) {
    return null;
  }

  public boolean shouldCompleteTag(XmlTag context) {
    return true;
  }

  /** Whether completion writes the attribute: the required ones. */
  public boolean shouldBeInserted(XmlAttributeDescriptor descriptor) {
    return descriptor.isRequired();
  }

  public AttributeValuePresentation getAttributeValuePresentation(XmlTag tag, String attributeName, String defaultAttributeQuote) {
    return new AttributeValuePresentation() {
      @Override
      public String getPrefix() {
        return defaultAttributeQuote;
      }

      @Override
      public String getPostfix() {
        return defaultAttributeQuote;
      }
    };
  }

  /** How an attribute value is written: its quotes, and whether completion pops up inside it. */
  public interface AttributeValuePresentation {
    String getPrefix();

    String getPostfix();

    default boolean showAutoPopup() {
      return true;
    }
  }
}
