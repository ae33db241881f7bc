package com.intellij.writerside.markdown;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertTrue;

/**
 * Markdown files in the editor: topics open in a plain text editor (the split editor is suppressed), other Markdown files in
 * the Markdown editor with preview, both without the floating toolbar; the Markdown plug-in's table-of-contents action is the
 * plug-in's in topics and the Markdown plug-in's own elsewhere.
 */
public class MarkdownEditorTest {
  @Test
  public void topicsOpenWithoutTheSplitEditorAndTheTocActionIsReplaced() {
    try (StartSession s = StartSession.open("jui-docs")) {
      assertTrue(s.command("tabs notes/setup.md").contains("setup.md (Markdown editor with preview, icon "));
      assertTrue(s.command("tabs Writerside/topics/intro.md").contains("intro.md (Text, icon "));

      s.command("action Markdown.GenerateTableOfContents notes/setup.md 0");
      assertTrue(s.text("notes/setup.md"), s.text("notes/setup.md").startsWith("- [Setup](#setup)\n# Setup"));
      s.command("action Markdown.GenerateTableOfContents Writerside/topics/intro.md 0");
      assertTrue(s.text("Writerside/topics/intro.md"), s.text("Writerside/topics/intro.md").startsWith("<show-structure"));
    }
  }
}
