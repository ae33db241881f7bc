package stardust.search;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertEquals;

/** Find usages of topics and variables, each usage with its kind (tree entry, link, include, topic id, content). */
public class DocsUsagesTest {
  @Test
  public void usagesOfTopicsAndVariablesAreFoundWithTheirKinds() {
    try (StartSession s = StartSession.open("jnav-docs")) {
      assertEquals("nav.tree 6:25 Toc element in a product usage type\n"
                   + "guide.topic 10:18 Topic link usage type\n"
                   + "guide.topic 12:24 Include usage type\n"
                   + "3 usage(s)\n", s.command("usages Writerside/topics/guide.topic 455"));
      assertEquals("nav.tree 4:56 Toc element in a product usage type\n"
                   + "nav.tree 5:25 Toc element in a product usage type\n"
                   + "guide.topic 5:26 Topic usage type\n"
                   + "notes.md 5:18 Topic link usage type\n"
                   + "4 usage(s)\n", s.command("usages Writerside/nav.tree 238"));
      assertEquals("guide.topic 8:21 Content element usage type\n1 usage(s)\n", s.command("usages Writerside/topics/guide.topic 385"));
    }
  }
}
