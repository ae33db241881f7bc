package stardust.project.dom.doc;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Hover info and quick documentation on the links, images and elements of topics and trees. */
public class DocsDocumentationTest {
  @Test
  public void linksImagesAndTreeEntriesAreDocumented() {
    try (StartSession s = StartSession.open("jnav-docs")) {
      assertEquals("hover: Topic 'Notes' (notes.md)\ndoc: null\n", s.command("doc Writerside/topics/guide.topic 455"));
      String image = s.command("doc Writerside/topics/guide.topic 416");
      assertTrue(image, image.startsWith("hover: pic.png\ndoc: <html><body><img src=\"http://localhost:"));
      assertTrue(image, image.contains("/Writerside/images/pic.png\" width=\"16\" height=\"16\"/><br><p>File dimensions: 16x16"));
      assertEquals("hover: chapter \"setup\" in Topic 'Guide' (guide.topic)\ndoc: null\n",
                   s.command("doc Writerside/topics/guide.topic 335"));
      assertEquals("hover: Topic 'Guide' (guide.topic)\ndoc: <p>Toc element: <i>Guide</i></p>\n", s.command("doc Writerside/nav.tree 238"));
      // An anchor into a Markdown topic leads into the topic's XML model, made in memory.
      String anchor = s.command("doc Writerside/topics/guide.topic 473");
      assertTrue(anchor, anchor.startsWith("hover: Topic 'Notes' (") && anchor.endsWith("doc: null\n"));
    }
  }
}
