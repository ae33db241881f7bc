/*
 * Runs the save-as-zip configuration on copies of the bgroup-docs folder and checks what it
 * writes. It covers the build group guides, which packs instances a and b with a root page and a
 * report, then instance a alone for keymaps, property bundles, labels and categories, then
 * instance b with the flat XML export turned on. Each test opens its own session through
 * SaveAsZipTest's helpers, so the console capture and the archive reader are shared with that
 * class.
 */
package com.intellij.writerside.run;

import org.junit.Test;
import stardust.StartSession;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Builds of a documentation folder with two instances, a build group, and content the build reads from side files. */
public class BuildGroupTest {
  /**
   * The group's archive keeps each instance in a folder named by its id, and the root index.html
   * redirects into instance a.
   */
  @Test
  public void buildGroupGivesOneArchiveWithEachInstanceUnderItsPathAndTheGroupReport() throws Exception {
    try (StartSession session = SaveAsZipTest.open("bgroup-docs")) {
      String out = SaveAsZipTest.run(session, "run save-as-zip guides");
      assertTrue(out, out.contains("Chose 'guides (build group)") && out.contains("ended with exit code 0"));
      Map<String, String> entries = SaveAsZipTest.read(session.folder().resolve("webHelpGUIDES2-all.zip"));
      for (String name : new String[]{"a/a-start.html", "a/HelpTOC.json", "a/config.json", "b/b-start.html", "b/index.html"}) {
        assertTrue(name + " in " + entries.keySet(), entries.containsKey(name));
      }
      assertTrue(entries.get("index.html"), entries.get("index.html").contains("url=a/index.html"));
      assertTrue(entries.get("b/b-start.html"), entries.get("b/b-start.html").contains("A page of the second guide."));
      // each instance's config lists the group's editions, marking its own
      assertTrue(entries.get("b/config.json"), entries.get("b/config.json").contains(
        "\"editions\":[{\"title\":\"A\",\"url\":\"/a\",\"current\":false},{\"title\":\"B\",\"url\":\"/b\",\"current\":true}]"));
      // The report is read from the project folder, not from the archive, and it must name both
      // instance ids.
      String report = Files.readString(session.folder().resolve("report.html"), StandardCharsets.UTF_8);
      assertTrue(report, report.contains("Instance ID: a") && report.contains("Instance ID: b"));
    }
  }

  @Test
  public void keymapsPropertyBundlesLabelsAndCategoriesRenderAsTheContentAsks() throws Exception {
    try (StartSession session = SaveAsZipTest.open("bgroup-docs")) {
      String out = SaveAsZipTest.run(session, "run save-as-zip a");
      assertTrue(out, out.contains("ended with exit code 0"));
      // Building instance a alone puts its pages at the archive's root, with no a/ prefix as in
      // the group archive.
      Map<String, String> entries = SaveAsZipTest.read(session.folder().resolve("webHelpA2-all.zip"));
      String page = entries.get("a-start.html");
      // the keymap named by the build profile, the property bundle file
      assertTrue(page, page.contains("data-key=\"$Copy\"") && page.contains(">Ctrl+C</kbd>") && page.contains("copy Sample App."));
      // the label of labels.list: on the topic's title and on the chapter, and its definition in config.json
      assertTrue(page, page.contains("<h1 id=\"a-start\" data-toc=\"a-start\" data-label-id=\"beta\">")
                       && page.contains("<h2 id=\"usage\" data-toc=\"usage\" data-label-id=\"beta\">"));
      String config = entries.get("config.json");
      assertTrue(config, config.contains("\"id\":\"beta\"") && config.contains("\"shortTitle\":\"β\""));
      // the category of c.list names its see-also block
      assertTrue(entries.get("_llms/a-start.txt"), entries.get("_llms/a-start.txt").contains("### Further reading"));
      // The check runs on the run's whole text, console included, so any of these ids printed
      // while building fails the test.
      assertFalse(out, out.contains("SCT0") || out.contains("PTY0") || out.contains("CNF001"));
    }
  }

  @Test
  public void flatXmlExportIsWrittenWhenItsRegistryKeyIsOn() throws Exception {
    // The key is set before the session opens and cleared in finally, so it holds for this build
    // only and later tests in the same JVM run without it.
    System.setProperty("wrs.generate.flat.xml", "true");
    try (StartSession session = SaveAsZipTest.open("bgroup-docs")) {
      String out = SaveAsZipTest.run(session, "run save-as-zip b");
      assertTrue(out, out.contains("ended with exit code 0"));
      // The export goes to its own archive, apart from the web help one, and must hold the topic
      // under topics/ and the tree file b.tree.
      Map<String, String> entries = SaveAsZipTest.read(session.folder().resolve("xliffSrcB.zip"));
      assertTrue(entries.keySet().toString(), entries.keySet().stream().anyMatch(name -> name.startsWith("topics/b-start"))
                                              && entries.containsKey("b.tree"));
    }
    finally {
      System.clearProperty("wrs.generate.flat.xml");
    }
  }
}
