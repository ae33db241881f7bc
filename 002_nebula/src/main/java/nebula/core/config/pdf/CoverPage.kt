package nebula.core.config.pdf

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.util.startup.PdfTitlePageBuildOptions

/**
 * The cover page element of the PDF build options.
 */
internal class CoverPage(
    owner: ModelRootOwner<*>,
    parent: ModelTagElement?,
    product: String?,
    baseElement: XmlTag
) : ModelTagElement(owner, parent, product, baseElement) {

    /**
     * Each text field trims the first matching child's content, and a missing child gives an empty
     * string rather than null.
     */
    private val description: String
        get() = PdfOptions.getChildContent(this, DESCRIPTION)?.trim() ?: ""

    private val copyright: String
        get() = PdfOptions.getChildContent(this, COPYRIGHT)?.trim() ?: ""

    override fun getTitle(): String
        = PdfOptions.getChildContent(this, TITLE)?.trim() ?: ""

    private val logo: String
        get() = PdfOptions.getChildContent(this, LOGO)?.trim() ?: ""


    /**
     * Always passes true; PdfOptions uses the one-argument form with false when there is no
     * cover-page tag.
     */
    val coverOptions: PdfTitlePageBuildOptions
        get() = PdfTitlePageBuildOptions(true, title, logo, description, copyright)

    companion object {
        const val COVER_PAGE: String = "cover-page"
        const val TITLE: String = "title"
        const val DESCRIPTION: String = "description"
        const val COPYRIGHT: String = "copyright"
        const val LOGO: String = "logo"

        @JvmStatic
        fun FACTORY(): ModelRootOwner.ElementProvider<XmlTag, CoverPage> {
            return ModelRootOwner.ElementProvider { owner: ModelRootOwner<*>, parent: ModelTagElement?, product: String?, base: XmlTag ->
                CoverPage(owner, parent, product, base)
            }
        }
    }
}
