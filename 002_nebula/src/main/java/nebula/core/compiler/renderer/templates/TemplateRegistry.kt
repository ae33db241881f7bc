/*
 * Maps XML element names to the templates that render them, so a renderer can look up how to turn
 * each model element into output. A fixed list of template instances is built when the object is
 * constructed. The init block then walks that list and stores each template under its own element
 * name, and a second template with the same name makes construction fail. A lookup by name returns
 * the stored template, or null when no template has that name.
 */
package nebula.core.compiler.renderer.templates

import com.intellij.psi.xml.XmlTagChild

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.htmldsl.ATemplate
import nebula.core.compiler.renderer.templates.htmldsl.AnchorTemplate
import nebula.core.compiler.renderer.templates.htmldsl.BTemplate
import nebula.core.compiler.renderer.templates.htmldsl.BrTemplate
import nebula.core.compiler.renderer.templates.htmldsl.ChapterTemplate
import nebula.core.compiler.renderer.templates.htmldsl.CodeBlockTemplate
import nebula.core.compiler.renderer.templates.htmldsl.CodeTemplate
import nebula.core.compiler.renderer.templates.htmldsl.CompareTemplate
import nebula.core.compiler.renderer.templates.htmldsl.ControlTemplate
import nebula.core.compiler.renderer.templates.htmldsl.DefTemplate
import nebula.core.compiler.renderer.templates.htmldsl.DeflistTemplate
import nebula.core.compiler.renderer.templates.htmldsl.DiagramTemplate
import nebula.core.compiler.renderer.templates.htmldsl.EmphasisTemplate
import nebula.core.compiler.renderer.templates.htmldsl.FontTemplate
import nebula.core.compiler.renderer.templates.htmldsl.FormatTemplate
import nebula.core.compiler.renderer.templates.htmldsl.ITemplate
import nebula.core.compiler.renderer.templates.htmldsl.IconTemplate
import nebula.core.compiler.renderer.templates.htmldsl.ImgTemplate
import nebula.core.compiler.renderer.templates.htmldsl.InlineFrameTagTemplate
import nebula.core.compiler.renderer.templates.htmldsl.LiTemplate
import nebula.core.compiler.renderer.templates.htmldsl.ListTemplate
import nebula.core.compiler.renderer.templates.htmldsl.ModelEntityRefElementTemplate
import nebula.core.compiler.renderer.templates.htmldsl.ModelTextElementTemplate
import nebula.core.compiler.renderer.templates.htmldsl.NoteTemplate
import nebula.core.compiler.renderer.templates.htmldsl.PTemplate
import nebula.core.compiler.renderer.templates.htmldsl.PathTemplate
import nebula.core.compiler.renderer.templates.htmldsl.ProcedureTemplate
import nebula.core.compiler.renderer.templates.htmldsl.PropertyTemplate
import nebula.core.compiler.renderer.templates.htmldsl.ResourceTemplate
import nebula.core.compiler.renderer.templates.htmldsl.STemplate
import nebula.core.compiler.renderer.templates.htmldsl.ShortcutTemplate
import nebula.core.compiler.renderer.templates.htmldsl.StepTemplate
import nebula.core.compiler.renderer.templates.htmldsl.SubTemplate
import nebula.core.compiler.renderer.templates.htmldsl.SupTemplate
import nebula.core.compiler.renderer.templates.htmldsl.TabTemplate
import nebula.core.compiler.renderer.templates.htmldsl.TableTemplate
import nebula.core.compiler.renderer.templates.htmldsl.TabsTemplate
import nebula.core.compiler.renderer.templates.htmldsl.TdTemplate
import nebula.core.compiler.renderer.templates.htmldsl.TipTemplate
import nebula.core.compiler.renderer.templates.htmldsl.TooltipTemplate
import nebula.core.compiler.renderer.templates.htmldsl.TopicTemplate
import nebula.core.compiler.renderer.templates.htmldsl.TrTemplate
import nebula.core.compiler.renderer.templates.htmldsl.UTemplate
import nebula.core.compiler.renderer.templates.htmldsl.UiPathTemplate
import nebula.core.compiler.renderer.templates.htmldsl.VideoTemplate
import nebula.core.compiler.renderer.templates.htmldsl.WarningTemplate
import nebula.core.compiler.renderer.templates.htmldsl.apidoc.ApiDocEndpointTemplate
import nebula.core.compiler.renderer.templates.htmldsl.apidoc.ApiDocRequestTemplate
import nebula.core.compiler.renderer.templates.htmldsl.apidoc.ApiDocResponseTemplate
import nebula.core.compiler.renderer.templates.htmldsl.apidoc.ApiDocSampleTemplate
import nebula.core.compiler.renderer.templates.htmldsl.apidoc.ApiParamGroupTemplate
import nebula.core.model.ModelBaseElement
import nebula.core.model.ModelBaseXmlElement
import nebula.core.model.ModelTagElement

