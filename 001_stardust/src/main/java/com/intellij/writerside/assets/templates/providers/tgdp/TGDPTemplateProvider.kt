/*
 * Supplies topic templates from the TGDP service. Categories come straight from TGDPService. A
 * template's raw text and metadata are parsed into an in-memory Markdown PSI file and adapted by
 * TGDPFilesImporter. The file's text is returned after an optional title replacement, all inside a
 * write command. The provider id is the class's canonical name.
 */
package com.intellij.writerside.assets.templates.providers.tgdp

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.writerside.assets.templates.TopicTemplateCategory
import com.intellij.writerside.assets.templates.TopicTemplateDescriptor
import com.intellij.writerside.assets.templates.TopicTemplateProvider
import com.intellij.writerside.imports.markdown.TGDPFilesImporter
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import org.intellij.plugins.markdown.lang.psi.MarkdownPsiElementFactory
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader
import org.jetbrains.annotations.ApiStatus
import stardust.util.StardustBundle

internal class TGDPTemplateProvider : TopicTemplateProvider {
    override val id: String get() = providerId

    override val displayName: String
        get() = StardustBundle.message("tgdp.topic.template.provider.display.name")

    override fun getTemplateCategories(project: Project): Set<TopicTemplateCategory> =
        TGDPService.getInstance().getTopicTemplateCategoriesBlocking(project)

    /**
     * Passes no parameters, so the template's own level-1 header is kept.
     */
    override fun getText(descriptor: TopicTemplateDescriptor, topicFormat: String): String? =
        getText(descriptor, topicFormat, emptyMap())

    override fun getText(
        descriptor: TopicTemplateDescriptor,
        topicFormat: String,
        parameters: Map<String, String>
    ): String? {
        val tgdpService = TGDPService.getInstance()

        val project = descriptor.project
        // If either the text or the metadata is missing, this returns null before any write
        // command runs.
        val rawContent = tgdpService.getText(descriptor) ?: return null
        val meta = tgdpService.getMetadata(descriptor) ?: return null
        // The adaptation and the header replacement change PSI, so they run in a write command;
        // compute returns the lambda's result.
        return WriteCommandAction.writeCommandAction(project)
            .withName(StardustBundle.message("tgdp.load.template.text.progress.title"))
            .compute<String?, Throwable> {
                val fileFactory = PsiFileFactory.getInstance(descriptor.project)
                // The file is created from text and is not backed by a file on disk, so edits
                // never touch the project's files.
                val file = fileFactory.createFileFromText("file.md", MarkdownLanguage.INSTANCE, rawContent)
                if (file !is MarkdownFile) return@compute null

                TGDPFilesImporter.adaptFileForTGDPImport(file, meta)

                // Replace the first level-1 header with the given title
                val title = parameters["TITLE"]
                if (title != null) {
                    // Only direct children of the file are searched. For example, with TITLE
                    // "Setup", "# Intro" becomes "# Setup". If there is no level-1 header, the
                    // title is silently ignored.
                    val oldHeader = PsiTreeUtil
                        .getChildrenOfTypeAsList(file, MarkdownHeader::class.java)
                        .firstOrNull { it.level == 1 }
                    if (oldHeader != null) {
                        val newHeader = MarkdownPsiElementFactory.createHeader(project, "# $title")
                        oldHeader.replace(newHeader)
                    }
                }

                return@compute file.text
            }
    }

    companion object {
        /**
         * Category id of the TGDP templates
         */
        internal const val TGDP_CATEGORY_ID: String = "tgdp"
    }

    /**
     * Computed once per instance from the class's fully qualified name.
     */
    private val providerId: String = getTGDPTemplateProviderId()
}

@ApiStatus.Internal
internal fun getTGDPTemplateProviderId(): String = TGDPTemplateProvider::class.java.canonicalName!!
