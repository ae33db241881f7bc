package com.intellij.writerside.intentions;

import org.junit.Test;
import stardust.StartSession;

import java.nio.file.Files;

import static com.intellij.writerside.intentions.JintentDocs.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tree-file intentions of hi.tree: sort the children of a TOC element, then remove one of them with its topic file. */
public class TocIntentionsTest {
  @Test
  public void sortThenRemoveThenExtractRedirects() throws Exception {
    try (StartSession s = StartSession.open("jintent-docs")) {
      int parent = at(s, TREE, "<toc-element topic=\"guide", 1);
      String listed = s.command("intentions " + TREE + " " + parent);
      assertTrue(listed, listed.contains("Product tree sort Children"));
      String out = s.command("intention " + TREE + " " + parent + " Product tree sort Children");
      assertTrue(out, out.startsWith("Invoked: Product tree sort Children"));
      String tree = text(s, TREE);
      assertTrue(tree, tree.indexOf("topic=\"basics.md\"") < tree.indexOf("topic=\"notes.md\""));
      int leaf = at(s, TREE, "<toc-element topic=\"notes", 1);
      assertTrue(s.command("intentions " + TREE + " " + leaf).contains("Remove this toc element from product"));
      out = s.command("intention " + TREE + " " + leaf + " Remove this toc element from product");
      assertTrue(out, out.contains("Dialog 'Remove toc element' [] [Remove] [Review usages] [Cancel] is open."));
      out = s.command("press Remove");
      assertTrue(out, out.contains("Dialog 'Delete file' [Delete topic file] [Keep topic file] is open."));
      s.command("press Delete topic file");
      assertFalse(text(s, TREE).contains("notes.md"));
      assertFalse(Files.exists(s.folder().resolve("Writerside/topics/notes.md")));
    }
  }
}
