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
  private static StartSession s;

  @BeforeClass
  public static void open() {
    s = StartSession.open("jnav-docs");
  }

  @AfterClass
  public static void close() {
    s.close();
  }

  private static int count(String text, String line) {
    return text.split("\n" + java.util.regex.Pattern.quote(line) + "\n", -1).length - 1;
  }

  @Test
  public void topicsTreeAndConfigOfferWhatTheyReferTo() {
    String img = s.command("complete " + TOPIC + " 416");
    assertTrue(img, img.contains("\npic.png : 16 x 16\n"));
    String href = s.command("complete " + TOPIC + " 454");
    assertTrue(href, href.contains("\nguide.topic : Guide\nnotes.md : Notes\n"));
    String anchor = s.command("complete " + TOPIC + " 472");
    assertTrue(anchor, anchor.contains("\nusage : chapter: Usage\n"));
    String lang = s.command("complete " + TOPIC + " 507");
    assertTrue(lang, lang.contains("\nKotlin : kotlin\n"));
    String src = s.command("complete " + TOPIC + " 520");
    assertTrue(src, src.contains("\nhello.kt : \n"));
    String includeFrom = s.command("complete " + TOPIC + " 555");
    assertTrue(includeFrom, includeFrom.contains("\nnotes.md : Notes\n"));
    String elementId = s.command("complete " + TOPIC + " 577");
    assertTrue(elementId, elementId.contains("\nusage : chapter: Usage\n"));
    // One contributor per language: a variable is offered once, with its value from v.list.
    String variable = s.command("complete " + TOPIC + " 384");
    assertEquals(variable, 1, count(variable, "product : Rocket"));
    String mdVariable = s.command("complete " + MD + " 74");
    assertEquals(mdVariable, 1, count(mdVariable, "product : Rocket"));
    String image = s.command("complete " + MD + " 92");
    assertTrue(image, image.contains("\npic.png : 16 x 16\n"));
    String mdAnchor = s.command("complete " + MD + " 61");
    assertTrue(mdAnchor, mdAnchor.contains("\nsetup\n"));
    String start = s.command("complete Writerside/nav.tree 199");
    assertTrue(start, start.contains("\nguide.topic : Guide\nnotes.md : Notes\n"));
    String typed = s.command("complete Writerside/nav.tree 238");
    assertTrue(typed, typed.startsWith("prefix 'g'\nguide.topic : Guide\n1 variant(s)"));
    String instance = s.command("complete Writerside/writerside.cfg 304");
    assertTrue(instance, instance.contains("nav.tree"));
    assertFalse(instance, instance.contains("guide.topic"));
  }

  @Test
  public void tagNamesComeFromTheTagNameProvidersAndInsertThroughTheirHandler() {
    String names = s.command("complete Writerside/topics/tags.topic 419");
    assertTrue(names, names.contains("\nprimary-label\nprocedure\n"));
    String inserted = s.command("complete Writerside/topics/tags.topic 419 procedure");
    assertTrue(inserted, inserted.contains("\n        <procedure><step></step></procedure>\n    </chapter>"));
  }

  @Test
  public void keymapLayoutsAreThoseOfTheInstance() {
    String layouts = s.command("complete Writerside/cfg/platforms.xml 126");
    assertTrue(layouts, layouts.endsWith("\nDefault\n1 variant(s)\n"));
  }

  @Test
  public void iconAndBuildProfileFilePathsListTheFolder() {
    String icon = s.command("complete Writerside/topics/tags.topic 401");
    assertTrue(icon, icon.contains("\npic.png : 16 x 16\n"));
    String head = s.command("complete Writerside/cfg/buildprofiles.xml 371");
    assertTrue(head, head.contains("\nhead-snip.html : head-snip.html\n"));
    String script = s.command("complete Writerside/cfg/buildprofiles.xml 434");
    assertTrue(script, script.contains("\ntrack.js : track.js\n"));
  }
}
