package stardust.project.completion;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stardust.CapturedStderr;
import stardust.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Typing in topics: completion pops up in media paths and attribute values with the variants it shows, Markdown topics
 * close braces; a typed edit of the build profiles is saved once.
 */
public class TypedPopupTest {
  private static StartSession s;

  @BeforeClass
  public static void open() {
    s = StartSession.open("jnav-docs");
  }

  @AfterClass
  public static void close() {
    s.close();
  }

  @Test
  public void typingOpensCompletionWhereAValueIsExpectedAndClosesBraces() {
    String topic = "typed Writerside/topics/guide.topic ";
    // A separator in an attribute value offers the next value; in text it is plain typing.
    assertEquals("',': completion popup BASIC\nline 9:         <img src=\"pic.png\" alt=\"p,|ic\"/>\n", s.command(topic + "431 ,"));
    assertEquals("line 8:         <p>Install ,|%product%.</p>\n", s.command(topic + "383 ,"));
    // A slash in a media path opens the completion of the next path part, in XML and in Markdown.
    assertEquals("'/': completion popup BASIC\nline 9:         <img src=\"pi/|c.png\" alt=\"p,ic\"/>\n", s.command(topic + "419 /"));
    assertEquals("'/': completion popup BASIC\nline 7: ![pic](pic/|.png)\n", s.command("typed Writerside/topics/notes.md 95 /"));
    assertEquals("line 5: Read [the guide](guide.topic#setup) with %product%.{|}\n", s.command("typed Writerside/topics/notes.md 83 {"));
  }

  @Test
  public void thePopupListsTheVariantsOfTheNextPathPart() {
    String out = s.command("typed Writerside/topics/web.topic 478 ../");
    assertTrue(out, out.startsWith("'/': completion popup BASIC\n../\nimages/\n"));
    assertTrue(out, out.endsWith("2 variant(s)\nline 10:         <img src=\"../|\" alt=\"Up\"/>\n"));
  }

  @Test
  public void oneTypedEditOfTheBuildProfilesIsLoggedOnce() {
    try (CapturedStderr err = new CapturedStderr()) {
      s.command("typed Writerside/cfg/buildprofiles.xml 400 x");
      assertEquals(err.text(), 2, err.text().split("usage event wrs.config.buildprofiles.updated").length);
    }
  }
}
