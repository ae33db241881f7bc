/*
 * Checks unresolved link targets in the "insp-docs" sample, with one session shared by both tests.
 * Problems are read from "inspect" output by inspection name, line:column and message. The first
 * test creates a topic file through a fix, and that file stays for whatever runs after it. The
 * second test inspects the whole project and counts the report lines of each batch inspection.
 */
package stardust.project.dom.inspections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stardust.StartSession;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stardust.project.dom.inspections.Problems.assertProblem;
import static stardust.project.dom.inspections.Problems.fix;

/**
 * Link targets that do not exist: the editor's check of unresolved references in a topic and a tree with the fix that
 * creates the missing topic, and "Inspect Code" over the project running the batch inspections of external links.
 */
public class LinkTargetsTest {
  private static final String TOPIC = "Writerside/topics/links.topic";
  private static final String TREE = "Writerside/in.tree";
  private static StartSession s;

  @BeforeClass
  public static void open() {
    s = StartSession.open("insp-docs");
  }

  @AfterClass
  public static void close() {
    s.close();
  }

  @Test
  public void missingTopicsAnchorsAndIncludesAreUnresolvedUntilTheTopicIsCreated() {
    String topic = s.command("inspect " + TOPIC);
    // Only this reference carries the create fix in its message; the anchor and include problems
    // are matched without one.
    assertProblem(topic, "XmlUnresolvedReference", "7:21", "Cannot resolve symbol 'missing.topic' fixes: Create topic missing.topic");
    assertProblem(topic, "XmlUnresolvedReference", "7:67", "Cannot resolve symbol 'nowhere'");
    assertProblem(topic, "XmlUnresolvedReference", "8:24", "Cannot resolve symbol 'missing.topic'");
    assertProblem(s.command("inspect " + TREE), "XmlUnresolvedReference", "6:25", "Cannot resolve symbol 'missing.topic'");

    // The fix is applied at the first occurrence of "missing.topic" in the topic text.
    fix(s, TOPIC, "missing.topic", "Create topic missing.topic");
    assertTrue(Files.exists(s.folder().resolve("Writerside/topics/missing.topic")));
    assertFalse(s.command("inspect " + TOPIC).contains("'missing.topic'"));
    // The tree never had a fix applied, yet its reference resolves now, because it points at the
    // file the topic's fix created.
    assertFalse(s.command("inspect " + TREE).contains("'missing.topic'"));
  }

  @Test
  public void inspectCodeOverTheProjectRunsTheBatchLinkInspections() {
    // "." inspects the project, and the output has a "File PATH" header line for each file with
    // problems.
    String out = s.command("inspect .");
    assertTrue(out, out.contains("File " + TREE + "\n") && out.contains("File " + TOPIC + "\n"));
    assertProblem(out, "WrsTocElementLinkAvailability", "7:24", "The address http://127.0.0.1:9/toc.html returned error 404");
    assertProblem(out, "WrsTopicContentExternalLinkInspection", "9:21", "The address http://127.0.0.1:9/page.html returned error 404");
    assertProblem(out, "WrsExternalImageAvailability", "10:19", "The address http://127.0.0.1:9/pic.png returned error 404");
    assertProblem(out, "WrsExternalVideoAvailability", "11:21", "The address http://127.0.0.1:9/clip.mp4 returned error 404");
    for (String batch : new String[]{"WrsTocElementLinkAvailability", "WrsTopicContentExternalLinkInspection",
      "WrsExternalImageAvailability", "WrsExternalVideoAvailability"}) {
      // Lines are counted by the same "NAME " prefix that assertProblem matches, so each batch
      // inspection must report exactly one problem.
      assertEquals(batch, 1, out.lines().filter(line -> line.startsWith(batch + " ")).count());
    }
  }
}
