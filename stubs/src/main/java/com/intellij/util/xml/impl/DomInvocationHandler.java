// Stand-in for the host's DOM element implementation: answers the calls made on a DOM proxy from the XML tag or attribute behind it.
package com.intellij.util.xml.impl;

import com.intellij.openapi.module.Module;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomElementVisitor;
import com.intellij.util.xml.ElementPresentation;
import com.intellij.util.xml.ElementPresentationManager;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.GenericValue;
import com.intellij.util.xml.MutableGenericValue;
import com.intellij.util.xml.WrappingConverter;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One handler per DOM element. An element is the root tag of a file, a single sub-tag found by name (it exists as a DOM
 * element even while the tag is absent, and writing to it creates the tag), one tag of a collection, or an attribute.
 * The getters of the DOM type are read through {@link DomModel}: attributes, sub-tags, collections and tag text.
 */
public final class DomInvocationHandler implements InvocationHandler {
  enum Kind {ROOT, FIXED, LISTED, ATTRIBUTE}

  private static final List<Class<?>> BUILTIN = List.of(DomElement.class, com.intellij.openapi.util.UserDataHolder.class, GenericValue.class, MutableGenericValue.class,
                                                        GenericDomValue.class, GenericAttributeValue.class);

  final DomFileElementImpl<?> file;
  final DomInvocationHandler parent;
  final Kind kind;
  final String name;
  final Class<?> rawType;
  final Type type;
  /** The getter of the parent that gives this element (for @Convert, @Required ...); null for the root. */
  final Method getter;
  private final XmlTag boundTag;
  private final Object proxy;
  private final Map<String, DomInvocationHandler> fixedChildren = new LinkedHashMap<>();
  private final Map<XmlTag, DomInvocationHandler> listedChildren = new WeakHashMap<>();
  private Converter<?> converter;
  private final Map<com.intellij.openapi.util.Key<?>, Object> userData = new java.util.concurrent.ConcurrentHashMap<>();

  DomInvocationHandler(DomFileElementImpl<?> file, DomInvocationHandler parent, Kind kind, String name, Type type, Method getter,
                       XmlTag boundTag) {
    this.file = file;
    this.parent = parent;
    this.kind = kind;
    this.name = name;
    this.type = type;
    this.rawType = DomModel.rawClass(type);
    this.getter = getter;
    this.boundTag = boundTag;
    this.proxy = DomProxyClasses.newInstance(rawType, this);
  }

  public static DomInvocationHandler of(Object element) {
    return element == null ? null : DomProxyClasses.handlerOf(element);
  }

  /** The child elements of a DOM element (for a file element, its root element). */
  public static List<DomElement> childElements(DomElement element) {
    List<DomElement> result = new ArrayList<>();
    if (element instanceof DomFileElementImpl<?> fileElement) {
      result.add(fileElement.getRootElement());
      return result;
    }
    DomInvocationHandler handler = of(element);
    if (handler != null) for (DomInvocationHandler child : handler.children()) result.add(child.getProxy());
    return result;
  }

  public DomElement getProxy() {
    return (DomElement) proxy;
  }

  public DomFileElementImpl<?> getFileElement() {
    return file;
  }

  // ---- the XML behind the element ----

  public XmlTag getXmlTag() {
    switch (kind) {
      case ROOT:
        return file.getRootTag();
      case LISTED:
        return boundTag;
      case ATTRIBUTE:
        return parent.getXmlTag();
      default: {
        XmlTag parentTag = parent.getXmlTag();
        if (parentTag == null) return null;
        for (XmlTag sub : parentTag.getSubTags()) {
          if (name.equals(DomModel.nameOf(sub))) return sub;
        }
        return null;
      }
    }
  }

  public XmlAttribute getXmlAttribute() {
    if (kind != Kind.ATTRIBUTE) return null;
    XmlTag tag = parent.getXmlTag();
    return tag == null ? null : tag.getAttribute(name);
  }

  public XmlElement getXmlElement() {
    return kind == Kind.ATTRIBUTE ? getXmlAttribute() : getXmlTag();
  }

  public XmlTag ensureTagExists() {
    XmlTag tag = getXmlTag();
    if (tag != null || kind == Kind.ROOT || kind == Kind.LISTED) return tag;
    if (kind == Kind.ATTRIBUTE) return parent.ensureTagExists();
    XmlTag parentTag = parent.ensureTagExists();
    if (parentTag == null) return null;
    XmlTag created = parentTag.createChildTag(name, parentTag.getNamespace(), "", false);
    XmlTag added = parentTag.addSubTag(created, false);
    file.changed();
    return added;
  }

