/*
 * Serves the topic XSD as the schema for XML injected into Markdown topics. isAvailable and
 * getAvailableNamespaces both gate on isInjectedIntoMarkdownTopic, and getSchema returns
 * findTopicXsd only when no schema URL is given.
 */
package com.intellij.writerside.xml.topic

import com.intellij.openapi.module.Module
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlFile
import com.intellij.xml.XmlSchemaProvider
import stardust.markdown.findTopicXsd
import stardust.markdown.isInjectedIntoMarkdownTopic

/**
 * This is the same schema address that TopicXmlExtension reports as its default namespace.
 */
private val TOPIC_NAMESPACE: Set<String> = setOf(
    "https://resources.jetbrains.com/writerside/1.0/topic.v2.xsd",
)

class TopicXmlSchemaProvider : XmlSchemaProvider() {
    override fun getSchema(url: String, module: Module?, baseFile: PsiFile): XmlFile? {
        val file = baseFile as? XmlFile
        return when {
            // Any non-empty URL yields null. A base file that is not an XmlFile makes file null,
            // so the comparison with true fails and the outer else returns null.
            file?.isInjectedIntoMarkdownTopic == true -> return when {
                url.isNotEmpty() -> null
                else -> file.findTopicXsd()
            }
            else -> null
        }
    }

    override fun isAvailable(file: XmlFile): Boolean {
        return file.isInjectedIntoMarkdownTopic
    }

    override fun getAvailableNamespaces(file: XmlFile, tagName: String?): Set<String> {
        return when {
            file.isInjectedIntoMarkdownTopic -> TOPIC_NAMESPACE
            else -> emptySet()
        }
    }
}
