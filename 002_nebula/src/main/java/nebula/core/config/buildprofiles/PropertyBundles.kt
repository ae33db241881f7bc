/*
 * Model element for a property-bundles tag, listing the property files and folders declared in its
 * child tags as interpolated, trimmed text. Blank entries are dropped, and both lists are rebuilt
 * on every read.
 */
package nebula.core.config.buildprofiles

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.core.model.interpolateRecursivelyNoCaps

class PropertyBundles(
  owner: ModelRootOwner<*>,
  parent: ModelTagElement?,
  product: String?,
  baseElement: XmlTag
) : ModelTagElement(owner, parent, product, baseElement) {

  val propertyFiles: List<String>
    get() = findSubTagsContents(SUBTAG_PROPERTY_FILE)

  val propertyFolders: List<String>
    get() = findSubTagsContents(SUBTAG_PROPERTY_FOLDER)

  /**
   * Interpolation happens before blank filtering, so a child that interpolates to whitespace is
   * left out.
   */
  private fun findSubTagsContents(tagName: String): List<String> {
    return this.findChildrenDeclaration(tagName)
      .map { it.interpolateRecursivelyNoCaps().trim() }
      .filterNot { it.isBlank() }
  }

  /**
   * Visitors that handle build profiles get the specific callback; any other visitor sees a plain
   * tag element.
   */
  override fun accept(visitor: ModelVisitor) {
    if (visitor is BuildProfiles.BuildProfilesVisitor) visitor.visitPropertyBundles(this) else visitor.visitTagElement(this)
  }

  companion object {
    /**
     * Built on first use; creates a PropertyBundles for each element it is asked to provide.
     */
    internal val FACTORY: ModelRootOwner.ElementProvider<XmlTag, PropertyBundles> by lazy {
      ModelRootOwner.ElementProvider { owner, parent, product, baseElement ->
        PropertyBundles(owner, parent, product, baseElement)
      }
    }

    const val TAG_PROPERTY_BUNDLES = "property-bundles"
    const val SUBTAG_PROPERTY_FILE = "property-file"
    const val SUBTAG_PROPERTY_FOLDER = "property-folder"
  }
}
