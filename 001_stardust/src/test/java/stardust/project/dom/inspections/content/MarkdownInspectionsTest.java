package stardust.project.dom.inspections.content;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertTrue;
import static stardust.project.dom.inspections.Problems.assertProblem;
import static stardust.project.dom.inspections.Problems.fix;

/** The inspections that read Markdown topics, on a Markdown topic written with their faults, and their fixes; the attributes offered after a fence. */
public class MarkdownInspectionsTest {
  private static final String NOTES = "Writerside/topics/notes.md";

  @Test
  public void markdownTopicProblemsAndFixes() {
    try (StartSession s = StartSession.open("jinspect-docs")) {
      String out = s.command("inspect " + NOTES);
      assertProblem(out, "WrsMarkdownDuplicatedIdentifierInspection", "3:3", "The ID same is used more than once in the topic");
      assertProblem(out, "WrsMarkdownDuplicatedIdentifierInspection", "5:3", "The ID same is used more than once in the topic");
      assertProblem(out, "WrsCodeBlockIsEmpty", "7:1", "The code block is empty");
      assertProblem(out, "WrsCodeBlockLanguageInspection", "10:4", "Unknown code block language: nosuchlang");
      assertProblem(out, "WrsLinkTextMatchesTopicTitleInspection", "16:1", "The link text repeats the URL");
      // a fence with a `{src}` block on the next line: the snippet is read, so only the empty one is reported
      assertProblem(out, "WrsCodeBlockIsEmpty", "31:7", "The src attribute of the code block is empty");
      assertTrue(out, out.contains("6 problem(s)"));
      String attributes = s.command("complete " + NOTES + " 197");
      assertTrue(attributes, attributes.contains("\ninclude-lines=\"\" [include-lines]\n") && !attributes.contains("[src]"));

      String collapsed = fix(s, NOTES, "[https", "Remove the link text");
      assertTrue(collapsed, collapsed.contains("\n[](https://example.com)\n"));
      String renamed = fix(s, NOTES, "Same\n\n```", "Give the header a unique ID");
      assertTrue(renamed, renamed.startsWith("# Notes\n\n## Same\n\n## Same {id=\""));
    }
  }
}
