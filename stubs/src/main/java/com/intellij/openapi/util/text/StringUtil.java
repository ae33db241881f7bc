// Stand-in for the host platform's StringUtil: string helpers (all null-tolerant where callers pass null).
package com.intellij.openapi.util.text;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Function;

public class StringUtil extends StringUtilRt {
  public static final String ELLIPSIS = "\u2026";

  public static boolean isNotEmpty(CharSequence s) {
    return s != null && s.length() > 0;
  }

  public static int length(CharSequence s) {
    return s == null ? 0 : s.length();
  }

  public static String nullize(String s) {
    return Strings.nullize(s, false);
  }

  public static String nullize(String s, boolean nullizeSpaces) {
    return Strings.nullize(s, nullizeSpaces);
  }

  public static String trim(String s) {
    return s == null ? null : s.trim();
  }

  /** The text before the last occurrence of {@code subString}, or the whole text when it does not occur. */
  public static String substringBeforeLast(String text, String subString) {
    int i = text.lastIndexOf(subString);
    return i < 0 ? text : text.substring(0, i);
  }

  public static String substringBefore(String text, String subString) {
    int i = text.indexOf(subString);
    return i < 0 ? null : text.substring(0, i);
  }

  public static String substringAfter(String text, String subString) {
    int i = text.indexOf(subString);
    return i < 0 ? null : text.substring(i + subString.length());
  }

  public static String substringAfterLast(String text, String subString) {
    int i = text.lastIndexOf(subString);
    return i < 0 ? null : text.substring(i + subString.length());
  }

  public static String join(Collection<? extends String> strings, String separator) {
    return String.join(separator, strings);
  }

  public static String join(Iterable<?> items, String separator) {
    StringBuilder sb = new StringBuilder();
    for (Iterator<?> it = items.iterator(); it.hasNext(); ) {
      sb.append(it.next());
      if (it.hasNext()) sb.append(separator);
    }
    return sb.toString();
  }

  public static String join(String[] strings, String separator) {
    return String.join(separator, strings);
  }

  public static <T> String join(Collection<? extends T> items, Function<? super T, String> f, String separator) {
    StringBuilder sb = new StringBuilder();
    for (T item : items) {
      String s = f.apply(item);
      if (s == null || s.isEmpty()) continue;
      if (sb.length() > 0) sb.append(separator);
      sb.append(s);
    }
    return sb.toString();
  }

  public static <T> String join(T[] items, Function<? super T, String> f, String separator) {
    return join(Arrays.asList(items), f, separator);
  }

  public static LineColumn offsetToLineColumn(CharSequence text, int offset) {
    if (offset < 0 || offset > text.length()) return null;
    int line = 0;
    int lineStart = 0;
    for (int i = 0; i < offset; i++) {
      if (text.charAt(i) == '\n') {
        line++;
        lineStart = i + 1;
      }
    }
    return LineColumn.of(line, offset - lineStart);
  }

  public static int offsetToLineNumber(CharSequence text, int offset) {
    LineColumn lineColumn = offsetToLineColumn(text, offset);
    return lineColumn == null ? -1 : lineColumn.line;
  }

  public static int lineColToOffset(CharSequence text, int line, int col) {
    int currentLine = 0;
    int offset = 0;
    while (currentLine < line) {
      int next = text.toString().indexOf('\n', offset);
      if (next < 0) return -1;
      offset = next + 1;
      currentLine++;
    }
    return offset + col;
  }

  public static String escapeXmlEntities(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  public static String unescapeXmlEntities(String text) {
    return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'")
      .replace("&amp;", "&");
  }

  /** Escapes the characters a Java/JavaScript string literal cannot hold as they are. */
  public static String escapeStringCharacters(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      switch (c) {
        case '\b' -> sb.append("\\b");
        case '\t' -> sb.append("\\t");
        case '\n' -> sb.append("\\n");
        case '\f' -> sb.append("\\f");
        case '\r' -> sb.append("\\r");
        case '"' -> sb.append("\\\"");
        case '\\' -> sb.append("\\\\");
        default -> {
          if (c < ' ') sb.append(String.format("\\u%04x", (int)c));
          else sb.append(c);
        }
      }
    }
    return sb.toString();
  }

  public static boolean containsIgnoreCase(String where, String what) {
    return where.toLowerCase().contains(what.toLowerCase());
  }

  /** Compares with nulls first. */
  public static int compare(String s1, String s2, boolean ignoreCase) {
    if (s1 == s2) return 0;
    if (s1 == null) return -1;
    if (s2 == null) return 1;
    return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
  }

  /**
   * This stub does only a case-insensitive compare, so "file10" sorts before "file2"; the
   * platform's naturalCompare compares runs of digits as numbers and puts "file2" first.
   */
  public static int naturalCompare(String s1, String s2) {
    return compare(s1, s2, true);
  }

