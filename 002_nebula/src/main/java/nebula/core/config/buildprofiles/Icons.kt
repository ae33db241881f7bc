/*
 * Models the icons element of the build profile as a tag element whose two list properties re-read
 * the local-src and shared-src child tags on every access. Each child's contents are interpolated,
 * trimmed and dropped if blank. The accept method sends build-profile visitors to their
 * icons-specific callback and any other visitor to the generic tag callback. A factory, created
 * lazily on first use, builds instances for the model owner.
 */
package nebula.core.config.buildprofiles

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.core.model.interpolateRecursivelyNoCaps

/**
 * Represents the `<icons>` tag in the `buildprofiles.xml` file, listing local and shared
 * icon sources.
 *
 * ```xml
 * <icons>
 *   <local-src>path/to/local/icons</local-src>
 *   <shared-src>path/to/shared/icons</shared-src>
 * </icons>
 * ```
 * @see [BuildProfiles]
 */
class Icons(
    owner: ModelRootOwner<*>,
    parent: ModelTagElement?,
    product: String?,
    baseElement: XmlTag
) : ModelTagElement(owner, parent, product, baseElement) {
    /**
     * Computed anew on each read, so an icons tag with no local-src children yields an empty list
     * rather than null.
     */
    val localSrcTagContent: List<String>
        get() = findSubTagsContents(SUBTAG_LOCAL_SOURCE)
    val sharedSrcTagContent: List<String>
        get() = findSubTagsContents(SUBTAG_SHARED_SOURCE)

    /** Trimmed, non-blank contents of the child tags named [tagName]. */
    private fun findSubTagsContents(tagName: String): List<String> {
        // Interpolation runs before trimming, so a child whose resolved text is only whitespace is
        // filtered out instead of being kept as an empty entry.
        return this.findChildrenDeclaration(tagName)
            .map { it.interpolateRecursivelyNoCaps().trim() }
            .filterNot { it.isBlank() }
    }

    override fun accept(visitor: ModelVisitor) {
        if (visitor is BuildProfiles.BuildProfilesVisitor) {
            visitor.visitIcons(this)
        } else {
            visitor.visitTagElement(this)
        }
    }

    companion object {
        const val TAG_ICONS: String = "icons"
        const val SUBTAG_LOCAL_SOURCE: String = "local-src"
        const val SUBTAG_SHARED_SOURCE: String = "shared-src"

        internal val FACTORY: ModelRootOwner.ElementProvider<XmlTag, Icons> by lazy {
            ModelRootOwner.ElementProvider { owner, parent, product, baseElement ->
                Icons(owner, parent, product, baseElement)
            }
        }
    }
}
