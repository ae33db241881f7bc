/*
 * Runs every tree-file step in one session, in order. Each offset is found afresh with at, because
 * each earlier edit shifts the text. Dialogs are answered with "press" in the order they open:
 * first the removal confirmation, then the choice about the topic file.
 */
package com.intellij.writerside.intentions;

import org.junit.Test;
import stardust.StartSession;

import java.nio.file.Files;

import static com.intellij.writerside.intentions.JintentDocs.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The tree-file intentions of hi.tree: sort the children of a TOC element, remove one of them with its topic file, remove an
 * include, move a redirect to the redirection rules; then sort the category list.
 */
public class TocIntentionsTest {
  @Test
  public void sortThenRemoveThenExtractRedirects() throws Exception {
    try (StartSession s = StartSession.open("jintent-docs")) {
      // Delta 1 lands just inside the guide entry's start tag, where the sort is offered for its
      // children.
      int parent = at(s, TREE, "<toc-element topic=\"guide", 1);
      String listed = s.command("intentions " + TREE + " " + parent);
      assertTrue(listed, listed.contains("Sort children alphabetically"));
      String out = s.command("intention " + TREE + " " + parent + " Sort children alphabetically");
      assertTrue(out, out.startsWith("Invoked: Sort children alphabetically"));
      String tree = s.text(TREE);
      // After sorting, basics.md comes before notes.md.
      assertTrue(tree, tree.indexOf("topic=\"basics.md\"") < tree.indexOf("topic=\"notes.md\""));
      // The offset is found again because the sort moved the entries.
      int leaf = at(s, TREE, "<toc-element topic=\"notes", 1);
      assertTrue(s.command("intentions " + TREE + " " + leaf).contains("Remove this entry from the table of contents"));
      out = s.command("intention " + TREE + " " + leaf + " Remove this entry from the table of contents");
      // The reply lists the dialog's buttons; Remove leads on to a second dialog about the file.
      assertTrue(out, out.contains("Dialog 'Remove from Table of Contents' [] [Remove] [Review Usages] [Cancel] is open."));
      out = s.command("press Remove");
      assertTrue(out, out.contains("Dialog 'Delete File' [Delete Topic File] [Keep Topic File] is open."));
      // Choosing Delete Topic File removes both the tree entry and notes.md on disk.
      s.command("press Delete Topic File");
      assertFalse(s.text(TREE).contains("notes.md"));
      assertFalse(Files.exists(s.folder().resolve("Writerside/topics/notes.md")));

      // An include of a single element from another instance goes as a whole; the element stays in its own tree.
      int include = at(s, TREE, "<include", 1);
      // For an include, Remove finishes after a single dialog, with no question about a topic
      // file.
      out = s.command("intention " + TREE + " " + include + " Remove this entry from the table of contents");
      assertTrue(out, out.contains("Dialog 'Remove from Table of Contents'"));
      out = s.command("press Remove");
      assertTrue(out, out.contains("Invoked: Remove this entry from the table of contents"));
      assertFalse(s.text(TREE), s.text(TREE).contains("<include"));
      // The included element and its topic stay in lib.tree and on disk.
      assertTrue(s.text("Writerside/lib.tree").contains("<toc-element id=\"shared\" topic=\"shared.md\"/>"));
      assertTrue(Files.exists(s.folder().resolve("Writerside/topics/shared.md")));

      // The offset is found again because both removals shifted the text.
      int guide = at(s, TREE, "<toc-element topic=\"guide", 1);
      out = s.command("intention " + TREE + " " + guide + " Move the redirects to the redirection rules");
      assertTrue(out, out.startsWith("Invoked: Move the redirects to the redirection rules"));
      // The entry's redirects are replaced by a reference attribute. The old file name becomes an
      // accepts rule in redirection-rules.xml.
      assertTrue(s.text(TREE), s.text(TREE).contains("<toc-element topic=\"guide.topic\" accepts-web-file-names-ref=\""));
      assertTrue(s.text("Writerside/redirection-rules.xml").contains("<accepts>old-guide.html</accepts>"));

      out = s.command("intention Writerside/c.list " + at(s, "Writerside/c.list", "<categories>", 1) + " Sort the categories by their order");
      assertTrue(out, out.startsWith("Invoked: Sort the categories by their order"));
      // Once sorted by order, "first" precedes "later".
      assertTrue(s.text("Writerside/c.list").indexOf("id=\"first\"") < s.text("Writerside/c.list").indexOf("id=\"later\""));

      // A category without an order stops the sort, and the list keeps all its categories.
      s.command("paste Writerside/c.list " + at(s, "Writerside/c.list", "<categories>", 12) + " <category id=\"plain\" name=\"Plain\"/>");
      // The category pasted at delta 12, just after the 12-character "<categories>" tag, has no
      // order. Sorting again with it present must not drop any entry.
      s.command("intention Writerside/c.list " + at(s, "Writerside/c.list", "<categories>", 1) + " Sort the categories by their order");
      String list = s.text("Writerside/c.list");
      assertTrue(list, list.contains("id=\"plain\"") && list.contains("id=\"first\"") && list.contains("id=\"later\""));
    }
  }
}
