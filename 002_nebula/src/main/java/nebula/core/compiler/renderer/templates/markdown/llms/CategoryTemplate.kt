/*
 * Renders a category element by looking up its ref among the help module's declared categories and
 * writing the found name as a level-three heading above its children.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Category
import nebula.core.model.ModelBaseXmlElement

class CategoryTemplate : LlmsTxtTemplate<Category>() {
    override val elementName: String = "category"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        if (element !is Category) return ""
        val root = element.owner.helpModule.categoriesOwner.root
        // With no categories root or no matching declaration, name stays null and only the
        // children are written.
        val declaration = root?.getDeclaredElementById(element.ref)
        val name = declaration?.getProperty("name")
        return buildString {
            if (name != null) {
                append("### $name").appendLine().appendLine()
            }
            append(renderChildren(renderer, element))
        }
    }
}
