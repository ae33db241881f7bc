/*
 * Model element for an `instance-groups` descriptor tag whose `src` property is handed, with the
 * element's module, to a new InstanceGroupModelOwner; visitors reach it through
 * visitInstanceGroups.
 */
package nebula.core.config.descriptor

import com.intellij.psi.xml.XmlTag
import nebula.core.content.groups.InstanceGroupModelOwner
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelRootOwner.ElementProvider
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor

class InstanceGroupsDescriptorEntry(
    owner: ModelRootOwner<*>,
    parent: ModelTagElement?,
    product: String?,
    baseElement: XmlTag
): ModelTagElement(owner, parent, product, baseElement) {

    val src: String?
        get() = getProperty("src")

    val modelOwner: InstanceGroupModelOwner?
        get() = src?.let { InstanceGroupModelOwner(module, it) }

    override fun accept(visitor: ModelVisitor) {
        visitor.visitInstanceGroups(this)
    }

    companion object {
        @JvmField
        val FACTORY: ElementProvider<XmlTag, InstanceGroupsDescriptorEntry> = ElementProvider(::InstanceGroupsDescriptorEntry)

        const val TAG_NAME: String = "instance-groups"
    }
}
