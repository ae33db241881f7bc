/*
 * Builds a lookup from element names to LlmsTxtTemplate instances, and callers fetch a template by
 * an element's name through getTemplate. The constructor fills the map once, with registrations
 * grouped by element kind. Each template supplies its own key through elementName, so the map
 * holds at most one template per name. A later registration with the same name replaces the
 * earlier one. The map is never changed after construction, because its only writer is private and
 * is called only from init.
 */
package nebula.core.compiler.renderer.templates

import nebula.core.compiler.renderer.templates.markdown.llms.ATemplate
import nebula.core.compiler.renderer.templates.markdown.llms.AdmonitionBlockTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.AnchorTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.BrTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.CategoryTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.ChapterTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.CodeBlockTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.CompareTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.DefTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.DeflistTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.IconTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.ImgTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.LiTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.ListTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.LlmsTxtTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.MathTagTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.ModelTextElementTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.PTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.ProcedureTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.PropertyTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.RenderElementChildren
import nebula.core.compiler.renderer.templates.markdown.llms.RenderElementChildrenAsCode
import nebula.core.compiler.renderer.templates.markdown.llms.ResourceTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.SectionStartingPageTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.SeeAlsoTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.ShortcutTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.TabTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.TableTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.TabsTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.TdTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.TopicTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.TrTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.VideoTemplate
import nebula.core.compiler.renderer.templates.markdown.llms.apidoc.ApiDocInternalEndpointTemplate
import nebula.core.model.ModelBaseXmlElement

class LlmsTxtTemplateRegistry {

    /**
     * Keyed by each template's elementName. It must stay above the init block: Kotlin runs
     * property initializers and init blocks in source order, so if it were moved below, the map
     * would still be null when registerTemplate runs.
     */
    private val registry: MutableMap<String, LlmsTxtTemplate<out ModelBaseXmlElement<*>>> = mutableMapOf()

    init {
        // general
        registerTemplate(TopicTemplate())
        registerTemplate(ChapterTemplate())
        registerTemplate(PTemplate())
        registerTemplate(ModelTextElementTemplate())
        registerTemplate(SectionStartingPageTemplate())
        registerTemplate(SeeAlsoTemplate())
        registerTemplate(CategoryTemplate())

        // inline styling
        registerTemplate(RenderElementChildren("b"))
        registerTemplate(RenderElementChildren("i"))
        registerTemplate(RenderElementChildren("sub"))
        registerTemplate(RenderElementChildren("sup"))
        registerTemplate(RenderElementChildren("format"))
        registerTemplate(RenderElementChildren("emphasis"))
        registerTemplate(RenderElementChildren("control"))
        registerTemplate(RenderElementChildren("s"))
        registerTemplate(RenderElementChildren("u"))
        registerTemplate(BrTemplate())

        // procedures
        registerTemplate(ProcedureTemplate())
        registerTemplate(RenderElementChildren("step"))

        // tabs
        registerTemplate(TabsTemplate())
        registerTemplate(TabTemplate())

        // tables
        registerTemplate(TableTemplate())
        registerTemplate(TrTemplate())
        registerTemplate(TdTemplate())

        // lists
        registerTemplate(ListTemplate())
        registerTemplate(LiTemplate())

        // deflists
        registerTemplate(DeflistTemplate())
        registerTemplate(DefTemplate())

        // code
        registerTemplate(CodeBlockTemplate())
        // The tags code, path and ui-path all share the RenderElementChildrenAsCode class, with
        // one instance registered per tag string.
        registerTemplate(RenderElementChildrenAsCode("code"))
        registerTemplate(RenderElementChildrenAsCode("path"))
        registerTemplate(RenderElementChildrenAsCode("ui-path"))

        registerTemplate(CompareTemplate())
        registerTemplate(MathTagTemplate())

        // links
        registerTemplate(ATemplate())
        registerTemplate(AnchorTemplate())

        // media
        registerTemplate(ImgTemplate())
        registerTemplate(IconTemplate())
        registerTemplate(VideoTemplate())

        // other
        registerTemplate(ShortcutTemplate())
        registerTemplate(PropertyTemplate())
        // Two ResourceTemplate instances are registered, one for each tag string. Both survive
        // only if their elementName values differ.
        registerTemplate(ResourceTemplate("resource"))
        registerTemplate(ResourceTemplate("res"))

        // admonitions
        registerTemplate(AdmonitionBlockTemplate("note", "Note"))
        registerTemplate(AdmonitionBlockTemplate("tip", "Tip"))
        registerTemplate(AdmonitionBlockTemplate("warning", "Warning"))

        registerTemplate(RenderElementChildren("api-doc"))
        registerTemplate(RenderElementChildren("api-endpoint"))
        registerTemplate(RenderElementChildren("api-schema"))

        // This is registered last, so it replaces any earlier entry that shares its elementName.
        registerTemplate(ApiDocInternalEndpointTemplate())
    }

    /**
     * Stores the template under its own elementName and overwrites any existing entry with that
     * key without warning. Registration order in init therefore decides which template serves a
     * name.
     */
    private fun registerTemplate(template: LlmsTxtTemplate<out ModelBaseXmlElement<*>>) {
        registry[template.elementName] = template
    }

    /**
     * Uses an exact, case-sensitive key match and returns null for any name that was never
     * registered. Callers must therefore handle elements that have no template.
     */
    fun getTemplate(elementName: String): LlmsTxtTemplate<out ModelBaseXmlElement<*>>? {
        return registry[elementName]
    }
}
