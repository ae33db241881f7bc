// Stand-in for the host platform's XmlSchemaProvider: supplies schema files for namespaces of XML files.
package com.intellij.xml;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;

import java.util.Collections;
import java.util.Set;

public abstract class XmlSchemaProvider {
  public static final ExtensionPointName<XmlSchemaProvider> EP_NAME = ExtensionPointName.create("com.intellij.xml.schemaProvider");

  public abstract XmlFile getSchema(String url, Module module, PsiFile baseFile);

  public boolean isAvailable(XmlFile file) {
    return false;
  }

  public Set<String> getAvailableNamespaces(XmlFile file, String tagName) {
    return Collections.emptySet();
  }
}
