/*
 * Ties tag-name completion to topic files: isSuitable accepts only a TopicXmlExtension,
 * createInsertHandler returns a new TopicXmlTagInsertHandler, and deprecatedTags passes anchor to
 * the base provider.
 */
package com.intellij.writerside.xml.topic

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.writerside.xml.WrsTagNameProvider
import com.intellij.xml.XmlExtension

class TopicXmlTagNameProvider : WrsTagNameProvider() {
    override val deprecatedTags: Set<String> = setOf("anchor")

    override fun createInsertHandler(): InsertHandler<LookupElement> {
        return TopicXmlTagInsertHandler()
    }

    override fun XmlExtension?.isSuitable() = this is TopicXmlExtension
}
