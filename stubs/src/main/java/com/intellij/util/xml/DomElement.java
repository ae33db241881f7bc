// Stand-in for the host platform's DomElement: a typed view of an XML tag or attribute, backed by a proxy over the XML PSI.
package com.intellij.util.xml;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.annotation.Annotation;

/** Also a user data holder, so values can be cached against an element. */
public interface DomElement extends UserDataHolder {
  /** The tag of this element; for an attribute value, the tag that holds the attribute. Null while the tag does not exist. */
  @Nullable XmlTag getXmlTag();

  /** The tag, or the attribute for an attribute value. */
  @Nullable XmlElement getXmlElement();

  DomElement getParent();

  <T extends DomElement> T getParentOfType(Class<T> requiredClass, boolean strict);

  @NotNull DomManager getManager();

  @Nullable Module getModule();

  /** Removes the tag or attribute from the XML. */
  void undefine();

  boolean isValid();

  /** Whether the tag or attribute is present in the XML. */
  boolean exists();

  @NotNull ElementPresentation getPresentation();

  void accept(DomElementVisitor visitor);

  void acceptChildren(DomElementVisitor visitor);

  @NotNull String getXmlElementName();

  <T extends Annotation> @Nullable T getAnnotation(Class<T> annotationClass);

  /** Replaces the XML of this element with a copy of the other element's XML. */
  void copyFrom(DomElement other);

  /** Creates the tag (and its parents) if it does not exist yet. */
  XmlTag ensureTagExists();
}
