/*
 * Looks up an IDE Language by ID, trying the ID as given, then lowercase, then uppercase, and
 * finally lowercase with the first letter capitalized, returning null if none match.
 */
package nebula.util;

import com.intellij.lang.Language;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LangUtils {
  @Nullable
  public static Language findLanguage(@NotNull String id) {
    var lang = Language.findLanguageByID(id);
    if (lang != null) {
      return lang;
    }
    lang = Language.findLanguageByID(id.toLowerCase(Locale.ROOT));
    if (lang != null) {
      return lang;
    }
    lang = Language.findLanguageByID(id.toUpperCase(Locale.ROOT));
    if (lang != null) {
      return lang;
    }
    // For kOTLIN this last attempt is Kotlin.
    return Language.findLanguageByID(StringUtil.capitalize(id.toLowerCase(Locale.ROOT)));
  }
}
