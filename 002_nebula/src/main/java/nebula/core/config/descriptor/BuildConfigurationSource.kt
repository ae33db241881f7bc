/*
 * Wraps a `build-config` descriptor tag as a model element whose configuration folder name comes
 * from the tag's `dir` property; the owner builds instances through FACTORY.
 */
package nebula.core.config.descriptor

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelRootOwner.ElementProvider
import nebula.core.model.ModelTagElement

class BuildConfigurationSource(
    owner: ModelRootOwner<*>,
    parent: ModelTagElement?,
    product: String?,
    baseElement: XmlTag
): ModelTagElement(owner, parent, product, baseElement) {

    /**
     * Returns getProperty's result for `dir` unchanged, so any null or blank handling comes from
     * getProperty.
     */
    val configFolderName: String?
        get() = getProperty(ATTR_DIR)

    companion object {
        @JvmField
        val FACTORY: ElementProvider<XmlTag, BuildConfigurationSource> = ElementProvider(::BuildConfigurationSource)

        const val TAG_NAME: String = "build-config"

        private const val ATTR_DIR: String = "dir"
    }
}
