// Stand-in for the host platform's XmlUtil: finds XML files by location, tokens of a tag, adds child tags, registers attribute references.
package com.intellij.xml.util;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.Nullable;

public final class XmlUtil {
  private XmlUtil() {
  }

  /** The XML file at a location: a VFS address (file://, jar://), a URL (file:, jar:), or a path relative to the base file's folder. */
  public static @Nullable XmlFile findXmlFile(PsiFile base, @Nullable String location) {
    if (location == null || base == null) return null;
    VirtualFile file = location.contains("://") ? VirtualFileManager.getInstance().findFileByUrl(location)
                       : location.startsWith("jar:") || location.startsWith("file:") ? fromUrl(location) : null;
    if (file == null) {
      PsiDirectory directory = base.getOriginalFile().getContainingDirectory();
      VirtualFile folder = directory == null ? null : directory.getVirtualFile();
      file = folder == null ? null : folder.findFileByRelativePath(location);
    }
    if (file == null) return null;
    PsiFile psi = PsiManager.getInstance(base.getProject()).findFile(file);
    return psi instanceof XmlFile xml ? xml : null;
  }

  /** A file: URL gives the local file; a jar: URL (a resource of the class path) its text as an in-memory file. */
  private static @Nullable VirtualFile fromUrl(String location) {
    try {
      java.net.URL url = new java.net.URL(location);
      if (url.getProtocol().equals("file")) return LocalFileSystem.getInstance().findFileByNioFile(java.nio.file.Path.of(url.toURI()));
      try (java.io.InputStream in = url.openStream()) {
        return new LightVirtualFile(location.substring(location.lastIndexOf('/') + 1), new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
      }
    }
    catch (java.io.IOException | java.net.URISyntaxException | IllegalArgumentException e) {
      return null;
    }
  }

  /** The direct child of the element whose token type is the given one. */
  public static @Nullable PsiElement getTokenOfType(@Nullable PsiElement element, IElementType type) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      ASTNode node = child.getNode();
      if (node != null && node.getElementType() == type) return child;
    }
    return null;
  }

  /** Adds the child tag before the index-th sub-tag (at the end when there are fewer); returns the added tag. */
  public static XmlTag addChildTag(XmlTag parent, XmlTag child, int index) {
    XmlTag[] subTags = parent.getSubTags();
    if (index >= 0 && index < subTags.length) return (XmlTag) parent.addBefore(child, subTags[index]);
    return parent.addSubTag(child, false);
  }

  /** Registers the provider for values of the named attributes that the filter accepts. */
  public static void registerXmlAttributeValueReferenceProvider(PsiReferenceRegistrar registrar, String[] attributeNames,
                                                                ElementFilter elementFilter, boolean caseSensitive,
                                                                PsiReferenceProvider provider) {
    registrar.registerReferenceProvider(new ElementPattern<XmlAttributeValue>() {
      @Override
      public boolean accepts(Object o) {
        if (!(o instanceof XmlAttributeValue value) || !(value.getParent() instanceof XmlAttribute attribute)) return false;
        boolean named = attributeNames == null;
        for (String name : attributeNames == null ? new String[0] : attributeNames) {
          if (caseSensitive ? name.equals(attribute.getName()) : name.equalsIgnoreCase(attribute.getName())) named = true;
        }
        return named && (elementFilter == null || elementFilter.isAcceptable(value, value));
      }

      @Override
      public boolean accepts(Object o, ProcessingContext context) {
        return accepts(o);
      }
    }, provider);
  }
}
