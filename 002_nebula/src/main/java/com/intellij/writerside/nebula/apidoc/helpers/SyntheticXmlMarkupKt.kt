/*
 * Turns a fragment of XML text into PSI nodes. The fragment is wrapped in a root element and
 * parsed as an in-memory topic file, and the root's direct children are returned.
 */
package com.intellij.writerside.nebula.apidoc.helpers

import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTagChild
import com.intellij.writerside.nebula.filetype.TopicFileType

import nebula.core.model.ModelTagElement

fun ModelTagElement.createSyntheticXmlTags(xmlText: String): Array<XmlTagChild> {
    val baseTag = baseElement ?: return emptyArray()

    // Wrapping lets a fragment with several sibling tags parse under one element, e.g. "<a/><b/>"
    // becomes "<root><a/><b/></root>".
    val wrappedIntoRootTag = "<root>$xmlText</root>"
    val containerFileName = owner.containerFile?.name ?: "unknown"
    val fileWithApiSpec = PsiFileFactory.getInstance(baseTag.project).createFileFromText(
        "wrs.com.synthetic.$containerFileName.synthetic.$id.topic", TopicFileType.INSTANCE.language, wrappedIntoRootTag, false, false
    )
    val rootXmlTag = try {
        PsiTreeUtil.findChildOfType(fileWithApiSpec, XmlTag::class.java)
    } catch (e: IllegalStateException) {
        addError(this.apiSampleIsTooBig())
        return emptyArray()
    }
    return PsiTreeUtil.getChildrenOfType(rootXmlTag, XmlTagChild::class.java) ?: emptyArray()
}
