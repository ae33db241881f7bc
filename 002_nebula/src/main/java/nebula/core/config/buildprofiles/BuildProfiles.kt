/*
 * Maps build-profile tag names to element factories and offers per-product lookups of those
 * elements under a product's root. Most lookups check the first nested build-profile element
 * before the root's own children. Only the sitemap lookup picks the build-profile whose instance
 * property matches the product.
 */
package nebula.core.config.buildprofiles

import nebula.core.content.article.tags.ContributeUrl
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement

import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.NonNls

/**
 * Built on first access; two tag names share the ContributeUrl factory, so both yield the same
 * element type.
 */
@get:JvmName("CLASS_MAP")
val CLASS_MAP: Map<String, ModelRootOwner.ElementProvider<*, *>> by lazy {
  mapOf(
    "footer"               to Footer.FACTORY(),
    "social"               to Social.FACTORY(),
    "link"                 to FooterLink.FACTORY(),
    "shortcuts"            to Shortcuts.FACTORY,
    "layout"               to KeymapLayoutTag.FACTORY,
    "icons"                to Icons.FACTORY,
    "property-bundles"     to PropertyBundles.FACTORY,
    "sitemap"              to Sitemap.FACTORY(),
    "contribute-url"       to ContributeUrl.FACTORY,
    "llms-txt"             to LlmsTxt.FACTORY,
    // alias of "contribute-url"
    "browser-edits-url"    to ContributeUrl.FACTORY,
  )
}

fun BuildProfiles.findSitemapForProduct(@NonNls product: String): Sitemap? {
  return getRoot(product)?.findChildDeclarationForProduct("sitemap", product) as? Sitemap
}

fun BuildProfiles.findFooterForProduct(@NonNls product: String): Footer? {
  return getRoot(product)?.findChildDeclaration("footer") as? Footer
}

fun BuildProfiles.findShortcutsForProduct(@NonNls product: String): Shortcuts? {
  return getRoot(product)?.findChildDeclaration("shortcuts") as? Shortcuts
}

fun BuildProfiles.findIconsForProduct(@NonNls product: String): Icons? {
  return getRoot(product)?.findChildDeclaration("icons") as? Icons
}

fun BuildProfiles.findPropertyBundlesForProduct(@NonNls product: String): PropertyBundles? {
  return getRoot(product)?.findChildDeclaration("property-bundles") as? PropertyBundles
}

/**
 * Splits the comma-separated ignore-problems value and trims each part; "A, B ,A" gives {"A",
 * "B"}, and a blank value gives an empty set.
 */
fun BuildProfiles.findTestsToSuppressForProduct(@NonNls product: String): Set<String> {
  return getString(product, "ignore-problems").takeIf { !it.isBlank() }?.split(",")?.map { it.trim() }?.toSet() ?: emptySet()
}

@ApiStatus.Experimental
fun BuildProfiles.findLlmsTxtForProduct(@NonNls product: String): LlmsTxt? {
  return getRoot(product)?.findChildDeclaration("llms-txt") as? LlmsTxt
}

/**
 * Only the first build-profile child is searched, and its result wins even when empty, since an
 * empty list is not null; the root's children are used only when there is no build-profile.
 */
fun ModelTagElement.findChildrenDeclaration(@NonNls tagName: String): List<ModelTagElement> {
  return getFirstChildElementByName("build-profile")?.getChildElementsByName(tagName)
         ?: getChildElementsByName(tagName)
}

/**
 * Takes the first match; it falls back to the root when there is no build-profile or it lacks the
 * tag.
 */
private fun ModelTagElement.findChildDeclaration(@NonNls tagName: String): ModelTagElement? {
  return getFirstChildElementByName("build-profile")?.getFirstChildElementByName(tagName)
         ?: getFirstChildElementByName(tagName)
}

/**
 * If no build-profile has a matching instance, or the match lacks the tag, the root's direct child
 * is used.
 */
private fun ModelTagElement.findChildDeclarationForProduct(@NonNls tagName: String, instance: String): ModelTagElement? {
  return getChildElementsByName("build-profile")
    .firstOrNull { it.getProperty("instance") == instance }
    ?.getFirstChildElementByName(tagName)
    ?:  getFirstChildElementByName(tagName)
}
