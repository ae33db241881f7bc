/*
 * Checks Markdown import in two ways. The first test drives the instances tree's wizard over a
 * copy of "jui-docs" with text commands, each acting on the dialog the previous one left open, and
 * reads the file summary printed after Finish. The second calls ImportMdTransformer directly on an
 * in-memory Markdown string over a temporary folder, then checks both the rewritten text and the
 * local media it collected.
 */
package com.intellij.writerside.imports.markdown;

import org.junit.Test;
import stardust.StartSession;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Import of a Markdown folder as a new instance, through the instances tree's wizard. */
public class MdFilesImportTest {
  @Test
  public void aMarkdownFolderBecomesANewInstanceWithItsTopics() throws Exception {
    try (StartSession s = StartSession.open("jui-docs")) {
      assertTrue(s.command("action CreateNewInstanceFromMdFilesAction Writerside/hi.tree").contains("Dialog 'Open'"));
      // "type 1" fills the dialog's first field, here with the notes folder of the session's copy.
      s.command("type 1 " + s.folder().resolve("notes"));
      assertTrue(s.command("press Open").contains("[Next >]"));
      s.command("press Next >");
      s.command("type 1 Notes");
      s.command("type 2 nt");
      String out = s.command("press Finish");
      // Finish lists every file it wrote: the topics taken from the notes folder, the new tree,
      // and the registration in writerside.cfg.
      assertTrue(out, out.contains("created") && out.contains("setup.md") && out.contains("usage.md"));
      assertTrue(out, out.contains("nt.tree") && out.contains("modified Writerside/writerside.cfg"));
    }
  }

  @Test
  public void anImageInsideALinkAndARootRelativeImageAreRenamedAndCollected() throws Exception {
    Path root = Files.createTempDirectory("md-import");
    Files.createDirectories(root.resolve("docs/img"));
    Path logo = Files.writeString(root.resolve("docs/img/logo.png"), "png");
    Files.writeString(root.resolve("docs/page.md"), "# Page");
    Path topic = Files.writeString(root.resolve("docs/topic.md"), "");
    StringWriter out = new StringWriter();
    // Arguments: the Markdown to read, the sink, the topic being written, the docs folder that
    // root-relative paths start from, the new name of a linked file, and the new path of an image.
    ImportMdTransformer transformer = new ImportMdTransformer(
      new StringReader("[![logo](img/logo.png)](page.md)\n\n![root](/img/logo.png)\n"), out, topic, root.resolve("docs"),
      path -> "renamed-" + path.getFileName(), path -> "images/" + path.getFileName());
    transformer.transform();
    // Trace: img/logo.png resolves against the topic's folder docs, and /img/logo.png against the
    // docs root, so both reach docs/img/logo.png and become images/logo.png. The image nested
    // inside a link is rewritten as well as the link's page.md target.
    assertEquals("[![logo](images/logo.png)](renamed-page.md)\n\n![root](images/logo.png)\n", out.toString());
    // Each reference adds its own entry, so the same file appears twice. Normalizing makes paths
    // that differ only by . or .. segments compare equal.
    assertEquals(List.of(logo, logo), transformer.getCollectedLocalMedia().stream().map(Path::normalize).toList());
  }
}
