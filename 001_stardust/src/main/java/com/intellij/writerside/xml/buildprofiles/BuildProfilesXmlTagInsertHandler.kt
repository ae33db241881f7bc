/*
 * Customises tag insertion for build-profiles elements: tagsRequireClosure names the elements
 * handed to the base handler's closure rule, and customAdditionalSubTags always defers to
 * defaultRequiredSubTags.
 */
package com.intellij.writerside.xml.buildprofiles

import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.xml.WrsXmlTagInsertHandler
import com.intellij.xml.XmlElementDescriptor

class BuildProfilesXmlTagInsertHandler : WrsXmlTagInsertHandler() {
    override val tagsRequireClosure: Set<String> = setOf(
        "shortcuts",
        "layout",
        "icons",
        "shared-src",
        "local-src",
        "property-bundles",
        "property-file",
        "property-folder",
        "sitemap",
        "noindex-content",
        "src",
    )

    override fun customAdditionalSubTags(
        context: XmlTag,
        descriptor: XmlElementDescriptor,
    ): List<XmlElementDescriptor> {
        // Only the else branch exists, so every context tag, whatever its name, gets the base
        // default sub-tags.
        return when (context.name) {
            else -> defaultRequiredSubTags(context, descriptor)
        }
    }
}
