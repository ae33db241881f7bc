/*
 * Customises tag insertion for topic elements. tagsRequireClosure lists the inline and block
 * elements handed to the base closure rule, and customAdditionalSubTags picks extra child
 * descriptors for container elements, falling back to defaultRequiredSubTags.
 */
package com.intellij.writerside.xml.topic

import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.xml.WrsXmlTagInsertHandler
import com.intellij.xml.XmlElementDescriptor

class TopicXmlTagInsertHandler : WrsXmlTagInsertHandler() {
    override val tagsRequireClosure: Set<String> = setOf(
        "img",
        "icon",
        "video",
        "a",
        "snippet",
        "include",
        "deflist",
        "list",
        "tabs",
        "procedure",
        "res",
        "resource",
        "api-doc",
        "emphasis",
        "code",
        "control",
        "path",
        "ui-path",
        "math",
        "b",
        "u",
        "i",
        "s",
        "sup",
        "sub",
        "tooltip",
        "primary-label",
        "secondary-label",
    )

    override fun customAdditionalSubTags(
        context: XmlTag,
        descriptor: XmlElementDescriptor,
    ): List<XmlElementDescriptor> {
        // Chosen by the context tag's name. primary and secondary get the title descriptors
        // followed by the a descriptors passed through twice(). spotlight, tabs and list pass
        // their a, tab or li descriptors through twice(). deflist and procedure get their def or
        // step descriptors as returned.
        return when (context.name) {
            "primary", "secondary" ->
                descriptor.run { childDescriptors(context, "title") + childDescriptors(context, "a").twice() }

            "spotlight" ->
                descriptor.run { childDescriptors(context, "a").twice() }

            "tabs" ->
                descriptor.run { childDescriptors(context, "tab").twice() }

            "list" ->
                descriptor.run { childDescriptors(context, "li").twice() }

            "deflist" ->
                descriptor.childDescriptors(context, "def")

            "procedure" ->
                descriptor.childDescriptors(context, "step")

            else -> defaultRequiredSubTags(context, descriptor)
        }
    }
}
