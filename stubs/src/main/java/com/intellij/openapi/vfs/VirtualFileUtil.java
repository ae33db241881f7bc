// Stand-in for the host platform's VirtualFileUtil: helpers that read files and find their PSI (Kotlin callers also
// use them as extensions, declared in VirtualFileExtensions.kt).
package com.intellij.openapi.vfs;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

public final class VirtualFileUtil {
  private VirtualFileUtil() {
  }

  /** The file's text: the text of its open document when it has one, else its content on disk. */
  public static String readText(VirtualFile file) {
    Document document = FileDocumentManager.getInstance().getCachedDocument(file);
    if (document != null) return document.getText();
    try {
      return new String(file.contentsToByteArray(), file.getCharset());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static boolean isFile(VirtualFile file) {
    return file.isValid() && !file.isDirectory();
  }

  /** The file at a '/'-separated path below the folder, or null. */
  public static VirtualFile findFile(VirtualFile folder, String relativePath) {
    VirtualFile file = folder.findFileByRelativePath(relativePath);
    return file != null && !file.isDirectory() ? file : null;
  }

  public static PsiFile findPsiFile(VirtualFile file, Project project) {
    return PsiManager.getInstance(project).findFile(file);
  }

  public static Document findDocument(VirtualFile file) {
    return FileDocumentManager.getInstance().getDocument(file);
  }

  public static Path toNioPathOrNull(VirtualFile file) {
    try {
      return file.isInLocalFileSystem() ? file.toNioPath() : null;
    }
    catch (UnsupportedOperationException e) {
      return null;
    }
  }

  /** The folder at a '/'-separated path below this one; missing folders on the way are created. */
  public static VirtualFile findOrCreateDirectory(VirtualFile folder, String relativePath) throws IOException {
    VirtualFile current = folder;
    for (String name : relativePath.replace('\\', '/').split("/")) {
      if (name.isEmpty() || name.equals(".")) continue;
      if (name.equals("..")) {
        current = current.getParent();
        if (current == null) throw new IOException("No folder above " + folder.getPath());
        continue;
      }
      VirtualFile child = current.findChild(name);
      if (child == null) child = current.createChildDirectory(null, name);
      else if (!child.isDirectory()) throw new IOException(child.getPath() + " is not a folder");
      current = child;
    }
    return current;
  }

  /** A path starting with '/' is taken from the root of this file's file system, any other path from this file. */
  public static VirtualFile resolveFromRootOrRelative(VirtualFile file, String path) {
    if (path.startsWith("/")) {
      VirtualFile root = file;
      while (root.getParent() != null) root = root.getParent();
      return root.findFileByRelativePath(path.substring(1));
    }
    return file.findFileByRelativePath(path);
  }
}
