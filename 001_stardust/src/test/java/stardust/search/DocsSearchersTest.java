/*
 * Drives one session on the jrefs-docs folder through inspect, goto, usages, rename and fix
 * commands. It checks how references in a topic, a Markdown file and a variable list are found,
 * counted and renamed. Offsets come from marker text through at, which rereads the file each time
 * because renames and fixes in one test change the text later tests see. count tallies
 * occurrences, so a duplicated report fails.
 */
package stardust.search;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * References, usages and renames as the host finds them in a documentation folder (jrefs-docs): the contributors of a
 * language, several references at one place, the HTML of a Markdown topic, the registered searchers, symbol usages, the
 * rename veto and manipulator, and a live template.
 */
public class DocsSearchersTest {
  private static final String GUIDE = "Writerside/topics/guide.topic", NOTES = "Writerside/topics/notes.md";
  private static StartSession s;

  @BeforeClass
  public static void open() {
    s = StartSession.open("jrefs-docs");
  }

  @AfterClass
  public static void close() {
    s.close();
  }

  /** The offset {@code delta} characters into the first {@code marker} of the file, read afresh. */
  private static int at(String file, String marker, int delta) {
    // The first occurrence is used. A missing marker fails here, with the file named, instead of
    // passing a negative offset to a command.
    int offset = s.text(file).indexOf(marker);
    assertTrue("No '" + marker + "' in " + file, offset >= 0);
    return offset + delta;
  }

  private static int count(String text, String part) {
    // Limit -1 keeps trailing empty pieces, so the number of pieces minus one equals the number of
    // occurrences: "x;y;" split on ";" gives three pieces and two matches. Quoting makes
    // characters such as dots literal.
    return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }

  @Test
  public void unresolvedReferencesAreReportedOnceAlsoInText() {
    String guide = s.command("inspect " + GUIDE);
    // Counting rather than searching catches the same reference reported twice: guide.topic must
    // report the name exactly twice, and notes.md its missing topic exactly once.
    assertEquals(guide, 2, count(guide, "Cannot resolve symbol 'nosuchvar'"));
    assertTrue(guide, guide.contains("] 8:18 Cannot resolve symbol 'nosuchvar' fixes: ") && guide.contains("Create project variable nosuchvar"));
    assertTrue(guide, guide.contains("Create variable nosuchvar in ? <img>"));
    String notes = s.command("inspect " + NOTES);
    assertEquals(notes, 1, count(notes, "Cannot resolve symbol 'missing.md'"));
  }

  @Test
  public void gotoTakesEveryReferenceAtThePlaceAndTheHtmlOfMarkdown() {
    // Offset 7 into term="topic" is the o, inside the value; $Copy plus 1 skips the dollar sign.
    assertEquals("reference -> glossary.xml [148]\n1 target(s)\n", s.command("goto " + GUIDE + " " + at(GUIDE, "term=\"topic\"", 7)));
    assertEquals("reference -> keymap.xml [181]\n1 target(s)\n", s.command("goto " + NOTES + " " + at(NOTES, "$Copy", 1)));
  }

  @Test
  public void symbolUsagesComeFromTheUsageSearchers() {
    assertEquals("guide.topic 10:36 Link to a topic\nnotes.md 3:15 null\n2 usage(s)\n",
                 s.command("usages " + NOTES + " " + at(NOTES, "\"usage\"", 1)));
    assertEquals("guide.topic 11:40 Content element\n1 usage(s)\n", s.command("usages " + GUIDE + " " + at(GUIDE, "hello.kt", 1)));
  }

  @Test
  public void imageUsagesAndRenames() {
    assertEquals("guide.topic 9:19 Image\nnotes.md 7:8 Image\nnotes.md 9:14 Image\n3 usage(s)\n", s.command("usages Writerside/images/pic.png"));
    // from the project view: the reference searcher finds the Markdown attribute, its paragraph's manipulator edits it
    String out = s.command("rename Writerside/images/pic_dark.png pic_night.png");
    assertTrue(out, out.startsWith("Renamed to pic_night.png: 1 usage(s)"));
    assertTrue(s.text(NOTES), s.text(NOTES).contains("{dark-src=\"pic_night.png\"}"));
    // through the image's symbol: each place is changed once, several places of a file together
    out = s.command("rename " + GUIDE + " " + at(GUIDE, "pic.png", 1) + " picture.png");
    assertTrue(out, out.startsWith("Renamed pic.png to picture.png:"));
    assertTrue(s.text(GUIDE), s.text(GUIDE).contains("<img src=\"picture.png\""));
    assertTrue(s.text(NOTES), s.text(NOTES).contains("![pic](picture.png)\n\nSee ![other](picture.png){dark-src"));
  }

  @Test
  public void renamingAnImplicitHeaderIdGivesLinksTheGeneratedId() {
    // Offset 2 lands inside the header text. The header and the link to it make the two changes,
    // and the link takes the id derived from the new text, setup-guide.
    String out = s.command("rename " + NOTES + " " + at(NOTES, "Install Steps", 2) + " Setup Guide");
    assertTrue(out, out.startsWith("Renamed Install Steps to Setup Guide: 2 change(s)"));
    assertTrue(s.text(NOTES), s.text(NOTES).endsWith("## Setup Guide\n\nSee [steps](#setup-guide).\n"));
  }

  @Test
  public void plainRenameOfAnIdInMarkdownHtmlIsVetoed() {
    int offset = at(NOTES, "\"hid\"", 1);
    // The veto leaves the file unchanged, which the next line checks.
    assertEquals("Cannot rename the element at " + offset + "\n", s.command("rename " + NOTES + " " + offset + " other"));
    assertTrue(s.text(NOTES).contains("<p id=\"hid\">"));
  }

  @Test
  public void aVariableIsFoundAndRenamedAtItsNameOnly() {
    String vars = "Writerside/v.list";
    // Neither a position in the value attribute nor one inside the value may rename; only the
    // name, two characters into "product", can.
    for (int offset : new int[]{at(vars, "=\"Rocket\"", 0), at(vars, "Rocket", 1)}) {
      assertEquals("Cannot rename the element at " + offset + "\n", s.command("rename " + vars + " " + offset + " x"));
    }
    int name = at(vars, "\"product\"", 2);
    assertEquals("guide.topic 7:69 Content element\n1 usage(s)\n", s.command("usages " + vars + " " + name));
    // The output names the handler that carried out the rename, and the one usage in guide.topic
    // follows the new name.
    assertEquals("Renamed to release: 1 usage(s) (PSI rename handler)\n", s.command("rename " + vars + " " + name + " release"));
    assertTrue(s.text(vars), s.text(vars).contains("<var name=\"release\" value=\"Rocket\"/>"));
    assertTrue(s.text(GUIDE), s.text(GUIDE).contains("is a page of %release%."));
  }

  @Test
  public void labelTemplateFillsTheNamedVariables() {
    // The fix at the unresolved label id creates the label in labels.list with an empty name and
    // short-name, and the id is not copied in as the element's text.
    String out = s.command("fix " + GUIDE + " " + at(GUIDE, "\"nope\"", 1) + " Create a primary label");
    assertTrue(out, out.startsWith("Applied: Create a primary label"));
    String labels = s.text("Writerside/labels.list");
    assertTrue(labels, labels.contains("<primary-label id=\"nope\" name=\"\" short-name=\"\"></primary-label>"));
    assertFalse(labels, labels.contains("nope</primary-label>"));
  }
}
