/*
 * Helpers that decide whether a file is a Writerside topic and that locate the topic schema. Every
 * check funnels into VirtualFile.isWritersideTopicFile. That function asks the project's
 * HelpSolution for the file's module and tests whether the file lies under one of the module's
 * topic folders. The injected-XML check first confirms an HTML layer that shares its document with
 * a Markdown layer.
 */
package stardust.markdown

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.javaee.ExternalResourceManager
import com.intellij.lang.html.HTMLLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlFile
import com.intellij.xml.util.XmlUtil
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import stardust.project.HelpSolution

internal val XmlFile.isInjectedIntoMarkdownTopic: Boolean
  get() {
    return this.language == HTMLLanguage.INSTANCE
      &&
        this.viewProvider.let {
            it is MultiplePsiFilesPerDocumentFileViewProvider
              &&
            it.languages.contains(MarkdownLanguage.INSTANCE)
              &&
            (it.getPsi(MarkdownLanguage.INSTANCE) as? MarkdownFile)?.isWritersideTopicFile() ?: false
        }
}

/**
 * The schema URL is mapped through the external resource manager for this project, and the mapped
 * location is then resolved to an XmlFile.
 */
internal fun PsiFile.findTopicXsd(): XmlFile? {
    val xsdVirtualFile = ExternalResourceManager.getInstance().getResourceLocation(
        "https://resources.jetbrains.com/writerside/1.0/topic.v2.xsd",
        this.project
    )

    return XmlUtil.findXmlFile(this, xsdVirtualFile)
}

internal fun PsiFile.isWritersideTopicFile(): Boolean {
    // The original file is used so that copies made for completion resolve to the real file; a
    // missing virtual file gives false.
    return this.originalFile.virtualFile?.isWritersideTopicFile(this.project) ?: false
}

internal fun CompletionParameters.isMarkdownTopicFile(): Boolean {
    return (this.originalFile as? MarkdownFile)?.isWritersideTopicFile() ?: false
}

internal fun VirtualFile.isWritersideTopicFile(project: Project): Boolean {
    // An empty module list short-circuits to false before the module lookup, and a file outside
    // every topics folder also gives false.
    return HelpSolution.getInstance(project).takeIf { it.helpModules.isNotEmpty() }?.getModuleForFile(this)
        ?.topicsFolders?.any { VfsUtil.isAncestor(it, this, false) }
        ?: false
}
