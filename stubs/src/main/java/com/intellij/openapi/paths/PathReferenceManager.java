// Stand-in for the host platform's PathReferenceManager: the file-path references of an element's text (a Markdown link
// destination's). The registered dynamic context providers (<dynamicContextProvider>) say, in turn, where in the text the
// path starts; -1 from one means the text holds no path. The path runs to a '#' or '?'; a URL with a scheme is no path.
package com.intellij.openapi.paths;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import host.Extensions;

public final class PathReferenceManager {
  private static final PathReferenceManager INSTANCE = new PathReferenceManager();

  public static PathReferenceManager getInstance() {
    return INSTANCE;
  }

  public PsiReference[] createReferences(PsiElement element, boolean soft) {
    String text = element.getText();
    int offset = 0;
    for (Object o : Extensions.instances("com.intellij.dynamicContextProvider")) {
      if (o instanceof DynamicContextProvider provider) offset = provider.getOffset(element, offset, text);
      if (offset < 0) return PsiReference.EMPTY_ARRAY;
    }
    int end = offset;
    while (end < text.length() && text.charAt(end) != '#' && text.charAt(end) != '?') end++;
    String path = text.substring(offset, end);
    if (path.isBlank() || path.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*")) return PsiReference.EMPTY_ARRAY;
    return new PsiReference[]{new FileReference(element, new TextRange(offset, end), soft)};
  }

  /** A path relative to the folder of the file it is written in; it resolves to the file or folder it names. */
  public static final class FileReference extends PsiReferenceBase<PsiElement> {
    FileReference(PsiElement element, TextRange range, boolean soft) {
      super(element, range, soft);
    }

    @Override
    public PsiElement resolve() {
      PsiFile file = getElement().getContainingFile().getOriginalFile();
      VirtualFile folder = file.getVirtualFile() == null ? null : file.getVirtualFile().getParent();
      VirtualFile target = folder == null ? null : folder.findFileByRelativePath(getValue());
      if (target == null) return null;
      PsiManager manager = PsiManager.getInstance(file.getProject());
      return target.isDirectory() ? manager.findDirectory(target) : manager.findFile(target);
    }

    /** A renamed file or folder: its name, the last part of the path, changes. */
    @Override
    public PsiElement handleElementRename(String newElementName) {
      String value = getValue();
      int slash = value.lastIndexOf('/');
      TextRange range = getRangeInElement();
      setRangeInElement(new TextRange(range.getStartOffset() + slash + 1, range.getEndOffset()));
      return super.handleElementRename(newElementName);
    }
  }
}
