/*
 * Converts an anchor reference to the content element it names, looking the id up inside the
 * article that the same tag's href points to.
 */
package stardust.project.dom.converters.content

import com.intellij.util.xml.ConvertContext
import com.intellij.util.xml.DomUtil
import com.intellij.util.xml.ResolvingConverter
import stardust.project.dom.content.Anchor
import stardust.project.dom.content.ContentElement
import stardust.project.dom.content.HrefableElement

class AnchorToContentElementConverter : ResolvingConverter<ContentElement>() {

    /**
     * Only an Anchor is written back; any other ContentElement gives null.
     */
    override fun toString(element: ContentElement?, context: ConvertContext): String? =
        (element as? Anchor)?.value

    /**
     * Returns null as soon as a link in the chain is missing: no source, no tag, a non-hrefable
     * element or an unresolved article.
     */
    override fun fromString(source: String?, context: ConvertContext): ContentElement? {
        if (source == null) return null
        val tag = context.tag ?: return null
        val domElement = DomUtil.getDomElement(tag) ?: return null
        val href = (domElement as? HrefableElement)?.href ?: return null
        val article = href.getValue() ?: return null
        return article.root?.getDeclaredElementById(source)?.getDomElement<ContentElement>()
    }

    /**
     * No variants, so completion offers nothing here.
     */
    override fun getVariants(context: ConvertContext): List<ContentElement> = emptyList()
}
