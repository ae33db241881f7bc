// Stand-in for the host platform's SaveAndSyncHandler: refreshes the files open in editors from disk.
package com.intellij.ide;

import com.intellij.openapi.vfs.VirtualFileManager;

public class SaveAndSyncHandler {
  private static final SaveAndSyncHandler INSTANCE = new SaveAndSyncHandler();

  public static SaveAndSyncHandler getInstance() {
    return INSTANCE;
  }

  public void refreshOpenFiles() {
    VirtualFileManager.getInstance().syncRefresh();
  }
}
