/*
 * Injects a real language into the text of code-block tags in topic files, so the code inside gets
 * that language's editor support. getLanguagesToInject passes only code-block tags on to
 * checkCodeBlock. checkCodeBlock drops blocks in other files, blocks with child tags or a noinject
 * flag, blank text or text with in-code links, and lang values with no parser. Otherwise it joins
 * the tag's host text elements into one injection. The language comes from the platform lookup
 * first and from the fallback provider service second.
 */
package com.intellij.writerside.inject

import com.intellij.lang.Language
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.filetype.TopicLanguage
import com.intellij.writerside.nebula.services.codeblock.CodeBlockLanguageType
import nebula.core.content.article.tags.CodeBlock
import stardust.util.PsiRefUtil

class CodeBlockLanguageInjector : MultiHostInjector {

  companion object {
    const val ATTR_NO_INJECT = "noinject"
  }

  override fun elementsToInjectIn(): List<Class<out PsiElement>> {
    return listOf(XmlTag::class.java)
  }

  override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
    if (context is XmlTag && context.name == "code-block") {
      checkCodeBlock(context, registrar)
    }
  }

  private fun checkCodeBlock(codeBlock: XmlTag, registrar: MultiHostRegistrar) {
    val file = codeBlock.containingFile
    if (file.language != TopicLanguage) return
    if (!PsiRefUtil.OUR_FILE.accepts(file)) {
      return
    }

    // Only blocks of plain text are injected; a block with any child tag is left alone.
    if (codeBlock.subTags.isNotEmpty()) return
    if ("true" == codeBlock.getAttributeValue(ATTR_NO_INJECT)) return

    val langAttribute = codeBlock.getAttributeValue("lang")
    if (langAttribute.isNullOrBlank()) return

    // A platform match gives a null extension. A fallback match passes the lang value itself as
    // the extension, so lang "toml" answered by the fallback gives extension "toml".
    val (language, extension) = findPlatformLanguageAndExtension(langAttribute) ?: return
    // Stops when the language has no parser, since there would be nothing to parse the injected
    // text.
    if (LanguageParserDefinitions.INSTANCE.forLanguage(language) == null) return

    val text = codeBlock.value.text
    if (text.isBlank()) return

    // skip code that contains in-code links
    if (CodeBlock.IN_CODE_LINK.matcher(text).find()) return

    // PHP code without the opening "<?php" tag gets it as an injection prefix
    val legacyPrefix = if (language.id.lowercase() == "php" && !text.startsWith("<?php")) "<?php" else null

    registrar.startInjecting(language, extension)

    var prefix = legacyPrefix
    // Every host text element goes into the same injection, so text split across elements is
    // parsed as one fragment.
    for (textElement in codeBlock.value.textElements) {
      if (textElement is PsiLanguageInjectionHost) {
        // The PHP prefix is passed only for the first host.
        registrar.addPlace(prefix, null, textElement, TextRange(0, textElement.textLength))
        prefix = null
      }
    }

    registrar.doneInjecting()
  }

  private fun findPlatformLanguageAndExtension(langAttribute: String): Pair<Language, String?>? {
    CodeBlockLanguageType.findPlatformLanguage(langAttribute)?.let { return it to null }

    val language = findInTextMate(langAttribute) ?: return null
    return language to langAttribute
  }

  private fun findInTextMate(langAttribute: String): Language? {
    return WritersideFallbackCodeLanguageProvider.getInstance().getFallbackLanguage(langAttribute)
  }
}
