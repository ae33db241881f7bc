package nebula.core.model

import nebula.core.compiler.renderer.templates.replaceEmojiByUnicode
import nebula.core.content.article.tags.Title
import nebula.util.CapsUtils
import nebula.util.capitalize

/**
 * Base class for all elements that contain `title` elements in their content.
 */
@Suppress("PropertyName", "MemberVisibilityCanPrivate")
abstract class BaseTitleSupport {

  /**
   * Find title element that is appropriate for the current instance.
   *
   * @return instance-specific element if found, universal in other case and null if no `title` element found.
   */
  protected fun ModelTagElement.findTitleElement(): Title? {
    // Instance-specific titles win; the universal title is only a fallback.
    var result = findInstanceSpecificTitleElement()
    if (result == null) {
      result = findUniversalTitleElement()
    }
    return result
  }

  /**
   * Method gets title of current tag element using the `title` element without the `instance` property.
   *
   * @param capsModifier caps modifier to use.
   * @return reference to capitalized text of the title or null if content element is not found.
   */
  protected fun ModelTagElement.universalElementSyntax(capsModifier: CapsUtils.CapsModifier): ModelTagElement.TitleWithDependencies? {
    val title = findUniversalTitleElement()
    return title?.asTitleWithDependencies(capsModifier)
  }

  /**
   * Method gets title of current tag element using the `title` element with the `instance` property.
   *
   * @param capsModifier caps modifier to use.
   * @return reference to capitalized text of the title or null if content element is not found.
   */
  protected fun ModelTagElement.instanceSpecificElementSyntax(capsModifier: CapsUtils.CapsModifier): ModelTagElement.TitleWithDependencies? {
    val title = findInstanceSpecificTitleElement()
    return title?.asTitleWithDependencies(capsModifier)
  }

  /**
   * Method gets title of current tag element using the `title` property.
   *
   * @param capsModifier caps modifier to use.
   * @return reference to capitalized text of the title or null if the property is missing or blank.
   */
  protected fun ModelTagElement.propertySyntax(capsModifier: CapsUtils.CapsModifier): ModelTagElement.TitleWithDependencies? {
    // A missing property and a blank one both yield null, so callers can fall through to another
    // title source.
    val property = getProperty("title", "")
    // Caps are applied before emoji are replaced by unicode characters.
    return property?.takeIf { it.isNotBlank() }
        ?.let { capsModifier.capitalize(it, this) }
        ?.let { it.replaceEmojiByUnicode() }
        ?.asTitleWithDependencies()
  }

  companion object {
    /**
     * Returns the first title with an "instance" property; later matches are ignored.
     */
    private fun ModelTagElement.findInstanceSpecificTitleElement(): Title? =
        getChildren(Title::class.java).find {
          it.hasProperty("instance")
        }

    /**
     * Returns the first title without an "instance" property, so only one universal title is ever
     * used.
     */
    private fun ModelTagElement.findUniversalTitleElement(): Title? =
        getChildren(Title::class.java).find {
          !it.hasProperty("instance")
        }

    /**
     * Null when the title has no capitalized value, so no title is produced with an empty
     * dependency set.
     */
    private fun Title.asTitleWithDependencies(capsModifier: CapsUtils.CapsModifier) =
        getCapitalizedValue(capsModifier)?.let { title ->
          ModelTagElement.TitleWithDependencies(title, getIncludeFromFiles())
        }

    /**
     * Collects the "from" property of every include element on the inclusion path, for example two
     * includes from the same file give a one-item set; includes without "from" are dropped.
     */
    private fun Title.getIncludeFromFiles(): Set<String> = inclusionPath.takeIf { it.isNotEmpty() }?.filterIsInstance<ModelIncludeTagElement>()?.mapNotNull { it.getProperty("from") }?.toSet()
        ?: emptySet()

    /**
     * Property titles come from an attribute, so they carry no file dependencies.
     */
    private fun String.asTitleWithDependencies() = ModelTagElement.TitleWithDependencies(this, setOf())

  }
}
