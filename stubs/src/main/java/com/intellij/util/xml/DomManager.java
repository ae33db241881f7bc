// Stand-in for the host platform's DomManager: gives the DOM of XML files and tags of a project.
package com.intellij.util.xml;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.impl.DomManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DomManager {
  public static DomManager getDomManager(Project project) {
    return DomManagerImpl.getInstance(project);
  }

  public abstract Project getProject();

  /** The DOM of the file when a registered description matches it, else null. */
  public abstract @Nullable <T extends DomElement> DomFileElement<T> getFileElement(@Nullable XmlFile file);

  /** The DOM of the file when its description's root type is (a subtype of) the class, else null. */
  public abstract @Nullable <T extends DomElement> DomFileElement<T> getFileElement(@Nullable XmlFile file, Class<T> domClass);

  /** The DOM element of the tag, found by walking from the file's root element down the getters; null when none describes it. */
  public abstract @Nullable DomElement getDomElement(@Nullable XmlTag tag);

  public abstract @Nullable GenericAttributeValue getDomElement(@Nullable XmlAttribute attribute);

  /** A DOM element over a fresh in-memory XML file, for a view that has no file. */
  public abstract <T extends DomElement> T createMockElement(Class<T> aClass, @Nullable Module module, boolean physical);

  public abstract void addDomEventListener(@NotNull DomEventListener listener, @NotNull Disposable parentDisposable);
}
