/*
 * Ties tag-name completion to labels-list files: isSuitable accepts only a LabelsListXmlExtension
 * and gives false for a null extension, and createInsertHandler returns a new
 * LabelsListXmlTagInsertHandler.
 */
package com.intellij.writerside.xml.labels

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.writerside.xml.WrsTagNameProvider
import com.intellij.xml.XmlExtension

class LabelsListTagNameProvider : WrsTagNameProvider() {
    override fun createInsertHandler(): InsertHandler<LookupElement> {
        return LabelsListXmlTagInsertHandler()
    }

    override fun XmlExtension?.isSuitable() = this is LabelsListXmlExtension
}