  boolean isValid() {
    if (!file.isValid()) return false;
    if (kind == Kind.LISTED && (boundTag == null || !boundTag.isValid())) return false;
    return parent == null || parent.isValid();
  }

  // ---- children ----

  DomInvocationHandler fixedChild(String childName, Type childType, Method childGetter, boolean attribute) {
    String key = (attribute ? "@" : "") + childName;
    synchronized (fixedChildren) {
      DomInvocationHandler child = fixedChildren.get(key);
      if (child == null) {
        child = new DomInvocationHandler(file, this, attribute ? Kind.ATTRIBUTE : Kind.FIXED, childName, childType, childGetter, null);
        fixedChildren.put(key, child);
      }
      return child;
    }
  }

  DomInvocationHandler listedChild(XmlTag tag, Method collectionGetter) {
    return listedChild(tag, collectionGetter, null);
  }

  /** The element of a tag of a collection; its type is the collection's element type, else the fallback. */
  DomInvocationHandler listedChild(XmlTag tag, Method collectionGetter, Type fallbackType) {
    synchronized (listedChildren) {
      DomInvocationHandler child = listedChildren.get(tag);
      if (child == null) {
        String tagName = DomModel.nameOf(tag);
        Type childType = DomModel.elementTypeForTag(type, tagName);
        if (childType == null) {
          childType = collectionGetter != null || fallbackType == null ? DomModel.collectionElementType(type, collectionGetter) : fallbackType;
        }
        child = new DomInvocationHandler(file, this, Kind.LISTED, tagName, childType, collectionGetter, tag);
        listedChildren.put(tag, child);
      }
      return child;
    }
  }

  /** The DOM element of a sub-tag of this element's tag, by the getters of this element's type. */
  DomInvocationHandler childForTag(XmlTag tag) {
    String tagName = DomModel.nameOf(tag);
    Method collection = DomModel.collectionGetterFor(type, tagName);
    if (collection != null) return listedChild(tag, collection);
    Method fixed = DomModel.fixedGetterFor(type, tagName);
    if (fixed != null) {
      DomInvocationHandler child = fixedChild(tagName, DomModel.returnType(type, fixed), fixed, false);
      return child.getXmlTag() == tag ? child : null;
    }
    return null;
  }

  DomInvocationHandler childForAttribute(String attributeName) {
    Method getter = DomModel.attributeGetterFor(type, attributeName);
    return getter == null ? null : fixedChild(attributeName, DomModel.returnType(type, getter), getter, true);
  }

  /** All child elements: attributes and single sub-tags (present or not), and the tags of collections. */
  List<DomInvocationHandler> children() {
    List<DomInvocationHandler> result = new ArrayList<>();
    for (DomModel.Child child : DomModel.children(type)) {
      switch (child.kind()) {
        case ATTRIBUTE -> result.add(fixedChild(child.names().get(0), child.type(), child.getter(), true));
        case FIXED -> result.add(fixedChild(child.names().get(0), child.type(), child.getter(), false));
        case COLLECTION -> {
          for (XmlTag tag : tagsOf(child.names())) {
            DomInvocationHandler listed = listedChild(tag, child.getter());
            if (!result.contains(listed)) result.add(listed);
          }
        }
        default -> {
        }
      }
    }
    return result;
  }

  List<XmlTag> tagsOf(List<String> names) {
    XmlTag tag = getXmlTag();
    if (tag == null) return Collections.emptyList();
    List<XmlTag> result = new ArrayList<>();
    for (XmlTag sub : tag.getSubTags()) {
      if (names.contains(DomModel.nameOf(sub))) result.add(sub);
    }
    return result;
  }

  // ---- values ----

  public String getStringValue() {
    if (kind == Kind.ATTRIBUTE) {
      XmlAttribute attribute = getXmlAttribute();
      return attribute == null ? null : attribute.getValue();
    }
    XmlTag tag = getXmlTag();
    return tag == null ? null : tag.getValue().getTrimmedText();
  }

  String getRawText() {
    if (kind == Kind.ATTRIBUTE) {
      XmlAttribute attribute = getXmlAttribute();
      if (attribute == null) return null;
      XmlAttributeValue value = attribute.getValueElement();
      return value == null ? attribute.getValue() : value.getValue();
    }
    XmlTag tag = getXmlTag();
    return tag == null ? null : tag.getValue().getText();
  }

