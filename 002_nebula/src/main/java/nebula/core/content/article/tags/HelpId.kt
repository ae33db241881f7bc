/*
 * Collects the help IDs declared in an article, each paired with the element that declared it. A
 * help-id child supplies IDs from its text, or from its id when that text is blank. An article's
 * root element also supplies IDs from its help-id property. Both sources are split into names and
 * sorted alphabetically.
 */
package nebula.core.content.article.tags

import com.intellij.psi.xml.XmlTag
import nebula.core.content.article.Article
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.interpolateRecursivelyNoCaps
import nebula.util.Utils

class HelpId(
  owner: ModelRootOwner<*>,
  parent: ModelTagElement?,
  product: String?,
  baseElement: XmlTag
) : ModelTagElement(owner, parent, product, baseElement)
{
  /**
   * Uses the element's own text content, or the `id` attribute if that content is blank.
   */
  val listOfHelpIds: List<String>
    get() = interpolateRecursivelyNoCaps().run { 
      (takeIf { it.isNotBlank() } ?: id).splitToSortedNameSet()
    }
  
  val associatedListOfHelpIds: List<Pair<String, ModelTagElement>> get() = listOfHelpIds.map { it to this@HelpId }
  
  companion object {

    const val HELP_ID_TAG = "help-id"
    const val HELP_ID_PROPERTY = "help-id"
    
    private fun String.splitToSortedNameSet() = Utils.splitToNameSet(this, null).sorted()

    @JvmStatic
    val Article.associatedListOfHelpIds get() = root?.run {
      // Property IDs come before child IDs, and an article with a null root yields an empty list.
      associatePropertyHelpIds() + associateChildrenHelpIds()
    } ?: emptyList()

    @JvmStatic
    fun ModelTagElement.associatePropertyHelpIds() = getProperty("help-id")?.takeIf { 
      it.isNotBlank() 
    }?.splitToSortedNameSet()?.map { it to this@associatePropertyHelpIds } ?: emptyList()

    @JvmStatic
    fun ModelTagElement.associateChildrenHelpIds() = children
      .filterIsInstance<HelpId>()
      .flatMap { it.associatedListOfHelpIds }

    @JvmField internal val FACTORY = ModelRootOwner.ElementProvider(::HelpId)
  }
}
