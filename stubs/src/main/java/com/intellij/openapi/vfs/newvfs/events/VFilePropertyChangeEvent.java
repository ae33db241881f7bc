// Stand-in for the host platform's VFilePropertyChangeEvent: a property of a file (its name) changes.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFilePropertyChangeEvent extends VFileEvent {
  private final VirtualFile file;
  private final String propertyName;
  private final Object oldValue;
  private final Object newValue;
  private final String oldPath;

  public VFilePropertyChangeEvent(Object requestor, VirtualFile file, String propertyName, Object oldValue, Object newValue,
                                  boolean fromRefresh) {
    super(requestor, fromRefresh);
    this.file = file;
    this.propertyName = propertyName;
    this.oldValue = oldValue;
    this.newValue = newValue;
    this.oldPath = file.getPath();
  }

  public String getPropertyName() {
    return propertyName;
  }

  public Object getOldValue() {
    return oldValue;
  }

  public Object getNewValue() {
    return newValue;
  }

  public String getOldPath() {
    return oldPath;
  }

  public String getNewPath() {
    if (!VirtualFile.PROP_NAME.equals(propertyName)) return oldPath;
    int slash = oldPath.lastIndexOf('/');
    return oldPath.substring(0, slash + 1) + newValue;
  }

  @Override
  public String getPath() {
    return oldPath;
  }

  @Override
  public VirtualFile getFile() {
    return file;
  }

  /**
   * Shows only the property name and old path; the platform's text is a bracketed VfsEvent form
   * that also gives the values.
   */
  @Override
  public String toString() {
    return "property " + propertyName + " changed: " + oldPath;
  }
}
