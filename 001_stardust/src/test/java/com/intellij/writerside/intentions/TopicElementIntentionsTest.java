/*
 * Shares one session over "jintent-docs" across all the tests, so every edit to guide.topic stays
 * for the tests that run after it. Each test finds its own markers with at. The helpers then list
 * the intentions at that caret (intentions), invoke one (apply), or check the current text (has).
 * Tests whose intention opens a dialog take the output of apply and answer the dialog with
 * "press".
 */
package com.intellij.writerside.intentions;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stardust.StartSession;

import static com.intellij.writerside.intentions.JintentDocs.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The topic editing intentions, listed at a place of guide.topic and applied there; each works on its own element. */
public class TopicElementIntentionsTest {
  /**
   * Set by open before the first test and closed by close after the last one.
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

  private static String intentions(String marker, int delta) {
    return s.command("intentions " + GUIDE + " " + at(s, GUIDE, marker, delta));
  }

  /**
   * Accepts either an "Invoked" reply or an open dialog. The output is returned so a caller can
   * answer the dialog, as listToProcedureTakesTheTitleBeforeIt does.
   */
  private static String apply(String marker, int delta, String name) {
    String out = s.command("intention " + GUIDE + " " + at(s, GUIDE, marker, delta) + " " + name);
    assertTrue(out, out.startsWith("Invoked: " + name) || out.contains("is open"));
    return out;
  }

  /**
   * On failure, the assertion message is the whole current text of guide.topic.
   */
  private static void has(String expected) {
    assertTrue(s.text(GUIDE), s.text(GUIDE).contains(expected));
  }

  @Test
  public void addIdThenNewParagraph() {
    // Delta 1 puts the caret inside "<p" of the start paragraph.
    String listed = intentions("<p>Start", 1);
    assertTrue(listed, listed.contains("Add an ID to the element") && listed.contains("Start a new paragraph"));
    apply("<p>Start", 1, "Add an ID to the element");
    has("<p id=\"start-here\">Start here.</p>");
    // Once the paragraph has an id, adding one is no longer offered.
    assertFalse(intentions("<p id=\"start-here\"", 1).contains("Add an ID to the element"));
    apply("<p id=\"start-here\"", 1, "Start a new paragraph");
    // The new empty paragraph goes right after the closing tag.
    has("<p id=\"start-here\">Start here.</p><p></p>");
  }

  @Test
  public void escapeCharTagAndTagText() {
    // Offset 1 of "x & y" sits between x and the space, not at the ampersand, so nothing is
    // offered. Delta 0 on "& y" puts the caret right before it.
    assertFalse(intentions("x & y", 1).contains("Escape the XML character at the caret"));
    apply("& y", 0, "Escape the XML character at the caret");
    has("x &amp; y");
    // Inside the code block the markup is escaped along with the text, whereas in the note below
    // only the ampersand is escaped and the b tag stays.
    apply("<code-block>", 1, "Escape all XML markup inside the tag");
    has("<code-block>a &lt;b&gt;bold&lt;/b&gt; c</code-block>");
    apply("<note>", 1, "Escape XML characters in the tag text");
    has("<note>Keep <b>this</b> &amp; that</note>");
  }

  @Test
  public void escapeAllKeepsTheTextAfterAnEditedTag() {
    // the intention commits after each edit and goes on with the nodes it read before
    apply("<p>Escape one", 1, "Escape all XML markup inside the tag");
    // Trace: the b tags and the ampersand inside them are escaped, and " done" after the closing
    // tag is kept.
    has("<p>Escape one: &lt;b&gt;x &amp; y&lt;/b&gt; done</p>");
  }

  @Test
  public void listToProcedureTakesTheTitleBeforeIt() {
    String out = apply("<list>", 1, "Convert the list to a procedure");
    // The conversion first asks for confirmation, and only "Yes" finishes it.
    assertTrue(out, out.contains("Dialog 'Confirmation' [Yes] [No] is open."));
    out = s.command("press Yes");
    assertTrue(out, out.contains("Invoked: Convert the list to a procedure"));
    has("<procedure style=\"choices\" title=\"Before the list.\">\n            <step>Open</step>\n            <step>Save</step>\n        </procedure>");
    assertFalse(s.text(GUIDE).contains("<p>Before the list.</p>"));
  }

  @Test
  public void idDelimitersAndSnippet() {
    // Delta 2 lands inside the id value, and the "-" and "." in it both become underscores.
    apply("set-it.up", 2, "Replace delimiters with underscores");
    has("<chapter title=\"Set it up\" id=\"set_it_up\">");
    // The id moves from the chapter to the snippet that now wraps it.
    apply("<chapter title=\"Extra\"", 1, "Wrap element with snippet and move ID");
    has("<snippet id=\"extra\"><chapter title=\"Extra\">");
  }

  @Test
  public void instanceFilters() {
    // The current instance is hi, so exclusion writes "!hi".
    apply("<p>Read", 1, "Exclude from the current instance");
    has("<p instance=\"!hi\">Read");
    assertTrue(intentions("web,hi,web", 1).contains("Sort the filter values and remove repeated ones"));
    // Trace: "web,hi,web" is sorted and the repeat dropped, giving "hi,web".
    apply("web,hi,web", 1, "Sort the filter values and remove repeated ones");
    has("<tip instance=\"hi,web\">Web and help.</tip>");
    // A tip limited to web already leaves hi out, so Exclude is not offered; Include adds hi
    // instead, giving "hi,web".
    assertFalse(intentions("<tip instance=\"web\"", 1).contains("Exclude from the current instance"));
    apply("<tip instance=\"web\"", 1, "Include in the current instance");
    has("<tip instance=\"hi,web\">Web only.</tip>");
    // Excluding again removes hi from the list, leaving "web".
    apply("<tip instance=\"hi,web\">Web only", 1, "Exclude from the current instance");
    has("<tip instance=\"web\">Web only.</tip>");
  }

  @Test
  public void linksAndVariables() {
    // Without its text the link becomes a self-closing tag.
    apply(">Basics<", 2, "Remove the link text");
    has("See <a href=\"basics.md\"/> for");
    // The inserted link text is the target topic's title, "Notes".
    apply("<a href=\"notes.md\"/>", 2, "Insert the topic title as link text");
    has("<a href=\"notes.md\">Notes</a>");
    // Each % mark becomes the &percnt; entity.
    apply("%name%", 2, "Escape the variable marks");
    has("&percnt;name&percnt;");
  }

  @Test
  public void selectedLinesToListAndTable() {
    // The selection spans two lines, so it covers both Alpha and Beta.
    String lines = selection(s, GUIDE, "Alpha\nBeta");
    String listed = s.command("intentions " + GUIDE + " " + lines);
    assertTrue(listed, listed.contains("Convert the selected lines to a bulleted list") && listed.contains("Convert the selected lines to a table"));
    // At a bare caret the line conversions are not offered.
    assertFalse(intentions("Alpha", 1).contains("Convert the selected lines"));
    s.command("intention " + GUIDE + " " + lines + " Convert the selected lines to a bulleted list");
    has("<list><li>Alpha</li>\n            <li>Beta</li>\n        </list>");
    s.command("intention " + GUIDE + " " + selection(s, GUIDE, "Gamma\nDelta") + " Convert the selected lines to a table");
    has("<table>");
    has("<td>Gamma</td>");
  }
}
