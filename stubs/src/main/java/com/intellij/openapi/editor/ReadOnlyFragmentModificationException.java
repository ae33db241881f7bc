// Stand-in for the host platform's ReadOnlyFragmentModificationException: an edit of a guarded range was refused.
package com.intellij.openapi.editor;

public class ReadOnlyFragmentModificationException extends RuntimeException {
  public ReadOnlyFragmentModificationException(String message) {
    super(message);
  }
}
