/*
 * Opens one session over a copy of "jintent-docs" for the whole class, so every edit made by one
 * test stays in the copy that later checks read. convert finds a marker in basics.md, checks that
 * the intention is listed at that caret, invokes it, and checks the XML that replaced the
 * Markdown. The whole-topic test turns notes.md into notes.topic and then checks that the tree and
 * the guide follow the new file name.
 */
package com.intellij.writerside.intentions;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stardust.StartSession;

import java.nio.file.Files;

import static com.intellij.writerside.intentions.JintentDocs.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Markdown to XML: the element conversions at the caret in basics.md, then the whole topic. */
public class MarkdownConversionIntentionsTest {
  /**
   * Set by open before any test runs and closed by close after the last one.
   */
  private static StartSession s;

  @BeforeClass
  public static void open() {
    s = StartSession.open("jintent-docs");
  }

  @AfterClass
  public static void close() {
    s.close();
  }

  private static void convert(String marker, String name, String expected) {
    // Delta 1 puts the caret one character inside the marker, for example after the "S" of "Some",
    // so it sits within the element to convert.
    int offset = at(s, BASICS, marker, 1);
    String listed = s.command("intentions " + BASICS + " " + offset);
    assertTrue(listed, listed.contains(name));
    String out = s.command("intention " + BASICS + " " + offset + " " + name);
    assertTrue(out, out.startsWith("Invoked: " + name));
    // Only containment is checked, so the text around the converted element may differ.
    assertTrue(s.text(BASICS), s.text(BASICS).contains(expected));
  }

  @Test
  public void elementsAtTheCaret() {
    convert("Some", "Convert the paragraph to XML", "<p>Some <em>text</em> here.</p>");
    convert("- one", "Convert the list to XML", "<list>\n<li>one</li>\n<li>two</li>\n</list>");
    convert("| A", "Convert the table to XML", "<table>\n<tr><td>A</td><td>B</td></tr>\n<tr><td>1</td><td>2</td></tr>\n</table>");
    convert("val x", "Convert the code block to XML", "<code-block lang=\"kotlin\">val x = 1</code-block>");
    convert("Guide](", "Convert the link to XML", "See <a href=\"guide.topic\">Guide</a>.");
    // selection gives "start-end", which the command accepts in place of a single offset.
    String selected = selection(s, BASICS, "Last *line*.");
    assertTrue(s.command("intentions " + BASICS + " " + selected).contains("Convert Markdown to XML"));
    // At a bare caret on the same line, with nothing selected, the selection-wide conversion is
    // not offered.
    assertFalse(s.command("intentions " + BASICS + " " + at(s, BASICS, "Last", 1)).contains("Convert Markdown to XML"));
    String out = s.command("intention " + BASICS + " " + selected + " Convert Markdown to XML");
    assertTrue(out, out.startsWith("Invoked: Convert Markdown to XML"));
    assertTrue(s.text(BASICS), s.text(BASICS).contains("\n<p>Last <em>line</em>.</p>\n"));
    // The editor's action converts the text selected for it.
    String converted = s.command("action stardust.actions.topics.ConvertMarkdownToXmlAction " + BASICS + " " + selection(s, BASICS, "By *action*."));
    // The action reports the file it changed rather than an "Invoked" line.
    assertTrue(converted, converted.contains("modified " + BASICS));
    assertTrue(s.text(BASICS), s.text(BASICS).contains("<p>By <em>action</em>.</p>"));
  }

  @Test
  public void wholeTopic() throws Exception {
    // Offset 3 is a caret inside notes.md. Both whole-topic intentions are invoked at this same
    // place.
    String listed = s.command("intentions Writerside/topics/notes.md 3");
    assertTrue(listed, listed.contains("Create an XML copy of the topic"));
    // The copy goes to a scratch file outside the project, leaving the topic as it is.
    String copied = s.command("intention Writerside/topics/notes.md 3 Create an XML copy of the topic");
    assertTrue(copied, copied.startsWith("Invoked: Create an XML copy of the topic"));
    // The copy leaves the Markdown topic on disk.
    assertTrue(Files.exists(s.folder().resolve("Writerside/topics/notes.md")));
    String out = s.command("intention Writerside/topics/notes.md 3 Convert the topic to XML");
    assertTrue(out, out.startsWith("Invoked: Convert the topic to XML"));
    // Converting replaces the file: notes.md is gone and notes.topic takes its place.
    assertFalse(Files.exists(s.folder().resolve("Writerside/topics/notes.md")));
    String topic = s.text("Writerside/topics/notes.topic");
    assertTrue(topic, topic.contains("id=\"notes\" title=\"Notes\"") && topic.contains("Plain notes."));
    // The tree entry and the guide's link now name notes.topic, not notes.md.
    assertTrue(s.text(TREE), s.text(TREE).contains("<toc-element topic=\"notes.topic\"/>"));
    assertTrue(s.text(GUIDE), s.text(GUIDE).contains("<a href=\"notes.topic\"/>"));
  }
}
