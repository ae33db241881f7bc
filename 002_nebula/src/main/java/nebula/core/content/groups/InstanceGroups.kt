/*
 * Models the instance-groups root tag used as the root type by InstanceGroupModelOwner. It sends
 * visitors to visitGroups, or to the generic tag visit for other visitor kinds.
 */
package nebula.core.content.groups

import com.intellij.psi.xml.XmlTag
import kotlin.jvm.JvmField
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor

/**
 * Contains instance groups description.
 */
class InstanceGroups(owner: ModelRootOwner<*>, parent: ModelTagElement?,
                     product: String?, baseElement: XmlTag)
    : ModelTagElement(owner, parent, product, baseElement) {
    /**
     * Same fallback as InstanceGroup.accept, so generic visitors still reach this element.
     */
    override fun accept(visitor: ModelVisitor) {
        if (visitor is InstanceGroupModelOwner.InstanceGroupModelVisitor) {
            visitor.visitGroups(this)
        } else {
            visitor.visitTagElement(this)
        }
    }

    companion object {
        const val TAG_NAME = "instance-groups"

        /**
         * Registered under TAG_NAME in the owner's provider map.
         */
        @JvmField
        val FACTORY = ModelRootOwner.ElementProvider<XmlTag, InstanceGroups>(::InstanceGroups)
    }
}
