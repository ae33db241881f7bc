package com.intellij.writerside.imports.markdown;

import org.junit.Test;
import stardust.StartSession;

import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/** Import of a Markdown folder as a new instance, through the instances tree's wizard. */
public class MdFilesImportTest {
  @Test
  public void aMarkdownFolderBecomesANewInstanceWithItsTopics() throws Exception {
    try (StartSession s = StartSession.open("jui-docs")) {
      assertTrue(s.command("action CreateNewInstanceFromMdFilesAction Writerside/hi.tree").contains("Dialog 'Open'"));
      s.command("type 1 " + s.folder().resolve("notes"));
      assertTrue(s.command("press Open").contains("[Next >]"));
      s.command("press Next >");
      s.command("type 1 Notes");
      s.command("type 2 nt");
      String out = s.command("press Finish");
      assertTrue(out, out.contains("created") && out.contains("setup.md") && out.contains("usage.md"));
      assertTrue(out, out.contains("nt.tree") && out.contains("modified Writerside/writerside.cfg"));
    }
  }
}
