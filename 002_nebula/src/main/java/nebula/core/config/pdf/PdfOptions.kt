/*
 * Reads PDF build settings for the solution's current product from the module's build
 * configuration file, found by name, and assembles them into a PdfBuildOptions value. Each private
 * getter looks up the product's root element again and reads one child tag, falling back to a
 * default when the root or tag is missing. pdfOptions gathers them all in one pass, and
 * getAdditionalElementProviders registers CoverPage so the cover-page tag is built as a CoverPage
 * and the cast in coverOptions can succeed.
 */
package nebula.core.config.pdf

import nebula.core.config.product.ProductProfile
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.project.HelpModule
import nebula.core.project.searchBuildConfigurationFile
import nebula.util.i18n.NebulaBundle
import nebula.util.readActionIfNeeded
import nebula.util.startup.PdfBuildOptions
import nebula.util.startup.PdfTitlePageBuildOptions

/**
 * PDF build options read from the build configuration file of a given [HelpModule].
 */
class PdfOptions(
    helpModule: HelpModule, name: String
) : ModelRootOwner<ModelTagElement>(
    helpModule, { name }, { helpModule.searchBuildConfigurationFile(name) }) {
    val product: String

    // Set once at construction, so a later change of current product is not seen; with no current
    // product the id is an empty string.
    init {
        val solution = module.solution
        val currentProduct: ProductProfile? = solution.currentProduct
        this.product = currentProduct?.id ?: ""
    }

    private val isLandscape: Boolean
        get() {
            val root: ModelTagElement? = getRoot(product)
            // Only the exact lowercase string true enables landscape; a missing root, missing
            // property or any other value gives false.
            return root != null && "true" == root.getProperty(LANDSCAPE)
        }

    private val header: String
        get() {
            val root = getRoot(product)
            if (root != null) {
                // Unlike the cover-page fields, the content is returned untrimmed.
                val content = getChildContent(root, HEADER)
                if (content != null) return content
            }
            return ""
        }

    private val footer: String
        get() {
            val root = getRoot(product)
            if (root != null) {
                val content = getChildContent(root, FOOTER)
                if (content != null) return content
            }
            return ""
        }

    private val layout: String
        get() {
            val root = getRoot(product)
            if (root != null) {
                val content = getChildContent(root, LAYOUT)
                if (content != null) return content
            }
            return ""
        }

    private val tocTitle: String
        get() {
            val root = getRoot(product)
            if (root != null) {
                val content = getChildContent(root, TOCTITLE)
                if (content != null) return content
            }
            // A missing table-of-contents title falls back to a localized default message instead
            // of an empty string.
            return NebulaBundle.message("build.pdf.default.toc-title")
        }

    private val coverOptions: PdfTitlePageBuildOptions
        get() {
            val root: ModelTagElement? = getRoot(product)
            val element: ModelTagElement? = root?.getFirstChildElementByName(CoverPage.COVER_PAGE)
            // The safe cast gives null when there is no cover-page child, so the title page is
            // turned off.
            val cp: CoverPage? = element as? CoverPage
            return if (cp == null) PdfTitlePageBuildOptions(false)
            else cp.coverOptions
        }

    // The options are read from the model, so this runs inside a read action when needed
    val pdfOptions: PdfBuildOptions
        get() = readActionIfNeeded {
            PdfBuildOptions(
                isLandscape, layout, header, footer, coverOptions, tocTitle
            )
        }

    override fun getAdditionalElementProviders(): Map<String, ModelRootOwner.ElementProvider<*, *>> {
        return mapOf(
            CoverPage.COVER_PAGE to CoverPage.FACTORY()
        )
    }

    companion object {
        val HEADER: String = "header"
        val FOOTER: String = "footer"
        val LAYOUT: String = "layout"
        val LANDSCAPE: String = "landscape"
        val TOCTITLE: String = "toc-title"

        /**
         * Text of the first child with the given name, or null when no such child exists.
         */
        internal fun getChildContent(element: ModelTagElement, name: String): String? {
            val option: ModelTagElement? = element.getFirstChildElementByName(name)
            return if (option != null) option.textContent else null
        }
    }
}
