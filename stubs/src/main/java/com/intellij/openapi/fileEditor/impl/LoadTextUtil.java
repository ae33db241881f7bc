// Stand-in for the host platform's LoadTextUtil: a file's text with line separators made "\n".
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class LoadTextUtil {
  private LoadTextUtil() {
  }

  public static CharSequence loadText(VirtualFile file) {
    try {
      return new String(file.contentsToByteArray(), file.getCharset()).replace("\r\n", "\n").replace('\r', '\n');
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
