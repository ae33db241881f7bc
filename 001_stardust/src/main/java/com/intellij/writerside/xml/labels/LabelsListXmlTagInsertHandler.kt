/*
 * Customises tag insertion for labels lists: the two label elements are listed both as tags
 * requiring closure and as leaf tags, and sub-tag suggestions always come from
 * defaultRequiredSubTags.
 */
package com.intellij.writerside.xml.labels

import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.xml.WrsXmlTagInsertHandler
import com.intellij.xml.XmlElementDescriptor

class LabelsListXmlTagInsertHandler : WrsXmlTagInsertHandler() {
    override val tagsRequireClosure: Set<String> = setOf(
        "primary-label",
        "secondary-label",
    )

    /**
     * Holds exactly the names in tagsRequireClosure.
     */
    override val leafTags: Set<String> = setOf(
        "primary-label",
        "secondary-label",
    )

    override fun customAdditionalSubTags(
        context: XmlTag,
        descriptor: XmlElementDescriptor,
    ): List<XmlElementDescriptor> {
        return when (context.name) {
            else -> defaultRequiredSubTags(context, descriptor)
        }
    }
}
