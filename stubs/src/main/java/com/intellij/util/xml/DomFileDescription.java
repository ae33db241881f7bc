// Stand-in for the host platform's DomFileDescription: which XML files get a DOM (by root tag name and namespace) and its root type.
package com.intellij.util.xml;

import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class DomFileDescription<T> {
  private final Class<T> rootElementClass;
  private final String rootTagName;
  private final List<String> namespaces;

  public DomFileDescription(Class<T> rootElementClass, String rootTagName, String... allPossibleRootTagNamespaces) {
    this.rootElementClass = rootElementClass;
    this.rootTagName = rootTagName;
    this.namespaces = List.of(allPossibleRootTagNamespaces);
  }

  public @NotNull Class<T> getRootElementClass() {
    return rootElementClass;
  }

  public @NotNull String getRootTagName() {
    return rootTagName;
  }

  /**
   * The root tag must have the root tag name. When namespaces are given and the root tag declares its namespace, that
   * namespace must be one of them; a document that declares none is matched by its root tag name alone.
   */
  public boolean isMyFile(@NotNull XmlFile file) {
    XmlTag root = file.getRootTag();
    if (root == null) return false;
    String local = root.getLocalName() == null || root.getLocalName().isEmpty() ? root.getName() : root.getLocalName();
    if (!rootTagName.equals(local)) return false;
    if (namespaces.isEmpty()) return true;
    String prefix = root.getNamespacePrefix() == null ? "" : root.getNamespacePrefix();
    boolean declared = root.getLocalNamespaceDeclarations() != null && root.getLocalNamespaceDeclarations().containsKey(prefix);
    return !declared || namespaces.contains(root.getNamespace());
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + rootTagName + " -> " + rootElementClass.getSimpleName() + ")";
  }
}
