package com.intellij.writerside.intentions;

import org.junit.Test;
import stardust.StartSession;

import static com.intellij.writerside.intentions.JintentDocs.*;
import static org.junit.Assert.assertTrue;

/** The tree-file intentions of hi.tree. */
public class TocIntentionsTest {
  @Test
  public void sortChildrenAlphabetically() {
    try (StartSession s = StartSession.open("jintent-docs")) {
      int parent = at(s, TREE, "<toc-element topic=\"guide", 1);
      String listed = s.command("intentions " + TREE + " " + parent);
      assertTrue(listed, listed.contains("Product tree sort Children"));
      String out = s.command("intention " + TREE + " " + parent + " Product tree sort Children");
      assertTrue(out, out.startsWith("Invoked: Product tree sort Children"));
      String tree = text(s, TREE);
      assertTrue(tree, tree.indexOf("topic=\"basics.md\"") < tree.indexOf("topic=\"notes.md\""));
      int leaf = at(s, TREE, "<toc-element topic=\"notes", 1);
      System.out.println("TOCLEAF " + s.command("intentions " + TREE + " " + leaf));
      String o = s.command("intention " + TREE + " " + leaf + " Remove this toc element from product");
      System.out.println("TOCREMOVE " + o + "\nDIALOG " + s.command("dialog"));
      if (o.contains("is open")) System.out.println("TOCPRESS " + s.command("press OK") + "\n" + text(s, TREE));
      parent = at(s, TREE, "old-guide", 1);
      System.out.println("TOCEXTRACT " + s.command("intention " + TREE + " " + parent + " Extract accepted web file names") + "\n" + text(s, TREE));
      try (var files = java.nio.file.Files.walk(s.folder())) { files.forEach(f -> System.out.println("FILE " + s.folder().relativize(f))); }
      catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
    }
  }
}
