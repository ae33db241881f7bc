// Stand-in for the host platform's ConvertContext: where a DOM value being converted sits (element, tag, file, project).
package com.intellij.util.xml;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConvertContext {
  /** The DOM value being converted. */
  public abstract @NotNull DomElement getInvocationElement();

  /** The tag of the value (for an attribute, the tag holding it). */
  public abstract @Nullable XmlTag getTag();

  /** The attribute or tag the value's text is in. */
  public abstract @Nullable XmlElement getXmlElement();

  public @Nullable XmlElement getReferenceXmlElement() {
    return getXmlElement();
  }

  public abstract @NotNull XmlFile getFile();

  public abstract @Nullable Module getModule();

  public abstract Project getProject();
}
