/*
 * Ties tag-name completion to build-profiles files: isSuitable accepts only a
 * BuildProfileXmlExtension, and createInsertHandler supplies a new
 * BuildProfilesXmlTagInsertHandler on each call.
 */
package com.intellij.writerside.xml.buildprofiles

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.writerside.xml.WrsTagNameProvider
import com.intellij.xml.XmlExtension

class BuildProfilesTagNameProvider : WrsTagNameProvider() {

    override fun createInsertHandler(): InsertHandler<LookupElement> {
        return BuildProfilesXmlTagInsertHandler()
    }

    /**
     * A null receiver is not a BuildProfileXmlExtension, so it yields false.
     */
    override fun XmlExtension?.isSuitable() = this is BuildProfileXmlExtension
}
