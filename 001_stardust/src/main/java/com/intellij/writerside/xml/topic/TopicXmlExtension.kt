/*
 * Configures XML editing for topic files and for XML injected into Markdown topics. It reports the
 * topic v2 schema as the default namespace and uses shouldBeInserted to choose which attributes
 * each element offers.
 */
package com.intellij.writerside.xml.topic

import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlDocument
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.xml.WrsXmlExtension
import com.intellij.xml.XmlAttributeDescriptor
import com.intellij.xml.XmlElementDescriptor
import stardust.markdown.isInjectedIntoMarkdownTopic
import stardust.util.PsiRefUtil

class TopicXmlExtension : WrsXmlExtension() {
    override fun isAvailable(file: PsiFile): Boolean =
        file is XmlFile && (
                PsiRefUtil.OUR_TOPIC_FILE.accepts(file) ||
                        file.isInjectedIntoMarkdownTopic
                )

    override fun getNamespacesFromDocument(parent: XmlDocument, declarationsExist: Boolean): Array<Array<String>> =
        arrayOf(
            arrayOf("", "https://resources.jetbrains.com/writerside/1.0/topic.v2.xsd"),
        )

    /**
     * Decided first by element name, then by attribute name; any element not named below returns
     * false for every attribute.
     */
    override fun shouldBeInserted(
        context: XmlElementDescriptor,
        attribute: XmlAttributeDescriptor,
        tag: XmlTag?
    ): Boolean =
        when (context.name) {
            "include" -> attribute.name in setOf("from", "element-id")
            "snippet" -> attribute.name == "id"
            "a" -> attribute.name == "href"
            "api-endpoint" -> attribute.name == "openapi-path" && tag?.parentTag?.name != "api-doc"
            "def", "tab" -> attribute.name == "title"
            else -> false
        }
}
