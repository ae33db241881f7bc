package nebula.core.config.buildprofiles

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor

/**
 * Represents the `<layout>` tag in the `buildprofiles.xml` file, a keymap layout with a name
 * and a display name.
 *
 * ```xml
 * <layout name="Default" display-name="Default Layout"/>
 * ```
 */
class KeymapLayoutTag private constructor(
    owner: ModelRootOwner<*>,
    parent: ModelTagElement?,
    product: String?,
    baseElement: XmlTag
) : ModelTagElement(owner, parent, product, baseElement) {

    /** Value of the `name` property of the `layout` tag. */
    val name: String?
        get() = getProperty(ATTR_NAME)?.trim()?.toString()

    /** Value of the `display-name` property of the `layout` tag. */
    val displayName: String?
        get() = getProperty(ATTR_DISPLAY_NAME)?.trim()?.toString()

    /**
     * Visitors other than the build-profiles one treat the layout as a plain tag.
     */
    override fun accept(visitor: ModelVisitor) {
        if (visitor is BuildProfiles.BuildProfilesVisitor) {
            visitor.visitKeymapLayout(this)
        } else {
            visitor.visitTagElement(this)
        }
    }

    /**
     * These names must match the XML exactly; a misspelled attribute makes the matching property
     * read as null.
     */
    companion object {
        /** Name of the `layout` tag. */
        const val TAG_LAYOUT = "layout"

        /** Name of the `name` attribute. */
        const val ATTR_NAME = "name"

        /** Name of the `display-name` attribute. */
        const val ATTR_DISPLAY_NAME = "display-name"

        /**
         * The constructor is private, so this provider is the only way to create a layout element.
         */
        internal val FACTORY: ModelRootOwner.ElementProvider<XmlTag, KeymapLayoutTag> by lazy {
            ModelRootOwner.ElementProvider { owner, parent, product, baseElement ->
                KeymapLayoutTag(owner, parent, product, baseElement)
            }
        }
    }
}
