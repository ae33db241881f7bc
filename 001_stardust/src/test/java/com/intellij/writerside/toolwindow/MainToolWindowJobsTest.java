package com.intellij.writerside.toolwindow;

import org.junit.Test;
import stardust.CapturedStderr;
import stardust.StartSession;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main tool window's jobs, as a user does them from the instances tree, the TOC tree and the libraries panel (one
 * session: the settings, and so the accepted agreement, live as long as the test's JVM).
 */
public class MainToolWindowJobsTest {
  @Test
  public void newTopicNewInstanceAndNewSnippetLibraryAreWrittenIntoTheModule() {
    try (StartSession s = StartSession.open("jui-docs")) {
      // The template gallery needs the embedded browser, which is not there: the action ends where the code does.
      String gallery = s.command("action TopicFromTemplate Writerside/topics/intro.md");
      assertTrue(gallery, gallery.contains("JCEF is not supported") && gallery.contains("No files changed."));
      String opened = s.command("action CreateArticleAction Writerside/topics/intro.md");
      assertTrue(opened, opened.contains("Selected the node 'Introduction'") && opened.contains("Dialog 'New Topic: Empty'"));
      s.command("type 1 Getting started");
      String done = s.command("press OK");
      assertTrue(done, done.contains("created Writerside/topics/getting-started.md") && done.contains("modified Writerside/hi.tree"));
      assertTrue(s.text("Writerside/topics/getting-started.md").contains("Getting started"));
      String tree = s.text("Writerside/hi.tree");
      assertTrue(tree, tree.indexOf("topic=\"intro.md\"") < tree.indexOf("topic=\"getting-started.md\""));
      // File > New > Topic: an empty XML topic from the menu's own action.
      assertTrue(s.command("action Writerside.New.EmptyXmlTopic").contains("Dialog 'New Topic: Empty'"));
      s.command("type 1 From the menu");
      String fromMenu = s.command("press OK");
      assertTrue(fromMenu, fromMenu.contains("created Writerside/topics/from-the-menu.topic"));

      // A new instance from the instances tree, then a new snippet library from the libraries panel.
      // The trees name their nodes as a user reads them; the new instance logs no error while the trees follow it.
      String form = s.command("action CreateNewInstanceAction Writerside/hi.tree");
      assertTrue(form, form.contains("Selected the node 'Help Instance  hi'") && form.contains("Dialog 'New Instance'"));
      s.command("type 1 Second guide");
      s.command("type 2 sg");
      String created;
      try (CapturedStderr log = new CapturedStderr()) {
        created = s.command("press OK");
        assertFalse(log.text(), log.text().contains("ERROR"));
      }
      assertTrue(created, created.contains("created Writerside/sg.tree") && created.contains("modified Writerside/writerside.cfg"));
      assertTrue(s.text("Writerside/sg.tree").contains("id=\"sg\""));
      assertTrue(s.text("Writerside/writerside.cfg").contains("src=\"sg.tree\""));

      String libraries = s.command("select Snippets");
      String dialog = s.command("action Writerside.Libraries.New");
      assertTrue(libraries + dialog, dialog.contains("Dialog 'New Library'"));
      s.command("type 1 Shared");
      s.command("type 2 shared");
      String library = s.command("press Create");
      assertTrue(library, library.contains("created Writerside/topics/shared.topic")
                          && library.contains("created Writerside/Writerside_libraries.tree"));
      assertTrue(s.text("Writerside/Writerside_libraries.tree").contains("shared.topic"));
      // Cancelling a dialog writes nothing.
      s.command("action Writerside.Libraries.New");
      assertFalse(s.command("press Cancel").contains("created"));
    }
  }
}
