// Stand-in for the host platform's ReadOnlyModificationException: an edit of a read-only document was refused.
package com.intellij.openapi.editor;

public class ReadOnlyModificationException extends RuntimeException {
  private final Document document;

  public ReadOnlyModificationException(Document document, String message) {
    super(message);
    this.document = document;
  }

  public Document getDocument() {
    return document;
  }
}
