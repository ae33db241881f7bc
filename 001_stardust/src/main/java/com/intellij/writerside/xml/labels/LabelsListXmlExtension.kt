/*
 * Configures XML editing for labels-list files. It applies only to an XmlFile accepted by
 * PsiRefUtil.OUR_LABELS_LIST, reports the labels schema as the default namespace, and declines
 * every attribute in shouldBeInserted.
 */
package com.intellij.writerside.xml.labels

import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlDocument
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.xml.WrsXmlExtension
import com.intellij.xml.XmlAttributeDescriptor
import com.intellij.xml.XmlElementDescriptor
import stardust.util.PsiRefUtil

class LabelsListXmlExtension : WrsXmlExtension() {
    override fun isAvailable(file: PsiFile): Boolean =
        file is XmlFile && PsiRefUtil.OUR_LABELS_LIST.accepts(file)

    /**
     * The parameters are not read, so the empty prefix is always paired with the labels schema.
     */
    override fun getNamespacesFromDocument(parent: XmlDocument, declarationsExist: Boolean): Array<Array<String>> =
        arrayOf(
            arrayOf("", "https://resources.jetbrains.com/writerside/1.0/labels.xsd"),
        )

    override fun shouldBeInserted(
        context: XmlElementDescriptor,
        attribute: XmlAttributeDescriptor,
        tag: XmlTag?
    ): Boolean {
        return when (context.name) {
            else -> false
        }
    }
}
