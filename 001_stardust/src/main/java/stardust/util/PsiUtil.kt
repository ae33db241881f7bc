/*
 * Classifies PSI for Writerside handling. It checks element types and whether a file is a topic,
 * either in the topic language or as a Writerside markdown topic. It also tells whether a file may
 * carry symbol references and whether it matches the build profiles or build groups file pattern.
 */
package stardust.util

import com.intellij.lang.xml.XMLLanguage
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiUtilCore
import com.intellij.psi.xml.XmlFile
import com.intellij.writerside.nebula.filetype.TopicLanguage
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import stardust.markdown.isWritersideTopicFile
import stardust.project.HelpSolution

/**
 * Config file names that carry symbol references, compared by exact name.
 */
private val WRITERSIDE_SYMBOL_AWARE_CONFIG_FILE_NAMES = listOf(
    "r.list",
    "buildprofiles.xml",
)

fun PsiElement.hasType(type: IElementType): Boolean {
    return PsiUtilCore.getElementType(this) == type
}

fun PsiFile.isOurFile(): Boolean {
    return language == TopicLanguage || isOurMarkdownFile()
}

fun PsiFile.isOurMarkdownFile(): Boolean {
    return this is MarkdownFile && this.isWritersideTopicFile()
}

/**
 * A file must be XML or in the topic language, or have a markdown view, and it must belong to a
 * help module. It then qualifies if its name is in the list above or if it is a Writerside topic
 * file.
 */
fun PsiFile.isWritersideFileWithSymbolReferences(): Boolean {
    if ((language != XMLLanguage.INSTANCE && language != TopicLanguage && !viewProvider.hasLanguage(MarkdownLanguage.INSTANCE))
        || HelpSolution.getInstance(project).getModuleForFile(this) == null
    ) {
        return false
    }

    return name in WRITERSIDE_SYMBOL_AWARE_CONFIG_FILE_NAMES || isWritersideTopicFile()
}

fun PsiFile.isBuildProfilesXml() = this is XmlFile && PsiRefUtil.OUR_BUILDPROFILES_XML.accepts(this)

fun PsiFile.isBuildGroupsXml() = this is XmlFile && PsiRefUtil.OUR_BUILD_GROUPS_XML.accepts(this)
