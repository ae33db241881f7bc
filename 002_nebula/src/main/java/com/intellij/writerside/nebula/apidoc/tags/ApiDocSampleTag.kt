/*
 * Models a sample code block whose language comes from the lang attribute, falling back to JSON.
 * Its title falls back to the enclosing response's type, or else to a localized default that names
 * the language. Both fallbacks are lazy, so they are computed once per element, and language
 * problems go to addError only during that first read.
 */
package com.intellij.writerside.nebula.apidoc.tags

import com.intellij.psi.xml.XmlTag
import com.intellij.util.text.nullize
import com.intellij.writerside.nebula.services.codeblock.CodeBlockLanguageType
import java.util.Locale
import kotlin.jvm.JvmField
import nebula.core.content.article.tags.CodeBlock
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelRootOwner.ElementProvider
import nebula.core.model.ModelTagElement
import nebula.util.i18n.NebulaBundle

class ApiDocSampleTag(
  owner: ModelRootOwner<*>,
  parent: ModelTagElement?,
  product: String?,
  baseElement: XmlTag,
) : CodeBlock(owner, parent, product, baseElement) {

  /**
   * A blank or whitespace-only lang is nullized and treated as absent, giving JSON; if an unknown
   * value unwraps to null after its errors are recorded, JSON is used too.
   */
  private val languageOrJson by lazy {
    getProperty(ATTR_LANG)
      ?.nullize(nullizeSpaces = true)
      ?.let {
        CodeBlockLanguageType.mayBeProblemFor(this, it)
      }
      ?.unwrapErrors(this::addError)
    ?: CodeBlockLanguageType.JSON
  }

  override fun getTitle(): String
    = super.title ?: defaultTitle

  override fun getLanguage(): CodeBlockLanguageType
    = languageOrJson

  /**
   * Example: title "Response Body" gives "tab-response-body"; only spaces become hyphens, and
   * other characters pass through unchanged.
   */
  fun generateIdForTabByName(): String =
    "tab-" + title.replace(" ", "-").lowercase(Locale.ROOT)

  private val defaultTitle by lazy {
    (parent as? ApiDocResponseTag)
      ?.responseType ?: NebulaBundle.message("tags.sample.title.default", languageOrJson.displayName)
  }

  companion object {
    const val APIDOC_SAMPLE = "sample"
    const val ATTR_LANG = "lang"

    @JvmField
    val FACTORY = ElementProvider<XmlTag, ApiDocSampleTag> { owner, parent, product, baseElement ->
      ApiDocSampleTag(owner, parent, product, baseElement)
    }
  }

}
