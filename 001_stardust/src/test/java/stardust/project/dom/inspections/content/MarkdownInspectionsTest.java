/*
 * Runs inspect, complete and fix commands against two Markdown topics of the jinspect-docs folder,
 * and checks the problems reported with their positions and messages, the attributes offered after
 * a fence, and the text each fix leaves. One session serves all three tests, so a file changed by
 * a fix stays changed for any test that runs after it. Two of the tests inspect and fix
 * notitle.md.
 */
package stardust.project.dom.inspections.content;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stardust.project.dom.inspections.Problems.assertProblem;
import static stardust.project.dom.inspections.Problems.fix;

/**
 * The inspections that read Markdown topics, on a Markdown topic written with their faults and on one without a title that
 * only the second instance holds, and their fixes; the attributes offered after a fence.
 */
public class MarkdownInspectionsTest {
  private static final String NOTES = "Writerside/topics/notes.md";
  private static final String NO_TITLE = "Writerside/topics/notitle.md";
  private static StartSession s;

  @BeforeClass
  public static void open() {
    s = StartSession.open("jinspect-docs");
  }

  @AfterClass
  public static void close() {
    s.close();
  }

  @Test
  public void markdownTopicProblemsAndFixes() {
    String out = s.command("inspect " + NOTES);
    // The duplicated ID is reported at each header that carries it, so both positions are
    // asserted.
    assertProblem(out, "WrsMarkdownDuplicatedIdentifierInspection", "3:3", "The ID same is used more than once in the topic");
    assertProblem(out, "WrsMarkdownDuplicatedIdentifierInspection", "5:3", "The ID same is used more than once in the topic");
    assertProblem(out, "WrsCodeBlockIsEmpty", "7:1", "The code block is empty");
    assertProblem(out, "WrsCodeBlockLanguageInspection", "10:4", "Unknown code block language: nosuchlang");
    assertProblem(out, "WrsLinkTextMatchesTopicTitleInspection", "16:1", "The link text repeats the URL");
    // a fence with a `{src}` block on the next line: the snippet is read, so only the empty one is reported
    assertProblem(out, "WrsCodeBlockIsEmpty", "31:7", "The src attribute of the code block is empty");
    // The six asserts above match this total, so any extra or missing report fails the test.
    assertTrue(out, out.contains("6 problem(s)"));
    // Offset 197 counts characters of notes.md as it stands before the fixes below. Offered
    // attributes print as name="" [name], and src must be absent.
    String attributes = s.command("complete " + NOTES + " 197");
    assertTrue(attributes, attributes.contains("\ninclude-lines=\"\" [include-lines]\n") && !attributes.contains("[src]"));

    String collapsed = fix(s, NOTES, "[https", "Remove the link text");
    assertTrue(collapsed, collapsed.contains("\n[](https://example.com)\n"));
    // The marker picks the Same header that is followed by a blank line and a fence. Only that
    // header gains an id; the first one stays as written.
    String renamed = fix(s, NOTES, "Same\n\n```", "Give the header a unique ID");
    assertTrue(renamed, renamed.startsWith("# Notes\n\n## Same\n\n## Same {id=\""));
  }

  @Test
  public void topicWithoutTitle() {
    String out = s.command("inspect " + NO_TITLE);
    assertProblem(out, "WrsNoTitleInspection", "1:1", "The topic has no title fixes: Add a topic title, Convert to a topic title");
    fix(s, NO_TITLE, "Setup", "Convert to a topic title");
    assertFalse(s.command("inspect " + NO_TITLE).contains("WrsNoTitleInspection"));
    assertTrue(s.text(NO_TITLE), s.text(NO_TITLE).startsWith("# Setup\n"));
  }

  @Test
  public void topicOutsideCurrentInstance() {
    String out = s.command("inspect " + NO_TITLE);
    // Applying the second fix writes a toc-element for notitle.md into hi.tree, after which the
    // problem is gone.
    assertProblem(out, "WrsTopicNotInCurrentInstanceInspection", "1:1", "The topic is not in the table of contents of the current "
      + "instance Help Instance (hi) fixes: Switch to instance Other (other), Add the topic to instance Help Instance (hi)");
    fix(s, NO_TITLE, "Setup", "Add the topic to instance Help Instance (hi)");
    assertTrue(s.text("Writerside/hi.tree"), s.text("Writerside/hi.tree").contains("<toc-element topic=\"notitle.md\""));
    assertFalse(s.command("inspect " + NO_TITLE).contains("WrsTopicNotInCurrentInstanceInspection"));
  }
}
