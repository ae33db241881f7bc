// Stand-in for the host platform's XmlSchemaProvider: supplies schema files for namespaces of XML files (the schema of
// a tag's namespace, the namespaces offered for a root tag).
package com.intellij.xml;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;

import java.util.Collections;
import java.util.Set;

public abstract class XmlSchemaProvider {
  public static final ExtensionPointName<XmlSchemaProvider> EP_NAME = ExtensionPointName.create("com.intellij.xml.schemaProvider");

  /** The schema of the namespace that the first registered provider available for the file gives; null when none does. */
  public static XmlFile findSchema(String namespace, Module module, PsiFile file) {
    if (!(file instanceof XmlFile xmlFile)) return null;
    for (XmlSchemaProvider provider : EP_NAME.getExtensionList()) {
      if (!provider.isAvailable(xmlFile)) continue;
      XmlFile schema = provider.getSchema(namespace, module, file);
      if (schema != null) return schema;
    }
    return null;
  }

  public abstract XmlFile getSchema(String url, Module module, PsiFile baseFile);

  public boolean isAvailable(XmlFile file) {
    return false;
  }

  public Set<String> getAvailableNamespaces(XmlFile file, String tagName) {
    return Collections.emptySet();
  }
}
