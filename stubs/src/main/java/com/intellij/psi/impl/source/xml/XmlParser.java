// Part of the stand-in for the host platform's XML support: the stand-in's own markup parser. It builds the XML tree of
// a file (document, prolog, tags, attributes, text, CDATA, comments, entity references, processing instructions) and
// marks syntax errors with error elements, keeping every character of the text in the tree.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.psi.impl.source.html.HtmlDocumentImpl;
import com.intellij.psi.impl.source.html.HtmlTagImpl;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTokenType;

import java.util.ArrayDeque;
import java.util.Deque;

public final class XmlParser {
  private final String text;
  /** Tags of HTML and its dialects are HTML tags. */
  private final boolean htmlTags;
  /** Plain HTML is read leniently: void elements, unquoted and empty attributes, bare '&'. */
  private final boolean html;
  private int pos;
  private final Deque<String> openTags = new ArrayDeque<>();

  private XmlParser(String text, Language language) {
    this.text = text;
    this.htmlTags = language != null && language.isKindOf(HTMLLanguage.INSTANCE);
    this.html = language == HTMLLanguage.INSTANCE;
  }

  /** Parses the text of a whole file into its document element. */
  public static XmlDocumentImpl parseDocument(String text, Language language) {
    XmlParser parser = new XmlParser(text, language);
    XmlDocumentImpl document = parser.htmlTags ? new HtmlDocumentImpl() : new XmlDocumentImpl();
    parser.parseDocument(document);
    return document;
  }

  /**
   * A document of which only the given ranges (sorted, not overlapping) are markup; the text between them becomes
   * outer-language leaves of the given type, wherever it lies in the tree of tags.
   */
  public static XmlDocumentImpl parseTemplateData(String text, Language language, com.intellij.psi.tree.IElementType outerType,
                                                  java.util.List<com.intellij.openapi.util.TextRange> markupRanges) {
    XmlParser parser = new XmlParser(text, language);
    parser.outerType = outerType;
    int cursor = 0;
    java.util.List<int[]> outer = new java.util.ArrayList<>();
    for (com.intellij.openapi.util.TextRange range : markupRanges) {
      if (range.getStartOffset() > cursor) outer.add(new int[]{cursor, range.getStartOffset()});
      cursor = range.getEndOffset();
    }
    if (cursor < text.length()) outer.add(new int[]{cursor, text.length()});
    parser.outerRanges = outer;
    XmlDocumentImpl document = parser.htmlTags ? new HtmlDocumentImpl() : new XmlDocumentImpl();
    parser.parseDocument(document);
    return document;
  }

  /** In template data: the pieces of text in the other language, and the element type of their leaves. */
  private java.util.List<int[]> outerRanges = java.util.List.of();
  private com.intellij.psi.tree.IElementType outerType;

  /** The end of the outer range the position is in, or -1. */
  private int outerEnd(int at) {
    for (int[] range : outerRanges) {
      if (range[0] <= at && at < range[1]) return range[1];
      if (range[0] > at) break;
    }
    return -1;
  }

  /** Where markup stops being read: the start of the next outer range, or the end of the text. */
  private int limit() {
    for (int[] range : outerRanges) {
      if (range[0] >= pos) return range[0];
    }
    return text.length();
  }

  /** Adds an outer-language leaf when the position is in an outer range. */
  private boolean takeOuter(CompositePsiElement parent) {
    int end = outerEnd(pos);
    if (end < 0) return false;
    parent.rawAddChild(new com.intellij.psi.templateLanguages.OuterLanguageElementImpl(outerType, text.substring(pos, end)));
    pos = end;
    return true;
  }

