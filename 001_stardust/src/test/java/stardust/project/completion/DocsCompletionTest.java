/*
 * Drives completion in the "jnav-docs" sample through one session shared by all tests, with
 * commands of the form "complete FILE OFFSET [ITEM]", where the offset is a character position in
 * the file text. The "typed" command inserts text at an offset and prints what it triggers. Edits
 * made that way stay in the shared session for the tests that run after. Expected lines are framed
 * by newlines so that they match whole output lines, not fragments.
 */
package stardust.project.completion;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Completion as a writer gets it in the topics and tree of a small documentation folder (jnav-docs). */
public class DocsCompletionTest {
  private static final String TOPIC = "Writerside/topics/guide.topic";
  private static final String MD = "Writerside/topics/notes.md";
  /**
   * Opened once in open() and closed in close(), so all tests in the class see one session state.
   */
  private static StartSession s;

  @BeforeClass
  public static void open() {
    s = StartSession.open("jnav-docs");
  }

  @AfterClass
  public static void close() {
    s.close();
  }

  /** Completion at "FILE OFFSET [ITEM]" prints the expected text. */
  private static void assertCompletes(String at, String expected) {
    // With a trailing item, the output is the text after that variant is inserted; without one, it
    // is the list of variants.
    String out = s.command("complete " + at);
    assertTrue(out, out.contains(expected));
  }

  private static int count(String text, String line) {
    // Splits on the line framed by newlines, and the -1 limit keeps trailing empty pieces, so
    // pieces minus one is the count. "x\nproduct : Rocket\ny" gives 2 pieces and a count of 1. A
    // line at the very start of the text, with no newline before it, is not counted.
    return text.split("\n" + java.util.regex.Pattern.quote(line) + "\n", -1).length - 1;
  }

  @Test
  public void topicsTreeAndConfigOfferWhatTheyReferTo() {
    assertCompletes(TOPIC + " 416", "\npic.png : 16 x 16\n");
    assertCompletes(TOPIC + " 454", "\nguide.topic : Guide\nnotes.md : Notes\n");
    assertCompletes(TOPIC + " 472", "\nusage : chapter: Usage\n");
    assertCompletes(TOPIC + " 507", "\nKotlin : kotlin\n");
    assertCompletes(TOPIC + " 520", "\nhello.kt : \n");
    assertCompletes(TOPIC + " 555", "\nnotes.md : Notes\n");
    assertCompletes(TOPIC + " 577", "\nusage : chapter: Usage\n");
    // One contributor per language: a variable is offered once, with its value from v.list.
    String variable = s.command("complete " + TOPIC + " 384");
    // A count of exactly 1 rules out the same variable being offered by two contributors.
    assertEquals(variable, 1, count(variable, "product : Rocket"));
    String mdVariable = s.command("complete " + MD + " 74");
    assertEquals(mdVariable, 1, count(mdVariable, "product : Rocket"));
    assertCompletes(MD + " 92", "\npic.png : 16 x 16\n");
    assertCompletes(MD + " 61", "\nsetup\n");
    assertCompletes("Writerside/nav.tree 199", "\nguide.topic : Guide\nnotes.md : Notes\n");
    String typed = s.command("complete Writerside/nav.tree 238");
    // After text is typed, the output starts with a "prefix" line for the typed characters, then
    // the variants, then their count.
    assertTrue(typed, typed.startsWith("prefix 'g'\nguide.topic : Guide\n1 variant(s)"));
    String instance = s.command("complete Writerside/writerside.cfg 304");
    assertTrue(instance, instance.contains("nav.tree"));
    // In the module config, the offset lists trees and not topics.
    assertFalse(instance, instance.contains("guide.topic"));
  }

  @Test
  public void tagNamesComeFromTheTagNameProvidersAndInsertThroughTheirHandler() {
    assertCompletes("Writerside/topics/tags.topic 419", "\nprimary-label\nprocedure\n");
    assertCompletes("Writerside/topics/tags.topic 419 procedure", "\n        <procedure><step></step></procedure>\n    </chapter>");
  }

  @Test
  public void keymapLayoutsAreThoseOfTheInstance() {
    String layouts = s.command("complete Writerside/cfg/platforms.xml 126");
    assertTrue(layouts, layouts.endsWith("\nDefault\n1 variant(s)\n"));
  }

  @Test
  public void iconAndBuildProfileFilePathsListTheFolder() {
    assertCompletes("Writerside/topics/tags.topic 401", "\npic.png : 16 x 16\n");
    assertCompletes("Writerside/cfg/buildprofiles.xml 371", "\nhead-snip.html : head-snip.html\n");
    assertCompletes("Writerside/cfg/buildprofiles.xml 434", "\ntrack.js : track.js\n");
  }

  @Test
  public void buildProfileTagNamesAreTheOnesTheBuildReads() {
    String profiles = "Writerside/cfg/buildprofiles.xml";
    // Both offsets are taken before anything is typed. The variables offset stays valid after the
    // insert at root only because the variables section comes before the closing root tag.
    int root = s.text(profiles).indexOf("</buildprofiles>"), variables = s.text(profiles).indexOf("    </variables>");
    s.command("typed " + profiles + " " + root + " <sh");
    // root + 3 is the position just after the three typed characters "<sh".
    assertCompletes(profiles + " " + (root + 3), "prefix 'sh'\nshortcuts\n1 variant(s)\n");
    // Accepting the item inserts an empty element pair right before the closing root tag.
    assertCompletes(profiles + " " + (root + 3) + " shortcuts", "<shortcuts></shortcuts></buildprofiles>");
    s.command("typed " + profiles + " " + variables + " <hea");
    // variables + 4 is the position just after "<hea".
    assertCompletes(profiles + " " + (variables + 4), "prefix 'hea'\nheader-logo\n1 variant(s)\n");
    assertCompletes(profiles + " " + (variables + 4) + " header-logo", "<header-logo></header-logo>    </variables>");
  }
}
