// Stand-in for the host platform's DomElementVisitor: visits DOM elements.
package com.intellij.util.xml;

public interface DomElementVisitor {
  void visitDomElement(DomElement element);
}
