// Stand-in for the host platform's PsiFileImpl: the root of a file's syntax tree. The tree is parsed from the file's
// text on first use and again when the text changed; edits below it write the new text to the file's document.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiTreeNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.testFramework.LightVirtualFile;

import java.util.List;

public class PsiFileImpl extends CompositePsiElement implements PsiFile {
  private final FileViewProvider viewProvider;
  private PsiFile originalFile;
  /** What the tree was parsed from: the document's, in-memory file's or disk file's stamp; null before parsing. */
  private String parsedStamp;
  private boolean editing;

  public PsiFileImpl(FileViewProvider viewProvider) {
    this(new IFileElementType(viewProvider.getBaseLanguage()), viewProvider);
  }

  public PsiFileImpl(IElementType elementType, FileViewProvider viewProvider) {
    super(elementType);
    this.viewProvider = viewProvider;
  }

  // ---- parsing

  /** Builds the tree for the text; this one makes a single text leaf, languages override it. */
  protected void parseContent(String text) {
    if (!text.isEmpty()) rawAddChild(new LeafPsiElement(com.intellij.psi.TokenType.PLAIN_TEXT, text));
  }

  private String currentStamp() {
    VirtualFile file = viewProvider.getVirtualFile();
    Document document = FileDocumentManager.getInstance().getCachedDocument(file);
    if (document != null) return "document " + System.identityHashCode(document) + ":" + document.getModificationStamp();
    if (file instanceof LightVirtualFile light) return "memory " + light.getModificationStamp();
    return "disk " + file.getModificationStamp() + ":" + file.getLength();
  }

  private synchronized void ensureParsed() {
    if (parsedStamp == null) parse(currentStamp());
  }

  /** Parses the text; the nodes of an earlier tree that the change left alone stay, with their offsets moved. */
  private void parse(String stamp) {
    parsedStamp = stamp;
    List<PsiTreeNode> old = super.childNodes();
    rawRemoveAllChildren();
    parseContent(viewProvider.getContents().toString());
    mergeChildren(old, super.childNodes());
  }

  /** Parses the file again when its text changed since the tree was built. */
  public synchronized void reparseIfChanged() {
    if (parsedStamp == null) {
      ensureParsed();
      return;
    }
    String stamp = currentStamp();
    if (stamp.equals(parsedStamp)) return;
    // The same text read through another source (a document opened for the file): the tree stays, its elements stay in the file.
    if (viewProvider.getContents().toString().equals(getText())) {
      parsedStamp = stamp;
      return;
    }
    PsiManager manager = getManager();
    if (manager instanceof PsiManagerImpl impl) impl.beforeChange(this);
    parse(stamp);
    if (manager instanceof PsiManagerImpl impl) impl.afterChange(this);
  }

  @Override
  public List<PsiTreeNode> childNodes() {
    ensureParsed();
    return super.childNodes();
  }

  /** After an edit of the tree: the file's document (or in-memory content) gets the tree's text. */
  public synchronized void treeEdited() {
    if (editing) return;
    editing = true;
    try {
      PsiManager manager = getManager();
      String text = getText();
      VirtualFile file = viewProvider.getVirtualFile();
      Document document = viewProvider.isPhysical() || FileDocumentManager.getInstance().getCachedDocument(file) != null
                          ? FileDocumentManager.getInstance().getDocument(file) : null;
      if (document != null) {
        if (!document.getText().equals(text)) document.setText(text);
      }
      else if (file instanceof LightVirtualFile light) {
        light.setContent(this, text, false);
      }
      parsedStamp = currentStamp();
      if (manager instanceof PsiManagerImpl impl) impl.afterChange(this);
    }
    finally {
      editing = false;
    }
  }

  /** Replaces the whole text of the file (through its document or in-memory content) and parses it again. */
  public synchronized void replaceText(String text) {
    VirtualFile file = viewProvider.getVirtualFile();
    Document document = viewProvider.isPhysical() || FileDocumentManager.getInstance().getCachedDocument(file) != null
                        ? FileDocumentManager.getInstance().getDocument(file) : null;
    if (document != null) document.setText(text);
    else if (file instanceof LightVirtualFile light) light.setContent(this, text, false);
    reparseIfChanged();
  }

  private IElementType contentElementType;

  /** The element type the content of this file stands for (for a template-data file inside another language). */
  public IElementType getContentElementType() {
    return contentElementType;
  }

  public void setContentElementType(IElementType contentElementType) {
    this.contentElementType = contentElementType;
  }

  // ---- file properties

  @Override
  public FileViewProvider getViewProvider() {
    return viewProvider;
  }

  @Override
  public Language getLanguage() {
    Language language = getElementType().getLanguage();
    return language != Language.ANY ? language : viewProvider.getBaseLanguage();
  }

  @Override
  public PsiManager getManager() {
    return viewProvider.getManager();
  }

  @Override
  public com.intellij.openapi.project.Project getProject() {
    return getManager().getProject();
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  /** The file in the file system; null for a file made from text. */
  @Override
  public VirtualFile getVirtualFile() {
    return viewProvider.isPhysical() ? viewProvider.getVirtualFile() : null;
  }

  @Override
  public String getName() {
    return viewProvider.getVirtualFile().getName();
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public PsiDirectory getContainingDirectory() {
    VirtualFile file = getVirtualFile();
    VirtualFile parent = file == null ? null : file.getParent();
    return parent == null ? null : getManager().findDirectory(parent);
  }

  @Override
  public PsiDirectory getParent() {
    return getContainingDirectory();
  }

  @Override
  public PsiElement getNextSibling() {
    return null;
  }

  @Override
  public PsiElement getPrevSibling() {
    return null;
  }

  @Override
  public long getModificationStamp() {
    return viewProvider.getModificationStamp();
  }

  @Override
  public PsiFile getOriginalFile() {
    return originalFile == null ? this : originalFile;
  }

  public void setOriginalFile(PsiFile originalFile) {
    this.originalFile = originalFile.getOriginalFile();
  }

  @Override
  public FileType getFileType() {
    return viewProvider.getFileType();
  }

  @Override
  public PsiFile[] getPsiRoots() {
    return new PsiFile[]{this};
  }

  @Override
  public boolean isValid() {
    VirtualFile file = viewProvider.getVirtualFile();
    return !viewProvider.isPhysical() || file.isValid();
  }

  @Override
  public boolean isWritable() {
    return viewProvider.getVirtualFile().isWritable();
  }

  @Override
  public boolean isPhysical() {
    return viewProvider.isPhysical();
  }

  @Override
  public int getStartOffsetInParent() {
    return 0;
  }

  @Override
  public int getStartOffset() {
    return 0;
  }

  /** A copy is a new file made from this file's text, remembering this file as its original. */
  @Override
  public PsiElement copy() {
    PsiFile copy = PsiFileFactory.getInstance(getProject()).createFileFromText(getName(), getLanguage(), getText(), false, false);
    if (copy instanceof PsiFileImpl impl) impl.setOriginalFile(this);
    return copy;
  }

  @Override
  public PsiTreeNode copyNode() {
    return (PsiTreeNode)copy();
  }

  @Override
  public void delete() {
    VirtualFile file = getVirtualFile();
    if (file == null) throw new UnsupportedOperationException("Cannot delete a file made from text");
    try {
      file.delete(this);
    }
    catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + getName();
  }
}
