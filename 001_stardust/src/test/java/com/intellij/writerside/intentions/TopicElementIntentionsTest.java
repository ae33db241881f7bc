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

  private static String apply(String marker, int delta, String name) {
    String out = s.command("intention " + GUIDE + " " + at(s, GUIDE, marker, delta) + " " + name);
    assertTrue(out, out.startsWith("Invoked: " + name) || out.contains("is open"));
    return out;
  }

  private static void has(String expected) {
    assertTrue(text(s, GUIDE), text(s, GUIDE).contains(expected));
  }

  @Test
  public void addIdThenNewParagraph() {
    String listed = intentions("<p>Start", 1);
    assertTrue(listed, listed.contains("Create id attribute to element") && listed.contains("Start new paragraph"));
    apply("<p>Start", 1, "Create id attribute to element");
    has("<p id=\"start-here\">Start here.</p>");
    assertFalse(intentions("<p id=\"start-here\"", 1).contains("Create id attribute to element"));
    apply("<p id=\"start-here\"", 1, "Start new paragraph");
    has("<p id=\"start-here\">Start here.</p><p></p>");
  }

  @Test
  public void escapeCharTagAndTagText() {
    assertFalse(intentions("x & y", 1).contains("Xml char at caret"));
    apply("& y", 0, "Xml char at caret");
    has("x &amp; y");
    apply("<code-block>", 1, "All xml chars in tag all");
    has("<code-block>a &lt;b&gt;bold&lt;/b&gt; c</code-block>");
    apply("<note>", 1, "All xml chars in tag");
    has("<note>Keep <b>this</b> &amp; that</note>");
  }

  @Test
  public void listToProcedureTakesTheTitleBeforeIt() {
    String out = apply("<list>", 1, "Convert list element to procedure");
    assertTrue(out, out.contains("Dialog 'Confirmation' [Yes] [No] is open."));
    out = s.command("press Yes");
    assertTrue(out, out.contains("Invoked: Convert list element to procedure"));
    has("<procedure style=\"choices\" title=\"Before the list.\">\n            <step>Open</step>\n            <step>Save</step>\n        </procedure>");
    assertFalse(text(s, GUIDE).contains("<p>Before the list.</p>"));
  }

  @Test
  public void idDelimitersAndSnippet() {
    apply("set-it.up", 2, "Replace delimiters");
    has("<chapter title=\"Set it up\" id=\"set_it_up\">");
    apply("<chapter title=\"Extra\"", 1, "Wrap element with snippet and move ID");
    has("<snippet id=\"extra\"><chapter title=\"Extra\">");
  }

  @Test
  public void instanceFilters() {
    apply("<p>Read", 1, "Names exclude from instance");
    has("<p instance=\"!hi\">Read");
    assertTrue(intentions("web,hi,web", 1).contains("Sort filters"));
    apply("web,hi,web", 1, "Sort filters");
    has("<tip instance=\"hi,web\">Web and help.</tip>");
    assertFalse(intentions("<tip instance=\"web\"", 1).contains("Names exclude from instance"));
    apply("<tip instance=\"web\"", 1, "Names include to instance");
    has("<tip instance=\"hi,web\">Web only.</tip>");
  }

  @Test
  public void linksAndVariables() {
    apply(">Basics<", 2, "Collapse link");
    has("See <a href=\"basics.md\"/> for");
    apply("<a href=\"notes.md\"/>", 2, "Fix override default topic title for link");
    has("<a href=\"notes.md\">Notes</a>");
    apply("%name%", 2, "Fix escape unresolved variable");
    has("&percnt;name&percnt;");
  }

  @Test
  public void selectedLinesToListAndTable() {
    String lines = selection(s, GUIDE, "Alpha\nBeta");
    String listed = s.command("intentions " + GUIDE + " " + lines);
    assertTrue(listed, listed.contains("Convert selected lines to bulleted list") && listed.contains("Convert selected lines to table"));
    assertFalse(intentions("Alpha", 1).contains("Convert selected lines"));
    s.command("intention " + GUIDE + " " + lines + " Convert selected lines to bulleted list");
    has("<list><li>Alpha</li>\n            <li>Beta</li>\n        </list>");
    s.command("intention " + GUIDE + " " + selection(s, GUIDE, "Gamma\nDelta") + " Convert selected lines to table");
    has("<table>");
    has("<td>Gamma</td>");
  }
}
