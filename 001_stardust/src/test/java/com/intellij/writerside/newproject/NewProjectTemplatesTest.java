package com.intellij.writerside.newproject;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertTrue;

/** File > New documentation project with each bundled template: the generator unpacks its archive into the chosen folder. */
public class NewProjectTemplatesTest {
  @Test
  public void eachBundledTemplateFillsTheNewProjectFolder() {
    try (StartSession s = StartSession.open("jui-docs")) {
      String[] templates = {"Starter Project", "Sample Documentation", "API Reference Sample"};
      for (int i = 0; i < templates.length; i++) {
        String dialog = s.command("action Writerside.NewProject");
        assertTrue(dialog, dialog.contains("Dialog 'New Project'"));
        assertTrue(s.command("type list " + templates[i]).contains("Chose"));
        s.command("press OK");
        s.command("type 1 " + s.folder().resolve("new" + i));
        String out = s.command("press OK");
        assertTrue(templates[i] + ": " + out, out.contains("created new" + i + "/Writerside/writerside.cfg")
                                              && out.contains("created new" + i + "/Writerside/topics/starter-topic.md"));
      }
      // Each archive has its own first topic.
      assertTrue(!s.text("new0/Writerside/topics/starter-topic.md")
        .equals(s.text("new2/Writerside/topics/starter-topic.md")));
      // The host's own New Project dialog lists the generators and the templates of the registered template factory.
      String host = s.command("action NewProject") + s.command("dialog");
      assertTrue(host, host.contains("Documentation from Markdown Files, ") && host.contains("Documentation / Sample Documentation"));
      s.command("type list Documentation / Sample Documentation");
      s.command("press OK");
      s.command("type Location " + s.folder().resolve("new3"));
      // The template gives no pages of its own: going on from the folder finishes.
      String sample = s.command("press Next >");
      assertTrue(sample, sample.contains("created new3/Writerside/writerside.cfg"));

      // From Markdown files: the template's archive is unpacked into the module's folder before its builder commits, so the
      // imported topics are in the module the new instance reads, and its pages are previewed.
      s.command("action NewProject");
      s.command("type list Documentation / From Existing Markdown Files");
      s.command("press OK");
      s.command("type Location " + s.folder().resolve("new4"));
      s.command("press Next >");
      s.command("type 1 " + s.folder().resolve("notes"));
      s.command("press Open");
      s.command("press Next >");
      s.command("press Finish");
      assertTrue(s.text("new4/writerside.cfg"), s.text("new4/writerside.cfg").contains("<topics dir=\"topics\""));
      assertTrue(s.text("new4/topics/setup.md").startsWith("# Setup"));
      assertTrue(s.command("http /new4/preview/setup.html").startsWith("HTTP 200"));
      assertTrue(s.command("http /new4/preview/usage.html").startsWith("HTTP 200"));

      // A folder that already holds files is refused.
      s.command("action Writerside.NewProject");
      s.command("press OK");
      s.command("type 1 " + s.folder().resolve("new0"));
      assertTrue(s.command("press OK").contains("is open"));
      assertTrue(s.command("dialog").contains("The folder is not empty"));
      // So is a location that is a file: the dialog stays open instead of failing to create the folder.
      s.command("type 1 " + s.folder().resolve("new0/Writerside/writerside.cfg"));
      assertTrue(s.command("press OK").contains("is open"));
      assertTrue(s.command("dialog").contains("The folder is not empty"));
    }
  }
}
