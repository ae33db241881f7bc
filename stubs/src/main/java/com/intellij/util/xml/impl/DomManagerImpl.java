// Stand-in for the host's DomManager implementation: DOM file elements of a project, from the DOM descriptions the plug-in descriptor registers.
package com.intellij.util.xml.impl;

import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomEventListener;
import com.intellij.util.xml.DomFileDescription;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.events.DomEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Descriptions come from the extension points {@code com.intellij.dom.fileMetaData} and {@code com.intellij.dom.fileDescription}
 * (the class in {@code implementation}). One file element is kept per file (and description) so that the same tag always
 * gives the same DOM element. Listeners hear of DOM edits and of PSI changes in files that have a DOM.
 */
public final class DomManagerImpl extends DomManager {
  private static final Logger LOG = Logger.getInstance(DomManagerImpl.class);
  private static final String[] EXTENSION_POINTS = {"com.intellij.dom.fileMetaData", "com.intellij.dom.fileDescription"};
  private static final Map<Project, DomManagerImpl> managers = new WeakHashMap<>();

  private final Project project;
  private final Map<PsiFile, DomFileElementImpl<?>> fileElements = new WeakHashMap<>();
  private final List<DomEventListener> listeners = new CopyOnWriteArrayList<>();
  private final List<DomFileDescription<?>> extraDescriptions = new CopyOnWriteArrayList<>();
  private boolean psiListening;

  private DomManagerImpl(Project project) {
    this.project = project;
  }

  public static DomManagerImpl getInstance(Project project) {
    synchronized (managers) {
      return managers.computeIfAbsent(project, DomManagerImpl::new);
    }
  }

  @Override
  public Project getProject() {
    return project;
  }

  /** The registered DOM descriptions. */
  public List<DomFileDescription<?>> getFileDescriptions() {
    List<DomFileDescription<?>> result = new ArrayList<>();
    for (String ep : EXTENSION_POINTS) {
      for (Object instance : host.Extensions.instances(ep)) {
        if (instance instanceof DomFileDescription<?> description) result.add(description);
      }
    }
    result.addAll(extraDescriptions);
    return result;
  }

  /** Adds a description besides the registered ones. */
  public void registerFileDescription(DomFileDescription<?> description) {
    extraDescriptions.add(description);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends DomElement> DomFileElement<T> getFileElement(XmlFile file) {
    if (file == null || !file.isValid()) return null;
    DomFileDescription<?> description = null;
    for (DomFileDescription<?> candidate : getFileDescriptions()) {
      if (candidate.isMyFile(file)) {
        description = candidate;
        break;
      }
    }
    if (description == null) return null;
    listenToPsi();
    synchronized (fileElements) {
      DomFileElementImpl<?> existing = fileElements.get(file);
      if (existing == null || existing.getFileDescription() != description) {
        existing = new DomFileElementImpl<>(this, file, (DomFileDescription<DomElement>) description);
        fileElements.put(file, existing);
      }
      return (DomFileElement<T>) existing;
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends DomElement> DomFileElement<T> getFileElement(XmlFile file, Class<T> domClass) {
    DomFileElement<DomElement> element = getFileElement(file);
    return element != null && domClass.isAssignableFrom(element.getRootElementClass()) ? (DomFileElement<T>) element : null;
  }

  @Override
  public DomElement getDomElement(XmlTag tag) {
    DomInvocationHandler handler = handlerOf(tag);
    return handler == null ? null : handler.getProxy();
  }

  @Override
  public GenericAttributeValue getDomElement(XmlAttribute attribute) {
    if (attribute == null) return null;
    DomInvocationHandler tagHandler = handlerOf(attribute.getParent());
    if (tagHandler == null) return null;
    DomInvocationHandler handler = tagHandler.childForAttribute(attribute.getName());
    return handler == null ? null : (GenericAttributeValue) handler.getProxy();
  }

  private DomInvocationHandler handlerOf(XmlTag tag) {
    if (tag == null || !tag.isValid()) return null;
    if (!(tag.getContainingFile() instanceof XmlFile file)) return null;
    DomFileElement<DomElement> fileElement = getFileElement(file);
    if (fileElement == null) return null;
    Deque<XmlTag> path = new ArrayDeque<>();
    for (XmlTag t = tag; t != null; t = t.getParentTag()) path.push(t);
    if (path.pop() != fileElement.getRootTag()) return null;
    DomInvocationHandler handler = ((DomFileElementImpl<?>) fileElement).getRootHandler();
    while (handler != null && !path.isEmpty()) handler = handler.childForTag(path.pop());
    return handler;
  }

  /** The root element of an XML file made in memory with just the root tag of the type's description. */
  @Override
  @SuppressWarnings("unchecked")
  public <T extends DomElement> T createMockElement(Class<T> aClass, Module module, boolean physical) {
    DomFileDescription<?> description = null;
    for (DomFileDescription<?> candidate : getFileDescriptions()) {
      if (candidate.getRootElementClass() == aClass) {
        description = candidate;
        break;
      }
    }
    // If no registered description has this root class, this stub builds one from the hyphenated
    // class name. The module and physical arguments are ignored here. The host's mock element
    // instead honours the physical flag when it creates the mock file and keeps the given module
    // for the mock.
    if (description == null) description = new DomFileDescription<>(aClass, DomModel.hyphen(aClass.getSimpleName()));
    String tagName = description.getRootTagName();
    PsiFile psi = PsiFileFactory.getInstance(project).createFileFromText("mock.xml", XMLLanguage.INSTANCE, "<" + tagName + "/>");
    DomFileElementImpl<?> fileElement =
      new DomFileElementImpl<>(this, (XmlFile) psi, (DomFileDescription<DomElement>) description);
    return (T) fileElement.getRootElement();
  }

  @Override
  public void addDomEventListener(DomEventListener listener, Disposable parentDisposable) {
    listeners.add(listener);
    Disposer.register(parentDisposable, () -> listeners.remove(listener));
  }

  void fireEvent(DomFileElement<?> fileElement) {
    DomEvent event = new DomEvent(fileElement);
    for (DomEventListener listener : listeners) {
      try {
        listener.eventOccured(event);
      }
      catch (RuntimeException e) {
        LOG.error("DOM listener failed", e);
      }
    }
  }

  /** PSI changes of a file that has a DOM are DOM changes of that file too. */
  private void listenToPsi() {
    synchronized (this) {
      if (psiListening) return;
      psiListening = true;
    }
    PsiManager.getInstance(project).addPsiTreeChangeListener(new PsiTreeChangeAdapter() {
      @Override
      public void childrenChanged(PsiTreeChangeEvent event) {
        PsiFile file = event.getFile();
        DomFileElementImpl<?> fileElement;
        synchronized (fileElements) {
          fileElement = file == null ? null : fileElements.get(file);
        }
        if (fileElement != null && !listeners.isEmpty()) fireEvent(fileElement);
      }
    }, project);
  }
}
