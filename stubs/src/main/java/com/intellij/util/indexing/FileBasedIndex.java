// Stand-in for the host platform's FileBasedIndex: answers index queries by running the plug-in's own indexers
// (<fileBasedIndex> registrations) over the files of the project that the index's input filter and the scope accept.
package com.intellij.util.indexing;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import host.Extensions;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class FileBasedIndex {
  private static final FileBasedIndex INSTANCE = new FileBasedIndex();

  /** Receives the value an index keeps for a key in one file; false stops the search. */
  @FunctionalInterface
  public interface ValueProcessor<V> {
    boolean process(VirtualFile file, V value);
  }

  /** Tells the files an index reads. */
  @FunctionalInterface
  public interface InputFilter {
    boolean acceptInput(VirtualFile file);
  }

  public static FileBasedIndex getInstance() {
    return INSTANCE;
  }

  @SuppressWarnings("unchecked")
  private static <K, V> FileBasedIndexExtension<K, V> extension(ID<K, V> id) {
    for (Object candidate : Extensions.instances("com.intellij.fileBasedIndex")) {
      if (candidate instanceof FileBasedIndexExtension<?, ?> extension && extension.getName().getName().equals(id.getName())) {
        return (FileBasedIndexExtension<K, V>)extension;
      }
    }
    throw new IllegalArgumentException("No index registered as " + id);
  }

  /** Calls the processor with the value for the key in each file (only {@code inFile} when given) of the scope. */
  public <K, V> boolean processValues(ID<K, V> indexId, K dataKey, VirtualFile inFile, ValueProcessor<? super V> processor,
                                      GlobalSearchScope filter) {
    FileBasedIndexExtension<K, V> extension = extension(indexId);
    Project project = projectOf(filter);
    if (project == null) return true;
    for (VirtualFile file : inFile != null ? List.of(inFile) : files(project, extension, filter)) {
      Map<K, V> data = extension.getIndexer().map(new Content(file, project));
      if (data != null && data.containsKey(dataKey) && !processor.process(file, data.get(dataKey))) return false;
    }
    return true;
  }

  public <K, V> List<V> getValues(ID<K, V> indexId, K dataKey, GlobalSearchScope filter) {
    List<V> result = new ArrayList<>();
    processValues(indexId, dataKey, null, (file, value) -> result.add(value), filter);
    return result;
  }

  public <K, V> Collection<VirtualFile> getContainingFiles(ID<K, V> indexId, K dataKey, GlobalSearchScope filter) {
    List<VirtualFile> result = new ArrayList<>();
    processValues(indexId, dataKey, null, (file, value) -> result.add(file), filter);
    return result;
  }

  private static Project projectOf(GlobalSearchScope scope) {
    if (scope != null && scope.getProject() != null) return scope.getProject();
    Project[] open = ProjectManager.getInstance().getOpenProjects();
    return open.length == 0 ? null : open[0];
  }

  /** The files under the project folder that the index reads and the scope holds (hidden folders left out). */
  private static List<VirtualFile> files(Project project, FileBasedIndexExtension<?, ?> extension, GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    String basePath = project.getBasePath();
    VirtualFile root = basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
    if (root == null) return result;
    InputFilter inputFilter = extension.getInputFilter();
    VfsUtilCore.visitChildrenRecursively(root, new VirtualFileVisitor<Void>(VirtualFileVisitor.NO_FOLLOW_SYMLINKS) {
      @Override
      public boolean visitFile(VirtualFile file) {
        if (file.isDirectory()) return file.equals(root) || !file.getName().startsWith(".");
        if (inputFilter.acceptInput(file) && (scope == null || scope.contains(file))) result.add(file);
        return true;
      }
    });
    return result;
  }

  /** A file's content for an indexer: its document's text when it has one. */
  private static final class Content implements FileContent {
    private final VirtualFile file;
    private final Project project;

    Content(VirtualFile file, Project project) {
      this.file = file;
      this.project = project;
    }

    @Override
    public VirtualFile getFile() {
      return file;
    }

    @Override
    public String getFileName() {
      return file.getName();
    }

    @Override
    public FileType getFileType() {
      return file.getFileType();
    }

    @Override
    public byte[] getContent() {
      try {
        return file.contentsToByteArray();
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }

    @Override
    public CharSequence getContentAsText() {
      Document document = FileDocumentManager.getInstance().getCachedDocument(file);
      return document != null ? document.getText() : new String(getContent(), file.getCharset());
    }

    @Override
    public Project getProject() {
      return project;
    }

    @Override
    public PsiFile getPsiFile() {
      return PsiManager.getInstance(project).findFile(file);
    }
  }
}
