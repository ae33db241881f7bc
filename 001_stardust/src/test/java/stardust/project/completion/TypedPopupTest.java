package stardust.project.completion;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertEquals;

/** Typing in topics: completion pops up in media paths and attribute values, Markdown topics close braces. */
public class TypedPopupTest {
  @Test
  public void typingOpensCompletionWhereAValueIsExpectedAndClosesBraces() {
    try (StartSession s = StartSession.open("jnav-docs")) {
      String topic = "typed Writerside/topics/guide.topic ";
      // A separator in an attribute value offers the next value; in text it is plain typing.
      assertEquals("',': completion popup BASIC\nline 9:         <img src=\"pic.png\" alt=\"p,|ic\"/>\n", s.command(topic + "431 ,"));
      assertEquals("line 8:         <p>Install ,|%product%.</p>\n", s.command(topic + "383 ,"));
      // A slash in a media path opens the completion of the next path part, in XML and in Markdown.
      assertEquals("'/': completion popup BASIC\nline 9:         <img src=\"pi/|c.png\" alt=\"p,ic\"/>\n", s.command(topic + "419 /"));
      assertEquals("'/': completion popup BASIC\nline 7: ![pic](pic/|.png)\n", s.command("typed Writerside/topics/notes.md 95 /"));
      assertEquals("line 5: Read [the guide](guide.topic#setup) with %product%.{|}\n", s.command("typed Writerside/topics/notes.md 83 {"));
    }
  }
}
