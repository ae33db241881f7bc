/*
 * Parses topic files with the standard XML parser, but marks each resulting file tree with a root
 * element type tied to TopicLanguage.
 */
package com.intellij.writerside.nebula.filetype

import com.intellij.lang.xml.XMLParserDefinition
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.xml.XmlFileImpl
import com.intellij.psi.tree.IFileElementType

class TopicParserDefinition : XMLParserDefinition() {
    override fun createFile(viewProvider: FileViewProvider): PsiFile = XmlFileImpl(viewProvider, TOPIC_FILE)
    
    companion object {
        // Static field so Java callers can read it directly.
        @JvmField
        val TOPIC_FILE: IFileElementType = IFileElementType("WebHelpXML_FILE", TopicLanguage)
    }
}
