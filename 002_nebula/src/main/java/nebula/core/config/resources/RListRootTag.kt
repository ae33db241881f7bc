/*
 * Model element for a "resources" root tag, built through FACTORY. It dispatches to
 * RListModelVisitor when such a visitor is passed, and it looks up single resource children by id.
 */
package nebula.core.config.resources

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor

class RListRootTag(
    owner: ModelRootOwner<*>, parent: ModelTagElement?, product: String?, baseElement: XmlTag
) : ModelTagElement(owner, parent, product, baseElement) {
   
    override fun accept(visitor: ModelVisitor) {
        // Any other visitor gets the generic tag callback, so this element still works with a
        // plain ModelVisitor.
        if(visitor is RListModelOwner.RListModelVisitor) {
            visitor.visitRootResourcesTag(this)
        } else  {
            visitor.visitTagElement(this)

        }
    }

    fun findResourceDeclaration(resourceId: String): ModelTagElement? {
        // Returns the first "resource" child whose id matches. Later children with the same id are
        // ignored, and null means no match.
        return this.children.firstOrNull { it is ModelTagElement && it.elementName == SINGLE_RESOURCE_TAG && it.id == resourceId } as ModelTagElement?
    }

    companion object {
        const val TAG_NAME = "resources"
        const val SINGLE_RESOURCE_TAG = "resource"
        const val SINGLE_RESOURCE_ID = "id"
        const val SINGLE_RESOURCE_FILE = "file"

        @JvmField
        val FACTORY = ModelRootOwner.ElementProvider<XmlTag, RListRootTag> { owner, parent, product, baseElement -> RListRootTag(owner,parent, product, baseElement) }
    }
}
