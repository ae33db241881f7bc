/*
 * Defines the model owner for "r.list" roots. It maps the "resources" tag to the RListRootTag
 * factory so the base owner can build that root, and it adds a visitor type with a hook for that
 * root.
 */
package nebula.core.config.resources

import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.core.project.HelpModule

class RListModelOwner(  helpModule: HelpModule) : ModelRootOwner<RListRootTag>(helpModule, R_LIST) {

    override fun getAdditionalElementProviders(): Map<String, ElementProvider<*, *>> {
        return CLASS_MAP
    }

    abstract class RListModelVisitor : ModelVisitor() {
        /**
         * By default this falls back to visitTagElement, so subclasses override it only when they
         * need it.
         */
        open fun visitRootResourcesTag(element: RListRootTag) {
            visitTagElement(element)
        }
    }

    companion object {
        private val CLASS_MAP = mapOf<String, ElementProvider<*, *>>(
                RListRootTag.TAG_NAME to RListRootTag.FACTORY
        )

        const val R_LIST = "r.list"
    }
}
