/*
 * Drives the plug-in's run configurations through a StartSession on copies of test folders, then
 * opens the written ZIP and checks page text, redirects, the TOC, the sitemap and llms.txt. The
 * helpers open, run and read are also used by BuildGroupTest: open copes with a session whose
 * agreement is already accepted, run joins the run's console to the command's own output, and read
 * turns each archive entry into text keyed by name.
 */
package com.intellij.writerside.run;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.Test;
import stardust.StartSession;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The plug-in's run configurations, run from the start on a documentation folder as a user runs them. */
public class SaveAsZipTest {
  /** Opens the folder; the agreement is shown only to the first session of the test run. */
  static StartSession open(String folder) {
    // StartSession.open throws when no agreement dialog appears, so this variant checks the output
    // and answers only when the dialog was shown.
    StartSession session = StartSession.openWithoutAnswer(folder);
    if (session.output().contains("Early Access Agreement")) session.command("press Accept");
    return session;
  }

  /** Runs a command and gives what it printed, the run's console (standard output) included. */
  static String run(StartSession session, String command) {
    // System.out is swapped for a buffer while the command runs, because the run's console writes
    // there and not to the session's stream; the console text comes first in the result.
    PrintStream stdout = System.out;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    System.setOut(new PrintStream(console, true, StandardCharsets.UTF_8));
    try {
      String out = session.command(command);
      return console.toString(StandardCharsets.UTF_8) + out;
    }
    finally {
      // The old stream is put back even if the command throws, and the captured console is then
      // echoed to it so it still shows in the test log.
      System.setOut(stdout);
      System.out.println(console.toString(StandardCharsets.UTF_8));
    }
  }

  /** The archive's entries, name to text. */
  static Map<String, String> read(Path zip) throws Exception {
    // A TreeMap keeps entries sorted by name, so the key sets printed in failure messages read in
    // order; every entry, images included, is decoded as UTF-8.
    Map<String, String> entries = new TreeMap<>();
    try (ZipFile file = new ZipFile(zip.toFile())) {
      for (var e : Collections.list(file.entries())) {
        entries.put(e.getName(), new String(file.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
      }
    }
    return entries;
  }

  @Test
  public void saveAsZipBuildsTheWebHelpArchive() throws Exception {
    try (StartSession session = open("jbuild-docs")) {
      String out = run(session, "run save-as-zip");
      assertTrue(out, out.contains("ended with exit code 0"));
      Map<String, String> entries = read(session.folder().resolve("webHelpHI2-all.zip"));
      for (String name : new String[]{"starter-topic.html", "guide.html", "index.html", "HelpTOC.json", "config.json",
        "Map.jhm", "current.help.version", "images/sample.png"}) {
        assertTrue(name + " in " + entries.keySet(), entries.containsKey(name));
      }
      String start = entries.get("starter-topic.html");
      assertTrue(start, start.contains("Welcome to Docs.") && start.contains("src=\"images/sample.png\""));
      // a glossary term, a code block from the snippets folder, a PlantUML diagram
      assertTrue(start, start.contains("<span class=\"tooltip\" id=\"") && start.contains("title=\"A page of the documentation.\">topic</span>"));
      assertTrue(start, start.contains("fun main() = println(") && start.contains("<div class=\"plantuml\"><svg") && start.contains(">Alice</text>"));
      assertFalse(out, out.contains("CDE0"));
      String guide = entries.get("guide.html");
      assertTrue(guide, guide.contains("<h1 id=\"guide\"") && guide.contains("Shared paragraph.") && guide.contains("about Docs."));
      // Markdown code: a fence with a language, one with a `{src include-lines}` block, an indented block
      assertTrue(guide, guide.contains("<div class=\"code-block\" data-lang=\"python\">def ph(sample):\n    return sample.acidity</div>"));
      assertTrue(guide, guide.contains(">line one\nline two</div>") && guide.contains("data-lang=\"none\">indented &lt;code&gt;</div>"));
      assertTrue(entries.get("HelpTOC.json").contains("\"topLevelIds\":[\"starter-topic\",\"guide\"]"));
      // old-guide.html must be a redirect page whose url points at guide.html.
      assertTrue(entries.get("old-guide.html").contains("url=guide.html"));
      // build profile options: a sitemap and llms.txt (one file and one per page)
      assertTrue(entries.get("llms.txt"), entries.get("llms.txt").startsWith("# About Docs") && entries.containsKey("_llms/guide.txt"));
      assertTrue(entries.get("sitemap.xml"), entries.get("sitemap.xml").contains("<loc>https://docs.example.com/guide.html</loc>"));
    }
  }

  @Test
  public void theSchemaOrgDataOfAPageWhoseTitleHoldsABackslashIsJson() throws Exception {
    try (StartSession session = open("jbuild-docs")) {
      String out = run(session, "run save-as-zip");
      assertTrue(out, out.contains("ended with exit code 0"));
      String page = read(session.folder().resolve("webHelpHI2-all.zip")).get("paths.html");
      // Non-greedy with DOTALL, the pattern takes the body of the first ld+json script, even
      // across lines.
      Matcher ld = Pattern.compile("<script type=\"application/ld\\+json\">(.*?)</script>", Pattern.DOTALL).matcher(page);
      assertTrue(page, ld.find());
      // Jackson's parse fails unless the backslash is escaped in the JSON; the Java literal
      // C:\\Docs is the one-backslash title C:\Docs that the name must give back.
      assertEquals("Files under C:\\Docs | Help Instance", new ObjectMapper().readTree(ld.group(1)).get("name").asText());
    }
  }

  @Test
  public void aTopicConvertedToXmlIsCompiledInTheSameSession() throws Exception {
    try (StartSession session = open("jbuild-docs")) {
      // The conversion happens in the open session, so the build that follows must compile
      // guide.topic in place of guide.md.
      String converted = session.command("intention Writerside/topics/guide.md 3 Convert the topic to XML");
      assertTrue(converted, converted.startsWith("Invoked: Convert the topic to XML"));
      String out = run(session, "run save-as-zip");
      assertTrue(out, out.contains("Compiling article guide.topic to guide.html") && out.contains("built without problems"));
      String guide = read(session.folder().resolve("webHelpHI2-all.zip")).get("guide.html");
      assertTrue(guide, guide.contains("Read this guide about Docs."));
    }
  }

  @Test
  public void buildPdfEndsWhereTheBrowserIsNeeded() {
    try (StartSession session = open("jbuild-docs")) {
      String out = run(session, "run build-pdf");
      // The run must end by reporting errors rather than by throwing, so the output may not
      // contain Exception.
      assertTrue(out, out.contains("Generating the PDF") && out.contains("The build finished with errors"));
      assertFalse(out, out.contains("Exception"));
    }
  }

  @Test
  public void problemsArePrintedByIdAndTheBuildEnds() {
    try (StartSession session = open("jbuild-problems")) {
      String out = run(session, "run save-as-zip");
      // Problems are printed by id, yet the run still exits with code 0 and the archive is still
      // written.
      assertTrue(out, out.contains("MRK003") && out.contains("REF002") && out.contains("ended with exit code 0"));
      assertTrue(session.folder().resolve("webHelpHI2-all.zip").toFile().isFile());
    }
  }
}
