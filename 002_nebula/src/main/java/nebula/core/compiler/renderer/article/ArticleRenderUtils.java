/*
 * Static helpers for article rendering: HTML escaping that leaves already-written named entities
 * alone, null-tolerant capitalization and blank checks, the availability label of commercial tags,
 * and PDF anchor ids. escapeHtml and escapePotentiallyEscapedText share the XML_ENTITY pattern and
 * a scan that alternates between escaping plain text and copying matched entities.
 */
package nebula.core.compiler.renderer.article;

import com.intellij.openapi.util.text.StringUtil;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nebula.core.content.article.tags.CommercialLabelHolder;
import nebula.core.model.ModelTagElement;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class ArticleRenderUtils {
  /**
   * Matches a named entity: an ampersand, a letter, any word characters, then a semicolon, such as
   * "&amp;". Numeric forms like "&#38;" never match, so their ampersand is escaped.
   */
  private static final Pattern XML_ENTITY = Pattern.compile("&[a-zA-Z]\\w*;");

  public static @Nullable String getAvailability(@NotNull ModelTagElement tagElement) {
    // Only tags that carry a commercial label have an availability; every other element yields
    // null.
    if (tagElement instanceof CommercialLabelHolder) {
      return ((CommercialLabelHolder)tagElement).getAvailability();
    }
    return null;
  }

  public static @NotNull String capitalize(@Nullable String text) {
    // Null, empty and whitespace-only input all give "" rather than null.
    return StringUtil.isEmptyOrSpaces(text) ? "" : StringUtil.capitalize(text);
  }

  /**
   * Simple escape by hand of the &amp;, &lt;, &gt; and &quot; symbols.
   *
   * @param string - string to escape
   * @return escaped text
   */
  public static @Nullable String escapeHtml_Naive(@Nullable String string) {
    if (string == null) return null;
    // The ampersand is replaced first, so the ampersands added by the later replacements are not
    // escaped a second time.
    return string.
      replace("&", "&amp;").
      replace("<", "&lt;").
      replace(">", "&gt;").
      replace("\"", "&quot;");
  }

  /**
   * Escapes HTML while keeping text that already looks like XML entities,
   * see {@link #escapePotentiallyEscapedText(String)}.
   *
   * @param string - string to escape
   * @return escaped potentially escaped string
   */
  @Contract(pure = true, value = "null -> null; !null -> !null")
  public static @Nullable String escapeHtml(@Nullable String string) {
   // Same result as escapePotentiallyEscapedText, with null mapped to null.
   return escapePotentiallyEscapedText(string);
  }

  @Deprecated
  @TestOnly
  static @Nullable String escapePotentiallyEscapedText_legacy(
          @Nullable String string) {
    String HTML_ENTITY = "&[a-zA-Z]\\w*;";
    @SuppressWarnings("RegExpRedundantEscape")
    Function<String, String> KEEP_SEPARATORS_SPLITTER = regex -> "((?<=(" + regex + "))|(?=(" + regex + ")))";
    String KEEP_SEPARATORS_HTML_ENTITY = KEEP_SEPARATORS_SPLITTER.apply(HTML_ENTITY);

    if (string == null) return null;

    // Without an ampersand no entity can occur, so the whole string is escaped in one call.
    if (!string.contains("&")) {

      return StringEscapeUtils.escapeHtml4(string);
    }
    else {

      final String[] split = string.split(KEEP_SEPARATORS_HTML_ENTITY);

      final StringBuilder result = new StringBuilder();

      for (var s : split) {

        // Pieces that begin with an ampersand are appended unchanged; all other pieces are
        // escaped.
        if (s.length() > 0 && s.charAt(0) == '&') {

          // potential xml entity
          result.append(s);
        }
        else {
          result.append(StringEscapeUtils.escapeHtml4(s));
        }
      }

      return result.toString();
    }
  }

  /**
   * Eliminates all potential XML entities from usages dependent on HTML escaper.
   * <b>Roughly eliminates</b>, of course a lot of wrong text is imaginable for XML entities.
   *
   * @param string to process
   * @return <code>null</code> for <code>null</code> text, valid XML
   * for valid XHTML i.e. XML, result for plain text
   */
  @Contract(pure = true, value = "null -> null; !null -> !null")
  public static @Nullable String escapePotentiallyEscapedText(@Nullable String string) {
    if (string == null) return null;
    var matcher = XML_ENTITY.matcher(string);
    var lastIdx = 0;
    var result = new StringBuilder();
    // Walks the entities from left to right; lastIdx marks the end of the last entity copied. For
    // "a<b &amp; c", "a<b " becomes "a&lt;b ", "&amp;" is copied as is, lastIdx becomes 9, and the
    // tail " c" is escaped.
    while (matcher.find()) {
      var start = matcher.start();
      // Two entities that touch leave no text between them, so nothing is escaped here.
      if (start > lastIdx) {
        // output previous text
        String escaped = StringEscapeUtils.escapeHtml4(string.substring(lastIdx, start));
        result.append(escaped);
      }

      // output current:
      result.append(matcher.group(0));
      // update pointer

      lastIdx = matcher.end();
    }


    // Escapes the text after the last entity, or the whole string when nothing matched.
    if (lastIdx < string.length()) {
      String escaped = StringEscapeUtils.escapeHtml4(string.substring(lastIdx));
      result.append(escaped);
    }

    return result.toString();
  }

  public static boolean isNotEmptyString(@Nullable String string) {
    return !StringUtil.isEmptyOrSpaces(string);
  }

  public static@NotNull String getPdfId(@NotNull ModelTagElement tagElement) {
    // Joins the container file name and the element id with a hyphen, so "intro.topic" and "step1"
    // give "intro.topic-step1".
    return  tagElement.getContainerFile().getName() + "-" + tagElement.getId();
  }
}
