package com.intellij.writerside.folding;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertTrue;

/**
 * The fold regions a topic gets in the editor: prolog, topic tag, include, plain XML tags; the settings that collapse them;
 * collapsing the content the current instance excludes.
 */
public class TopicFoldingTest {
  private static StartSession s;

  @BeforeClass
  public static void open() {
    s = StartSession.open("jnav-docs");
  }

  @AfterClass
  public static void close() {
    s.close();
  }

  @Test
  public void topicFoldsPrologTopicTagIncludeAndTags() {
    String out = s.command("fold Writerside/topics/guide.topic");
    assertTrue(out, out.contains("(0,131) '⚙' collapsed (TopicSchemaElementFoldingBuilder)"));
    assertTrue(out, out.contains("(131,323) '\"Guide\"' collapsed (TopicOpenElementFoldingBuilder)"));
    assertTrue(out, out.contains("(601,609) '-' collapsed (TopicCloseElementFoldingBuilder)"));
    // The include shows the first words of the included element.
    assertTrue(out, out.contains("(540,585) '↘Read the guide with Rocket.' collapsed (IncludeElementFoldingBuilder)"));
    assertTrue(out, out.contains("(329,600) '<chapter...>' (TopicXmlFoldingBuilder)"));
    assertTrue(out, out.contains("6 fold region(s)"));
    // A Markdown topic is no XML: none of the builders folds it.
    assertTrue(s.command("fold Writerside/topics/notes.md").contains("0 fold region(s)"));
    // The folding settings page shows the plug-in's options; unchecking one leaves the prolog expanded.
    assertTrue(s.command("settings Code Folding").contains("Dialog 'Code Folding'"));
    s.command("press XML prolog");
    assertTrue(s.command("press OK").contains("Applied: WrsCodeFoldingOptionsProvider"));
    assertTrue(s.command("fold Writerside/topics/guide.topic").contains("(0,131) '⚙' (TopicSchemaElementFoldingBuilder)"));
  }

  @Test
  public void collapsingFoldsTheChapterTheInstanceExcludes() {
    // The editor that opens for the action marks the excluded content (its annotators run); the open editor's regions show the fold.
    s.command("action Writerside.Content.Collapse Writerside/topics/web.topic 0");
    String out = s.command("fold Writerside/topics/web.topic");
    assertTrue(out, out.contains("(324,422) '<chapter...>' collapsed (TopicXmlFoldingBuilder)"));
    assertTrue(out, out.contains("(427,505) '<chapter...>' (TopicXmlFoldingBuilder)"));
    assertTrue(out, out.contains("6 fold region(s) in the open editor"));
    // Expanding the included content leaves the excluded chapter folded.
    s.command("action Writerside.Content.Expand Writerside/topics/web.topic 0");
    out = s.command("fold Writerside/topics/web.topic");
    assertTrue(out, out.contains("(324,422) '<chapter...>' collapsed (TopicXmlFoldingBuilder)"));
    assertTrue(out, out.contains("(427,505) '<chapter...>' (TopicXmlFoldingBuilder)"));
  }
}
