// Stand-in for the host platform's RangeMarker: a range of a document that moves with edits before it.
package com.intellij.openapi.editor;

public interface RangeMarker {
  Document getDocument();

  int getStartOffset();

  int getEndOffset();

  boolean isValid();

  void dispose();
}