  private void parseDocument(XmlDocumentImpl document) {
    XmlPrologImpl prolog = new XmlPrologImpl();
    document.rawAddChild(prolog);
    while (pos < text.length() && outerEnd(pos) < 0) {
      if (isWhitespace(text.charAt(pos))) prolog.rawAddChild(new PsiWhiteSpaceImpl(takeWhitespace()));
      else if (text.startsWith("<?", pos)) parseProcessingInstruction(prolog);
      else if (text.startsWith("<!--", pos)) parseComment(prolog);
      else if (startsWithIgnoreCase("<!DOCTYPE")) parseDoctype(prolog);
      else break;
    }
    // Several root tags, and text outside any tag, are taken here without an error element, e.g.
    // "<a/><b/>" in an XML file; the platform's XML parser reports multiple root tags as an error.
    while (pos < text.length()) {
      if (takeOuter(document)) continue;
      char c = text.charAt(pos);
      if (isWhitespace(c)) document.rawAddChild(new PsiWhiteSpaceImpl(takeWhitespace()));
      else if (text.startsWith("<!--", pos)) parseComment(document);
      else if (text.startsWith("<?", pos)) parseProcessingInstruction(document);
      else if (c == '<' && pos + 1 < text.length() && isNameStart(text.charAt(pos + 1))) parseTag(document);
      else if (text.startsWith("</", pos)) parseStrayEndTag(document);
      else {
        int start = pos;
        int limit = limit();
        while (pos < limit && text.charAt(pos) != '<' && !isWhitespace(text.charAt(pos))) pos++;
        if (pos == start) pos++;
        document.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_DATA_CHARACTERS, text.substring(start, pos)));
      }
    }
  }

  // ---- tags

  private void parseTag(CompositePsiElement parent) {
    XmlTagImpl tag = htmlTags ? new HtmlTagImpl() : new XmlTagImpl();
    parent.rawAddChild(tag);
    tag.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_START_TAG_START, "<"));
    pos++;
    String name = takeName();
    tag.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_NAME, name));
    while (true) {
      // A tag start ends with the text, or with the piece of markup it is in (in template data).
      if (pos >= text.length() || outerEnd(pos) >= 0) {
        tag.rawAddChild(new PsiErrorElementImpl("Tag start is not closed"));
        return;
      }
      char c = text.charAt(pos);
      if (isWhitespace(c)) {
        tag.rawAddChild(new PsiWhiteSpaceImpl(takeWhitespace()));
      }
      else if (text.startsWith("/>", pos)) {
        pos += 2;
        tag.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_EMPTY_ELEMENT_END, "/>"));
        return;
      }
      else if (c == '>') {
        pos++;
        tag.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_TAG_END, ">"));
        break;
      }
      else if (isNameStart(c)) {
        parseAttribute(tag);
      }
      else if (c == '<') {
        tag.rawAddChild(new PsiErrorElementImpl("Tag start is not closed"));
        return;
      }
      else {
        PsiErrorElementImpl error = new PsiErrorElementImpl("Unexpected character '" + c + "' in tag " + name);
        error.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_BAD_CHARACTER, String.valueOf(c)));
        tag.rawAddChild(error);
        pos++;
      }
    }
    if (html && HtmlTagImpl.isVoidElement(name)) return;
    openTags.push(name);
    try {
      // The content of script and style is read as markup here too, so "<script>if (a <
      // b)</script>" yields a "<" token with an unescaped-'<' error; the platform's HTML lexer
      // reads such content as text of an embedded language, without these errors.
      parseContent(tag, name);
    }
    finally {
      openTags.pop();
    }
  }

  private void parseAttribute(XmlTagImpl tag) {
    XmlAttributeImpl attribute = new XmlAttributeImpl();
    tag.rawAddChild(attribute);
    attribute.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_NAME, takeName()));
    int afterName = pos;
    String spaceBefore = takeWhitespace();
    if (pos >= text.length() || text.charAt(pos) != '=') {
      pos = afterName;
      if (!html) attribute.rawAddChild(new PsiErrorElementImpl("Attribute value expected"));
      return;
    }
    if (!spaceBefore.isEmpty()) attribute.rawAddChild(new PsiWhiteSpaceImpl(spaceBefore));
    attribute.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_EQ, "="));
    pos++;
    String spaceAfter = takeWhitespace();
    if (!spaceAfter.isEmpty()) attribute.rawAddChild(new PsiWhiteSpaceImpl(spaceAfter));
    XmlAttributeValueImpl value = new XmlAttributeValueImpl();
    char quote = pos < text.length() ? text.charAt(pos) : 0;
    if (quote == '"' || quote == '\'') {
      attribute.rawAddChild(value);
      pos++;
      value.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER, String.valueOf(quote)));
      int end = text.indexOf(quote, pos);
      int tagEnd = text.indexOf('<', pos);
      boolean closed = end >= 0 && (tagEnd < 0 || end < tagEnd || !html);
      int stop = closed ? end : (tagEnd < 0 ? text.length() : tagEnd);
      if (stop > pos) value.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, text.substring(pos, stop)));
      pos = stop;
      if (closed) {
        value.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER, String.valueOf(quote)));
        pos++;
      }
      else {
        value.rawAddChild(new PsiErrorElementImpl("Attribute value is not closed"));
      }
    }
    else {
      int start = pos;
      while (pos < text.length() && !isWhitespace(text.charAt(pos)) && text.charAt(pos) != '>' && !text.startsWith("/>", pos)) pos++;
      if (pos > start) {
        attribute.rawAddChild(value);
        value.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, text.substring(start, pos)));
      }
      if (!html) attribute.rawAddChild(new PsiErrorElementImpl("Attribute value must be quoted"));
    }
  }

  /** The content of a tag up to and including its end tag. */
  private void parseContent(XmlTagImpl tag, String name) {
    while (true) {
      if (pos >= text.length()) {
        tag.rawAddChild(new PsiErrorElementImpl("Element " + name + " is not closed"));
        return;
      }
      if (takeOuter(tag)) continue;
      char c = text.charAt(pos);
      if (text.startsWith("</", pos)) {
        int save = pos;
        pos += 2;
        String endName = takeName();
        if (endName.equals(name) || html && endName.equalsIgnoreCase(name)) {
          tag.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_END_TAG_START, "</"));
          tag.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_NAME, endName));
          String space = takeWhitespace();
          if (!space.isEmpty()) tag.rawAddChild(new PsiWhiteSpaceImpl(space));
          if (pos < text.length() && text.charAt(pos) == '>') {
            tag.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_TAG_END, ">"));
            pos++;
          }
          else {
            tag.rawAddChild(new PsiErrorElementImpl("Closing tag is not finished"));
          }
          return;
        }
        pos = save;
        if (openTags.contains(endName) && !endName.isEmpty()) {
          // In HTML as well, an end tag of an outer open tag ends this tag with a not-closed
          // error, e.g. "<ul><li>a</ul>" marks li. The platform's HTML parser closes elements
          // whose end tag is optional, such as li or p, implicitly and without error.
          tag.rawAddChild(new PsiErrorElementImpl("Element " + name + " is not closed"));
          return;
        }
        parseStrayEndTag(tag);
      }
      else if (text.startsWith("<!--", pos)) {
        parseComment(tag);
      }
      else if (text.startsWith("<?", pos)) {
        parseProcessingInstruction(tag);
      }
      else if (c == '<' && pos + 1 < text.length() && isNameStart(text.charAt(pos + 1))) {
        parseTag(tag);
      }
      else if (c == '&' && isNamedEntityAt(pos)) {
        XmlEntityRefImpl ref = new XmlEntityRefImpl();
        int end = text.indexOf(';', pos) + 1;
        ref.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_ENTITY_REF_TOKEN, text.substring(pos, end)));
        pos = end;
        tag.rawAddChild(ref);
      }
      else {
        parseText(tag);
      }
    }
  }

  /** A run of characters, character references and CDATA sections, up to markup or a named entity reference. */
  private void parseText(XmlTagImpl tag) {
    XmlTextImpl xmlText = new XmlTextImpl();
    tag.rawAddChild(xmlText);
    while (pos < text.length() && outerEnd(pos) < 0) {
      char c = text.charAt(pos);
      if (text.startsWith("<![CDATA[", pos)) {
        CompositePsiElement cdata = new CompositePsiElement(XmlElementType.XML_CDATA);
        xmlText.rawAddChild(cdata);
        cdata.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_CDATA_START, "<![CDATA["));
        pos += "<![CDATA[".length();
        int end = text.indexOf("]]>", pos);
        int stop = end < 0 ? text.length() : end;
        if (stop > pos) cdata.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_DATA_CHARACTERS, text.substring(pos, stop)));
        pos = stop;
        if (end >= 0) {
          cdata.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_CDATA_END, "]]>"));
          pos += 3;
        }
        else {
          cdata.rawAddChild(new PsiErrorElementImpl("CDATA section is not closed"));
        }
      }
      else if (c == '<') {
        // Markup the content reads: a tag, an end tag, a comment or a processing instruction ("<!" of anything else, such
        // as a declaration inside an element, is text in error).
        if (pos + 1 < text.length() && (isNameStart(text.charAt(pos + 1)) || "/?".indexOf(text.charAt(pos + 1)) >= 0
                                        || text.startsWith("<!--", pos))) break;
        xmlText.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_DATA_CHARACTERS, "<"));
        xmlText.rawAddChild(new PsiErrorElementImpl("Unescaped '<' in text"));
        pos++;
      }
      else if (c == '&') {
        if (isNamedEntityAt(pos)) break;
        int end = charRefEnd(pos);
        if (end > 0) {
          xmlText.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_CHAR_ENTITY_REF, text.substring(pos, end)));
          pos = end;
        }
        else {
          xmlText.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_DATA_CHARACTERS, "&"));
          if (!html) xmlText.rawAddChild(new PsiErrorElementImpl("Unescaped '&' in text"));
          pos++;
        }
      }
      else if (isWhitespace(c)) {
        xmlText.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_WHITE_SPACE, takeWhitespace()));
      }
      else {
        int start = pos;
        int limit = limit();
        while (pos < limit && !isWhitespace(text.charAt(pos)) && text.charAt(pos) != '<' && text.charAt(pos) != '&') pos++;
        xmlText.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_DATA_CHARACTERS, text.substring(start, pos)));
      }
    }
  }

  /** An end tag that closes no open tag: its tokens, in an error element. */
  private void parseStrayEndTag(CompositePsiElement parent) {
    int end = text.indexOf('>', pos);
    int stop = end < 0 ? text.length() : end + 1;
    PsiErrorElementImpl error = new PsiErrorElementImpl("Unexpected closing tag " + text.substring(pos, stop));
    parent.rawAddChild(error);
    error.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_END_TAG_START, "</"));
    pos += 2;
    String name = takeName();
    if (!name.isEmpty()) error.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_NAME, name));
    String space = takeWhitespace();
    if (!space.isEmpty()) error.rawAddChild(new PsiWhiteSpaceImpl(space));
    int tagEnd = end < 0 ? stop : end;
    if (pos < tagEnd) error.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_BAD_CHARACTER, text.substring(pos, tagEnd)));
    if (end >= 0) error.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_TAG_END, ">"));
    pos = stop;
  }

  private void parseComment(CompositePsiElement parent) {
    XmlCommentImpl comment = new XmlCommentImpl();
    parent.rawAddChild(comment);
    comment.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_COMMENT_START, "<!--"));
    pos += 4;
    int end = text.indexOf("-->", pos);
    int stop = end < 0 ? text.length() : end;
    if (stop > pos) comment.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_COMMENT_CHARACTERS, text.substring(pos, stop)));
    pos = stop;
    if (end >= 0) {
      comment.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_COMMENT_END, "-->"));
      pos += 3;
    }
    else {
      comment.rawAddChild(new PsiErrorElementImpl("Comment is not closed"));
    }
  }

  private void parseProcessingInstruction(CompositePsiElement parent) {
    CompositePsiElement instruction = new CompositePsiElement(XmlElementType.XML_PROCESSING_INSTRUCTION);
    parent.rawAddChild(instruction);
    int end = text.indexOf("?>", pos);
    int stop = end < 0 ? text.length() : end + 2;
    instruction.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_PI_START, "<?"));
    if (end >= 0) {
      // Everything between "<?" and "?>" becomes one XML_PI_TARGET token, e.g. "xml version="1.0""
      // for the XML declaration. The platform's lexer gives only the target name that type and
      // reads the rest as separate tokens such as attributes.
      if (stop - 2 > pos + 2) instruction.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_PI_TARGET, text.substring(pos + 2, stop - 2)));
      instruction.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_PI_END, "?>"));
    }
    else {
      if (stop > pos + 2) instruction.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_PI_TARGET, text.substring(pos + 2, stop)));
      instruction.rawAddChild(new PsiErrorElementImpl("Processing instruction is not closed"));
    }
    pos = stop;
  }

  private void parseDoctype(CompositePsiElement parent) {
    XmlDoctypeImpl doctype = new XmlDoctypeImpl();
    parent.rawAddChild(doctype);
    int depth = 0;
    int start = pos;
    while (pos < text.length()) {
      char c = text.charAt(pos++);
      if (c == '[') depth++;
      else if (c == ']') depth--;
      else if (c == '>' && depth <= 0) break;
    }
    // The whole declaration, including any internal subset, is carried by one XML_DOCTYPE_START
    // token. The platform's lexer gives that type only to the "<!DOCTYPE" keyword and splits the
    // rest into separate tokens.
    doctype.rawAddChild(new XmlTokenImpl(XmlTokenType.XML_DOCTYPE_START, text.substring(start, pos)));
  }

  // ---- characters

  private boolean startsWithIgnoreCase(String prefix) {
    return text.regionMatches(true, pos, prefix, 0, prefix.length());
  }

  /** A reference to an entity by name, other than the five XML predefines (those are characters of the text). */
  private boolean isNamedEntityAt(int at) {
    if (at + 1 >= text.length() || !isNameStart(text.charAt(at + 1))) return false;
    int i = at + 1;
    while (i < text.length() && isNameChar(text.charAt(i))) i++;
    return i < text.length() && text.charAt(i) == ';' && !PREDEFINED_ENTITIES.contains(text.substring(at + 1, i));
  }

  private static final java.util.Set<String> PREDEFINED_ENTITIES = java.util.Set.of("lt", "gt", "amp", "quot", "apos");

  /** The end (after ';') of a character reference {@code &#n;}, {@code &#xh;} or a predefined entity at the position, or -1. */
  private int charRefEnd(int at) {
    for (String name : PREDEFINED_ENTITIES) if (text.startsWith("&" + name + ";", at)) return at + name.length() + 2;
    if (!text.startsWith("&#", at)) return -1;
    int i = at + 2;
    boolean hex = i < text.length() && (text.charAt(i) == 'x' || text.charAt(i) == 'X');
    if (hex) i++;
    int digits = i;
    while (i < text.length() && (Character.isDigit(text.charAt(i)) || hex && "abcdefABCDEF".indexOf(text.charAt(i)) >= 0)) i++;
    return i > digits && i < text.length() && text.charAt(i) == ';' ? i + 1 : -1;
  }

  private String takeName() {
    int start = pos;
    while (pos < text.length() && isNameChar(text.charAt(pos))) pos++;
    return text.substring(start, pos);
  }

  private String takeWhitespace() {
    int start = pos;
    int limit = limit();
    while (pos < limit && isWhitespace(text.charAt(pos))) pos++;
    return text.substring(start, pos);
  }

  static boolean isWhitespace(char c) {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r';
  }

  static boolean isNameStart(char c) {
    return Character.isLetter(c) || c == '_' || c == ':';
  }

  static boolean isNameChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.';
  }
}
