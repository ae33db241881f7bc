/*
 * Configures XML editing for build-profiles files. isAvailable limits it to an XmlFile accepted by
 * PsiRefUtil.OUR_BUILDPROFILES_XML, getNamespacesFromDocument binds the default namespace to the
 * build-profiles schema, and shouldBeInserted declines every attribute.
 */
package com.intellij.writerside.xml.buildprofiles

import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlDocument
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.xml.WrsXmlExtension
import com.intellij.xml.XmlAttributeDescriptor
import com.intellij.xml.XmlElementDescriptor
import stardust.util.PsiRefUtil

class BuildProfileXmlExtension : WrsXmlExtension() {
    override fun isAvailable(file: PsiFile): Boolean =
        file is XmlFile && PsiRefUtil.OUR_BUILDPROFILES_XML.accepts(file)

    /**
     * Neither parameter is read, so the single pair maps the empty prefix to the schema whatever
     * the document declares.
     */
    override fun getNamespacesFromDocument(parent: XmlDocument, declarationsExist: Boolean): Array<Array<String>> =
        arrayOf(
            arrayOf("", "https://resources.jetbrains.com/writerside/1.0/build-profiles.xsd"),
        )

    override fun shouldBeInserted(
        context: XmlElementDescriptor,
        attribute: XmlAttributeDescriptor,
        tag: XmlTag?
    ): Boolean {
        // The when has only an else branch, so every element and attribute gets false.
        return when (context.name) {
            else -> false
        }
    }
}
