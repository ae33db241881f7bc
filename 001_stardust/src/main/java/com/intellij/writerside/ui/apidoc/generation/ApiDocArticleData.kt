/*
 * Turns one article's filename, template and template properties into an article in a help module.
 * It reuses an article that already exists under that filename; otherwise it renders the template
 * into the parent folder and looks the new file up as an article.
 */
package com.intellij.writerside.ui.apidoc.generation

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.analytics.ArticleUsageCollector
import stardust.project.HelpModule
import stardust.project.content.article.model.Article
import stardust.util.createFileFromTemplate

/**
 * Contains information about the article that should be created
 */
data class ApiDocArticleData(
        val filename: String,
        val templateProperties: MutableMap<String, String>,
        val templateName: String
) {
    fun createFileFromApiDocArticleData(module: HelpModule, parentFolder: VirtualFile, project: Project): Article? {
        // An existing article with this filename is returned as is, so repeated calls create
        // nothing and log nothing.
        module.findArticle(filename)?.let { return it }
        val file = createFileFromTemplate(parentFolder, filename, templateName, module.ideaProject, templateProperties.configureProperties(module))
                ?: return null
        // Creation is logged only when the new file resolves to an article; otherwise null is
        // returned.
        return module.findArticle(file.name)?.also { ArticleUsageCollector.logCreated(project, it.id, templateName) }
    }
}
