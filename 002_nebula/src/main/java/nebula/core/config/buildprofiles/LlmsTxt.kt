/*
 * Turns the llms-txt element into an LlmsTxtOptions value. The single-file attribute is parsed as
 * an XML boolean inside a lazy holder and mapped to an artifact generation mode. toLlmsTxtOptions
 * combines that mode with a fixed file name and directory. The accept method sends build-profile
 * visitors to visitLlmsTxt and others to visitTagElement.
 */
package nebula.core.config.buildprofiles

import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.util.NonNullNebulaLazy
import nebula.core.config.descriptor.parseXmlBooleanValue
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.util.startup.LlmsTxtOptions

/**
 * Represents the `<llms-txt>` tag in the `buildprofiles.xml` file.
 * The optional `single-file` attribute selects which llms.txt artifacts are generated:
 * `true` for a combined file only, `false` for individual files only, and both when absent.
 *
 * ```xml
 * <llms-txt single-file="true"/>
 * ```
 */
class LlmsTxt(
    owner: ModelRootOwner<*>,
    parent: ModelTagElement?,
    product: String?,
    baseElement: XmlTag
) : ModelTagElement(owner, parent, product, baseElement) {

    private val artifactGenerationModeValue = NonNullNebulaLazy {
        // A missing attribute, or a value for which the boolean parser yields null, ends up in the
        // null branch. For example, single-file="false" gives INDIVIDUAL_FILES, and no attribute
        // gives BOTH_COMBINED_AND_INDIVIDUAL_FILES.
        val singleFileMode = getProperty(ATTR_SINGLE_FILE)?.parseXmlBooleanValue()
        when (singleFileMode) {
            true -> LlmsTxtOptions.ArtifactGenerationMode.COMBINED_FILE
            false -> LlmsTxtOptions.ArtifactGenerationMode.INDIVIDUAL_FILES
            null -> LlmsTxtOptions.ArtifactGenerationMode.BOTH_COMBINED_AND_INDIVIDUAL_FILES
        }
    }

    val artifactGenerationMode: LlmsTxtOptions.ArtifactGenerationMode
        get() = artifactGenerationModeValue.value

    /**
     * Only the generation mode depends on the tag; the file name and directory name are the same
     * for every llms-txt element.
     */
    fun toLlmsTxtOptions() = LlmsTxtOptions(
        artifactGenerationMode = artifactGenerationMode,
        fileName = "llms.txt",
        directoryName = "_llms"
    )

    override fun accept(visitor: ModelVisitor) {
        if (visitor is BuildProfiles.BuildProfilesVisitor) {
            visitor.visitLlmsTxt(this)
        } else {
            visitor.visitTagElement(this)
        }
    }

    companion object {
        const val TAG_LLMS_TXT: String = "llms-txt"
        const val ATTR_SINGLE_FILE: String = "single-file"

        internal val FACTORY: ModelRootOwner.ElementProvider<XmlTag, LlmsTxt> by lazy {
            ModelRootOwner.ElementProvider { owner, parent, product, baseElement ->
                LlmsTxt(owner, parent, product, baseElement)
            }
        }
    }
}
