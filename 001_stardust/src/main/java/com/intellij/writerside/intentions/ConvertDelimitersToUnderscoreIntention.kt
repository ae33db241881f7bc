/*
 * Offers an intention on the id attribute of an element in an article file that turns every run of
 * non-word characters in the value into one underscore. isAvailable and invoke both find the
 * attribute at the caret and pass its value through replaceSeparators, and the intention is
 * offered only when that changes the value. invoke applies the new value through a rename
 * refactoring, so references and text occurrences follow it, while generatePreview only rewrites
 * the attribute value.
 */
package com.intellij.writerside.intentions

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.refactoring.RefactoringFactory
import stardust.project.HelpSolution
import stardust.util.StardustBundle

class ConvertDelimitersToUnderscoreIntention : DomBasedIntention() {

    /**
     * invoke runs a rename refactoring instead of editing text directly, so the intention is not
     * wrapped in a write action.
     */
    override fun startInWriteAction(): Boolean = false

    override fun getText(): String = StardustBundle.message("intention.replace.delimiters")

    override fun getFamilyName(): String = text

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        if (!super.isAvailable(project, editor, file)) return false

        // Only files that belong to an article of the help solution are supported
        file?.virtualFile?.let {
            HelpSolution.getInstance(project).findArticle(it)
        } ?: return false

        // file is non-null here, because a null file made the article lookup above return false.
        val attribute = getCurrentAttributeElement(editor, file!!) ?: return false

        if (attribute.xmlElementName !in SUPPORTED_ATTRIBUTES) {
            return false
        }

        val initialValue = attribute.stringValue ?: return false

        val result = replaceSeparators(initialValue)

        // A value with no non-word characters maps to itself, so the intention is hidden for it.
        return initialValue != result
    }

    override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
        val attribute = getCurrentAttribute(editor, file)
            ?: return IntentionPreviewInfo.EMPTY
        val value = attribute.value
            ?: return IntentionPreviewInfo.EMPTY

        // The preview shows only the new attribute value, not the file rename that invoke does for
        // a topic tag, and DIFF asks the platform to show the before and after text.
        attribute.value = replaceSeparators(value)
        return IntentionPreviewInfo.DIFF
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        file ?: return
        val attribute = getCurrentAttributeElement(editor, file) ?: return
        val topicTag = attribute.xmlTag ?: return
        val attributeValue = attribute.xmlAttributeValue ?: return
        val value = attribute.stringValue ?: return
        val replacedSeparators = replaceSeparators(value)

        // The id of a topic tag names the topic file itself, so the file is renamed to the new id
        // plus its old extension, with "topic" used when it has none; any other tag renames the
        // attribute value.
        if (topicTag.name == "topic") {
            // Perform refactoring on the topic's file name
            val factory = RefactoringFactory.getInstance(project)
            val extension = file.virtualFile?.extension ?: "topic"
            factory.createRename(file, "$replacedSeparators.$extension", false, true).run()
        } else {
            RefactoringFactory.getInstance(project).createRename(attributeValue, replacedSeparators, false, true).run()
        }
    }

    /**
     * Kotlin's split keeps empty pieces at the ends, so "my-topic id" gives "my_topic_id" but
     * "-a." gives "_a_".
     */
    private fun replaceSeparators(value: String): String =
        value.split(SEPARATOR_REGEX).joinToString(separator = "_")

    companion object {
        private val SEPARATOR_REGEX = Regex("\\W+")
        private val SUPPORTED_ATTRIBUTES = setOf("id")
    }
}
