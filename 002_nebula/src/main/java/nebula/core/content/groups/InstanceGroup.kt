/*
 * Wraps an XML group tag as a model element. Its id and instances attributes are read through
 * getProperty on every access, not stored. Visitors are routed either to the instance-group
 * callback or to the generic tag callback.
 */
package nebula.core.content.groups

import com.intellij.psi.xml.XmlTag
import kotlin.jvm.JvmField
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor

/**
 * This class contains the description of an instance group.
 */
class InstanceGroup(owner: ModelRootOwner<*>, parent: ModelTagElement?,
                    product: String?, baseElement: XmlTag)
    : ModelTagElement(owner, parent, product, baseElement) {
    /**
     * ID of a group.
     */
    val groupId: String?
        get() = getProperty(ID_ATTR)

    /**
     * Enumeration of instances in the group.
     */
    val groupInstances: String?
        get() = getProperty(INSTANCE_ATTR)

    /**
     * A visitor from the instance groups model gets visitGroup; any other visitor falls back to
     * treating the group as a plain tag element.
     */
    override fun accept(visitor: ModelVisitor) {
        if (visitor is InstanceGroupModelOwner.InstanceGroupModelVisitor) {
            visitor.visitGroup(this)
        } else {
            visitor.visitTagElement(this)
        }
    }

    companion object {
        const val TAG_NAME = "group"

        const val ID_ATTR = "id"

        const val INSTANCE_ATTR = "instances"

        /**
         * Wraps the constructor so that InstanceGroupModelOwner can register it under TAG_NAME in
         * its tag-name map.
         */
        @JvmField
        val FACTORY = ModelRootOwner.ElementProvider<XmlTag, InstanceGroup>(::InstanceGroup)
    }
}
