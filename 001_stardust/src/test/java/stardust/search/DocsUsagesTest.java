/*
 * Opens the jnav-docs folder in a session of its own and checks find usages at a topic in
 * guide.topic, at an entry of nav.tree and at a variable reference. Each listing is compared
 * whole, so the order, file, position, kind text and count line must all match exactly.
 */
package stardust.search;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertEquals;

/** Find usages of topics and variables, each usage with its kind (tree entry, link, include, topic id, content). */
public class DocsUsagesTest {
  @Test
  public void usagesOfTopicsAndVariablesAreFoundWithTheirKinds() {
    try (StartSession s = StartSession.open("jnav-docs")) {
      assertEquals("nav.tree 6:25 Entry in the table of contents of an instance\n"
                   + "guide.topic 10:18 Link to a topic\n"
                   + "guide.topic 12:24 Include\n"
                   + "3 usage(s)\n", s.command("usages Writerside/topics/guide.topic 455"));
      assertEquals("nav.tree 4:56 Entry in the table of contents of an instance\n"
                   + "nav.tree 5:25 Entry in the table of contents of an instance\n"
                   + "guide.topic 5:26 Topic\n"
                   + "notes.md 5:18 Link to a topic\n"
                   + "4 usage(s)\n", s.command("usages Writerside/nav.tree 238"));
      // Offset 385 is the one whose goto leads to v.list, a variable used once as content.
      assertEquals("guide.topic 8:21 Content element\n1 usage(s)\n", s.command("usages Writerside/topics/guide.topic 385"));
    }
  }
}
