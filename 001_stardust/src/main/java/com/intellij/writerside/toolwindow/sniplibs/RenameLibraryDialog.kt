/*
 * Shows a rename dialog for a snippet-library article. The title and filename fields are filled
 * from one snapshot of the article, taken under a read action. The user's edits and the checkbox
 * state come back together as a Data value.
 */
package com.intellij.writerside.toolwindow.sniplibs

import com.intellij.openapi.application.runReadAction
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Panel
import stardust.project.HelpModule
import stardust.project.content.article.model.Article
import stardust.util.StardustBundle

class RenameLibraryDialog(
    val article: Article,
    module: HelpModule,
) : LibraryDialog(module) {
    val renameReferencesCheckbox = JBCheckBox(
        StardustBundle.message("actions.rename-library.dialog.checkbox.renameReferences"),
        true
    )

    /**
     * This is lazy, so the read action runs the first time init reads it, and both fields come
     * from the same snapshot.
     */
    private val details by lazy {
        runReadAction {
            ReadArticleDetails(article)
        }
    }

    private class ReadArticleDetails(article: Article) {
        /**
         * A null title becomes an empty string, so the field is never given null text.
         */
        val title = article.getTitle(null) ?: ""
        /**
         * This drops the last dot segment. For example, "intro.topic" splits to ["intro", "topic"]
         * and becomes "intro", and "a.b.topic" becomes "a.b". An id with no dot gives "".
         */
        val filenameNoExt = article.id
            .split(".")
            .dropLast(1)
            .joinToString(".")
    }

    init {
        title = StardustBundle.message("actions.rename-library.dialog.title")
        allowInitialFilename = true
        titleField.text = details.title
        filenameField.text = details.filenameNoExt
        init()
    }

    override val okActionText: String get() = StardustBundle.message("actions.rename-library.dialog.button.ok")

    override fun Panel.bottomPanelPart() {
        row("") { cell(renameReferencesCheckbox) }
    }

    override fun getHelpId(): String = "wrs.snippetLibrary.rename"

    internal val data get() = Data(filenameField.text, titleField.text, renameReferencesCheckbox.isSelected)

    data class Data(val newId: String, val newTitle: String, val renameAllReferences: Boolean) {
        // This appends the extension back, so an unchanged "intro" maps to "intro.topic" again.
        val newFilename get() = "$newId.topic"
    }
}
