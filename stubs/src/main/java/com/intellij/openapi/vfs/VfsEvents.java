// Part of the stand-in for the host platform's file system layer: reports file changes to the bulk listeners on the
// application's message bus and to the VirtualFileListeners added to the LocalFileSystem.
package com.intellij.openapi.vfs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class VfsEvents {
  private static final List<VirtualFileListener> listeners = new CopyOnWriteArrayList<>();

  private VfsEvents() {
  }

  static void addListener(VirtualFileListener listener) {
    listeners.add(listener);
  }

  static void removeListener(VirtualFileListener listener) {
    listeners.remove(listener);
  }

  static void fire(VFileEvent event) {
    fireBefore(event);
    fireAfter(event);
  }

  static void fireBefore(VFileEvent event) {
    // Each call gives the bulk listeners a one-event list, where the platform may deliver many
    // events in one batch.
    ApplicationManager.getApplication().getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES).before(List.of(event));
    for (VirtualFileListener listener : listeners) {
      if (event instanceof VFileDeleteEvent) {
        listener.beforeFileDeletion(new VirtualFileEvent(event.getRequestor(), event.getFile(), event.getFile().getParent()));
      }
      else if (event instanceof VFilePropertyChangeEvent change) {
        listener.beforePropertyChange(new VirtualFilePropertyEvent(event.getRequestor(), event.getFile(), change.getPropertyName(),
                                                                   change.getOldValue(), change.getNewValue()));
      }
      else if (event instanceof VFileMoveEvent move) {
        listener.beforeFileMovement(new VirtualFileMoveEvent(event.getRequestor(), event.getFile(), move.getOldParent(), move.getNewParent()));
      }
      else if (event instanceof VFileContentChangeEvent) {
        listener.beforeContentsChange(new VirtualFileEvent(event.getRequestor(), event.getFile(), event.getFile().getParent()));
      }
    }
  }

  static void fireAfter(VFileEvent event) {
    ApplicationManager.getApplication().getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES).after(List.of(event));
    for (VirtualFileListener listener : listeners) {
      if (event instanceof VFileDeleteEvent) {
        listener.fileDeleted(new VirtualFileEvent(event.getRequestor(), event.getFile(), event.getFile().getParent()));
      }
      else if (event instanceof VFileCreateEvent create) {
        VirtualFile file = create.getFile();
        if (file != null) listener.fileCreated(new VirtualFileEvent(event.getRequestor(), file, create.getParent()));
      }
      else if (event instanceof VFilePropertyChangeEvent change) {
        listener.propertyChanged(new VirtualFilePropertyEvent(event.getRequestor(), event.getFile(), change.getPropertyName(),
                                                              change.getOldValue(), change.getNewValue()));
      }
      else if (event instanceof VFileMoveEvent move) {
        listener.fileMoved(new VirtualFileMoveEvent(event.getRequestor(), event.getFile(), move.getOldParent(), move.getNewParent()));
      }
      else if (event instanceof VFileContentChangeEvent) {
        listener.contentsChanged(new VirtualFileEvent(event.getRequestor(), event.getFile(), event.getFile().getParent()));
      }
    }
  }
}
