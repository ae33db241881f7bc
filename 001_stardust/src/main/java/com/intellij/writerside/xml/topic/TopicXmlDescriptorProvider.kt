/*
 * Supplies element descriptors for XML injected into Markdown topics by resolving each tag against
 * the topic XSD that findTopicXsd locates.
 */
package com.intellij.writerside.xml.topic

import com.intellij.psi.impl.source.xml.XmlElementDescriptorProvider
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.xml.XmlElementDescriptor
import com.intellij.xml.XmlNSDescriptor
import stardust.markdown.findTopicXsd
import stardust.markdown.isInjectedIntoMarkdownTopic

class TopicXmlDescriptorProvider : XmlElementDescriptorProvider {
    override fun getDescriptor(tag: XmlTag): XmlElementDescriptor? {
        val file = tag.containingFile
        if (file is XmlFile && file.isInjectedIntoMarkdownTopic) {
            // Any step can end the chain with null: no XSD, no document, metadata that is not an
            // XmlNSDescriptor, or no matching element.
            return file.findTopicXsd()
                ?.document
                ?.metaData
                ?.let { it as? XmlNSDescriptor }
                ?.getElementDescriptor(tag)
        }
        // Tags in ordinary XML files get no descriptor from this provider.
        return null
    }
}
