// Stand-in for the host platform's VirtualFilePointerManager: creates pointers that follow a file by its URL.
package com.intellij.openapi.vfs.pointers;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

public class VirtualFilePointerManager {
  private static final VirtualFilePointerManager INSTANCE = new VirtualFilePointerManager();

  public static VirtualFilePointerManager getInstance() {
    return INSTANCE;
  }

  public VirtualFilePointer create(VirtualFile file, Disposable parent, VirtualFilePointerListener listener) {
    VirtualFile inMemory = file.isInLocalFileSystem() ? null : file;
    return new UrlPointer(file.getUrl(), inMemory);
  }

  public VirtualFilePointer create(String url, Disposable parent, VirtualFilePointerListener listener) {
    return new UrlPointer(url, null);
  }

  /** A file outside the local file system (in memory) is held directly; a local one is found by its URL. */
  private record UrlPointer(String url, VirtualFile inMemory) implements VirtualFilePointer {
    @Override
    public VirtualFile getFile() {
      if (inMemory != null) return inMemory.isValid() ? inMemory : null;
      return VirtualFileManager.getInstance().findFileByUrl(url);
    }

    @Override
    public String getUrl() {
      return url;
    }

    @Override
    public String getFileName() {
      return url.substring(url.lastIndexOf('/') + 1);
    }

    @Override
    public String getPresentableUrl() {
      return url.startsWith("file://") ? url.substring("file://".length()) : url;
    }

    @Override
    public boolean isValid() {
      return getFile() != null;
    }
  }
}
