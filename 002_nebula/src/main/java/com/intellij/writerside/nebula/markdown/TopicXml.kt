/*
 * Wraps rendered markdown content in a topic XML document and maps line numbers in that document
 * back to lines of the content. wrapToTopicXml fills the WRAPPER template with MessageFormat, can
 * put PROLOG in front, and stores the line index where the content begins. getStartLineInContent
 * then turns an element's zero-based line in its file into a line relative to that start.
 */
package com.intellij.writerside.nebula.markdown

import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.xml.XmlElement
import org.apache.commons.text.StringEscapeUtils
import java.text.MessageFormat

data class TopicXml(val xml: String, private val firstContentLine: Int) {
    fun getStartLineInContent(baseElement: XmlElement) =
        StringUtil.offsetToLineColumn(baseElement.containingFile.text, baseElement.textOffset).line
            .let(::documentLineIndexToContentLineIndex)

    private fun documentLineIndexToContentLineIndex(documentLine: Int) =
        documentLine - firstContentLine

    companion object {
        /**
         * MessageFormat slots: 0 id, 1 title, 2 body, 3 help-id, 4 keywords, 5 meta, 6 custom
         * props, 7 schema. The title, help-id and keywords are XML-escaped; the rest are inserted
         * as given.
         */
        private val WRAPPER = """<topic xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
    xsi:noNamespaceSchemaLocation="{7}"
    id="{0}" title="{1}"{3}{4}{6}>
    {5}
    {2}
</topic>"""

        @JvmStatic
        fun wrapToTopicXml(xmlInside: String, id: String, metadata: MarkdownMetadata, addProlog: Boolean): TopicXml {
            // The id loses only its last ".md", so "guide.md" becomes "guide", and an id without
            // ".md" is kept whole. Each optional attribute carries its own leading space, so an
            // absent value leaves no gap in the tag.
            val withoutProlog = MessageFormat.format(
                WRAPPER,
                id.substringBeforeLast(".md"),
                StringEscapeUtils.escapeXml11(metadata.title ?: ""),
                xmlInside,
                metadata.auxId?.let { " help-id=\"${StringEscapeUtils.escapeXml11(it)}\"" } ?: "",
                metadata.keywords?.takeIf { it.isNotBlank() }?.let { " meta-keywords=\"${StringEscapeUtils.escapeXml11(it)}\"" } ?: "",
                metadata.meta?.takeIf { it.isNotBlank() }?.let { " $it" } ?: "",
                metadata.customPropsAsXmlAttributes.takeIf { it.isNotEmpty() }?.joinToString(prefix = " ", separator = " ") ?: "",
                "https://resources.jetbrains.com/writerside/1.0/topic.v2.xsd"
            )
            return if (addProlog) {
                val PROLOG_IS_2_LINES = 2
                TopicXml(PROLOG + "\n" + withoutProlog, PROLOG_IS_2_LINES + WRAPPER_INSIDE_TAG_FIRST_LINE)
            }
            else TopicXml(withoutProlog, WRAPPER_INSIDE_TAG_FIRST_LINE)
        }

        // first line inside the <topic> tag in WRAPPER
        private val WRAPPER_INSIDE_TAG_FIRST_LINE = 3
    }
}
