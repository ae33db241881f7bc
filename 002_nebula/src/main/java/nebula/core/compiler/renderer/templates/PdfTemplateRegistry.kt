/*
 * Maps element tag names to the PDF templates that render them. On construction it instantiates
 * every template in templates and registers each under its own elementName, failing fast if two of
 * them claim the same name. getTemplate then returns the template for a name, or null when none is
 * registered. The api-endpoint, api-doc and api-schema tags get a pass-through template that
 * renders only their children.
 */
package nebula.core.compiler.renderer.templates

import com.intellij.psi.xml.XmlTagChild
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.pdfdsl.ATemplate
import nebula.core.compiler.renderer.templates.pdfdsl.BTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.CategoryTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.ChapterTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.CodeBlockTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.CodeTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.ControlTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.DefTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.DeflistTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.EmphasisTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.FormatTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.ImgTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.LiTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.ListTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.MathTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.ModelEntityRefElementTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.ModelTextElementTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.NoteTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.PTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.PathTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.ProcedureTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.PropertyTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.ResourceTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.ShortcutTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.StepTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.SubTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.SupTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.TabTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.TableTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.TabsTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.TdTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.TipTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.TooltipTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.TopicTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.TrTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.UiPathTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.WarningTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.apidoc.ApiDocEndpointTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.apidoc.ApiDocRequestTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.apidoc.ApiDocResponseTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.apidoc.ApiDocSampleTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.apidoc.ApiParamGroupTemplate
import nebula.core.model.ModelBaseElement
import nebula.core.model.ModelBaseXmlElement
import nebula.core.model.ModelTagElement
import nebula.util.logPdf

class PdfTemplateRegistry {
    /**
     * Name-to-template index filled once in init. Each key appears at most once because
     * registerTemplate rejects duplicates, and nothing here removes entries.
     */
    private val registry: MutableMap<String, PdfTemplate<out ModelBaseXmlElement<*>>> = mutableMapOf()
    /**
     * Each registry gets fresh template instances. Order only decides which of two clashing names
     * throws, the later one, since lookup is by key. A new tag needs its template added here with
     * an elementName no other entry uses.
     */
    private val templates: List<PdfTemplate<out ModelBaseXmlElement<out XmlTagChild>>> = listOf(
        TopicTemplate(),
        ChapterTemplate(),
        PTemplate(),
        ImgTemplate(),
        PathTemplate(),
        NoteTemplate(),
        ControlTemplate(),
        ProcedureTemplate(),
        StepTemplate(),
        EmphasisTemplate(),
        DefTemplate(),
        DeflistTemplate(),
        CodeTemplate(),
        WarningTemplate(),
        CodeBlockTemplate(),
        TdTemplate(),
        TrTemplate(),
        TableTemplate(),
        ATemplate(),
        ListTemplate(),
        LiTemplate(),
        CategoryTemplate(),
        ShortcutTemplate(),
        BTemplate(),
        PropertyTemplate(),
        ResourceTemplate(),
        TipTemplate(),
        TabsTemplate(),
        TabTemplate(),
        TooltipTemplate(),
        SupTemplate(),
        SubTemplate(),
        UiPathTemplate(),
        FormatTemplate(),
        MathTemplate(),
        justProcessChildrenOf("api-endpoint"),
        justProcessChildrenOf("api-doc"),
        justProcessChildrenOf("api-schema"),
        ApiDocEndpointTemplate(),
        ApiDocRequestTemplate(),
        ApiDocResponseTemplate(),
        ApiDocSampleTemplate(),
        ApiParamGroupTemplate(),
        ModelTextElementTemplate(),
        ModelEntityRefElementTemplate(),
    )

    /**
     * Registers every template, so a repeated name makes the constructor itself throw. It then
     * logs this instance and the entry found under topic, which is null if no template uses that
     * name.
     */
    init {
        templates.forEach {
            registerTemplate(it.elementName, it)
        }
        logPdf("PdfTemplateRegistry $this: ${registry["topic"]}")
    }

    /**
     * Throws IllegalArgumentException instead of overwriting. For example, a second template named
     * p aborts construction rather than silently replacing the first.
     */
    private fun registerTemplate(elementName: String, template: PdfTemplate<out ModelBaseXmlElement<*>>) {
        if (registry.containsKey(elementName)) {
            throw IllegalArgumentException("Template for '$elementName' has been already registered")
        }
        registry[elementName] = template
    }

    /**
     * Returns null when nothing is registered for elementName. Generic erasure means the as? cast
     * cannot check T at runtime, so any registered template comes back whatever T the caller asks
     * for. The caller must choose a T that matches the element type the template really renders,
     * because a mismatch is not caught here.
     */
    fun <T : ModelBaseElement<*>> getTemplate(elementName: String): PdfTemplate<T>? {
        @Suppress("UNCHECKED_CAST")
        return registry[elementName] as? PdfTemplate<T>
    }

    /**
     * Builds a pass-through template for tagName, used so the three api wrapper tags produce no
     * markup of their own.
     */
    private fun justProcessChildrenOf(tagName: String) = JustProcessChildrenTemplate(tagName)

    /**
     * doRender returns exactly what the renderer produces for the element's children. For example,
     * an api-doc wrapping two paragraphs yields just those two paragraphs.
     */
    class JustProcessChildrenTemplate(override val elementName: String) : PdfTemplate<ModelTagElement>() {
        override fun doRender(renderer: PdfRenderer, element: ModelTagElement): String {
            return renderer.process(element.children)
        }
    }
}
