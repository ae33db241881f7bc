package com.intellij.writerside.editor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stardust.StartSession;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the host asks the plug-in's editor extensions, as a user sees it: path references in Markdown links, the
 * Markdown highlighter and TODO scan, tab icons (a folder's too), the idle survey, injected languages, the spell checker's dictionary and tag names in text,
 * the grammar checkers, and the topic schema in a Markdown topic's HTML.
 */
public class EditorHostJobsTest {
  private static StartSession s;

  @BeforeClass
  public static void open() {
    s = StartSession.open("jhost-docs");
  }

  @AfterClass
  public static void close() {
    s.close();
  }

  @Test
  public void pathReferenceStopsAtVariables() {
    assertTrue(s.command("goto Writerside/topics/edit.md 20").contains("reference -> pic.png"));
    // A link with a variable holds no path for the host (MarkdownPathReferenceBlocker).
    assertTrue(s.command("goto Writerside/topics/edit.md 50").contains("0 target(s)"));
  }

  @Test
  public void markdownHighlighterAndTodoIndexer() {
    String highlight = s.command("highlight Writerside/topics/edit.md");
    assertTrue(highlight, highlight.contains("highlighter TopicMarkdownEditorHighlighter"));
    assertTrue(highlight, highlight.contains("HTML_BLOCK_CONTENT '<tip>A tip.</tip>' layer HtmlFileHighlighter"));
    assertTrue(highlight, highlight.contains(" XML_NAME 'tip'"));
    String todo = s.command("todo Writerside/topics/edit.md");
    assertTrue(todo, todo.contains("5:6 TODO: name the sample"));
    assertTrue(todo, todo.contains("1 TODO item(s) (TopicMarkdownTodoIndexer)"));
  }

  @Test
  public void tabIconsComeFromIconProviders() {
    s.command("intentions Writerside/topics/lib.topic 0");
    String tabs = s.command("tabs");
    assertTrue(tabs, tabs.contains("lib.topic (Text, icon icons/snippetLibrary.svg)"));
    assertTrue(tabs, tabs.contains("icon AllIcons.General.Information)"));
  }

  @Test
  public void aFolderOpensNoTabButShowsItsIcon() {
    String tabs = s.command("tabs Writerside");
    assertTrue(tabs, tabs.contains("No editor opens for Writerside: it is a folder (icon /icons/helpModule.svg)."));
    assertFalse(tabs, tabs.contains("Tab 'Writerside'"));
  }

  @Test
  public void idleSurveyPastItsLastDay() {
    assertTrue(s.command("idle").contains("(WritersideFeedbackSurvey): not offered, its last day of feedback collection, 2025-04-01, has passed."));
  }

  @Test
  public void codeBlockAndFenceInjections() {
    assertTrue(s.command("inspect Writerside/topics/code.topic").contains("injection XML (388,415)"));
    // "markup" is no language id: the fence language provider names HTML for it.
    assertTrue(s.command("inspect Writerside/topics/edit.md").contains("injection HTML (141,152)"));
  }

  @Test
  public void codeBlockFallsBackToAnInstalledTextMateBundle() throws IOException {
    assertFalse(s.command("inspect Writerside/topics/code.topic").contains("injection textmate"));
    // A grammar whose file types name the block's language.
    installTextMateBundle("kotlin.tmLanguage.json");
    String out = s.command("inspect Writerside/topics/code.topic");
    assertTrue(out, out.contains("injection textmate (kotlin) (459,472)"));
  }

  @Test
  public void fenceFallsBackToAnInstalledTextMateBundle() throws IOException {
    installTextMateBundle("rust.tmLanguage.json");
    String out = s.command("inspect Writerside/topics/edit.md");
    assertTrue(out, out.contains("injection textmate (rust) (199,211)"));
  }

  /** Adds a grammar of the test resources to the settings folder's TextMate bundles, as a user does in the settings. */
  private void installTextMateBundle(String name) throws IOException {
    Path bundles = Files.createDirectories(Path.of(System.getProperty("stub.config.dir"), "textmate"));
    try (InputStream grammar = getClass().getResourceAsStream("/textmate/" + name)) {
      Files.copy(grammar, bundles.resolve(name));
    }
  }

  @Test
  public void xmlInMarkdownTopicsHasTheTopicSchema() {
    String md = "Writerside/topics/edit.md";
    String names = s.command("complete " + md + " 220");
    assertTrue(names, names.contains("prefix 'no'\nno-index\nnote\n"));
    String attributes = s.command("complete " + md + " 172");
    assertTrue(attributes, attributes.contains("\nexpand\n") && !attributes.contains("\nid\n"));
    String doc = s.command("doc " + md + " 160");
    assertTrue(doc, doc.startsWith("hover: Element note of topic.v2.xsd; attributes: collapse-label, element-id, expand,"));
    assertTrue(s.command("goto " + md + " 160").startsWith("declaration -> topic.v2.xsd ["));
    // A closing tag on its own line is lexed as an end tag.
    assertTrue(s.command("highlight " + md).contains("'</note>' layer HtmlFileHighlighter\n  [182..184] XML_END_TAG_START '</'\n"));
  }

  @Test
  public void spellCheckerKnowsThePluginDictionary() {
    String out = s.command("inspect Writerside/topics/code.topic");
    assertTrue(out, out.contains("typo (350,355) 6:29 Typo: In word 'titel'"));
    assertFalse(out, out.contains("'deflist'"));
  }

  @Test
  public void grammarCheckersMarkTheTextsOfTheTextExtractor() {
    String out = s.command("inspect Writerside/topics/code.topic");
    assertTrue(out, out.contains(") 10:8 The singular demonstrative pronoun 'this' does not agree with the plural verb 'are'."));
  }

  @Test
  public void tagNamesInTopicText() {
    // In a topic's text the enabler lets a word complete to tag names without a '<'.
    String out = s.command("complete Writerside/topics/code.topic 338");
    assertTrue(out, out.contains("prefix 'defl'\ndeflist\n1 variant(s)"));
    // Chosen, the name goes in as a tag: its '<' first, then the tag's own insert handler.
    out = s.command("complete Writerside/topics/code.topic 504 deflist");
    assertTrue(out, out.contains("<p>Terms: <deflist><def title=\"\"></def></deflist></p>"));
  }
}
