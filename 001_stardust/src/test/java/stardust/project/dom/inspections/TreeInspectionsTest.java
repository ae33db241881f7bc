/*
 * Checks the "jinspect-docs" sample: first the problems in the instance tree, the category list
 * and the build groups, plus a clean module config, then the tree fixes. The fixes run in sequence
 * on the same tree. Each fix finds its marker by first occurrence in the current text, so every
 * step depends on what the earlier steps removed or inserted.
 */
package stardust.project.dom.inspections;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stardust.project.dom.inspections.Problems.assertProblem;
import static stardust.project.dom.inspections.Problems.assertFixed;
import static stardust.project.dom.inspections.Problems.fix;

/** The inspections of the instance tree, the category list and the build groups, with their fixes. */
public class TreeInspectionsTest {
  private static final String TREE = "Writerside/hi.tree";

  @Test
  public void treeCategoriesAndBuildGroups() {
    try (StartSession s = StartSession.open("jinspect-docs")) {
      String tree = s.command("inspect " + TREE);
      assertProblem(tree, "WrsMissingStartPageInspection", "4:1", "The instance has no start page");
      assertProblem(tree, "WrsTocElementsRedirectionInspection", "5:80", "The redirect from old.html is defined more than once");
      assertProblem(tree, "WrsTocElementsDuplicateInspections", "5:5", "Topic clean.topic already has another entry in the table of contents");
      assertProblem(tree, "WrsTocElementsDuplicateInspections", "7:5", "Topic clean.topic already has another entry in the table of contents");
      assertProblem(tree, "WrsTocElementsRedirectionToLiveInspection", "6:63",
                    "The redirect origin clean.html is the existing topic clean.topic");
      assertProblem(tree, "WrsLibraryTopicInTreeInspection", "9:5", "Library topics cannot be entries of the table of contents");
      assertProblem(tree, "WrsTocElementsTocTitleRedundant", "5:38", "The title in the table of contents is the same as the topic title");

      String categories = s.command("inspect Writerside/c.list");
      assertProblem(categories, "WrsCategoryDuplicateSortOrder", "4:42", "Another category has the same sort order 1");
      assertProblem(categories, "WrsCategoryDuplicateSortOrder", "5:39", "Another category has the same sort order 1");
      String groups = s.command("inspect Writerside/build-groups.xml");
      assertProblem(groups, "WrsBuildGroupUrlInspection", "5:28", "The URL must start with a slash");
      // An empty result ends with a summary line of zero problems and zero annotations.
      assertTrue(s.command("inspect Writerside/writerside.cfg").endsWith("0 problem(s), 0 annotation(s)\n"));

      // The required attribute is inserted with an empty value, and the last assertion expects
      // that empty value to be still there.
      assertFixed(s, TREE, "<instance-profile", "Insert required attribute start-page", "<instance-profile id=\"hi\" name=\"Help Instance\" start-page=\"\">");
      assertFalse(fix(s, TREE, "<toc-element topic=\"lib.topic\"/>", "Remove the entry from the table of contents").contains("lib.topic"));
      // After this fix, the clean.topic entry that had the title keeps its other attributes, so it
      // no longer matches the self-closed marker used two steps below.
      assertFixed(s, TREE, "toc-title", "Remove the toc-title attribute", "<toc-element topic=\"clean.topic\" accepts-web-file-names");
      assertFixed(s, TREE, "clean.html", "Remove the redirect clean.html", "<toc-element topic=\"faults.topic\"/>");
      // The marker now finds the repeated, self-closed clean.topic entry, and the fix leaves no
      // such entry behind.
      assertFalse(fix(s, TREE, "<toc-element topic=\"clean.topic\"/>", "Remove the repeated entry").contains("<toc-element topic=\"clean.topic\"/>"));
      // The double redirect on the first entry is removed last, and the expected text shows that
      // entry following right after the profile's start tag.
      assertFixed(s, TREE, "old.html,old.html", "Remove the redirect old.html",
                  "start-page=\"\">\n    <toc-element topic=\"clean.topic\"/>\n");
    }
  }
}
