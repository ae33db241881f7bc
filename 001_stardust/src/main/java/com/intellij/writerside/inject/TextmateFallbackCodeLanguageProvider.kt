/*
 * Gives the TextMate language as the fallback when TextMate has a grammar for the lang value taken
 * as a file extension, and null when it has none.
 */
package com.intellij.writerside.inject

import com.intellij.lang.Language
import org.jetbrains.plugins.textmate.TextMateLanguage
import org.jetbrains.plugins.textmate.TextMateService

internal class TextmateFallbackCodeLanguageProvider : WritersideFallbackCodeLanguageProvider {

  override fun getFallbackLanguage(extension: String): Language? {
    val fileNameMatcher = if (TextMateService.getInstance().getLanguageDescriptorByExtension(extension) != null) {
      TextMateLanguage.LANGUAGE
    } else null
    return fileNameMatcher
  }
}
