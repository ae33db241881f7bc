// Stand-in for the host platform's XmlTagImpl: a tag of an XML tree. Edits of names, attributes and content change
// only the nodes concerned (built by parsing a small piece of markup) and write back to the document.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiTreeNode;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlTagValue;
import com.intellij.psi.xml.XmlTokenType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XmlTagImpl extends CompositePsiElement implements XmlTag {
  public XmlTagImpl() {
    this(XmlElementType.XML_TAG);
  }

  protected XmlTagImpl(IElementType type) {
    super(type);
  }

  // ---- structure of the tag's markup

  private int indexOfType(IElementType type, int from) {
    List<PsiTreeNode> children = childNodes();
    for (int i = from; i < children.size(); i++) {
      if (children.get(i).getElementType() == type) return i;
    }
    return -1;
  }

  /** The index of the '>' ending the start tag, or -1 (written as {@code <name/>}, or unclosed). */
  int startTagEndIndex() {
    List<PsiTreeNode> children = childNodes();
    for (int i = 0; i < children.size(); i++) {
      IElementType type = children.get(i).getElementType();
      if (type == XmlTokenType.XML_TAG_END) return i;
      if (type == XmlTokenType.XML_EMPTY_ELEMENT_END) return -1;
      if (children.get(i) instanceof XmlTagChild) return -1;
    }
    return -1;
  }

  /** The index of the "</" of the end tag, or the number of children when there is none. */
  int endTagStartIndex() {
    int start = startTagEndIndex();
    if (start < 0) return childNodes().size();
    int index = indexOfType(XmlTokenType.XML_END_TAG_START, start + 1);
    return index < 0 ? childNodes().size() : index;
  }

  /** The nodes of the content, between the start and end tags. */
  List<PsiTreeNode> contentNodes() {
    int start = startTagEndIndex();
    if (start < 0) return List.of();
    return new ArrayList<>(childNodes().subList(start + 1, endTagStartIndex()));
  }

  private LeafPsiElement nameToken() {
    for (PsiTreeNode child : childNodes()) {
      if (child.getElementType() == XmlTokenType.XML_NAME) return (LeafPsiElement)child;
    }
    return null;
  }

  // ---- names and namespaces

  @Override
  public String getName() {
    LeafPsiElement token = nameToken();
    return token == null ? "" : token.getText();
  }

  @Override
  public PsiElement setName(String name) {
    int end = startTagEndIndex() < 0 ? -1 : indexOfType(XmlTokenType.XML_END_TAG_START, startTagEndIndex());
    LeafPsiElement start = nameToken();
    if (start != null) start.replaceWithText(name);
    if (end >= 0 && end + 1 < childNodes().size() && childNodes().get(end + 1).getElementType() == XmlTokenType.XML_NAME) {
      ((LeafPsiElement)childNodes().get(end + 1)).replaceWithText(name);
    }
    return this;
  }

  @Override
  public String getLocalName() {
    String name = getName();
    return name.substring(name.indexOf(':') + 1);
  }

  @Override
  public String getNamespacePrefix() {
    String name = getName();
    int colon = name.indexOf(':');
    return colon < 0 ? "" : name.substring(0, colon);
  }

  @Override
  public String getNamespace() {
    return getNamespaceByPrefix(getNamespacePrefix());
  }

  @Override
  public String getNamespaceByPrefix(String prefix) {
    // A prefix that no tag declares gives "" here, including "xml". The platform binds "xml" to
    // the XML namespace even when it is not declared.
    String attributeName = prefix == null || prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix;
    for (XmlTag tag = this; tag != null; tag = tag.getParentTag()) {
      String value = tag.getAttributeValue(attributeName);
      if (value != null) return value;
    }
    return "";
  }

  @Override
  public String getPrefixByNamespace(String namespace) {
    for (XmlTag tag = this; tag != null; tag = tag.getParentTag()) {
      for (Map.Entry<String, String> declaration : tag.getLocalNamespaceDeclarations().entrySet()) {
        if (declaration.getValue().equals(namespace)) return declaration.getKey();
      }
    }
    return null;
  }

  @Override
  public Map<String, String> getLocalNamespaceDeclarations() {
    Map<String, String> result = new LinkedHashMap<>();
    for (XmlAttribute attribute : getAttributes()) {
      String name = attribute.getName();
      if (name.equals("xmlns")) result.put("", attribute.getValue());
      else if (name.startsWith("xmlns:")) result.put(name.substring("xmlns:".length()), attribute.getValue());
    }
    return result;
  }

  // ---- attributes

  @Override
  public XmlAttribute[] getAttributes() {
    List<XmlAttribute> result = new ArrayList<>();
    for (PsiTreeNode child : childNodes()) {
      if (child instanceof XmlAttribute attribute) result.add(attribute);
      else if (child instanceof XmlTagChild) break;
    }
    return result.toArray(XmlAttribute.EMPTY_ARRAY);
  }

  @Override
  public XmlAttribute getAttribute(String qualifiedName) {
    for (XmlAttribute attribute : getAttributes()) {
      if (attribute.getName().equals(qualifiedName)) return attribute;
    }
    return null;
  }

  @Override
  public XmlAttribute getAttribute(String name, String namespace) {
    if (namespace == null || namespace.isEmpty() || namespace.equals(getNamespace())) {
      XmlAttribute plain = getAttribute(name);
      if (plain != null) return plain;
    }
    for (XmlAttribute attribute : getAttributes()) {
      if (attribute.getLocalName().equals(name) && namespace != null && namespace.equals(attribute.getNamespace())) return attribute;
    }
    return null;
  }

  @Override
  public String getAttributeValue(String qualifiedName) {
    XmlAttribute attribute = getAttribute(qualifiedName);
    return attribute == null ? null : attribute.getValue();
  }

  @Override
  public String getAttributeValue(String name, String namespace) {
    XmlAttribute attribute = getAttribute(name, namespace);
    return attribute == null ? null : attribute.getValue();
  }

  @Override
  public XmlAttribute setAttribute(String qualifiedName, String value) {
    XmlAttribute existing = getAttribute(qualifiedName);
    if (value == null) {
      if (existing != null) existing.delete();
      return null;
    }
    if (existing != null) {
      existing.setValue(value);
      return existing;
    }
    XmlTagImpl fragment = parseFragment("<a " + qualifiedName + "=\"" + XmlTextCodec.escapeAttribute(value) + "\"/>");
    XmlAttributeImpl attribute = (XmlAttributeImpl)fragment.getAttributes()[0];
    int index = insertionIndexForAttribute();
    insertRaw(index, new PsiWhiteSpaceImpl(" "));
    insertRaw(index + 1, attribute);
    return attribute;
  }

  @Override
  public XmlAttribute setAttribute(String name, String namespace, String value) {
    if (namespace == null || namespace.isEmpty() || namespace.equals(getNamespace())) return setAttribute(name, value);
    String prefix = getPrefixByNamespace(namespace);
    return setAttribute(prefix == null || prefix.isEmpty() ? name : prefix + ":" + name, value);
  }

  /** Where a new attribute goes: after the last attribute (or the name), before the end of the start tag. */
  private int insertionIndexForAttribute() {
    List<PsiTreeNode> children = childNodes();
    int index = -1;
    for (int i = 0; i < children.size(); i++) {
      PsiTreeNode child = children.get(i);
      IElementType type = child.getElementType();
      if (type == XmlTokenType.XML_NAME || child instanceof XmlAttribute) index = i;
      if (type == XmlTokenType.XML_TAG_END || type == XmlTokenType.XML_EMPTY_ELEMENT_END || child instanceof XmlTagChild) break;
    }
    return index + 1;
  }

  // ---- sub-tags and content

  @Override
  public XmlTag[] getSubTags() {
    List<XmlTag> result = new ArrayList<>();
    for (PsiTreeNode child : childNodes()) {
      if (child instanceof XmlTag tag) result.add(tag);
    }
    return result.toArray(XmlTag.EMPTY);
  }

  @Override
  public XmlTag[] findSubTags(String qualifiedName) {
    List<XmlTag> result = new ArrayList<>();
    for (XmlTag tag : getSubTags()) {
      if (tag.getName().equals(qualifiedName)) result.add(tag);
    }
    return result.toArray(XmlTag.EMPTY);
  }

  @Override
  public XmlTag[] findSubTags(String localName, String namespace) {
    List<XmlTag> result = new ArrayList<>();
    for (XmlTag tag : getSubTags()) {
      if (tag.getLocalName().equals(localName) && (namespace == null || namespace.equals(tag.getNamespace()))) result.add(tag);
    }
    return result.toArray(XmlTag.EMPTY);
  }

  @Override
  public XmlTag findFirstSubTag(String qualifiedName) {
    XmlTag[] tags = findSubTags(qualifiedName);
    return tags.length == 0 ? null : tags[0];
  }

  @Override
  public String getSubTagText(String qualifiedName) {
    XmlTag tag = findFirstSubTag(qualifiedName);
    return tag == null ? null : tag.getValue().getText();
  }

  @Override
  public XmlTag getParentTag() {
    return getParent() instanceof XmlTag tag ? tag : null;
  }

  @Override
  public XmlTagChild getNextSiblingInTag() {
    return XmlTagChildren.next(this);
  }

  @Override
  public XmlTagChild getPrevSiblingInTag() {
    return XmlTagChildren.previous(this);
  }

  @Override
  public com.intellij.xml.XmlElementDescriptor getDescriptor() {
    for (Object provider : host.Extensions.instances("com.intellij.xml.elementDescriptorProvider")) {
      if (provider instanceof XmlElementDescriptorProvider descriptorProvider) {
        com.intellij.xml.XmlElementDescriptor descriptor = descriptorProvider.getDescriptor(this);
        if (descriptor != null) return descriptor;
      }
    }
    if (!(getContainingFile() instanceof XmlFile file) || file.getDocument() == null) return null;
    // Else the schema a registered schema provider gives for the tag's namespace ("" where the file declares none).
    XmlFile provided = com.intellij.xml.XmlSchemaProvider.findSchema(getNamespace(), com.intellij.openapi.module.ModuleUtil.findModuleForPsiElement(this), file);
    if (provided != null && provided.getDocument().getMetaData() instanceof com.intellij.xml.XmlNSDescriptor ns) {
      com.intellij.xml.XmlElementDescriptor descriptor = ns.getElementDescriptor(this);
      if (descriptor != null) return descriptor;
    }
    // Else the schema the file's XML extension binds the tag's prefix to, from the local copy the registered resources give.
    String[][] namespaces = com.intellij.xml.XmlExtension.getExtension(file).getNamespacesFromDocument(file.getDocument(), false);
    for (String[] namespace : namespaces == null ? new String[0][] : namespaces) {
      if (!namespace[0].equals(getNamespacePrefix())) continue;
      String location = com.intellij.javaee.ExternalResourceManager.getInstance().getResourceLocation(namespace[1], getProject());
      XmlFile schema = com.intellij.xml.util.XmlUtil.findXmlFile(file, location);
      if (schema != null && schema.getDocument().getMetaData() instanceof com.intellij.xml.XmlNSDescriptor ns) return ns.getElementDescriptor(this);
    }
    return null;
  }

  @Override
  public XmlTagValue getValue() {
    return new XmlTagValueImpl(this);
  }

  @Override
  public boolean isEmpty() {
    return indexOfType(XmlTokenType.XML_EMPTY_ELEMENT_END, 0) >= 0;
  }

  @Override
  public void collapseIfEmpty() {
    int start = startTagEndIndex();
    if (start < 0) return;
    for (PsiTreeNode node : contentNodes()) {
      if (!node.getText().isBlank()) return;
    }
    List<PsiTreeNode> children = childNodes();
    deleteChildRange(children.get(start), children.get(children.size() - 1));
    insertRaw(childNodes().size(), new XmlTokenImpl(XmlTokenType.XML_EMPTY_ELEMENT_END, "/>"));
  }

  @Override
  public XmlTag createChildTag(String localName, String namespace, String bodyText, boolean enforceNamespacesDeep) {
    // enforceNamespacesDeep is ignored in this stub. In the platform, when it is true, the tags
    // nested in the body text get the namespace as well.
    StringBuilder text = new StringBuilder("<").append(localName);
    if (namespace != null && !namespace.isEmpty() && !namespace.equals(getNamespace())) {
      text.append(" xmlns=\"").append(XmlTextCodec.escapeAttribute(namespace)).append('"');
    }
    if (bodyText == null) text.append("/>");
    else text.append('>').append(bodyText).append("</").append(localName).append('>');
    XmlFile file = (XmlFile)PsiFileFactory.getInstance(getProject()).createFileFromText("dummy.xml", getLanguage(), text.toString());
    return file.getRootTag();
  }

  @Override
  public XmlTag addSubTag(XmlTag subTag, boolean first) {
    openIfEmpty();
    int index = first ? startTagEndIndex() + 1 : endTagStartIndex();
    return (XmlTag)addBefore(subTag, index < childNodes().size() ? childNodes().get(index) : null);
  }

  /** Adding a tag, text or comment puts it at the end of the content; other elements go where the host would put them. */
  @Override
  public PsiElement add(PsiElement element) {
    if (element instanceof XmlAttribute attribute) {
      XmlAttribute added = setAttribute(attribute.getName(), attribute.getValue());
      return added;
    }
    if (element instanceof XmlTagChild) {
      openIfEmpty();
      int index = endTagStartIndex();
      return addBefore(element, index < childNodes().size() ? childNodes().get(index) : null);
    }
    return super.add(element);
  }

  /** Turns {@code <name/>} into {@code <name></name>}, so that content can be added. */
  void openIfEmpty() {
    int empty = indexOfType(XmlTokenType.XML_EMPTY_ELEMENT_END, 0);
    if (empty < 0) return;
    String name = getName();
    PsiTreeNode emptyEnd = childNodes().get(empty);
    replaceChildRaw(emptyEnd, new XmlTokenImpl(XmlTokenType.XML_TAG_END, ">"));
    int at = empty + 1;
    insertRaw(at, new XmlTokenImpl(XmlTokenType.XML_END_TAG_START, "</"));
    insertRaw(at + 1, new XmlTokenImpl(XmlTokenType.XML_NAME, name));
    insertRaw(at + 2, new XmlTokenImpl(XmlTokenType.XML_TAG_END, ">"));
  }

  /** Replaces the content by the markup (parsed in this tag's language). */
  void replaceContent(String markup) {
    openIfEmpty();
    List<PsiTreeNode> old = contentNodes();
    if (!old.isEmpty()) deleteChildRange(old.get(0), old.get(old.size() - 1));
    XmlTagImpl fragment = parseFragment("<a>" + markup + "</a>");
    int index = endTagStartIndex();
    for (PsiTreeNode node : fragment.contentNodes()) {
      insertRaw(index++, node);
    }
  }

  /** The first tag of a piece of markup parsed on its own, in this tag's language. */
  XmlTagImpl parseFragment(String markup) {
    return parseFragmentFor(this, markup);
  }

  /** The first tag of a piece of markup parsed on its own, in the language of the element's file. */
  XmlTagImpl parseFragmentFor(PsiElement context, String markup) {
    PsiFile file = context.getContainingFile();
    Language language = file != null ? file.getLanguage() : context.getLanguage();
    XmlDocumentImpl document = XmlParser.parseDocument(markup, language);
    return (XmlTagImpl)document.getRootTag();
  }

  /** Opens the tag's file in an editor at the tag. */
  @Override
  public void navigate(boolean requestFocus) {
    PsiFile file = getContainingFile();
    if (canNavigate()) new com.intellij.openapi.fileEditor.OpenFileDescriptor(getProject(), file.getVirtualFile(), getTextOffset()).navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    PsiFile file = getContainingFile();
    return file != null && file.getVirtualFile() != null;
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof XmlElementVisitor xmlVisitor) xmlVisitor.visitXmlTag(this);
    else visitor.visitElement(this);
  }

  @Override
  public String toString() {
    return "XmlTag:" + getName();
  }
}