  public void setStringValue(String value) {
    if (value == null) {
      undefine();
      return;
    }
    if (kind == Kind.ATTRIBUTE) {
      XmlTag tag = parent.ensureTagExists();
      if (tag != null) tag.setAttribute(name, value);
    }
    else {
      XmlTag tag = ensureTagExists();
      if (tag != null) tag.getValue().setText(value);
    }
    file.changed();
  }

  public void undefine() {
    XmlElement element = getXmlElement();
    if (element == null) return;
    if (kind == Kind.ROOT) {
      element.delete();
    }
    else if (kind == Kind.ATTRIBUTE) {
      XmlTag tag = parent.getXmlTag();
      if (tag != null) tag.setAttribute(name, null);
    }
    else {
      element.delete();
    }
    file.changed();
  }

  Converter<?> converter() {
    if (converter == null) converter = DomModel.converterFor(getter, parent == null ? null : parent.type, type);
    return converter;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  Object getValue() {
    String text = ((GenericValue<?>) proxy).getStringValue();
    Converter c = proxy instanceof GenericDomValue<?> value ? value.getConverter() : converter();
    if (c instanceof WrappingConverter wrapping) c = wrapping.getConverter((GenericDomValue) proxy);
    if (c == null) return text;
    return c.fromString(text, new ConvertContextImpl(this));
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  void setValue(Object value) {
    Converter c = proxy instanceof GenericDomValue<?> v ? v.getConverter() : converter();
    if (c instanceof WrappingConverter wrapping) c = wrapping.getConverter((GenericDomValue) proxy);
    String text = c == null ? (value == null ? null : String.valueOf(value)) : c.toString(value, new ConvertContextImpl(this));
    ((MutableGenericValue<?>) proxy).setStringValue(text);
  }

  // ---- the calls ----

  @Override
  public Object invoke(Object self, Method method, Object[] args) throws Throwable {
    if (args == null) args = new Object[0];
    if (isBuiltin(method)) return builtin(method, args);
    return DomModel.invokeDescribed(this, method, args);
  }

  private boolean isBuiltin(Method method) {
    if (method.getDeclaringClass() == Object.class) return true;
    for (Class<?> api : BUILTIN) {
      if (!api.isAssignableFrom(rawType)) continue;
      try {
        api.getMethod(method.getName(), method.getParameterTypes());
        return true;
      }
      catch (NoSuchMethodException ignored) {
      }
    }
    return false;
  }

  private Object builtin(Method method, Object[] args) {
    switch (method.getName()) {
      case "equals":
        return args[0] == proxy || sameElement(of(args[0]));
      case "toString":
        // A value element reads as its text (callers hand one to what takes any object's text, e.g. a token filter).
        return proxy instanceof com.intellij.util.xml.GenericValue<?> ? getStringValue() : toString();
      case "hashCode":
        return kind == Kind.LISTED ? System.identityHashCode(boundTag) : name.hashCode() * 31 + System.identityHashCode(file);
      case "getXmlTag":
        return getXmlTag();
      case "getXmlElement":
        return getXmlElement();
      case "getXmlAttribute":
        return getXmlAttribute();
      case "getXmlAttributeValue": {
        XmlAttribute attribute = getXmlAttribute();
        return attribute == null ? null : attribute.getValueElement();
      }
      case "getParent":
        return parent == null ? file : parent.proxy;
      case "getParentOfType":
        return parentOfType((Class<?>) args[0], (Boolean) args[1]);
      case "getManager":
        return file.getManager();
      case "getModule":
        return getModule();
      case "undefine":
        undefine();
        return null;
      case "isValid":
        return isValid();
      case "exists":
        return getXmlElement() != null;
      case "getPresentation":
        return presentation();
      // Only visitDomElement is called here. The platform's DOM instead passes the element to the
      // visitor's most specific visit method for its type, so a visitor's typed methods are not
      // reached in this stub.
      case "accept":
        ((DomElementVisitor) args[0]).visitDomElement((DomElement) proxy);
        return null;
      case "acceptChildren":
        for (DomInvocationHandler child : children()) ((DomElementVisitor) args[0]).visitDomElement(child.getProxy());
        return null;
      case "getXmlElementName":
        return name;
      case "getAnnotation":
        return annotation((Class<? extends Annotation>) args[0]);
      case "copyFrom":
        copyFrom((DomElement) args[0]);
        return null;
      case "ensureTagExists":
        return ensureTagExists();
      case "getStringValue":
        return getStringValue();
      case "getRawText":
        return getRawText();
      case "getValue":
        return getValue();
      case "setStringValue":
        setStringValue((String) args[0]);
        return null;
      case "setValue":
        setValue(args[0]);
        return null;
      case "getConverter":
        return converter();
      case "getUserData":
        return userData.get((com.intellij.openapi.util.Key<?>) args[0]);
      case "putUserData":
        if (args[1] == null) userData.remove((com.intellij.openapi.util.Key<?>) args[0]);
        else userData.put((com.intellij.openapi.util.Key<?>) args[0], args[1]);
        return null;
      default:
        // Other DomElement calls, such as getGenericInfo or createStableCopy, throw here, unlike
        // the platform's DOM, which implements them.
        throw new UnsupportedOperationException("DOM call not served: " + method);
    }
  }

  private boolean sameElement(DomInvocationHandler other) {
    if (other == null) return false;
    if (other == this) return true;
    if (other.rawType != rawType || other.kind != kind || !other.name.equals(name)) return false;
    if (kind == Kind.LISTED) return other.boundTag == boundTag;
    if (kind == Kind.ROOT) return other.file.getFile() == file.getFile();
    return parent.sameElement(other.parent);
  }

  Module getModule() {
    return com.intellij.openapi.module.ModuleUtil.findModuleForPsiElement(file.getFile());
  }

  private Object parentOfType(Class<?> requiredClass, boolean strict) {
    DomElement element = strict ? (parent == null ? file : parent.getProxy()) : getProxy();
    while (element != null) {
      if (requiredClass.isInstance(element)) return element;
      element = element.getParent();
    }
    return null;
  }

  private <A extends Annotation> A annotation(Class<A> annotationClass) {
    if (getter != null && parent != null) {
      A found = DomModel.findAnnotation(parent.rawType, getter, annotationClass);
      if (found != null) return found;
    }
    return rawType.getAnnotation(annotationClass);
  }

  private ElementPresentation presentation() {
    return new ElementPresentation() {
      @Override
      public String getElementName() {
        return ElementPresentationManager.getElementName(proxy);
      }

      @Override
      public String getTypeName() {
        return ElementPresentationManager.getTypeNameForObject(proxy);
      }
    };
  }

  private void copyFrom(DomElement other) {
    DomInvocationHandler from = of(other);
    if (from != null && from.kind == Kind.ATTRIBUTE) {
      setStringValue(from.getStringValue());
      return;
    }
    XmlTag source = other.getXmlTag();
    if (source == null) {
      undefine();
      return;
    }
    XmlTag target = ensureTagExists();
    if (target == null || target == source) return;
    for (XmlAttribute attribute : target.getAttributes()) {
      if (source.getAttribute(attribute.getName()) == null) target.setAttribute(attribute.getName(), null);
    }
    for (XmlAttribute attribute : source.getAttributes()) target.setAttribute(attribute.getName(), attribute.getValue());
    for (XmlTag sub : target.getSubTags()) sub.delete();
    if (source.getSubTags().length == 0) {
      target.getValue().setText(source.getValue().getTrimmedText());
    }
    else {
      for (XmlTag sub : source.getSubTags()) target.addSubTag(sub, false);
    }
    file.changed();
  }

  @Override
  public String toString() {
    return rawType.getSimpleName() + "<" + name + ">";
  }

  /** The context a converter of this element receives. */
  static final class ConvertContextImpl extends ConvertContext {
    private final DomInvocationHandler handler;

    ConvertContextImpl(DomInvocationHandler handler) {
      this.handler = handler;
    }

    @Override
    public DomElement getInvocationElement() {
      return handler.getProxy();
    }

    @Override
    public XmlTag getTag() {
      return handler.getXmlTag();
    }

    @Override
    public XmlElement getXmlElement() {
      return handler.getXmlElement();
    }

    @Override
    public com.intellij.psi.xml.XmlFile getFile() {
      return handler.file.getFile();
    }

    @Override
    public Module getModule() {
      return handler.getModule();
    }

    @Override
    public com.intellij.openapi.project.Project getProject() {
      return handler.file.getFile().getProject();
    }
  }
}
