// Stand-in for the host platform's DomFileElement: the DOM of one XML file, holding its root element.
package com.intellij.util.xml;

import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;

public interface DomFileElement<T extends DomElement> extends DomElement {
  @NotNull XmlFile getFile();

  @NotNull XmlFile getOriginalFile();

  XmlTag getRootTag();

  @NotNull T getRootElement();

  @NotNull Class<T> getRootElementClass();

  @NotNull DomFileDescription<T> getFileDescription();
}
