// Stand-in for the host's DomFileElementImpl: the DOM of one XML file, whose root element is a proxy of the description's root type.
package com.intellij.util.xml.impl;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomElementVisitor;
import com.intellij.util.xml.DomFileDescription;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.ElementPresentation;
import org.jetbrains.annotations.NotNull;

import java.lang.annotation.Annotation;

public class DomFileElementImpl<T extends DomElement> extends com.intellij.openapi.util.UserDataHolderBase implements DomFileElement<T> {
  private final DomManagerImpl manager;
  private final XmlFile file;
  private final DomFileDescription<T> description;
  private DomInvocationHandler root;

  DomFileElementImpl(DomManagerImpl manager, XmlFile file, DomFileDescription<T> description) {
    this.manager = manager;
    this.file = file;
    this.description = description;
  }

  synchronized DomInvocationHandler getRootHandler() {
    if (root == null) {
      root = new DomInvocationHandler(this, null, DomInvocationHandler.Kind.ROOT, description.getRootTagName(),
                                      description.getRootElementClass(), null, null);
    }
    return root;
  }

  /** Tells the DOM listeners that this file's DOM was changed. */
  void changed() {
    manager.fireEvent(this);
  }

  @Override
  public @NotNull XmlFile getFile() {
    return file;
  }

  @Override
  public @NotNull XmlFile getOriginalFile() {
    PsiFile original = file.getOriginalFile();
    return original instanceof XmlFile xml ? xml : file;
  }

  @Override
  public XmlTag getRootTag() {
    return file.getRootTag();
  }

  @Override
  @SuppressWarnings("unchecked")
  public @NotNull T getRootElement() {
    return (T) getRootHandler().getProxy();
  }

  @Override
  public @NotNull Class<T> getRootElementClass() {
    return description.getRootElementClass();
  }

  @Override
  public @NotNull DomFileDescription<T> getFileDescription() {
    return description;
  }

  @Override
  public XmlTag getXmlTag() {
    return null;
  }

  @Override
  public XmlElement getXmlElement() {
    return file;
  }

  @Override
  public DomElement getParent() {
    return null;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <E extends DomElement> E getParentOfType(Class<E> requiredClass, boolean strict) {
    return !strict && requiredClass.isInstance(this) ? (E) this : null;
  }

  @Override
  public @NotNull DomManager getManager() {
    return manager;
  }

  @Override
  public Module getModule() {
    return getRootHandler().getModule();
  }

  @Override
  public void undefine() {
    getRootHandler().undefine();
  }

  /** Valid while the file is and its root tag still matches the description. */
  @Override
  public boolean isValid() {
    return file.isValid() && description.isMyFile(file);
  }

  @Override
  public boolean exists() {
    return true;
  }

  @Override
  public @NotNull ElementPresentation getPresentation() {
    return new ElementPresentation() {
      @Override
      public String getElementName() {
        return file.getName();
      }

      @Override
      public String getTypeName() {
        return "File";
      }
    };
  }

  @Override
  public void accept(DomElementVisitor visitor) {
    // As with DOM proxies in this stub, only visitDomElement is called, not the visitor's typed
    // visit method as in the platform's DOM.
    visitor.visitDomElement(this);
  }

  @Override
  public void acceptChildren(DomElementVisitor visitor) {
    visitor.visitDomElement(getRootElement());
  }

  @Override
  public @NotNull String getXmlElementName() {
    return "";
  }

  @Override
  public <A extends Annotation> A getAnnotation(Class<A> annotationClass) {
    return null;
  }

  @Override
  public void copyFrom(DomElement other) {
    if (other instanceof DomFileElement<?> otherFile) getRootElement().copyFrom(otherFile.getRootElement());
  }

  @Override
  public XmlTag ensureTagExists() {
    return getRootTag();
  }

  @Override
  public String toString() {
    return "DomFileElement(" + file.getName() + ")";
  }
}
