// Stand-in for the host platform's DiffContent: one side of a diff.
package com.intellij.diff.contents;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolder;

public interface DiffContent extends UserDataHolder {
  FileType getContentType();
}
