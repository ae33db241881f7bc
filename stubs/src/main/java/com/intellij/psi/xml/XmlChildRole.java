// Stand-in for the host platform's XmlChildRole: finders of particular children of XML elements.
package com.intellij.psi.xml;

import com.intellij.lang.ASTNode;

public final class XmlChildRole {
  /** Finds a node among the children of an element's node. */
  public interface RoleFinder {
    ASTNode findChild(ASTNode parent);
  }

  /** The '>' that ends a tag's start tag (null for {@code <name/>}). */
  public static final RoleFinder START_TAG_END_FINDER = parent -> parent.findChildByType(XmlTokenType.XML_TAG_END);

  /** The '/>' of a tag written without content. */
  public static final RoleFinder EMPTY_TAG_END_FINDER = parent -> parent.findChildByType(XmlTokenType.XML_EMPTY_ELEMENT_END);

  /** The name token of a tag's start tag. */
  public static final RoleFinder START_TAG_NAME_FINDER = parent -> parent.findChildByType(XmlTokenType.XML_NAME);

  private XmlChildRole() {
  }
}
