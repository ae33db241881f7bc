package com.intellij.writerside.rename;

import org.junit.Test;
import stardust.StartSession;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Renaming an element id, a topic or a tree file updates the links to it across topics, the tree and the configuration. */
public class DocsRenameTest {
  @Test
  public void renamingAnIdOrATopicFileUpdatesTheLinksAndTree() throws IOException {
    try (StartSession s = StartSession.open("jnav-docs")) {
      assertEquals("Renamed setup to install: 2 change(s)\n", s.command("rename Writerside/topics/guide.topic 356 install"));
      Path topics = s.folder().resolve("Writerside/topics");
      assertTrue(Files.readString(topics.resolve("guide.topic")).contains("<chapter title=\"Setup\" id=\"install\">"));
      assertTrue(Files.readString(topics.resolve("notes.md")).contains("[the guide](guide.topic#install)"));
      String out = s.command("rename Writerside/topics/guide.topic 458 tips.md");
      assertTrue(out, out.startsWith("Renamed to tips.md:"));
      Path module = s.folder().resolve("Writerside");
      assertTrue(Files.exists(module.resolve("topics/tips.md")));
      assertFalse(Files.exists(module.resolve("topics/notes.md")));
      assertTrue(Files.readString(module.resolve("nav.tree")).contains("<toc-element topic=\"tips.md\"/>"));
      String guide = Files.readString(module.resolve("topics/guide.topic"));
      assertTrue(guide, guide.contains("<a href=\"tips.md\" anchor=\"usage\"/>") && guide.contains("<include from=\"tips.md\""));
      // An XML topic file renamed from the tree: the file, its own id (the old one kept as help-id) and the links to it.
      out = s.command("rename Writerside/nav.tree 245 manual.topic");
      assertTrue(out, out.startsWith("Renamed to manual.topic:"));
      assertFalse(Files.exists(module.resolve("topics/guide.topic")));
      String manual = Files.readString(module.resolve("topics/manual.topic"));
      assertTrue(manual, manual.contains("title=\"Guide\" id=\"manual\" help-id=\"guide\">"));
      String tree = Files.readString(module.resolve("nav.tree"));
      assertTrue(tree, tree.contains("start-page=\"manual.topic\"") && tree.contains("<toc-element topic=\"manual.topic\"/>"));
      assertTrue(Files.readString(module.resolve("topics/tips.md")).contains("[the guide](manual.topic#install)"));
      // A tree file renamed as from the project view goes through the plug-in's rename processor: the file, its usage and
      // its root id follow.
      out = s.command("rename Writerside/nav.tree docs.tree");
      assertTrue(out, out.startsWith("Renamed to docs.tree:"));
      assertFalse(Files.exists(module.resolve("nav.tree")));
      assertTrue(Files.readString(module.resolve("docs.tree")).contains("<instance-profile id=\"docs\" name=\"Nav Help\""));
      assertTrue(Files.readString(module.resolve("writerside.cfg")).contains("<instance src=\"docs.tree\"/>"));
      // Links that name no topic (same-page anchor, external) stay as they are when the file holding them is renamed.
      out = s.command("rename Writerside/topics/faq.topic help.topic");
      assertTrue(out, out.startsWith("Renamed to help.topic:"));
      assertTrue(Files.readString(module.resolve("topics/help.topic")).contains(
        "<a href=\"#questions\">the questions</a> or <a href=\"https://example.com/faq.html\">"));
    }
  }
}