  public static String capitalize(String s) {
    if (s == null || s.isEmpty()) return s;
    return Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  public static String decapitalize(String s) {
    if (s == null || s.isEmpty()) return s;
    return Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  /** Capitalizes the first word, or every word (split at spaces, '-' and '_' kept) when {@code allWords}. */
  public static String capitalizeWords(String text, boolean allWords) {
    StringBuilder sb = new StringBuilder(text.length());
    boolean wordStart = true;
    boolean first = true;
    for (char c : text.toCharArray()) {
      if (Character.isWhitespace(c)) {
        wordStart = true;
        sb.append(c);
        continue;
      }
      if (wordStart && (first || allWords)) {
        sb.append(Character.toUpperCase(c));
        first = false;
      }
      else sb.append(c);
      wordStart = false;
    }
    return sb.toString();
  }

  public static String replace(String text, String oldS, String newS) {
    return text.replace(oldS, newS);
  }

  /** Replaces each occurrence of from[i] by to[i], scanning the text once from left to right. */
  public static String replace(String text, java.util.List<String> from, java.util.List<String> to) {
    StringBuilder out = new StringBuilder();
    int i = 0;
    outer:
    while (i < text.length()) {
      for (int k = 0; k < from.size(); k++) {
        String f = from.get(k);
        if (!f.isEmpty() && text.startsWith(f, i)) {
          out.append(to.get(k));
          i += f.length();
          continue outer;
        }
      }
      out.append(text.charAt(i++));
    }
    return out.toString();
  }

  public static String replaceIgnoreCase(String text, String oldS, String newS) {
    return text.replaceAll("(?i)" + java.util.regex.Pattern.quote(oldS), java.util.regex.Matcher.quoteReplacement(newS));
  }

  /** The first {@code maxLength} characters, with an ellipsis appended when cut and asked for. */
  public static String first(String text, int maxLength, boolean appendEllipsis) {
    return text.length() > maxLength ? text.substring(0, maxLength) + (appendEllipsis ? "..." : "") : text;
  }

  public static String last(String text, int maxLength, boolean prependEllipsis) {
    return text.length() > maxLength ? (prependEllipsis ? "..." : "") + text.substring(text.length() - maxLength) : text;
  }

  /** Cuts the middle of a long path to fit {@code maxLength}, marking the cut with an ellipsis. */
  public static String shortenPathWithEllipsis(String path, int maxLength, boolean useEllipsisSymbol) {
    String ellipsis = useEllipsisSymbol ? ELLIPSIS : "...";
    if (path.length() <= maxLength) return path;
    int keep = Math.max(0, maxLength - ellipsis.length());
    int head = keep / 2;
    int tail = keep - head;
    return path.substring(0, head) + ellipsis + path.substring(path.length() - tail);
  }

  public static String shortenTextWithEllipsis(String text, int maxLength, int suffixLength) {
    if (text.length() <= maxLength) return text;
    int prefixLength = Math.max(0, maxLength - suffixLength - 3);
    return text.substring(0, prefixLength) + "..." + text.substring(text.length() - suffixLength);
  }

  /** Replaces each run of whitespace with one space. */
  public static String collapseWhiteSpace(CharSequence text) {
    return text.toString().replaceAll("\\s+", " ");
  }

  public static boolean isWhiteSpace(char c) {
    return c == '\n' || c == '\t' || c == ' ';
  }

  public static boolean containsWhitespaces(CharSequence s) {
    if (s == null) return false;
    for (int i = 0; i < s.length(); i++) {
      if (Character.isWhitespace(s.charAt(i))) return true;
    }
    return false;
  }

  public static String unquoteString(String s) {
    if (s.length() >= 2 && (s.startsWith("\"") && s.endsWith("\"") || s.startsWith("'") && s.endsWith("'"))) {
      return s.substring(1, s.length() - 1);
    }
    return s;
  }

  public static String wrapWithDoubleQuote(String s) {
    return "\"" + s + "\"";
  }

  /**
   * In this stub, blank lines inside the text stay in the result, and only trailing ones drop, as
   * String.split does; "a\n\nb" gives three items. The platform's one-argument splitByLines leaves
   * out empty lines.
   */
  public static String[] splitByLines(String text) {
    return text.split("\r\n|\r|\n");
  }

  public static int countNewLines(CharSequence text) {
    return Strings.countChars(text, '\n');
  }

  /**
   * This stub handles only the endings s, x, ch, sh and consonant plus y, so "child" gives
   * "childs"; the platform's pluralize also knows irregular words and more rules.
   */
  public static String pluralize(String word) {
    if (word.endsWith("s") || word.endsWith("x") || word.endsWith("ch") || word.endsWith("sh")) return word + "es";
    if (word.endsWith("y") && word.length() > 1 && "aeiou".indexOf(word.charAt(word.length() - 2)) < 0) {
      return word.substring(0, word.length() - 1) + "ies";
    }
    return word + "s";
  }

  public static String pluralize(String word, int count) {
    return count == 1 ? word : pluralize(word);
  }

  public static boolean equals(CharSequence s1, CharSequence s2) {
    return equal(s1, s2, true);
  }
}
