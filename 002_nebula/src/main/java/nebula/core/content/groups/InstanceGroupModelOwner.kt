/*
 * Builds the model of an instance groups file, with InstanceGroups as its root type. It maps the
 * instance-groups and group tag names to their element factories. It also defines a visitor whose
 * two hooks both default to the generic visitTagElement.
 */
package nebula.core.content.groups

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.core.project.HelpModule

/**
 * Contains model of the instance groups file.
 */
class InstanceGroupModelOwner(helpModule: HelpModule, sourcePath: String) : ModelRootOwner<InstanceGroups>(helpModule,
        sourcePath) {
    /**
     * Visitor of instance groups tree.
     */
    abstract class InstanceGroupModelVisitor : ModelVisitor() {
        /**
         * Defaults to the generic tag visit, so a subclass overrides only the callbacks it needs.
         */
        open fun visitGroups(element: InstanceGroups) {
            visitTagElement(element)
        }

        open fun visitGroup(element: InstanceGroup) {
            visitTagElement(element)
        }
    }

    override fun getAdditionalElementProviders(): Map<String, ElementProvider<XmlTag, out ModelTagElement>>
        = CLASS_MAP

    companion object {
        /**
         * Keys come from the elements' TAG_NAME constants, so renaming a tag there changes which
         * tag gets the specific element type.
         */
        private val CLASS_MAP: Map<String, ElementProvider<XmlTag, out ModelTagElement>> = mapOf(
                InstanceGroups.TAG_NAME to InstanceGroups.FACTORY,
                InstanceGroup.TAG_NAME to InstanceGroup.FACTORY)
    }
}
