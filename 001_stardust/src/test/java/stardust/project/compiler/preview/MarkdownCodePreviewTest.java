package stardust.project.compiler.preview;

import org.junit.Test;
import stardust.StartSession;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Markup written as text in a Markdown topic (a fence without a language, inline code, escaped text) stays text in its preview. */
public class MarkdownCodePreviewTest {
  @Test
  public void markupInCodeAndEscapedTextIsShownAsText() {
    try (StartSession s = StartSession.open("insp-docs")) {
      String page = s.command("http /" + s.folder().getFileName() + "/preview/code.html");
      assertTrue(page, page.startsWith("HTTP 200 text/html"));
      assertTrue(page, page.contains("<div class=\"code-block\" data-lang=\"none\">&lt;settings&gt;&lt;b&gt;bold&lt;/b&gt;&lt;/settings&gt;</div>"));
      assertTrue(page, page.contains("&lt;i&gt;</code> and &lt;tag&gt;."));
      assertFalse(page, page.contains("<settings>") || page.contains("<tag>"));
      // a code block closed at the end of its last line ends there; the text after it is a paragraph
      assertTrue(page, page.contains("<div class=\"code-block\" data-lang=\"kotlin\">\nval x = 1</div><p id=\""));
      assertTrue(page, page.contains("\">Text after the block.</p>"));
      // an HTML heading with markup keeps its escaped ampersand as one character, in its id too
      assertTrue(page, page.contains("<h2 id=\"tom-jerry\" data-toc=\"tom-jerry\">Tom &amp; Jerry</h2>"));
      // a second definition of a term, and an empty one, each get the term as title
      assertTrue(page, page.matches("(?s).*>Term</dt><dd><p>First</p></dd><dt [^>]*>Term</dt><dd><p>Second</p></dd>.*"));
      assertTrue(page, page.contains(">Lonely</dt><dd></dd>"));
    }
  }
}