/**
 * Open so that subclasses can override registerTemplates. That override runs during this class's
 * construction, before any of the subclass's own properties are initialized, so it must not read
 * them.
 */
open class TemplateRegistry {
    /**
     * Keyed by each template's elementName, with one entry per name. It is filled only through
     * registerTemplate.
     */
    private val registry: MutableMap<String, Template<out ModelBaseXmlElement<*>>> = mutableMapOf()

    /**
     * Every entry, including the two resource templates and the four children-only API wrappers,
     * must report a distinct elementName, because registration rejects a name it has already seen.
     * The list is declared above the init block so it is already built when registerTemplates
     * reads it.
     */
    protected val templates: List<Template<out ModelBaseXmlElement<out XmlTagChild>>> = mutableListOf(
        ATemplate(),
        AnchorTemplate(),
        BTemplate(),
        BrTemplate(),
        ChapterTemplate(),
        CodeTemplate(),
        CodeBlockTemplate(),
        CompareTemplate(),
        ControlTemplate(),
        DefTemplate(),
        DeflistTemplate(),
        DiagramTemplate("math"),
        EmphasisTemplate(),
        FontTemplate(),
        FormatTemplate(),
        IconTemplate(),
        ITemplate(),
        ImgTemplate(),
        InlineFrameTagTemplate(),
        LiTemplate(),
        ListTemplate(),
        NoteTemplate(),
        PTemplate(),
        PathTemplate(),
        ProcedureTemplate(),
        PropertyTemplate(),
        ResourceTemplate.Legacy(),
        ResourceTemplate.Impl(),
        STemplate(),
        ShortcutTemplate(),
        StepTemplate(),
        SubTemplate(),
        SupTemplate(),
        TabTemplate(),
        TableTemplate(),
        TabsTemplate(),
        TdTemplate(),
        TipTemplate(),
        TocTemplate(),
        TooltipTemplate(),
        TopicTemplate(),
        TrTemplate(),
        UTemplate(),
        UiPathTemplate(),
        VideoTemplate(),
        WarningTemplate(),

        // API templates
        justProcessChildrenOf("api-endpoint"),
        justProcessChildrenOf("api-webhook"),
        justProcessChildrenOf("api-doc"),
        justProcessChildrenOf("api-schema"),
        ApiDocEndpointTemplate(),
        ApiDocRequestTemplate(),
        ApiDocResponseTemplate(),
        ApiDocSampleTemplate(),
        ApiParamGroupTemplate(),

        // Text elements
        ModelTextElementTemplate(),
        ModelEntityRefElementTemplate()
    )

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so both registry and
     * templates exist by the time this runs.
     */
    init {
        registerTemplates()
    }

    /**
     * Registers templates in list order. The first duplicate name throws and aborts construction,
     * so templates later in the list never get registered.
     */
    protected open fun registerTemplates() {
        templates.forEach {
            registerTemplate(it.elementName, it)
        }
    }

    private fun registerTemplate(elementName: String, template: Template<out ModelBaseXmlElement<*>>) {
        // require throws IllegalArgumentException with this message, so a duplicate fails loudly
        // instead of silently replacing the existing mapping.
        require(!registry.containsKey(elementName)) {
            "Template for '$elementName' has been already registered"
        }
        registry[elementName] = template
    }

    /**
     * Returns a [Template] to render the given element name.
     * If nothing found, then returns `null`.
     */
    fun <T : ModelBaseElement<*>> getTemplate(elementName: String): Template<T>? {
        // Because of type erasure, as? only checks that the stored value is a Template, not its
        // element type T. The caller must therefore pick a T that matches what the stored template
        // renders. Null comes back only when the name is not registered.
        @Suppress("UNCHECKED_CAST")
        return registry[elementName] as? Template<T>
    }

    /**
     * Builds a template for a wrapper tag that adds no markup of its own, such as api-doc.
     */
    private fun justProcessChildrenOf(tagName: String): JustProcessChildrenTemplate {
        return JustProcessChildrenTemplate(tagName)
    }

    /**
     * The output is exactly the renderer's processing of the element's children, so the tag itself
     * and its attributes contribute nothing.
     */
    class JustProcessChildrenTemplate(override val elementName: String) : Template<ModelTagElement>() {
        override fun render(renderer: Renderer, element: ModelTagElement): String {
            return renderer.process(element.children)
        }
    }
}
