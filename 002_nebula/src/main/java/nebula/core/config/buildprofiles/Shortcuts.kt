/*
 * Wraps an XML tag of the build-profile model that names a keymap file and holds layout children;
 * FACTORY builds instances for the model owner, and accept routes visitors by their type.
 */
package nebula.core.config.buildprofiles

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.core.model.extractTextContentRecursively

class Shortcuts internal constructor(
    owner: ModelRootOwner<*>,
    parent: ModelTagElement?,
    product: String?,
    baseElement: XmlTag,
) : ModelTagElement(
    owner,
    parent,
    product,
    baseElement,
) {
    /**
     * Trimmed text of the first src child, or null when there is no such child.
     */
    val keymapFile: String?
        get() = getFirstChildElementByName(SUBTAG_SOURCE)?.extractTextContentRecursively()?.trim()

    /**
     * Every layout child is cast, so a child of any other type throws ClassCastException.
     */
    val layouts: List<KeymapLayoutTag>
        get() = getChildElementsByName("layout").map { it as KeymapLayoutTag }


    /**
     * Build-profile visitors get visitShortcuts; any other visitor falls back to the generic
     * visitTagElement.
     */
    override fun accept(visitor: ModelVisitor) {
        if (visitor is BuildProfiles.BuildProfilesVisitor) {
            visitor.visitShortcuts(this)

        } else
            visitor.visitTagElement(this)
    }

    companion object {
        private const val SUBTAG_SOURCE = "src"
        const val TAG_SHORTCUTS = "shortcuts"

        internal val FACTORY by lazy {
            ModelRootOwner.ElementProvider<XmlTag, Shortcuts> { owner, parent, product, baseElement ->
                Shortcuts(owner, parent, product, baseElement)
            }
        }
    }

}
