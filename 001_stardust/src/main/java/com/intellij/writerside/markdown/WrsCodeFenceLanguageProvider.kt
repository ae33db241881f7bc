/*
 * Resolves a fenced code block's info string to a platform language through CodeBlockLanguageType.
 * It contributes no completion variants.
 */
package com.intellij.writerside.markdown

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.Language
import com.intellij.writerside.nebula.services.codeblock.CodeBlockLanguageType
import java.util.ArrayList
import org.intellij.plugins.markdown.injection.CodeFenceLanguageProvider

internal class WrsCodeFenceLanguageProvider : CodeFenceLanguageProvider {
  override fun getLanguageByInfoString(infoString: String): Language? =
    CodeBlockLanguageType.findPlatformLanguage(infoString)

  override fun getCompletionVariantsForInfoString(parameters: CompletionParameters): MutableList<LookupElement> {
    // A new empty mutable list each call, so info-string completion gets nothing from this
    // provider.
    return ArrayList()
  }
}
