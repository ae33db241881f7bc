/*
 * Test helper for the intention jobs: the place of a text in a file of the opened copy of the "jintent-docs" folder,
 * read afresh, as a user puts the caret there after earlier edits.
 */
package com.intellij.writerside.intentions;

import stardust.StartSession;

final class JintentDocs {
  static final String GUIDE = "Writerside/topics/guide.topic", BASICS = "Writerside/topics/basics.md", TREE = "Writerside/hi.tree";

  private JintentDocs() {
  }

  /** The offset {@code delta} characters into the first {@code marker} of the file. */
  static int at(StartSession s, String file, String marker, int delta) {
    int offset = s.text(file).indexOf(marker);
    if (offset < 0) throw new AssertionError("No '" + marker + "' in " + file + ":\n" + s.text(file));
    return offset + delta;
  }

  /** The selection START-END of the first {@code marker}. */
  static String selection(StartSession s, String file, String marker) {
    int offset = at(s, file, marker, 0);
    return offset + "-" + (offset + marker.length());
  }
}
