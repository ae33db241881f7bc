/*
 * Picks a plain title for an anchor by trying sources in order: its own non-blank text, then for
 * external links the email label or the raw href, then the target element's rendered title, and
 * finally the target article's title.
 */
package nebula.core.content.article.tags

import nebula.core.model.ModelTagElement
import nebula.core.model.extractTextContentRecursively
import nebula.util.CapsUtils.CapsModifier
import org.jetbrains.annotations.NonNls

@NonNls
private const val EMAIL_SIMPLE_TITLE: String = "email"

fun AnchorTag.simpleTitle(): String? {
  val modifier = capitalizeModifier
  extractTextContentRecursively(modifier)
    ?.takeIf { it.isNotBlank() }
    ?.let { return it }

  if (isExternal) {
    return if (isMailto) EMAIL_SIMPLE_TITLE
    else originalHref
  }

  targetElement
    ?.computeRenderedTitle(modifier)?.takeIf { it.isNotBlank() }
    ?.let { return it }
  targetArticle
    ?.getTitleWithDependencies(productKey, modifier)
    ?.title()
    ?.let { return it }

  return null
}

/**
 * Prefers non-blank text from a title child element, and otherwise uses the capitalized title.
 */
private fun ModelTagElement.computeRenderedTitle(capsModifier: CapsModifier): String? {
  titleElement
    ?.extractTextContentRecursively(capsModifier)
    ?.takeIf { it.isNotBlank() }
    ?.let { return it }

  return getCapitalizedTitle(capsModifier)
}
