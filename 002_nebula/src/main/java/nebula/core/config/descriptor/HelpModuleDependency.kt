/*
 * Model element for a help module dependency (tag name `depends-on`), reached by visitors through
 * visitHelpModuleDependency and resolved to a HelpModule by name through the owner's help
 * solution.
 */
package nebula.core.config.descriptor

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelRootOwner.ElementProvider
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.core.project.HelpModule

class HelpModuleDependency(owner: ModelRootOwner<*>,
                           parent: ModelTagElement?,
                           product: String?,
                           baseElement: XmlTag)
    : ModelTagElement(owner, parent, product, baseElement)
{
    override fun accept(visitor: ModelVisitor) {
        visitor.visitHelpModuleDependency(this)
    }

    val helpModule: HelpModule?
        get() = owner.getHelpSolution().getHelpModuleByName(getProperty("name"))

    companion object {
        @JvmField
        val FACTORY: ElementProvider<XmlTag, HelpModuleDependency> = ElementProvider(::HelpModuleDependency)

        const val DEPENDS_ON: String = "depends-on"
    }
}
