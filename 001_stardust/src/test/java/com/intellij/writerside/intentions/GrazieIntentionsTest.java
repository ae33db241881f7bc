package com.intellij.writerside.intentions;

import com.intellij.openapi.editor.EditorFactory;
import org.junit.Test;
import stardust.CapturedStderr;
import stardust.StartSession;

import static com.intellij.writerside.intentions.JintentDocs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The AI intentions: offered in a topic, and with the cloud not available here they end in their "no result" path. */
public class GrazieIntentionsTest {
  @Test
  public void offeredAndAnsweredAsNotAvailable() {
    try (StartSession s = StartSession.open("jintent-docs")) {
      int offset = at(s, GUIDE, "Start here", 1);
      String listed = s.command("intentions " + GUIDE + " " + offset);
      String before = s.text(GUIDE);
      for (String name : new String[]{"Rephrase with AI", "Review grammar with AI", "Translate with AI", "Generate a link summary with AI", "Generate a TL;DR with AI"}) {
        assertTrue(listed, listed.contains(name));
        try (CapturedStderr shown = new CapturedStderr()) {
          String out = s.command("intention " + GUIDE + " " + offset + " " + name);
          assertTrue(out, out.startsWith("Invoked: " + name));
          assertEquals(before, s.text(GUIDE));
          // The rewriting ones ask the cloud and show its "no result" hint; the summaries first offer their choices in a popup.
          if (!name.startsWith("Generate")) assertTrue(shown.text(), shown.text().contains("[error hint]"));
        }
      }
      // A summary action releases the editor it opens on the target file, whatever the request ends in.
      int editors = EditorFactory.getInstance().getAllEditors().length;
      try (CapturedStderr shown = new CapturedStderr()) {
        s.command("action Writerside.Editor.GrazieTldrTopicAction " + GUIDE + " " + offset);
        assertTrue(shown.text(), shown.text().contains("[error hint]"));
      }
      assertEquals(editors, EditorFactory.getInstance().getAllEditors().length);
    }
  }
}
