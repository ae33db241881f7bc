package com.intellij.writerside.actions.linemarkers;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertEquals;

/** The gutter icon that leads from a topic in the tree to its table-of-contents entries. */
public class TopicToTocMarkerTest {
  @Test
  public void topicsInTheTreeGetAMarkerOnTheirRoot() {
    try (StartSession s = StartSession.open("jnav-docs")) {
      assertEquals("[131..132] 3:1 Go to the table of contents\n1 line marker(s)\n", s.command("markers Writerside/topics/guide.topic"));
      assertEquals("[0..1] 1:1 Go to the table of contents\n1 line marker(s)\n", s.command("markers Writerside/topics/notes.md"));
    }
  }
}
