// Stand-in for the host platform's element descriptors of XML schemas: what an xs:element declaration allows (children, attributes, content).
package com.intellij.xml.impl.schema;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Describes an XSD element by reading the schema's tags directly: target() follows ref= to the
 * top-level declaration, complexType() takes an inline complex type or the top-level one named by
 * type=, and collect() gathers element and attribute declarations through groups, attribute
 * groups, extension or restriction bases and compositors, with the seen set stopping cycles.
 * Children and attributes are worked out again on every call, giving new descriptors each time.
 * Child lookup compares local names only, and xs:any adds every top-level element. Descriptors are
 * equal when their declaration tags are equal, even if two of them refer to the same target.
 */
class SchemaElementDescriptor extends XmlElementDescriptorImpl {
  private final XmlNSDescriptorImpl ns;
  private final XmlTag declaration;

  SchemaElementDescriptor(XmlNSDescriptorImpl ns, XmlTag declaration) {
    this.ns = ns;
    this.declaration = declaration;
  }

  /** The declaration itself, or the top-level one it refers to with ref="...". */
  private XmlTag target() {
    String ref = declaration.getAttributeValue("ref");
    XmlTag referenced = ref == null ? null : ns.findTopLevel("element", ref);
    return referenced == null ? declaration : referenced;
  }

  /** The complex type: inline, or the top-level one named by type="..."; null for simple and built-in types. */
  private XmlTag complexType() {
    XmlTag target = target();
    for (XmlTag sub : target.getSubTags()) {
      if ("complexType".equals(sub.getLocalName())) return sub;
    }
    return ns.findTopLevel("complexType", target.getAttributeValue("type"));
  }

  /** Walks a type's content: elements and attributes, through groups, extensions and restrictions, not into child elements. */
  private void collect(XmlTag node, List<XmlTag> elements, List<XmlTag> attributes, Set<XmlTag> seen) {
    if (node == null || !seen.add(node)) return;
    for (XmlTag sub : node.getSubTags()) {
      switch (sub.getLocalName()) {
        case "element" -> elements.add(sub);
        case "attribute" -> {
          String ref = sub.getAttributeValue("ref");
          XmlTag referenced = ref == null ? null : ns.findTopLevel("attribute", ref);
          attributes.add(referenced == null ? sub : referenced);
        }
        case "group" -> collect(ns.findTopLevel("group", sub.getAttributeValue("ref")), elements, attributes, seen);
        case "attributeGroup" -> collect(ns.findTopLevel("attributeGroup", sub.getAttributeValue("ref")), elements, attributes, seen);
        case "extension", "restriction" -> {
          collect(ns.findTopLevel("complexType", sub.getAttributeValue("base")), elements, attributes, seen);
          collect(sub, elements, attributes, seen);
        }
        case "sequence", "choice", "all", "complexContent", "simpleContent" -> collect(sub, elements, attributes, seen);
        default -> {
        }
      }
    }
  }

  /** The declared children; where the type allows any element (xs:any), every top-level element of the schema too. */
  private List<XmlTag> childDeclarations() {
    List<XmlTag> elements = new ArrayList<>();
    XmlTag type = complexType();
    collect(type, elements, new ArrayList<>(), new HashSet<>());
    if (type != null && hasAny(type)) {
      for (XmlTag topLevel : ns.topLevelElements()) {
        if (!elements.contains(topLevel)) elements.add(topLevel);
      }
    }
    return elements;
  }

  private List<XmlTag> attributeDeclarations() {
    List<XmlTag> attributes = new ArrayList<>();
    collect(complexType(), new ArrayList<>(), attributes, new HashSet<>());
    return attributes;
  }

  @Override
  public String getName() {
    return target().getAttributeValue("name");
  }

  @Override
  public String getName(PsiElement context) {
    return getName();
  }

  @Override
  public String getQualifiedName() {
    return getName();
  }

  @Override
  public String getDefaultName() {
    return getName();
  }

  @Override
  public String getNamespace() {
    return ns.getTargetNamespace();
  }

  @Override
  public XmlElementDescriptor[] getElementsDescriptors(XmlTag context) {
    return childDeclarations().stream().map(tag -> new SchemaElementDescriptor(ns, tag)).toArray(XmlElementDescriptor[]::new);
  }

  @Override
  public XmlElementDescriptor getElementDescriptor(XmlTag childTag, XmlTag contextTag) {
    for (XmlElementDescriptor descriptor : getElementsDescriptors(contextTag)) {
      if (childTag.getLocalName().equals(descriptor.getName())) return descriptor;
    }
    return null;
  }

  @Override
  public XmlAttributeDescriptor[] getAttributesDescriptors(XmlTag context) {
    return attributeDeclarations().stream().map(SchemaAttributeDescriptor::new).toArray(XmlAttributeDescriptor[]::new);
  }

  @Override
  public XmlAttributeDescriptor getAttributeDescriptor(String attributeName, XmlTag context) {
    for (XmlAttributeDescriptor descriptor : getAttributesDescriptors(context)) {
      if (attributeName.equals(descriptor.getName())) return descriptor;
    }
    return null;
  }

  @Override
  public XmlNSDescriptor getNSDescriptor() {
    return ns;
  }

  /** Mixed for text (simple types, mixed="true", simple content), children, any, or empty for a type with neither. */
  @Override
  public int getContentType() {
    XmlTag type = complexType();
    if (type == null) {
      XmlTag target = target();
      boolean typed = target.getAttributeValue("type") != null || target.getSubTags().length > 0;
      return typed ? CONTENT_TYPE_MIXED : CONTENT_TYPE_ANY;
    }
    if ("true".equals(type.getAttributeValue("mixed"))) return CONTENT_TYPE_MIXED;
    for (XmlTag sub : type.getSubTags()) {
      if ("simpleContent".equals(sub.getLocalName())) return CONTENT_TYPE_MIXED;
      if ("complexContent".equals(sub.getLocalName()) && "true".equals(sub.getAttributeValue("mixed"))) return CONTENT_TYPE_MIXED;
    }
    if (hasAny(type)) return CONTENT_TYPE_ANY;
    return childDeclarations().isEmpty() ? CONTENT_TYPE_EMPTY : CONTENT_TYPE_CHILDREN;
  }

  private static boolean hasAny(XmlTag node) {
    for (XmlTag sub : node.getSubTags()) {
      if ("any".equals(sub.getLocalName()) || (!"element".equals(sub.getLocalName()) && hasAny(sub))) return true;
    }
    return false;
  }

  @Override
  public PsiElement getDeclaration() {
    return target();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SchemaElementDescriptor other && other.declaration.equals(declaration);
  }

  @Override
  public int hashCode() {
    return declaration.hashCode();
  }

  @Override
  public String toString() {
    return "element " + getName();
  }

  /** An xs:attribute declaration. */
  private record SchemaAttributeDescriptor(XmlTag declaration) implements XmlAttributeDescriptor {
    @Override
    public String getName() {
      return declaration.getAttributeValue("name");
    }

    @Override
    public String getName(PsiElement context) {
      return getName();
    }

    @Override
    public boolean isRequired() {
      return "required".equals(declaration.getAttributeValue("use"));
    }

    @Override
    public String getDefaultValue() {
      String fixed = declaration.getAttributeValue("fixed");
      return fixed != null ? fixed : declaration.getAttributeValue("default");
    }

    @Override
    public boolean isFixed() {
      return declaration.getAttributeValue("fixed") != null;
    }
  }
}
