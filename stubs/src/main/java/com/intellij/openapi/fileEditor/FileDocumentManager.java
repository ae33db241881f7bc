// Stand-in for the host platform's FileDocumentManager: one Document per text file, loaded from the file and saved
// back to it on request.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();
  private static final Key<VirtualFile> FILE_KEY = Key.create("document's file");
  private static final Key<Long> SAVED_STAMP_KEY = Key.create("document's stamp when last loaded or saved");

  private final Map<VirtualFile, Document> documents = new ConcurrentHashMap<>();

  public static FileDocumentManager getInstance() {
    return INSTANCE;
  }

  /** The document of a text file (created from its content on first request); null for folders and binary files. */
  public Document getDocument(VirtualFile file) {
    if (file == null || file.isDirectory() || file.getFileType().isBinary()) return null;
    return documents.computeIfAbsent(file, f -> {
      DocumentImpl document = new DocumentImpl(load(f));
      document.putUserData(FILE_KEY, f);
      document.putUserData(SAVED_STAMP_KEY, document.getModificationStamp());
      return document;
    });
  }

  private static String load(VirtualFile file) {
    if (file instanceof LightVirtualFile light) return light.getContent().toString();
    try {
      return new String(file.contentsToByteArray(), file.getCharset());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public Document getCachedDocument(VirtualFile file) {
    return file == null ? null : documents.get(file);
  }

  public VirtualFile getFile(Document document) {
    return document.getUserData(FILE_KEY);
  }

  public boolean isDocumentUnsaved(Document document) {
    Long saved = document.getUserData(SAVED_STAMP_KEY);
    return saved != null && saved != document.getModificationStamp();
  }

  public boolean isFileModified(VirtualFile file) {
    Document document = getCachedDocument(file);
    return document != null && isDocumentUnsaved(document);
  }

  public Document[] getUnsavedDocuments() {
    List<Document> result = new ArrayList<>();
    for (Document document : documents.values()) {
      if (isDocumentUnsaved(document)) result.add(document);
    }
    return result.toArray(new Document[0]);
  }

  /** Writes the document's text to its file when it changed since it was loaded or saved. */
  public void saveDocument(Document document) {
    VirtualFile file = getFile(document);
    if (file == null || !isDocumentUnsaved(document)) return;
    // The stamp is stored before the write fires its VFS events, so a save a listener starts finds nothing left to write.
    Long before = document.getUserData(SAVED_STAMP_KEY);
    document.putUserData(SAVED_STAMP_KEY, document.getModificationStamp());
    try {
      file.setBinaryContent(document.getText().getBytes(file.getCharset()));
    }
    catch (IOException e) {
      document.putUserData(SAVED_STAMP_KEY, before);
      throw new UncheckedIOException(e);
    }
  }

  public void saveAllDocuments() {
    for (Document document : documents.values()) saveDocument(document);
  }

  /** Reads the file's content into its document again, dropping unsaved changes. */
  public void reloadFromDisk(Document document) {
    VirtualFile file = getFile(document);
    if (file == null) return;
    document.setText(load(file));
    document.putUserData(SAVED_STAMP_KEY, document.getModificationStamp());
  }
}
