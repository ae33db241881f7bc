// Stand-in for the host platform's HtmlChunk: a piece of HTML, either escaped text or raw markup.
package com.intellij.openapi.util.text;

public final class HtmlChunk {
  private final String html;

  private HtmlChunk(String html) {
    this.html = html;
  }

  public static HtmlChunk text(String text) {
    return new HtmlChunk(StringUtil.escapeXmlEntities(text));
  }

  public static HtmlChunk raw(String html) {
    return new HtmlChunk(html);
  }

  /** The {@code <html>} element to which the content is added. */
  public static HtmlChunk html() {
    return new HtmlChunk("<html></html>");
  }

  public static HtmlChunk br() {
    return new HtmlChunk("<br/>");
  }

  public HtmlChunk child(HtmlChunk child) {
    int close = html.lastIndexOf("</");
    return close < 0 ? new HtmlChunk(html + child.html) : new HtmlChunk(html.substring(0, close) + child.html + html.substring(close));
  }

  public HtmlChunk bold() {
    return new HtmlChunk("<b>" + html + "</b>");
  }

  /** This chunk put inside the given element. */
  public HtmlChunk wrapWith(HtmlChunk element) {
    return element.child(this);
  }

  public HtmlChunk addText(String text) {
    return child(text(text));
  }

  public HtmlChunk addRaw(String raw) {
    return child(raw(raw));
  }

  public String toString() {
    return html;
  }
}
