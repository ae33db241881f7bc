package com.intellij.writerside.toolwindow;

import org.junit.Test;
import stardust.StartSession;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The TOC tree's edit actions, as a user does them on the nodes of the main tool window's TOC tree. */
public class TocTreeEditsTest {
  @Test
  public void tocEditsFromTheTocTreeRewriteTheTreeFile() throws Exception {
    try (StartSession s = StartSession.open("jui-docs")) {
      Path tree = s.folder().resolve("Writerside/hi.tree");
      String section = s.command("action CreateSectionAction Writerside/topics/intro.md");
      assertTrue(section, section.contains("Performing 'New Empty Group'"));
      s.command("type 1 Basics");
      assertTrue(s.command("press OK").contains("modified Writerside/hi.tree"));
      assertTrue(Files.readString(tree), Files.readString(tree).contains("<toc-element toc-title=\"Basics\">"));

      // Two nodes chosen (a click, then a control-click) are grouped under a section named in the popup; the tree has
      // refreshed after the edit before the clicks.
      String group = s.command("select Introduction") + s.command("select +Basics") + s.command("action GroupAction");
      assertTrue(group, group.contains("Performing 'Group Elements...'"));
      s.command("type 1 Part one");
      assertTrue(s.command("press Enter").contains("The popup is closed."));
      assertTrue(Files.readString(tree), Files.readString(tree).matches(
        "(?s).*<toc-element toc-title=\"Part one\"><toc-element topic=\"intro.md\".*<toc-element toc-title=\"Basics\">.*</toc-element></toc-element>.*"));
      assertEquals("moved, not copied", 2, Files.readString(tree).split("topic=\"intro.md\"", -1).length);

      // A title for the TOC only.
      s.command("action Writerside.Toc.EditTitle Writerside/topics/intro.md");
      s.command("type 3 Start here");
      assertTrue(s.command("press OK").contains("modified Writerside/hi.tree"));
      assertTrue(Files.readString(tree), Files.readString(tree).contains("topic=\"intro.md\" toc-title=\"Start here\""));

      // Removing the start page's element, keeping its file: the element goes and a redirect is written.
      int before = Files.readString(tree).split("topic=\"intro.md\"", -1).length;
      s.command("action Writerside.Toc.Remove Writerside/topics/intro.md");
      s.command("press Remove");
      String removed = s.command("press Keep Topic File");
      assertTrue(removed, removed.contains("modified Writerside/hi.tree") && removed.contains("created Writerside/redirection-rules.xml"));
      assertTrue(Files.readString(tree).split("topic=\"intro.md\"", -1).length < before);
      assertTrue(Files.exists(s.folder().resolve("Writerside/topics/intro.md")));
    }
  }
}
