/*
 * Opens a session over "nav-docs", invokes an intention at an offset found in the topic's text on
 * disk, reads the chooser with "dialog", and finishes the intention by selecting an entry. The
 * result is then checked by reading the files on disk.
 */
package com.intellij.writerside.intentions;

import org.junit.Test;
import stardust.StartSession;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The intentions that end in a chooser popup: the user's pick there finishes them. */
public class PopupIntentionsTest {
  private static final String START = "Writerside/topics/start.topic";

  @Test
  public void elementMovedToAChosenTopicAndShortcutKeyLookedUp() throws IOException {
    try (StartSession s = StartSession.open("nav-docs")) {
      Path topics = s.folder().resolve("Writerside/topics");
      // Adding 2 puts the caret past "<c", inside the chapter's tag name.
      int chapter = Files.readString(topics.resolve("start.topic")).indexOf("<chapter") + 2;
      String out = s.command("intention " + START + " " + chapter + " Move the element to another topic");
      assertTrue(out, out.startsWith("Invoked: Move the element to another topic"));
      String popup = s.command("dialog");
      // The popup offers the other topics but not the topic the element comes from.
      assertTrue(popup, popup.contains("Other other.topic") && popup.contains("Notes notes.md") && !popup.contains("Start start.topic"));
      out = s.command("select Other other.topic");
      assertTrue(out, out.contains("Chosen 'Other other.topic'."));
      assertFalse(Files.readString(topics.resolve("start.topic")).contains("<chapter"));
      String other = Files.readString(topics.resolve("other.topic"));
      // The moved chapter is placed before other.topic's existing paragraph.
      assertTrue(other, other.contains("<chapter title=\"Move me\" id=\"move-me\">\n        <p>Moving text.</p>\n    </chapter><p>Other text.</p>"));

      // The offset is found again because the move changed start.topic's text.
      int key = Files.readString(topics.resolve("start.topic")).indexOf("key=") + 2;
      s.command("intention " + START + " " + key + " Look up a shortcut by keystroke");
      // The pick is what writes the chosen action's id into the shortcut's key attribute.
      out = s.command("select Ctrl+V ($Paste)");
      assertTrue(out, out.contains("Chosen 'Ctrl+V ($Paste)'."));
      assertTrue(Files.readString(topics.resolve("start.topic")).contains("<shortcut key=\"$Paste\"/>"));
    }
  }
}
